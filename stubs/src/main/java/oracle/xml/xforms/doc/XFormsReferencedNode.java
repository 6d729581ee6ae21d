// Stand-in for the vendor's XForms type oracle.xml.xforms.doc.XFormsReferencedNode: an instance
// data node a form control can be bound to.
package oracle.xml.xforms.doc;

public interface XFormsReferencedNode
{
}
