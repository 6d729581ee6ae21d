package oracle.panama.http;

/**
 * Names and values shared by the HTTP clients. Header names are lower case, the form in which the
 * clients store and compare them.
 */
public interface HttpConstants
{
    String HEADER_COOKIE = "cookie";
    String HEADER_SET_COOKIE = "set-cookie";
    String HEADER_CONTENT_TYPE = "content-type";
    String HEADER_CONTENT_LENGTH = "content-length";

    /** Response header of a single sign-on server: "true" when its body is a redirect form. */
    String HEADER_SSO_REDIRECT = "x-sso-redirect";
    /** Response header of a single sign-on server telling the outcome of a login. */
    String HEADER_SSO_LOGIN = "x-sso-login";
    String SSO_LOGIN_SUCCEEDED = "succeeded";

    String HEADER_ACCEPT = "accept";
    String HEADER_ACCEPT_CHARSET = "accept-charset";
    String HEADER_USER_AGENT = "user-agent";
    String HEADER_REFERER = "referer";
    String HEADER_CONNECTION = "connection";
    String HEADER_ORIG_ACCEPT = "x-orig-accept";
    String HEADER_ORIG_USER_AGENT = "x-orig-user-agent";
    String HEADER_MCS_CHARACTER_ENCODING = "x-mcs-character-encoding";

    String SERVICE_HOME_URL = "x-service-home-url";
    String SERVICE_PARENT_URL = "x-service-parent-url";
    String HOME_URL = "x-home-url";
    String MODULE_CALLBACK_URL = "x-module-callback-url";

    String ACCEPT_MOBILE_XML = "text/vnd.oracle.mobilexml";
    String PTG_9040_USER_AGENT_PREFIX = "PTG/";
    String LINE_SEPARATOR = System.getProperty("line.separator");

    /** Request headers never passed on to a back end, by lower-case name. */
    java.util.Map EXCLUDED_HEADERS_TABLE = java.util.Map.ofEntries(
        java.util.Map.entry("connection", "connection"),
        java.util.Map.entry("keep-alive", "keep-alive"),
        java.util.Map.entry("proxy-authenticate", "proxy-authenticate"),
        java.util.Map.entry("proxy-authorization", "proxy-authorization"),
        java.util.Map.entry("te", "te"),
        java.util.Map.entry("trailers", "trailers"),
        java.util.Map.entry("transfer-encoding", "transfer-encoding"),
        java.util.Map.entry("upgrade", "upgrade"),
        java.util.Map.entry("host", "host"),
        java.util.Map.entry("content-length", "content-length"),
        java.util.Map.entry("content-type", "content-type"),
        java.util.Map.entry("cookie", "cookie"),
        java.util.Map.entry("accept-encoding", "accept-encoding"));

    String ISO8859_1 = "ISO8859_1";

    /** Lower-case prefixes of the content types read as text. */
    String[] TEXT_CONTENT_TYPE_PREFIXES =
    {
        "text/",
        "application/xml",
        "application/xhtml+xml",
        "application/vnd.wap.xhtml+xml"
    };
}
