// Part of the stand-in for the vendor's XForms model (oracle.xml.xforms.doc.model): the model item
// properties of instance nodes, computed from the xforms:bind elements that select them (type,
// required, readonly, relevant, constraint, calculate), with XPath over the instance and the
// schema's built-in types (Xerces) for type validity.
package oracle.xml.xforms.doc.model;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.apache.xerces.impl.dv.SchemaDVFactory;
import org.apache.xerces.impl.dv.ValidatedInfo;
import org.apache.xerces.impl.dv.XSSimpleType;
import org.apache.xerces.impl.validation.ValidationState;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ModelItemProperties
{
  private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

  private ModelItemProperties() {}

  /** A bind and one node it selects. */
  public static final class Binding
  {
    public final XFormsAbstractElement bind;
    public final Node node;

    Binding(XFormsAbstractElement bind, Node node)
    {
      this.bind = bind;
      this.node = node;
    }
  }

  /** Every (bind, node) pair of the document, binds in document order. */
  public static List<Binding> bindings(XFormsDocument doc)
  {
    List<Binding> all = new ArrayList<>();
    for (XFormsModelElement m : doc.getAllXFormsModelElements())
      for (Node c = m.getFirstChild(); c != null; c = c.getNextSibling())
        if (isBind(c))
        {
          Element root = doc.getDefaultInstanceRoot(m.getAttribute("id"));
          collect((XFormsAbstractElement)c, root, all);
        }
    return all;
  }

  private static boolean isBind(Node n)
  {
    return n instanceof XFormsAbstractElement && n.getLocalName() == "bind"
        && n.getNamespaceURI() == XFormsConstants.XFORMS_NAMESPACE_URI;
  }

  private static void collect(XFormsAbstractElement bind, Node ctx, List<Binding> into)
  {
    List<Node> nodes;
    try
    {
      String expr = bind.hasAttribute("nodeset") ? bind.getAttribute("nodeset") : bind.getAttribute("ref");
      nodes = ctx == null || expr.length() == 0 ? List.of() : XFormsXPath.selectNodes(bind, expr, ctx);
    }
    catch (XFormsException e)
    {
      ((XFormsDocument)bind.getOwnerDocument()).getXFormsError().addError(e.getMessage());
      return;
    }
    for (Node n : nodes)
    {
      into.add(new Binding(bind, n));
      for (Node c = bind.getFirstChild(); c != null; c = c.getNextSibling())
        if (isBind(c))
          collect((XFormsAbstractElement)c, n, into);
    }
  }

  /** The binds that select the node, with the given attribute. */
  private static List<XFormsAbstractElement> binds(Node node, String attr)
  {
    List<XFormsAbstractElement> list = new ArrayList<>();
    if (!(node.getOwnerDocument() instanceof XFormsDocument))
      return list;
    for (Binding b : bindings((XFormsDocument)node.getOwnerDocument()))
      if (b.node == node && b.bind.hasAttribute(attr))
        list.add(b.bind);
    return list;
  }

  private static Boolean mip(Node node, String attr)
  {
    for (XFormsAbstractElement bind : binds(node, attr))
      try
      {
        return XFormsXPath.booleanValue(bind, bind.getAttribute(attr), node);
      }
      catch (XFormsException e)
      {
        ((XFormsDocument)node.getOwnerDocument()).getXFormsError().addError(e.getMessage());
      }
    return null;
  }

  private static Node parentOf(Node n)
  {
    return n instanceof Attr ? ((Attr)n).getOwnerElement() : n.getParentNode();
  }

  public static boolean isRequired(Node node)
  {
    return Boolean.TRUE.equals(mip(node, XFormsConstants.REQUIRED));
  }

  /** Read-only if a bind says so or calculates the node, or if an ancestor is read-only. */
  public static boolean isReadOnly(Node node)
  {
    for (Node n = node; n instanceof Element || n instanceof Attr; n = parentOf(n))
      if (Boolean.TRUE.equals(mip(n, XFormsConstants.READONLY)) || !binds(n, "calculate").isEmpty())
        return true;
    return false;
  }

  /** Relevant unless a bind says otherwise for the node or an ancestor. */
  public static boolean isRelevant(Node node)
  {
    for (Node n = node; n instanceof Element || n instanceof Attr; n = parentOf(n))
      if (Boolean.FALSE.equals(mip(n, XFormsConstants.RELEVANT)))
        return false;
    return true;
  }

  /** Valid if the value is of the node's type and the constraint holds. */
  public static boolean isValid(Node node)
  {
    String value = node instanceof Attr ? node.getNodeValue() : node.getTextContent();
    if (!isValidValue(node, value))
      return false;
    return !Boolean.FALSE.equals(mip(node, "constraint"));
  }

  /** Whether the value is of the node's schema type (any value for an untyped node). */
  public static boolean isValidValue(Node node, String value)
  {
    XSSimpleType t = xsType(node);
    if (t == null || value.length() == 0)
      return true;
    try
    {
      t.validate(value, new ValidationState(), new ValidatedInfo());
      return true;
    }
    catch (InvalidDatatypeValueException e)
    {
      return false;
    }
  }

  /** The local name of the node's schema type (bind type or xsi:type), or null. */
  public static String typeName(Node node)
  {
    String type = null;
    List<XFormsAbstractElement> b = binds(node, "type");
    if (!b.isEmpty())
      type = b.get(0).getAttribute("type");
    else if (node instanceof Element && ((Element)node).hasAttributeNS(XSI, "type"))
      type = ((Element)node).getAttributeNS(XSI, "type");
    if (type == null)
      return null;
    int colon = type.indexOf(':');
    return colon < 0 ? type : type.substring(colon + 1);
  }

  private static XSSimpleType xsType(Node node)
  {
    String name = typeName(node);
    return name == null ? null : SchemaDVFactory.getInstance().getBuiltInType(name);
  }

  public static XSDSimpleType simpleType(Node node)
  {
    XSSimpleType t = xsType(node);
    return t == null ? null : new XSDSimpleType(t);
  }

  /** Sets each calculated node to the value of its calculate expression, binds in order. */
  public static void recalculate(XFormsDocument doc) throws XFormsException
  {
    for (Binding b : bindings(doc))
      if (b.bind.hasAttribute("calculate"))
      {
        String v = XFormsXPath.stringValue(b.bind, b.bind.getAttribute("calculate"), b.node);
        if (b.node instanceof Attr)
          b.node.setNodeValue(v);
        else
          b.node.setTextContent(v);
      }
  }
}
