// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.XMLNodeList: a NodeList that
// callers fill with addNode.
package oracle.xml.parser.v2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNodeList implements NodeList
{
  private final ArrayList<Node> nodes = new ArrayList<>();

  public XMLNodeList()
  {
  }

  public void addNode(Node node)
  {
    nodes.add(node);
  }

  public Node item(int index)
  {
    return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
  }

  public int getLength()
  {
    return nodes.size();
  }
}
