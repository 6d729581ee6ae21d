/*
 * Holds the element names, attribute names and the one attribute value that view code writes in
 * the extra namespace. As interface fields they are implicitly public static final compile-time
 * constants, so code that uses them gets the strings copied in at compile time.
 */
package oracle.panama.xhtml.view;

/**
 * Names of the elements and attributes written in the extra namespace of a view.
 */
public interface ExtraConstants
{
  String TAG_MESSAGE = "message";
  String TAG_MESSAGES = "messages";
  String TAG_PARAM = "param";

  /**
   * The abs and iasw groups name the same URL-bearing attributes (action, archive, classid, data,
   * href, usemap), but only the abs group has codebase.
   */
  String ATTR_ABS_ACTION = "absaction";
  String ATTR_ABS_ARCHIVE = "absarchive";
  String ATTR_ABS_CLASSID = "absclassid";
  String ATTR_ABS_CODEBASE = "abscodebase";
  String ATTR_ABS_DATA = "absdata";
  String ATTR_ABS_HREF = "abshref";
  String ATTR_ABS_USEMAP = "absusemap";
  String ATTR_IASW_ACTION = "iaswaction";
  String ATTR_IASW_ARCHIVE = "iaswarchive";
  String ATTR_IASW_CLASSID = "iaswclassid";
  String ATTR_IASW_DATA = "iaswdata";
  String ATTR_IASW_HREF = "iaswhref";
  String ATTR_IASW_USEMAP = "iaswusemap";
  String ATTR_BASE = "base";
  String ATTR_HIDDEN = "hidden";
  String ATTR_MEDIA = "media";
  /**
   * The constant names differ from the written names here: the message id is written as mid.
   */
  String ATTR_MESSAGE_ID = "mid";
  String ATTR_MESSAGE_LEVEL = "level";
  String ATTR_NAME = "name";
  String ATTR_NEWDOC = "newdoc";
  String ATTR_NOOP = "noop";
  String ATTR_SERVER_PLAYED = "serverplayed";
  String ATTR_SUPPORTED = "supported";
  String ATTR_TARGETED = "targeted";
  String ATTR_TYPE = "type";
  String ATTR_VALUE = "value";

  String VALUE_TRUE = "true";
}
