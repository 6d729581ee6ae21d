package oracle.panama.http;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the cookies of one domain, ordered so that paths with fewer segments come first.
 */
public class DomainCookies implements Serializable
{
    public static final int MAX_COOKIES_PER_DOMAIN = 20;
    
    private String domain;
    private Vector cookies = new Vector();

    public DomainCookies(String domain) 
    {
        // The domain must be non-empty. A leading '.' is dropped so that ".host" and "host" give
        // the same domain.
        if(domain.charAt(0) == '.') this.domain = domain.substring(1, domain.length()); //scrap leading '.'
        else this.domain = domain;
    }
    
    public String getDomain()
    {
        return domain; 
    }
    
    /**
     * cookies with shallower path are closer to the beginning of the line 
     * @param cookie the cookie to add
     */
    public void addCookie(Cookie cookie)
    {
        //find its correct insertion point ...
        int insertionPoint = 0;
        int numTokensInCookie = cookie.getTokensCount();
        // When a cookie with the same name, path and depth is removed, the break keeps
        // insertionPoint at its index, so the new cookie takes its place. Otherwise insertion
        // happens before the first deeper path, or at the end.
        for(Enumeration e = cookies.elements(); e.hasMoreElements(); insertionPoint++)
        {
            Cookie c = (Cookie) e.nextElement();
            int numTokensInC = c.getTokensCount();
            //cookie replacement clause operative hereafter ...
            if(numTokensInCookie == numTokensInC && cookie.getPath().equals(c.getPath()) &&  cookie.getName().equals(c.getName()))
            {
                //need to delete c_i from cookies and insert the new cookie at position i
                cookies.removeElement(c);
                break;
            }
            if(numTokensInCookie < numTokensInC) break;
        }
        //check whether the new cookie has already expires; if so, end ...
        Date expiry = cookie.getExpires();
        // An already expired cookie is not inserted. Any cookie it matched above has still been
        // removed.
        if(expiry == null || expiry.getTime() - (new Date()).getTime() > 0)
        {
            cookies.insertElementAt(cookie, insertionPoint);
        }
        else
        {
            return; //don't waste your time -- cookie has already expired ...
        }
        //delete old cookie if there are more than 20 cookies attached to domain ...
        if(getCookiesCount() > MAX_COOKIES_PER_DOMAIN)
        {
            deleteLeastRecentlyUsedCookie();
        }
    }
    
    public Cookie [] getCookies(String path)
    {
        Vector cookiesFound = new Vector();
        //iterate over a copy, expired cookies are removed from the line meanwhile
        for(Enumeration e = ((Vector) cookies.clone()).elements(); e.hasMoreElements();)
        {
            Cookie cookie = (Cookie) e.nextElement();
            // Matching is a case-insensitive string prefix, so a cookie path "/a" also matches
            // "/ab".
            if(path.toLowerCase().startsWith(cookie.getPath().toLowerCase()))
            {
                //check expiry date ...
                Date expiry = cookie.getExpires();
                // Expired cookies are dropped lazily here as well as in purgeExpiredCookies.
                if(expiry != null && expiry.getTime() - (new Date()).getTime() < 0)
                { //select only non-expired Cookies ...
                    cookies.removeElement(cookie);
                }
                else
                {
                    cookiesFound.addElement(cookie);
                }
                
            }
        }
        Cookie[] cookiesObjectArray = new Cookie[cookiesFound.size()];
        for(int i=0; i < cookiesFound.size(); i++)
        {
            cookiesObjectArray[i] = (Cookie)cookiesFound.elementAt(i);
        }
        
        return cookiesObjectArray;
    }
    
    public int getCookiesCount()
    {
        return cookies.size();
    }
    
    public void purgeExpiredCookies()
    {
        //iterate over a copy, expired cookies are removed from the line meanwhile
        for(Enumeration e = ((Vector) cookies.clone()).elements(); e.hasMoreElements();)
        {
            Cookie cookie = (Cookie) e.nextElement();
            Date expiryDate = cookie.getExpires();
            if(expiryDate != null && expiryDate.getTime() - (new Date()).getTime() < 0)
            {
                cookies.removeElement(cookie);
            }
        }
    }

    public Cookie getLeastRecentlyUsedCookie()
    {
        Cookie leastRecentlyUsedCookie = null;
        for(Enumeration e = cookies.elements(); e.hasMoreElements();)
        {
            Cookie cookie = (Cookie) e.nextElement();
            if(leastRecentlyUsedCookie == null) leastRecentlyUsedCookie = cookie;
            else
            {
                //is current cookie less recently used than leastRecentlyUsedCookie?
                if(cookie.getLastAccessed().getTime()-leastRecentlyUsedCookie.getLastAccessed().getTime() < 0)
                {
                    leastRecentlyUsedCookie = cookie;
                }
                
            }
        }
        
        // Returns null when there are no cookies.
        return leastRecentlyUsedCookie;
    }
    
    public void deleteLeastRecentlyUsedCookie()
    {
        Cookie leastRecentlyUsedCookie = getLeastRecentlyUsedCookie();
        if(leastRecentlyUsedCookie != null)
        {
            cookies.removeElement(leastRecentlyUsedCookie);
        }
    }
}
