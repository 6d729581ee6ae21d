// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.model.BinaryInstanceStorage: the
// binary content (base64 or hex) of an instance node, taken out of the instance while it is
// submitted and put back afterwards.
package oracle.xml.xforms.doc.model;

import org.w3c.dom.Node;

public class BinaryInstanceStorage
{
  private final Node node;
  private final String content;

  public BinaryInstanceStorage(Node node)
  {
    this.node = node;
    this.content = node.getTextContent();
  }

  public Node getNode()
  {
    return node;
  }

  public String getContent()
  {
    return content;
  }

  /** Puts the content back into the instance node. */
  public void swapDataBack()
  {
    node.setTextContent(content);
  }
}
