/*
 * Names XHTML element and attribute strings as constants so code can use them instead of literals;
 * it has no methods or state.
 */
package oracle.panama.xhtml;

/**
 * XHTML element/tag constants.
 */
public interface XHTMLConstants
{
   /**
    * All tag values are lower-case, and TAG_HTML is the value that Util.isXHTML checks the end of
    * the root element against.
    */
   public static final String TAG_A = "a";
   public static final String TAG_BASE = "base";
   public static final String TAG_BLOCKQUOTE = "blockquote";
   public static final String TAG_DIV = "div";
   public static final String TAG_FORM = "form";
   public static final String TAG_GRID = "grid";
   public static final String TAG_HEAD = "head";
   public static final String TAG_HTML = "html";
   public static final String TAG_LI = "li";
   public static final String TAG_BODY = "body";
   public static final String TAG_NL = "nl";
   public static final String TAG_UL = "ul";
   public static final String TAG_OL = "ol";
   public static final String TAG_OBJECT = "object";
   public static final String TAG_PAGE = "page";
   public static final String TAG_TABLE = "table";
   
   /**
    * Attribute names are also lower-case, and as compile-time constants their values are copied
    * into referencing classes when those classes are compiled.
    */
   public static final String ATTR_ACTION = "action";
   public static final String ATTR_ARCHIVE = "archive";
   public static final String ATTR_CLASSID = "classid";
   public static final String ATTR_CODEBASE = "codebase";
   public static final String ATTR_DATA = "data";
   public static final String ATTR_HREF = "href";
   public static final String ATTR_ID = "id";
   public static final String ATTR_MEDIA = "media";   
   public static final String ATTR_TYPE = "type";
   public static final String ATTR_USEMAP = "usemap";   
}
