// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.action.XFormsActionMessageElement:
// an xforms:message; rendering it records it as played, with the values its outputs show now.
package oracle.xml.xforms.doc.action;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.xml.parser.v2.XMLNodeList;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsMessage;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.doc.ui.XFormsUIOutputElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Node;

public class XFormsActionMessageElement extends XFormsActionControlElement
{
  public XFormsActionMessageElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                    String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public void render(XFormsRenderingContext context) throws XFormsException
  {
    UIContext ui = getXFormsDocument().getUIProperties().getUIContext();
    String level = hasAttribute("level") ? getAttribute("level") : "modal";
    XFormsMessage message = new XFormsMessage(level, ui.nextMessageId(), this);
    List<XFormsUIOutputElement> outputs = new ArrayList<>();
    collectOutputs(this, outputs);
    for (XFormsUIOutputElement out : outputs)
    {
      String value = out.getValue(new Vector());
      XMLNodeList nodes = new XMLNodeList();
      nodes.addNode(getOwnerDocument().createTextNode(value == null ? "" : value));
      message.setReplacementValue(out.getUniqueId(), nodes);
    }
    ui.addPlayedMessage(message);
  }

  private static void collectOutputs(Node n, List<XFormsUIOutputElement> into)
  {
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
    {
      if (c instanceof XFormsUIOutputElement)
        into.add((XFormsUIOutputElement)c);
      collectOutputs(c, into);
    }
  }
}
