package oracle.panama.http;

/**
 * The fields of one cookie as read from a Set-Cookie header, before it is stored.
 */
public class CookieData
{
    public String name;
    public String value;
    public String domain;
    public String path;
    public String expires;
    public boolean isSecure;

    public CookieData(String name, String value, String domain, String path, String expires, boolean isSecure)
    {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.expires = expires;
        this.isSecure = isSecure;
    }
}
