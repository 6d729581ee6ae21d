// Stand-in for the vendor's XForms view hook oracle.xml.xforms.doc.ViewFormat: formats a bound
// value for display and parses an entered one back.
package oracle.xml.xforms.doc;

public interface ViewFormat
{
  String format(XFormsAbstractElement element, XFormsReferencedNode node, String value);

  String parse(XFormsAbstractElement element, XFormsReferencedNode node, String value);
}
