package oracle.panama.xhtml.view.walker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Walks the elements of a document depth first, parents before children. Each element is offered
 * to acceptNode: accepted elements get process, then their children are walked, then
 * postProcess; a rejected element is skipped with its subtree; a skipped one is not processed but
 * its children are walked.
 */
public abstract class AbstractProcessingWalker
{
  public abstract short acceptNode(Node node);

  public abstract void process(Element element);

  public abstract void postProcess(Element element);

  public void walkDocument(Document document)
  {
    Element root = document.getDocumentElement();
    if (root != null)
      walkElement(root);
  }

  public void walkElement(Element element)
  {
    short accept = acceptNode(element);
    if (accept == NodeFilter.FILTER_REJECT)
      return;
    if (accept == NodeFilter.FILTER_ACCEPT)
      process(element);
    Node child = element.getFirstChild();
    while (child != null)
    {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.ELEMENT_NODE)
        walkElement((Element)child);
      child = next;
    }
    if (accept == NodeFilter.FILTER_ACCEPT)
      postProcess(element);
  }
}
