// Stand-in for the vendor's XForms type oracle.xml.xforms.processor.LoadSubmitDelegator: the host
// that loads documents (xforms:load) and sends submissions.
package oracle.xml.xforms.processor;

import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.model.XFormsSubmissionElement;
import oracle.xml.xforms.exception.XFormsException;

public interface LoadSubmitDelegator
{
  void loadDocument(XFormsProcessor processor, XFormsActionLoadElement load) throws XFormsException;

  void submit(XFormsProcessor processor, XFormsSubmissionElement submission) throws XFormsException;
}
