// Part of the stand-in for the vendor's XForms document layer (oracle.xml.xforms.doc): the element
// class of each XForms, XHTML and MobileXML name.
package oracle.xml.xforms.doc;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.action.*;
import oracle.xml.xforms.doc.model.*;
import oracle.xml.xforms.doc.ui.*;

final class XFormsElementTypes
{
  private XFormsElementTypes() {}

  static XFormsAbstractElement create(XFormsDocument d, String ns, String q, String l)
  {
    if (ns == XFormsConstants.XFORMS_NAMESPACE_URI)
      switch (l)
      {
        case "model": return new XFormsModelElement(d, ns, q, l);
        case "instance": return new XFormsInstanceElement(d, ns, q, l);
        case "submission": return new XFormsSubmissionElement(d, ns, q, l);
        case "input": return new XFormsUIInputElement(d, ns, q, l);
        case "secret": return new XFormsUISecretElement(d, ns, q, l);
        case "textarea": return new XFormsUITextAreaElement(d, ns, q, l);
        case "output": return new XFormsUIOutputElement(d, ns, q, l);
        case "range": return new XFormsUIRangeElement(d, ns, q, l);
        case "trigger": return new XFormsUITriggerElement(d, ns, q, l);
        case "submit": return new XFormsUISubmitElement(d, ns, q, l);
        case "upload": return new XFormsUIFormControlElement(d, ns, q, l);
        case "select": return new XFormsUISelectElement(d, ns, q, l);
        case "select1": return new XFormsUISelect1Element(d, ns, q, l);
        case "item": return new XFormsUIItemElement(d, ns, q, l);
        case "itemset": return new XFormsUIItemsetElement(d, ns, q, l);
        case "value": return new XFormsUIValueElement(d, ns, q, l);
        case "copy": return new XFormsUICopyElement(d, ns, q, l);
        case "help": return new XFormsUIHelpElement(d, ns, q, l);
        case "alert": return new XFormsUIAlertElement(d, ns, q, l);
        case "label": case "hint": case "choices": case "filename": case "mediatype":
          return new XFormsUIAbstractElement(d, ns, q, l);
        case "group": case "switch": return new XFormsUICollectionElement(d, ns, q, l);
        case "repeat": return new XFormsUIRepeatElement(d, ns, q, l);
        case "case": return new XFormsUICaseElement(d, ns, q, l);
        case "action": return new XFormsActionActionElement(d, ns, q, l);
        case "load": return new XFormsActionLoadElement(d, ns, q, l);
        case "message": return new XFormsActionMessageElement(d, ns, q, l);
        case "setvalue": return new XFormsActionSetValueElement(d, ns, q, l);
        case "send": case "reset": case "setfocus": case "toggle": case "dispatch": case "refresh":
        case "recalculate": case "revalidate": case "rebuild": case "insert": case "delete":
        case "setindex":
          return new XFormsActionControlElement(d, ns, q, l);
        default: return new XFormsAbstractElement(d, ns, q, l);
      }
    if (ns == XFormsConstants.XHTML_NAMESPACE_URI && l == "a")
      return new XhtmlAElement(d, ns, q, l);
    if (ns == XFormsConstants.MXML_NAMESPACE_URI)
      switch (l)
      {
        case "handler": return new MxmlHandlerElement(d, ns, q, l);
        case "catch": return new MxmlCatchElement(d, ns, q, l);
        case "param": return new XFormsUIParamElement(d, ns, q, l);
        default: return new XFormsAbstractElement(d, ns, q, l);
      }
    return new XFormsAbstractElement(d, ns, q, l);
  }
}
