// Stand-in for the vendor's XForms processor oracle.xml.xforms.processor.XFormsProcessor: runs an
// XFormsDocument on the server. Initialization loads src instances through the ResourceLoader,
// computes the calculations; setting the document registers its event handlers (action elements
// with ev:event) on their observers; input and select set instance values (checked against the node's type);
// activation runs the DOMActivate handlers of a control (a submit sends its submission through
// the LoadSubmitDelegator when the relevant instance data it selects is valid and its required
// nodes are not empty, and raises xforms-submit-error otherwise); the actions setvalue, message,
// load, send, reset, setfocus, toggle, setindex, dispatch, recalculate, refresh and action are
// carried out.
package oracle.xml.xforms.processor;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.action.XFormsActionActionElement;
import oracle.xml.xforms.doc.action.XFormsActionControlElement;
import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.action.XFormsActionMessageElement;
import oracle.xml.xforms.doc.action.XFormsActionSetValueElement;
import oracle.xml.xforms.doc.model.ModelItemProperties;
import oracle.xml.xforms.doc.model.XFormsInstanceElement;
import oracle.xml.xforms.doc.model.XFormsSubmissionElement;
import oracle.xml.xforms.doc.ui.MxmlHandlerElement;
import oracle.xml.xforms.doc.ui.XFormsUICaseElement;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.doc.ui.XFormsUISubmitElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.listener.ActionActionHandler;
import oracle.xml.xforms.processor.listener.ActionHandler;
import oracle.xml.xforms.processor.listener.MxmlHandlerActionHandler;
import oracle.xml.xforms.util.MessageCatalogInt;
import oracle.xml.xforms.util.Util;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFormsProcessor
{
  /** The catalog of error messages of the processors. */
  public static MessageCatalogInt errorCatalog;

  private static final String[] EVENT_CODES = {null, XFormsConstants.DOMACTIVATE,
    "xforms-value-changed", "xforms-focus", "xforms-help", "xforms-hint"};

  private final LoadSubmitDelegator delegator;
  private final ResourceLoader resourceLoader;
  private XFormsDocument document;
  private final Map<XFormsInstanceElement, Node> initialInstances = new HashMap<>();

  public XFormsProcessor(LoadSubmitDelegator delegator, ResourceLoader resourceLoader,
                         MessageCatalogInt catalog)
  {
    this.delegator = delegator;
    this.resourceLoader = resourceLoader;
    if (catalog != null)
      errorCatalog = catalog;
  }

  public XFormsProcessor(LoadSubmitDelegator delegator, ResourceLoader resourceLoader)
  {
    this(delegator, resourceLoader, null);
  }

  public XFormsDocument getXFormsDocument()
  {
    return document;
  }

  /** Sets the document to process and registers its event handlers on their observers. */
  public void setXFormsDocument(XFormsDocument doc) throws XFormsException
  {
    document = doc;
    registerHandlers(doc.getDocumentElement());
  }

  /** Loads src instances, keeps the initial instances and calculates. */
  public void processInitialization() throws XFormsException
  {
    for (XFormsInstanceElement inst : document.instances())
    {
      if (inst.hasAttribute(XFormsConstants.SRC) && resourceLoader != null)
        inst = resourceLoader.loadInstanceElement(inst);
      Element root = inst.getRootElement();
      if (root != null)
        initialInstances.put(inst, root.cloneNode(true));
    }
    ModelItemProperties.recalculate(document);
  }

  @SuppressWarnings("unchecked")
  private void registerHandlers(Node n)
  {
    if (n instanceof XFormsAbstractElement)
    {
      XFormsAbstractElement e = (XFormsAbstractElement)n;
      String event = e.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI, "event");
      if (event.length() > 0)
      {
        String observerId = e.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI, "observer");
        Node observer = observerId.length() > 0 ? document.getElementById(observerId) : e.getParentNode();
        if (observer instanceof XFormsAbstractElement)
        {
          boolean capture = "capture".equals(e.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI, "phase"));
          String key = "oracle.xml." + event + (capture ? ".capturing" : ".noncapturing");
          XFormsAbstractElement o = (XFormsAbstractElement)observer;
          Vector handlers = (Vector)o.getProperty(key);
          if (handlers == null)
            o.setProperty(key, handlers = new Vector());
          ActionHandler h = e instanceof XFormsActionActionElement ? new ActionActionHandler(e)
                          : e instanceof MxmlHandlerElement ? new MxmlHandlerActionHandler(e)
                          : new ActionHandler(e);
          if (!contains(handlers, e))
            handlers.add(h);
          document.createEvent(event);
        }
      }
    }
    for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling())
      registerHandlers(c);
  }

  private static boolean contains(Vector handlers, XFormsAbstractElement e)
  {
    for (Object h : handlers)
      if (((ActionHandler)h).getSourceElement() == e)
        return true;
    return false;
  }

  public XFormsAbstractElement getTargetElement(String uid) throws XFormsException
  {
    XFormsAbstractElement e = document.getElementByUniqueId(uid);
    if (e == null)
      throw new XFormsException("No element with unique id " + uid);
    return e;
  }

  /**
   * Sets the bound node of an input control to the value; false (and nothing set) if the value is
   * not of the node's type.
   */
  public boolean processInput(String uid, Vector indexes, String value) throws XFormsException
  {
    XFormsUIFormControlElement control = (XFormsUIFormControlElement)getTargetElement(uid);
    Node node = control.getReferencedNode(new Vector(indexes));
    if (node == null)
      throw new XFormsException("Control " + uid + " is bound to no node");
    if (!ModelItemProperties.isValidValue(node, value))
      return false;
    if (!ModelItemProperties.isReadOnly(node))
      setValue(node, value);
    control.clearInvalidValues();
    return true;
  }

  /** Sets the bound node of a select or select1 to the value(s) chosen. */
  public void processSelect(String uid, Vector indexes, String value) throws XFormsException
  {
    XFormsUIFormControlElement control = (XFormsUIFormControlElement)getTargetElement(uid);
    Node node = control.getReferencedNode(new Vector(indexes));
    if (node != null && !ModelItemProperties.isReadOnly(node))
      setValue(node, value == null ? "" : value.replace(',', ' ').trim());
  }

  /** Activates a control: runs its DOMActivate handlers, sends the submission of a submit. */
  public void processActivateEvent(String uid, Vector indexes) throws XFormsException
  {
    XFormsAbstractElement target = getTargetElement(uid);
    processEvent(XFormsConstants.DOMACTIVATE, target);
    if (target instanceof XFormsUISubmitElement)
      send(target.getAttribute("submission"));
  }

  /** Dispatches an event (by code, 1 being DOMActivate) to the element with the unique id. */
  public void processEvent(int code, String uid) throws XFormsException
  {
    if (code <= 0 || code >= EVENT_CODES.length)
      throw new XFormsException("Unknown event code " + code);
    processEvent(EVENT_CODES[code], getTargetElement(uid));
  }

  /** Runs the handlers of the event at the target and its ancestors (capture, then bubble). */
  public void processEvent(String event, XFormsAbstractElement target) throws XFormsException
  {
    Vector path = new Vector();
    for (Node n = target; n instanceof XFormsAbstractElement; n = n.getParentNode())
      path.add(0, n);
    for (Object o : path)
      runHandlers((XFormsAbstractElement)o, event, true);
    for (int i = path.size() - 1; i >= 0; i--)
      runHandlers((XFormsAbstractElement)path.get(i), event, false);
  }

  private void runHandlers(XFormsAbstractElement observer, String event, boolean capture)
    throws XFormsException
  {
    Vector handlers = (Vector)observer.getProperty(
        "oracle.xml." + event + (capture ? ".capturing" : ".noncapturing"));
    if (handlers != null)
      for (Object h : new Vector(handlers))
        runAction(((ActionHandler)h).getSourceElement());
  }

  /** Recomputes the calculations. */
  public void refreshModels() throws XFormsException
  {
    ModelItemProperties.recalculate(document);
  }

  private void runAction(XFormsAbstractElement a) throws XFormsException
  {
    String name = a.getLocalName();
    if (a instanceof XFormsActionSetValueElement)
    {
      XFormsActionSetValueElement sv = (XFormsActionSetValueElement)a;
      Node node = (Node)sv.getReferencedNode();
      if (node != null)
        setValue(node, sv.computeValue(node));
      ModelItemProperties.recalculate(document);
    }
    else if (a instanceof XFormsActionMessageElement)
      ((XFormsActionMessageElement)a).render(document.getXFormsRenderingContext());
    else if (a instanceof XFormsActionLoadElement)
      delegator.loadDocument(this, (XFormsActionLoadElement)a);
    else if (a instanceof XFormsActionActionElement || a instanceof MxmlHandlerElement)
    {
      for (Node c = a.getFirstChild(); c != null; c = c.getNextSibling())
        if (c instanceof XFormsActionControlElement)
          runAction((XFormsAbstractElement)c);
    }
    else if (name == XFormsConstants.SEND)
      send(a.getAttribute("submission"));
    else if (name == XFormsConstants.RESET)
      reset();
    else if (name == XFormsConstants.SETFOCUS)
    {
      Element c = document.getElementById(a.getAttribute(XFormsConstants.CONTROL));
      if (c instanceof XFormsAbstractElement)
        document.getUIProperties().getUIContext().setFocus(((XFormsAbstractElement)c).getUniqueId());
    }
    else if (name == "toggle")
    {
      Element c = document.getElementById(a.getAttribute("case"));
      if (c instanceof XFormsUICaseElement)
        ((XFormsUICaseElement)c).toggle();
    }
    else if (name == "setindex")
    {
      Element r = document.getElementById(a.getAttribute("repeat"));
      if (r instanceof XFormsUIRepeatElement)
        ((XFormsUIRepeatElement)r).getRepeatProperties().setIndex(
          (int)Double.parseDouble(oracle.xml.xforms.doc.XFormsXPath.stringValue(
            a, a.getAttribute("index"), document.getDefaultInstanceRoot(null))));
    }
    else if (name == XFormsConstants.DISPATCH)
    {
      Element t = document.getElementById(a.getAttribute(XFormsConstants.TARGET));
      if (t instanceof XFormsAbstractElement)
        processEvent(a.getAttribute(XFormsConstants.NAME), (XFormsAbstractElement)t);
    }
    else if (name == XFormsConstants.RECALCULATE || name == XFormsConstants.REFRESH
             || name == XFormsConstants.REVALIDATE || name == XFormsConstants.REBUILD)
      ModelItemProperties.recalculate(document);
    else
      throw new XFormsException("Action not supported: " + name);
  }

  private void send(String submissionId) throws XFormsException
  {
    Element s = submissionId.length() > 0 ? document.getElementById(submissionId) : null;
    if (s == null)
    {
      java.util.List<XFormsSubmissionElement> all = new java.util.ArrayList<>();
      collectSubmissions(document.getDocumentElement(), all);
      s = all.isEmpty() ? null : all.get(0);
    }
    if (!(s instanceof XFormsSubmissionElement))
      throw new XFormsException("No submission " + submissionId);
    processEvent(XFormsConstants.XFORMS_SUBMIT, (XFormsAbstractElement)s);
    if (!Util.revalidateInstanceItem(this, ((XFormsSubmissionElement)s).getSubmitInstanceNode()))
    {
      processEvent("xforms-submit-error", (XFormsAbstractElement)s);
      return;
    }
    delegator.submit(this, (XFormsSubmissionElement)s);
  }

  private static void collectSubmissions(Node n, java.util.List<XFormsSubmissionElement> into)
  {
    if (n instanceof XFormsSubmissionElement)
      into.add((XFormsSubmissionElement)n);
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      collectSubmissions(c, into);
  }

  private void reset() throws XFormsException
  {
    for (Map.Entry<XFormsInstanceElement, Node> e : initialInstances.entrySet())
    {
      Element root = e.getKey().getRootElement();
      if (root != null)
        e.getKey().replaceChild(document.toInstanceData(e.getValue()), root);
    }
    ModelItemProperties.recalculate(document);
  }

  private static void setValue(Node node, String value)
  {
    if (node instanceof Attr)
      node.setNodeValue(value);
    else
      node.setTextContent(value);
  }
}
