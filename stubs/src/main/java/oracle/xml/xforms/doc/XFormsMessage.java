// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.XFormsMessage: a message raised by
// a message action or an alert, with its level, id, content and the values its outputs showed
// when it was raised.
package oracle.xml.xforms.doc;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.parser.v2.XMLNodeList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsMessage
{
  private final String level;
  private final String messageId;
  private final XMLNodeList nodes = new XMLNodeList();
  private final Map<String, NodeList> replacements = new HashMap<>();

  public XFormsMessage(String level, String messageId, Node content)
  {
    this.level = level;
    this.messageId = messageId;
    for (Node c = content.getFirstChild(); c != null; c = c.getNextSibling())
      nodes.addNode(c);
  }

  public String getLevel()
  {
    return level;
  }

  public String getMessageId()
  {
    return messageId;
  }

  public NodeList getMessageNodes()
  {
    return nodes;
  }

  /** Records the value an output (by unique id) of the message showed. */
  public void setReplacementValue(String uid, NodeList value)
  {
    replacements.put(uid, value);
  }

  public NodeList getReplacementValue(String uid)
  {
    return replacements.get(uid);
  }
}
