/*
 * Renders the messages that the UI context holds for an element, each as an extra message element
 * under the current element carrying the message's level and id. Message element nodes that pass
 * the media query are handed to their renderers while the message element is pushed as current, so
 * their output lands inside it, and other nodes are imported directly. For non-visual output, the
 * rendered xforms:output elements inside the message are then filled with the message's
 * replacement values, matched by uid.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.panama.xhtml.view.criteria.MediaQueryCriterion;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsMessage;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DisplayedMessageProcessor extends AbstractViewProcessor {

  private static DisplayedMessageProcessor instance = new DisplayedMessageProcessor();

  private DisplayedMessageProcessor() {}

  public static DisplayedMessageProcessor getInstance() {
    return instance;
  }

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {
    XFormsDocument xformsDocument = (XFormsDocument)element.getOwnerDocument();
    UIContext uiContext = xformsDocument.getUIProperties().getUIContext();

    // A null vector means the element has no messages, and nothing is added.
    Vector messages = uiContext.getElementMessages(element);
    if (messages == null)
      return;


    int len = messages.size();
    for (int i = 0; i < len; i++) {
      XFormsMessage message = (XFormsMessage)messages.elementAt(i);
      renderXFormsMessage(context, message);
    }
  }

  private void renderXFormsMessage(AbstractViewRenderingContext context, XFormsMessage message) throws XFormsException {
    XMLDocument viewDoc = context.getTargetDocument();
    XMLElement currentElement = context.getCurrentElement();

    // The message element is attached to the current element before its attributes and children
    // are set.
    XMLElement messageElement = (XMLElement)ViewUtil.createExtraElement(context, viewDoc, ExtraConstants.TAG_MESSAGE);
    currentElement.appendChild(messageElement);

    String level = message.getLevel();
    messageElement.setAttribute(ExtraConstants.ATTR_MESSAGE_LEVEL, level);

    String mid = message.getMessageId();
    messageElement.setAttribute(ExtraConstants.ATTR_MESSAGE_ID, mid);


    NodeList messageNodes = message.getMessageNodes();

    // Pushed so that renderers append their output into the message element; popped after the
    // loop.
    context.pushCurrentElement(messageElement);

    MediaQueryCriterion mediaquery = MediaQueryCriterion.getInstance();

    int mlen = messageNodes.getLength();
    for (int i = 0; i < mlen; i++) {
      XMLNode testNode = (XMLNode)messageNodes.item(i);
      if (testNode.getNodeType() == Node.ELEMENT_NODE) {
        // An element node that fails the media query is dropped together with its whole subtree.
        if (mediaquery.mediaTest(context, (XFormsAbstractElement)testNode)) {
          XFormsRenderer renderer = context.getRendererManager().getRenderer(testNode.getNamespaceURI(), testNode.getLocalName());
          renderer.render(context, (XFormsAbstractElement)testNode);
        }
      } else {
        // non-element nodes are just copied over
        if (context.isVisual()) {
          XMLNode newnode = ViewUtil.importNode(viewDoc, testNode);
          messageElement.appendChild(newnode);
        } else {
          // Importing with deep set to false copies only the node itself, without children.
          XMLNode newnode = (XMLNode) viewDoc.importNode(testNode, false);
          messageElement.appendChild(newnode);
        }
      }
    }

    // Restores the previous current element before the outputs pass.
    context.popCurrentElement();


    // Visual output keeps its rendered outputs as they are.
    if (context.isVisual())
      return;

    // fill all xforms:output elements with their replacement values
    NodeList renderedOutputs = messageElement.getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI, XFormsConstants.OUTPUT);
    int olen = renderedOutputs.getLength();
    for (int i = 0; i < olen; i++) {
      Element renderedOutput = (Element)renderedOutputs.item(i);
      String outputUid = renderedOutput.getAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.UID);
      // Drops the first two characters of the uid to form the replacement key, e.g. a uid of XF12
      // looks up 12; a uid shorter than two characters makes substring throw.
      String uidToUse = outputUid.substring("XF".length());
      NodeList replacementNodes = message.getReplacementValue(uidToUse);
      if (replacementNodes != null) {
        int rlen = replacementNodes.getLength();
        for (int j = 0; j < rlen; j++) {
          Node replacementNode = replacementNodes.item(j);
          // Replacement nodes are imported shallowly and appended after whatever the renderer
          // already put inside the output.
          Node importedNode = viewDoc.importNode(replacementNode, false);
          renderedOutput.appendChild(importedNode);
        }
      }
    }

  }

}
