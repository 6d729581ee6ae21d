// Stand-in for the vendor's XForms constants oracle.xml.xforms.XFormsConstants: the XForms,
// XML Events and MobileXML names (element, attribute, event and method names, namespace URIs).
package oracle.xml.xforms;

/**
 * Shared string constants: namespace URIs, then element, action, attribute, XML Events, event and
 * submission-method names, a request parameter name, the repeat index separator and boolean
 * literals, all implicitly static and final as interface fields.
 */
public interface XFormsConstants
{
  String XFORMS_NAMESPACE_URI = "http://www.w3.org/2002/xforms/cr";
  String XHTML_NAMESPACE_URI = "http://www.w3.org/1999/xhtml";
  String EVENT_NAMESPACE_URI = "http://www.w3.org/2001/xml-events";
  String MXML_NAMESPACE_URI = "http://xmlns.oracle.com/2002/MobileXML";
  String SRGS_NAMESPACE_URI = "http://www.w3.org/2001/06/grammar";
  String XML_SCHEMA_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema";
  String XML_SCHEMA_INSTANCE_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema-instance";

  // elements
  String MODEL = "model";
  String SUBMISSION = "submission";
  String INPUT = "input";
  String SECRET = "secret";
  String TEXTAREA = "textarea";
  String OUTPUT = "output";
  String RANGE = "range";
  String TRIGGER = "trigger";
  String SUBMIT = "submit";
  String UPLOAD = "upload";
  String SELECT = "select";
  String SELECT1 = "select1";
  String ITEM = "item";
  String ITEMSET = "itemset";
  String CHOICES = "choices";
  String LABEL = "label";
  String HELP = "help";
  String HINT = "hint";
  String ALERT = "alert";
  String GROUP = "group";
  String REPEAT = "repeat";
  String SWITCH = "switch";
  String CASE = "case";
  String EXTENSION = "extension";
  String VALUE = "value";
  String BODY = "body";
  // actions
  String ACTION = "action";
  String DISPATCH = "dispatch";
  String LOAD = "load";
  String MESSAGE = "message";
  String REBUILD = "rebuild";
  String RECALCULATE = "recalculate";
  String REVALIDATE = "revalidate";
  String REFRESH = "refresh";
  String RESET = "reset";
  String SEND = "send";
  String SETFOCUS = "setfocus";
  String SETVALUE = "setvalue";
  // attributes
  String NAME = "name";
  String TARGET = "target";
  String CONTROL = "control";
  String SHOW = "show";
  String SRC = "src";
  String RESOURCE = "resource";
  String METHOD = "method";
  String NAVINDEX = "navindex";
  String SELECTED = "selected";
  String REQUIRED = "required";
  String READONLY = "readonly";
  String RELEVANT = "relevant";
  // XML Events attributes and values
  String EVENT_PROPAGATE = "propagate";
  String EVENT_DEFAULT_ACTION = "defaultAction";
  String EVENT_STOP = "stop";
  String EVENT_CANCEL = "cancel";
  // events
  String DOMACTIVATE = "DOMActivate";
  String XFORMS_ACTIVATE = "xforms-activate";
  String XFORMS_RECALCULATE = "xforms-recalculate";
  String XFORMS_SUBMIT = "xforms-submit";
  // submission methods
  String METHOD_GET = "get";
  String METHOD_POST = "post";
  String METHOD_PUT = "put";
  String METHOD_URLENCODED_POST = "urlencoded-post";
  String METHOD_FORM_DATA_POST = "form-data-post";
  /** Request parameter that carries a serialized instance. */
  String INSTANCE_DATA_NAME = "xforms-instance-data";
  /** Separates the repeat indexes appended to a unique id. */
  String REPEAT_INDEX_DELIMITER = "a";
  String TRUE = "true";
  String FALSE = "false";
}
