/*
 * Gathers the xforms:message elements of the source document into extra messages containers of the
 * view, for non-visual rendering only. process first renders each message element found in the
 * source document under one messages container. If the UI context holds messages played on the
 * server, it then adds a second container marked as server-played and renders each of those
 * through renderXFormsMessage. Both phases push their container as the current element and pop it
 * afterwards, so nested renderers append into the right place. Server-played messages then have
 * their rendered xforms:output elements filled with the values the server evaluated.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Enumeration;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsMessage;
import oracle.xml.xforms.doc.action.XFormsActionMessageElement;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.doc.ui.UIProperties;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Processor class used to separate xf:message elements from
 * the relevant form control/group context, and to process
 * their content like a more typical xhtml fragment.
 */
public class CentralMessageProcessor extends AbstractViewProcessor
{
    private static CentralMessageProcessor instance = new CentralMessageProcessor();

    private CentralMessageProcessor()
    {
    }

    public static CentralMessageProcessor getInstance()
    {
        return instance;
    }

    public void process(AbstractViewRenderingContext context, XFormsAbstractElement element)
            throws XFormsException
    {
        // This runs only for non-visual contexts, so visual contexts get no message containers.
        if (context.isVisual())
        {
            return;
        }

        XFormsDocument xfDoc = context.getSourceDocument();
        XMLDocument viewDoc = context.getTargetDocument();
        XMLElement currentElement = context.getCurrentElement();

        //messages element encloses all of them
        XMLElement messagesElement = (XMLElement)
        ViewUtil.createExtraElement(context, viewDoc, ExtraConstants.TAG_MESSAGES);
        // The container is added even when the document has no messages, so the non-visual view
        // always holds this first messages element.
        currentElement.appendChild(messagesElement);

        //here we will render all xforms:message elements
        context.pushCurrentElement(messagesElement);
        // The search covers the whole source document, so messages are collected wherever they sit
        // among the form controls. Each node found must be an XFormsActionMessageElement.
        NodeList messages = xfDoc.getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI,
                                                         XFormsConstants.MESSAGE);
        for(int i = 0; i< messages.getLength(); i++)
        {
            Node messageNode = messages.item(i);
            XFormsActionMessageElement message = (XFormsActionMessageElement) messageNode;
            message.render(context);
        }

        context.popCurrentElement();


        //next, everything for server-played messages...

        UIProperties uiProps = xfDoc.getUIProperties();
        UIContext uiContext = uiProps.getUIContext();

        //now render all other messages that were played at server
        Enumeration pmEnum = uiContext.getPlayedMessages();
        // The second container is created only when at least one played message exists; a null
        // enumeration counts as none.
        if ((pmEnum != null)&&pmEnum.hasMoreElements())
        {
            //messages element encloses all of them
            XMLElement pmElement = (XMLElement)
            ViewUtil.createExtraElement(context, viewDoc, ExtraConstants.TAG_MESSAGES);
            currentElement.appendChild(pmElement);
            ViewUtil.setExtraAttribute(context, pmElement, ExtraConstants.ATTR_SERVER_PLAYED,
                                   ExtraConstants.VALUE_TRUE);

            context.pushCurrentElement(pmElement);

            while(pmEnum.hasMoreElements())
            {
                XFormsMessage xfMessage = (XFormsMessage)pmEnum.nextElement();
                renderXFormsMessage(context, xfMessage);
            }
            context.popCurrentElement();
        }
    }


  //renders a single server-played message into the view document
  private void renderXFormsMessage(AbstractViewRenderingContext context, XFormsMessage message)
  throws XFormsException
  {
      context.getSourceDocument();
      XMLDocument viewDoc = context.getTargetDocument();
      XMLElement currentElement = context.getCurrentElement();
      // Each message becomes its own extra message element under the current container. It carries
      // the message level as a plain attribute and the message id as an extra attribute.
      XMLElement messageElement = (XMLElement)
      ViewUtil.createExtraElement(context, viewDoc, ExtraConstants.TAG_MESSAGE);
      currentElement.appendChild(messageElement);

      String level = message.getLevel();
      messageElement.setAttribute(ExtraConstants.ATTR_MESSAGE_LEVEL, level);

      String mid = message.getMessageId();
      ViewUtil.setExtraAttribute(context, messageElement, ExtraConstants.ATTR_MESSAGE_ID,
                                 mid);


      //here we will render content directly into the messageElement
      NodeList messageNodes = message.getMessageNodes();
      context.pushCurrentElement(messageElement);
      for(int i = 0; i < messageNodes.getLength(); i++)
      {
          XMLNode testNode = (XMLNode) messageNodes.item(i);
          // Element children go through the renderer registered for their namespace and local
          // name, with messageElement current so that their output lands inside it. Other nodes,
          // such as text, are imported and appended directly.
          if(testNode.getNodeType() == Node.ELEMENT_NODE)
          {
              XFormsRenderer renderer =
              context.getRendererManager().getRenderer(testNode.getNamespaceURI(),
                                                       testNode.getLocalName());
              renderer.render(context, (XFormsAbstractElement) testNode);
          }
          else //just import regular text node
          {
            // Passing false to importNode copies the node alone, without its children.
            XMLNode newnode = (XMLNode) viewDoc.importNode(testNode, false);
            messageElement.appendChild(newnode);
          }
      }
      context.popCurrentElement();

      //now, go patch any output elements with actual server evaluated data
      NodeList renderedOutputs = messageElement.getElementsByTagNameNS(
                                     XFormsConstants.XFORMS_NAMESPACE_URI,
                                     XFormsConstants.OUTPUT);

      // Patches each xforms:output rendered inside this message. The output's extra uid attribute,
      // minus its two-character prefix, is the key for the server-evaluated replacement, so uid
      // XF12 looks up 12.
      for (int i = 0; i < renderedOutputs.getLength(); i++)
      {
          Element renderedOutput = (Element)renderedOutputs.item(i);
          String outputUid = renderedOutput.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                           ViewConstants.UID);

          String uidToUse = outputUid.substring("XF".length());

          NodeList replacementNodes = message.getReplacementValue(uidToUse);
          // Outputs with no stored replacement keep what was rendered. Otherwise each replacement
          // node is imported shallowly and appended after any content the output already has.
          if (replacementNodes != null)
          {
              for (int j = 0; j < replacementNodes.getLength(); j++)
              {
                  Node replacementNode = replacementNodes.item(j);
                  Node importedNode = viewDoc.importNode(replacementNode, false);
                  renderedOutput.appendChild(importedNode);
              }
          }
      }
  }

}
