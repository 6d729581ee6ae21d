// Stand-in for the vendor's XForms type oracle.xml.xforms.processor.ResourceLoader: the host that
// loads external instances (src) and schemas.
package oracle.xml.xforms.processor;

import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.model.XFormsInstanceElement;
import oracle.xml.xforms.exception.XFormsException;

public interface ResourceLoader
{
  XFormsInstanceElement loadInstanceElement(XFormsInstanceElement instance) throws XFormsException;

  XMLSchema[] loadSchema(XFormsAbstractElement element) throws XFormsException;
}
