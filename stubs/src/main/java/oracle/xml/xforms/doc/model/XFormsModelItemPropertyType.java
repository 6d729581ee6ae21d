// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.model.XFormsModelItemPropertyType:
// the kinds of model item properties a bind computes.
package oracle.xml.xforms.doc.model;

public final class XFormsModelItemPropertyType
{
  public static final XFormsModelItemPropertyType CALCULATE = new XFormsModelItemPropertyType("calculate");
  public static final XFormsModelItemPropertyType CONSTRAINT = new XFormsModelItemPropertyType("constraint");
  public static final XFormsModelItemPropertyType READONLY = new XFormsModelItemPropertyType("readonly");
  public static final XFormsModelItemPropertyType RELEVANT = new XFormsModelItemPropertyType("relevant");
  public static final XFormsModelItemPropertyType REQUIRED = new XFormsModelItemPropertyType("required");

  private final String name;

  private XFormsModelItemPropertyType(String name)
  {
    this.name = name;
  }

  /** The bind attribute of this property. */
  public String getName()
  {
    return name;
  }

  public String toString()
  {
    return name;
  }
}
