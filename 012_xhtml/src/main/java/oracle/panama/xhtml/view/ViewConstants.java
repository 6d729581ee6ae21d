/*
 * Shared string constants for the view layer: keys stored in the rendering context's property
 * table, element and attribute names written into the output, and namespace prefix keys paired
 * with namespace URIs. Interface fields are implicitly public static final. Those initialised with
 * a call to intern() are not compile-time constants, so referencing classes read them at run time.
 * Plain literals such as UID_PREFIX are inlined into the classes that use them. Several values
 * alias XFormsConstants, so view and model share the same names.
 */
package oracle.panama.xhtml.view;

import oracle.xml.xforms.XFormsConstants;

/**
 * This file is the main place to hold constants that will be used to map model/instance/structure 
 * properties into the view data model properties.
 */

public interface ViewConstants {
    
    public static String OFFLINE_FLAG = "offline".intern();
    public static String DISABLE_CSS_ANNOTATE = "CSS_ANNOTATE".intern();
    public static String TRUE = "true".intern();
    public static String FALSE = "false".intern();
    /**
     * ViewUtil.getRepeatContextStackCopy looks up a Stack under this key. When the key is absent
     * it returns an empty Vector rather than null.
     */
    public static String REPEAT_CONTEXT_STACK = "REPEAT_CONTEXT_STACK".intern();
    public static String REPEAT_CONTEXT_SUFFIX = "REPEAT_CONTEXT_SUFFIX".intern();
    public static String REPEAT_SUFFIX_SEPARATOR = "a".intern();
    public static String SELECT_ELEMENT = "SELECT_ELEMENT".intern();
    
    public static String HELP = "help".intern();
    public static String HINT = "hint".intern();
    public static String INITIAL = "initial".intern();
    public static String PRIMITIVE_TYPE = "pType".intern();
    public static String MAX_LENGTH = "maxLength".intern();
    /**
     * These alias the model-side names, so a view property lookup with READONLY matches the
     * model's own key.
     */
    public static String READONLY = XFormsConstants.READONLY;
    public static String RELEVANT = XFormsConstants.RELEVANT;
    public static String REQUIRED = XFormsConstants.REQUIRED;
    public static String UID = "uid".intern();
    public static String UID_PREFIX = "XF";
    public static String VALID = "valid".intern();
    public static String VALUE = XFormsConstants.VALUE;
    public static String DATA_TYPE_VALID = "dataTypeValid".intern();
    public static String REPEAT_BLOCK = "repeat-block".intern();
    public static String NUMBER = "number".intern();
    
    public static String VIEWINDEX = "index";
    public static String CURRENTINDEX = "currentindex".intern();

    
    // HTML constants
    public static String HEAD = "head".intern();
    public static String SCRIPT = "script".intern();
    public static String SRC = "src".intern();    
    
    // System Message namespace tokens
    
    public static String MESSAGE   = "message".intern();
    public static String MESSAGES  = "messages".intern();
    
    //  related to ams
    public static String TAG_APPLICATION = "application".intern();
    public static String ATTR_MID_TIER_URI = "midTierURI".intern();
    public static String ATTR_MID_TIER_SECURE_URI = "midTierSURI".intern();
    public static String ATTR_MID_TIER_QP = "midTierQP".intern();
    public static String ATTR_SESSION_STRING = "sessionString".intern();
    public static String ATTR_STYLE = "style".intern();
    /**
     * This is a complete style declaration, meant as the value of ATTR_STYLE rather than a single
     * token.
     */
    public static String VALUE_DISPLAY_NONE = "display: none".intern();
    
    // related to portlet namespace
    public static String PAT_PREFIX = "PAT".intern();
    public static String PAT_PARAMS = "patparams".intern();
    public static String PAT_PARAM = "patparam".intern();
    public static String PAT_NAME = "name".intern();
    public static String PAT_VALUE = "value".intern();
    
    // Namespace prefix keys and URIs
    public static String XML_NS_PREFIX_KEY = "xml".intern();
    public static String XML_NS_URI   = "http://www.w3.org/XML/1998/namespace".intern();
    public static String XHTML_NS_PREFIX_KEY = "html".intern();
    public static String XHTML_NS_URI         = XFormsConstants.XHTML_NAMESPACE_URI;
    public static String MXML_NS_PREFIX_KEY = "mxml".intern();
    public static String MXML_NS_URI   = XFormsConstants.MXML_NAMESPACE_URI;
    public static String XFORMS_NS_PREFIX_KEY = "xforms".intern();
    public static String XFORMS_NS_URI         = XFormsConstants.XFORMS_NAMESPACE_URI;
    public static String XLINK_NS_PREFIX_KEY = "xlink".intern();
    public static String XLINK_NS_URI    = "http://www.w3.org/1999/xlink".intern();
    public static String EV_NS_PREFIX_KEY = "ev".intern();
    public static String EV_NS_URI         = XFormsConstants.EVENT_NAMESPACE_URI;
    public static String XSI_NS_PREFIX_KEY = "xsi".intern();
    public static String XSI_NS_URI         = XFormsConstants.XML_SCHEMA_INSTANCE_NAMESPACE_URI;
    public static String XSD_NS_PREFIX_KEY = "xsd".intern();
    public static String XSD_NS_URI         =  XFormsConstants.XML_SCHEMA_NAMESPACE_URI;
    
    // Extra/internal namespace
    public static String EXTRA_NS_PREFIX_KEY = "extra".intern();
    public static String EXTRA_NS_URI    = "urn:oracle:iasw-internal:mxml.1.0".intern();
    
    // Style namespace
    public static String STYLE_NS_PREFIX_KEY = "style";
    public static String STYLE_NS_URI         = "urn:oracle:iasw-internal:style.1.0".intern();
    
    // for Speech Recognition Grammar Specification
    public static String SRGS_NAMESPACE_URI = XFormsConstants.SRGS_NAMESPACE_URI;

}
