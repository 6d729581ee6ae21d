// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.model.XFormsModelElement: an
// xforms:model, with its instances and the dependency graph of its model item properties.
package oracle.xml.xforms.doc.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.xml.parser.v2.XMLNodeList;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.processor.dependency.Graph;
import oracle.xml.xforms.processor.dependency.InstanceNode;
import oracle.xml.xforms.processor.dependency.Vertex;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsModelElement extends XFormsAbstractElement
{
  private static final XFormsModelItemPropertyType[] TYPES = {
    XFormsModelItemPropertyType.CALCULATE, XFormsModelItemPropertyType.RELEVANT,
    XFormsModelItemPropertyType.READONLY, XFormsModelItemPropertyType.REQUIRED,
    XFormsModelItemPropertyType.CONSTRAINT};

  public XFormsModelElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                            String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The xforms:instance children of this model. */
  public NodeList getXFormsInstanceElements()
  {
    XMLNodeList list = new XMLNodeList();
    for (Node c = getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsInstanceElement)
        list.addNode(c);
    return list;
  }

  /**
   * The model item properties of this model's instance nodes, one vertex each, in the order they
   * are computed: binds in document order, calculations first.
   */
  public Graph getDependencyGraph()
  {
    Vector ordered = new Vector();
    List<ModelItemProperties.Binding> mine = new ArrayList<>();
    for (ModelItemProperties.Binding b : ModelItemProperties.bindings(getXFormsDocument()))
      for (Node p = b.bind.getParentNode(); p != null; p = p.getParentNode())
        if (p == this)
        {
          mine.add(b);
          break;
        }
    for (XFormsModelItemPropertyType type : TYPES)
      for (ModelItemProperties.Binding b : mine)
        if (b.bind.hasAttribute(type.getName()) && b.node instanceof InstanceNode)
          ordered.add(new Vertex((InstanceNode)b.node,
                                 new XFormsModelItemProperty(type, b.bind.getAttribute(type.getName()))));
    return new Graph(ordered);
  }
}
