/*
 * Declares the names of request parameters as String constants. Each field is a compile-time
 * constant, so Java copies its value into every class that uses it, and changing a value means
 * recompiling those classes.
 */
package oracle.panama.rt;

public interface RequestParameterNames {

	/**
	 * Apart from the two XF prefixes near the end, every value here begins with "PA".
	 */
	public static final String USER_NAME = "PAuserid";
  public static final String REMEMBER_USER_NAME = "PArememberMe";
  public static final String BRAND_NAME = "PAbrandname";
  public static final String EFFECTIVE_USER_NAME = "PAeffuserid";
	public static final String PASSWORD = "PApassword";
  public static final String SERVICE_OID = "PAoid";
  public static final String SESSION_HOME = "PAhome";
  public static final String GO_SESSION_HOME = "PAgoHome";
  public static final String SERVICE_PATH = "PAservicepath";
  public static final String VIRTUAL_URL = "PAompurl";
  public static final String CALLBACK_URL = "PAcburl";
  public static final String FULL_CALLBACK_URL = "PAfcburl";
  public static final String CALLBACK_LABEL = "PAcblabel";
  public static final String MODULE_STACK_SIZE = "PAmss";
  public static final String SHORT_NAME = "PAsn";
  public static final String SECTION = "PAsection";

  public static final String SESSION_ID = "PAsid";
  public static final String REQUEST_LANDMARK = "PArlmk";
  public static final String SESSION_LANDMARK = "PAslmk";
  public static final String REQUEST_USER_PROFILE = "PArprof";
  public static final String SESSION_USER_PROFILE = "PAsprof";
  public static final String LOGIN = "PAlogin";
  public static final String LOGOFF = "PAlogoff";
  public static final String DEBUG = "PAdebug";
  public static final String SERVICE_DESIGNER = "PAt";
  public static final String MS_XFORMER = "PAx";
  public static final String CONNXN_ID = "PAconnxn";
  public static final String DEVICE_ID = "PAdevice";
  public static final String GET_PAGE = "PAgetPage";
  public static final String LOCALE_PREFERENCE = "PAlocale";
  public static final String REDIRECT = "PAredirect";
  public static final String REFERER = "PAreferer";
  public static final String CHARACTER_ENCODING = "PAencoding";

  /**
   * "PAxfdoc" is a leading part of "PAxfdocsn", so only an exact comparison, not a prefix test,
   * tells the document id and its sequence number apart.
   */
  public static final String XFORMS_DOC_ID = "PAxfdoc";

  public static final String XFORMS_DOC_SEQ_NUM = "PAxfdocsn";

  /**
   * XFORMS_EVENT_ID_PREFIX "XFe" itself begins with this prefix, so any name that matches the
   * event prefix also matches the reserved one.
   */
  public static final String XFORMS_RESERVED_PREFIX = "XF";

  public static final String XFORMS_EVENT_ID_PREFIX = "XFe";

  /**
   * These begin with "PAT" in capitals, unlike SERVICE_DESIGNER's "PAt", so a case-sensitive check
   * for "PAt" does not match them.
   */
  public static final String PATFOCUS            = "PATfocus";
  public static final String PATSELECTOR         = "PATselector";
}
