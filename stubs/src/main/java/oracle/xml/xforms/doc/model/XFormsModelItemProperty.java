// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.model.XFormsModelItemProperty: one
// model item property of an instance node, with the XPath expression (the bind attribute's text)
// that computes it.
package oracle.xml.xforms.doc.model;

public class XFormsModelItemProperty
{
  private final XFormsModelItemPropertyType type;
  private final String expr;

  public XFormsModelItemProperty(XFormsModelItemPropertyType type, String expr)
  {
    this.type = type;
    this.expr = expr;
  }

  public XFormsModelItemPropertyType getType()
  {
    return type;
  }

  /** The XPath expression, as written. */
  public Object getXPathExpr()
  {
    return expr;
  }
}
