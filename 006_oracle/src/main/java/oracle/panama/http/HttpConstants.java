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
