/*
 * Holds the attributes of one cookie and derives from its path the values that DomainCookies uses
 * to store and match it. The constructor reads the expiry text as GMT. It splits the path into a
 * directory part and an optional trailing document name, and counts the path's segments.
 * DomainCookies orders cookies by that segment count, and touch refreshes the access time that
 * DomainCookies compares when it evicts the least recently used cookie.
 */
package oracle.panama.http;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

public class Cookie implements Serializable
{
    private String name;
    private String value;
    private Date expires;
    private String domain;
    private String path;
    private boolean secure;
    private Date created;
    private Date lastAccessed;
    private String pathComponent;
    private String documentComponent;
    /**
     * Number of non-empty segments between slashes: "/a/b/" gives 2 and "/" gives 0.
     */
    private int noOfTokensInPath;

    /**
     * Locale.US makes month names parse as English abbreviations such as "Jan". The quoted 'GMT'
     * is only matched as text and is not read as a zone.
     */
    private SimpleDateFormat httpDateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss 'GMT'", Locale.US);
    
    public Cookie(String name, String value, String domain, String expiresStr, String path, boolean secure) 
    {
        // The quoted GMT carries no zone, so the format's own zone is set to offset 0 before any
        // parsing; otherwise the expiry would be read in the JVM's default zone.
        httpDateFormat.setTimeZone(new SimpleTimeZone(0,"GMT"));
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        if(expiresStr != null)
        {
            try 
            {
                // UserCookies drops the weekday; the usual "01 Jan 1970 00:00:01 GMT" form is
                // read as "01-Jan-1970 00:00:01 GMT".
                this.expires = httpDateFormat.parse(expiresStr.replaceFirst("^(\\d+) +(\\w+) +", "$1-$2-"));
            }
            catch(ParseException ex) 
            {
                // An expiry that does not parse becomes null, and DomainCookies treats null as
                // never expiring.
                expires = null;
            }
        }
        this.secure = secure;
        created = new Date();
        lastAccessed = created;
        
        // path must be non-null and non-empty: a null path fails in the tokenizer, and an empty
        // one fails at charAt below.
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        noOfTokensInPath = tokenizer.countTokens();
        if(path.charAt(path.length()-1) == '/')
        { //path-component only is stored ...
            pathComponent = new String(path);
            documentComponent = null;
        }
        else
        { //path ends with a document component, store both path & document component separately ...
            //cut off document component ...
            StringBuffer buf = new StringBuffer("/");
            // For "/docs/a/index.html" there are 3 tokens, so the loop appends the first 2 to give
            // "/docs/a/" and "index.html" becomes the document. A path with no slash, such as "x",
            // gives "/" and "x".
            for(int i=0; i < noOfTokensInPath - 1; i++)
            {
                buf.append(tokenizer.nextToken());
                buf.append("/");
            }
            pathComponent = buf.toString();
            documentComponent = tokenizer.nextToken();
            
        }
    }
    
    public String getName() 
    {
        return name;
    }
    
    public String getValue() 
    {
        return value;
    }
    
    public String getDomain() 
    {
        return domain;
    }
    
    public Date getExpires() 
    {
        return expires;
    }
    
    public String getPath() 
    {
        return path;
    }
    
    public boolean isSecure() 
    {
        return secure;
    }
    
    public Date getCreated() 
    {
        return created;
    }

    public Date getLastAccessed() 
    {
        return lastAccessed;
    }
    
    /**
     * Refreshes the time that DomainCookies compares when a domain holds more than its cookie
     * limit.
     */
    public void touch()
    {
        lastAccessed = new Date();
    }
    
    public String getPathComponent()
    {
        return pathComponent;
    }
    
    public String getDocumentComponent()
    {
        return documentComponent;
    }
    
    public int getTokensCount()
    {
        return noOfTokensInPath;
    }
    
}
