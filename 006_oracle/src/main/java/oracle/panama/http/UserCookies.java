/*
 * Parses Set-Cookie header values into cookies, stores them in per-domain groups, and builds the
 * name=value string sent back for a given host and path. parseSetCookieHeader gets parsed entries
 * from getCookieData and checks each one's domain against the host. It then caps each entry's
 * size, fills in a default path and domain, and evicts expired and then least recently used
 * cookies when the total cap is reached. Finally it places the cookie in the group for its domain,
 * creating that group at its sorted position if needed. getCookieHeader reads the groups whose
 * domain tail-matches the host and removes duplicates by name and path. Both entry points are
 * synchronized on the instance.
 */
package oracle.panama.http;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

// Keeps cookies grouped by domain and parses Set-Cookie headers.
public class UserCookies implements Serializable {
    /**
     * DomainCookies groups kept in ascending order of dot-separated label count, so
     * "a.example.com" (3 labels) comes after "example.com" (2); groups with equal counts keep
     * insertion order.
     */
    private Vector cookiesOfDomains = new Vector();
    /**
     * Set to true whenever a cookie is added; nothing in this class resets it.
     */
    public boolean isModified;
    /**
     * Limit on name length plus value length, in characters, enforced by truncation in
     * parseSetCookieHeader.
     */
    public final static int MAX_COOKIE_SIZE = 4 * 1024;
    /**
     * Cap on the total number of cookies across all domain groups, checked before each insert.
     */
    public final static int MAX_COOKIES = 300;
    /**
     * A domain whose last label is in this list needs at least two labels, any other domain at
     * least three (see isDomainFieldValid).
     */
    private static String [] topLevelDomains =
    {"COM","EDU","NET","ORG","GOV","MIL","INT"};

    public synchronized void parseSetCookieHeader(String hostName,
                                                  String defaultPath,
                                                  String setCookieHeaderValue){
        CookieData [] cookieDataObjs = null;

        try{
            cookieDataObjs = getCookieData( setCookieHeaderValue );
        }catch(Exception ex){
            // malformed header: ignore it
        }

        // A parse error anywhere in the header drops the whole header, including cookies parsed
        // before the error.
        if( cookieDataObjs == null ) return;

        for(int i=0;i < cookieDataObjs.length; ++i) {
        	String name    = cookieDataObjs[i].name    ;
        	String value   = cookieDataObjs[i].value   ;
        	String path    = cookieDataObjs[i].path    ;
        	String domain  = cookieDataObjs[i].domain  ;
        	String expires = cookieDataObjs[i].expires ;
        	boolean isSecure = cookieDataObjs[i].isSecure;

            // invalid domain field
            if(!( name  != null && (domain == null||(tailMatch(domain,hostName) && isDomainFieldValid(domain)) ) ))
                    continue;

            // check length of name & value fields
            if( (name.length() + value.length()) > MAX_COOKIE_SIZE ){
                // Example: a 10-character name with a 5000-character value sums to 5010 > 4096, so
                // the value is cut to 4086 characters; a 5000-character name is cut to 4096 and
                // the value becomes a single space.
                if( name.length() > MAX_COOKIE_SIZE ){
                    name = name.substring(0, MAX_COOKIE_SIZE );
                    value = " ";
                }else{
                    value = value.substring(0, MAX_COOKIE_SIZE - name.length());
                }
            }

            if( value == null ) value = " ";

            // An empty or absent path attribute falls back to the caller's defaultPath.
            if( path == null || path.length() == 0 )
                    path =  defaultPath;

            // Without a domain attribute the cookie belongs to the exact host name.
            if( domain == null )
                    domain = hostName;

            // maximum number of cookies exceeded
            if( getCookiesCount() >= MAX_COOKIES ){
                // Expired cookies are purged first, so a live cookie is evicted only if the cap is
                // still reached afterwards.
                purgeExpiredCookies();
                if( getCookiesCount() >= MAX_COOKIES )
                    purgeLeastRecentlyUsedCookie();
            }

            Cookie obj = new Cookie(name,value,domain,expires,path,isSecure);

            // StringTokenizer skips empty tokens, so ".example.com" and "example.com" both count 2
            // labels.
            int domainCount = new StringTokenizer(obj.getDomain(),".").countTokens();
            DomainCookies cookiesOfDomain = null;
            boolean inserted = false;
            int index = 0;
            for(Enumeration e = cookiesOfDomains.elements(); e.hasMoreElements();){
                cookiesOfDomain = (DomainCookies)e.nextElement();
                int domainCount1 = new StringTokenizer(cookiesOfDomain.getDomain(),".").countTokens();
                // The list is sorted by label count, so the first longer group ends the search;
                // index is then the insertion point that keeps the order.
                if( domainCount < domainCount1 )
                        break;
                // Equal label counts can still be different domains; the leading dot is stripped
                // and case ignored before comparing with the group's domain.
                if( domainCount == domainCount1 ){
                    // DomainCookies keeps the domain without its leading '.'
                    if( obj.getDomain().replaceFirst("^\\.", "").equalsIgnoreCase(cookiesOfDomain.getDomain()) ){
                        // insert obj
                        cookiesOfDomain.addCookie(obj);
                        inserted = true;
                        isModified = true;
                        break;
                    }
                }
                index++;
        	}

            // insert new domain entry
            if(!inserted){
                // If the loop ran to the end, index equals the list size and the new group is
                // appended.
                DomainCookies newCookiesOfDomain = new DomainCookies(obj.getDomain());
                cookiesOfDomains.insertElementAt(newCookiesOfDomain,index);
                newCookiesOfDomain.addCookie(obj);
                isModified = true;
            }
        }
    }

    public synchronized String getCookieHeader(String hostName, String path,
                                               boolean isConnectionSecure ){

        // returns the cookie name/value pairs in proper order
        // separated by ;
        Vector v = new Vector();
        for(Enumeration e = cookiesOfDomains.elements(); e.hasMoreElements();){
            DomainCookies cookiesOfDomain = (DomainCookies)e.nextElement();
            // Matched cookies are gathered into v in descending getTokensCount order; equal counts
            // keep their arrival order.
            if(tailMatch(cookiesOfDomain.getDomain(),hostName)){
                Cookie [] matchedCookies = cookiesOfDomain.getCookies(path);
                for(int i=0; i < matchedCookies.length; ++i){
                    // handle secure cookies
                    if( matchedCookies[i].isSecure() && !isConnectionSecure )
                            continue;

                    boolean shouldInsert = true;
                    int index = 0;
                    for(Enumeration e2 = v.elements(); e2.hasMoreElements();){
                        Cookie obj = (Cookie)e2.nextElement();
                        // Entries with a larger count are passed over (index++); the first entry
                        // with a smaller count stops the scan and becomes the insertion point.
                        if( obj.getTokensCount() <= matchedCookies[i].getTokensCount() ){
                            if( obj.getTokensCount() != matchedCookies[i].getTokensCount() )
                                    break;
                            // Same name and path (path case-insensitive) means only one of the two
                            // is sent.
                            if( obj.getName().equals(matchedCookies[i].getName()) &&
                                obj.getPath().equalsIgnoreCase(matchedCookies[i].getPath()) ){
                                // May be a different value, in any case we don't
                                // insert into the vector.
                                shouldInsert = false;

                                // This cookie may have been inserted before
                                // a cookie having the same name and path
                                // created later for a sub domain of the current
                                // cookie domain in the cookies-of-domains list.
                                // If so, then swap so that more recent one takes
                                // effect.
        						if(obj.getCreated().getTime() - matchedCookies[i].getCreated().getTime() < 0 ){
                				    // The newer cookie replaces the older one at the same
                				    // position, since the older entry sat at index.
                				    v.removeElement(obj);
                                    v.insertElementAt(matchedCookies[i],index);
                                    break;
                                }
                            }
                        }
                        index++;
                    }
                    if( shouldInsert )
                            v.insertElementAt(matchedCookies[i],index);
                }
            }
        }
        // Each cookie that will be sent is touched before its pair is appended.
        StringBuffer buffer = new StringBuffer(1024);
        for(Enumeration e2 = v.elements(); e2.hasMoreElements();){
            Cookie obj = (Cookie)e2.nextElement();
            obj.touch();
            // Produces " a=1; b=2;"; the trailing ';' is removed below, giving " a=1; b=2" with a
            // leading space, or "" when nothing matched.
            buffer.append(" " + obj.getName() + "=" + obj.getValue() + ";");
        }

        if( buffer.length() > 0 )
                buffer.setLength(buffer.length() - 1);

		return buffer.toString();
    }

    private boolean tailMatch(String domainName, String hostName){
        StringTokenizer t1 = new StringTokenizer(domainName, ".");
        StringTokenizer t2 = new StringTokenizer(hostName, ".");

        int count1 = t1.countTokens();
        int count2 = t2.countTokens();

        if( count1 > count2 )
                return false;

        int i=0;
        for(i=0; i < (count2-count1) ; ++i)
                t2.nextElement();

        while( t1.hasMoreElements() ){
            String c1 = t1.nextToken();
            String c2 = t2.nextToken();
            if( !c1.equalsIgnoreCase(c2) )
                    return false;
        }
	return true;
    }

    /**
     * Example: "example.com" is valid (listed TLD, 2 labels), "example.org.uk" is valid (3
     * labels), "foo.uk" is not.
     */
    private boolean isDomainFieldValid(String domain){
        StringTokenizer tokenizer = new StringTokenizer(domain,".");
        int noOfTokens = tokenizer.countTokens();
        // An empty string or one made only of dots has no labels and is rejected.
        if( noOfTokens == 0 )
                return false;
        int i;
        for(i=0;i < noOfTokens - 1;++i)
                tokenizer.nextToken();

        String lastToken = tokenizer.nextToken();
        boolean isTopLevelDomain = false;
        for(i=0;i < topLevelDomains.length; ++i ){
            if( topLevelDomains[i].equalsIgnoreCase(lastToken) ){
                isTopLevelDomain = true;
                break;
            }
        }
        if(  isTopLevelDomain  ){
            if( noOfTokens >= 2 )
                    return true;
        }else{
            if( noOfTokens >= 3 )
                    return true;
        }
        return false;
    }

    /**
     * Recomputed by summing every group on each call.
     */
    private int getCookiesCount(){
        int noOfCookies = 0;
        for(Enumeration e = cookiesOfDomains.elements(); e.hasMoreElements();){
            DomainCookies cookiesOfDomain = (DomainCookies)e.nextElement();
            noOfCookies += cookiesOfDomain.getCookiesCount();
        }
        return noOfCookies;
    }

    private void purgeExpiredCookies(){
        for(Enumeration e = cookiesOfDomains.elements(); e.hasMoreElements(); ){
            DomainCookies cookiesOfDomain = (DomainCookies)e.nextElement();
            cookiesOfDomain.purgeExpiredCookies();
        }
    }

    /**
     * Chooses the group whose own least recently used cookie has the earliest last access; only a
     * strictly earlier time wins, so on ties the earlier group in the list is chosen. Empty groups
     * are skipped, and nothing is deleted if all groups are empty.
     */
    public void purgeLeastRecentlyUsedCookie(){
        DomainCookies lruDomain = null;
        DomainCookies obj = null;
        for(Enumeration e = cookiesOfDomains.elements(); e.hasMoreElements(); ){
            obj = (DomainCookies)e.nextElement();
            if( obj.getCookiesCount() <= 0 ) continue;
            if( lruDomain == null ){
                lruDomain = obj;
            }else{
                if(obj.getLeastRecentlyUsedCookie().getLastAccessed().getTime()
                    - lruDomain.getLeastRecentlyUsedCookie().getLastAccessed().getTime() < 0){
                    lruDomain = obj;
                }
            }
        }
        if( lruDomain != null )
                lruDomain.deleteLeastRecentlyUsedCookie();
    }

    /**
     * A header may hold several cookies separated by commas; attributes after each name=value are
     * separated by semicolons. Throws when a name has no '=' or when unexpected text follows
     * "secure".
     */
    private CookieData[] getCookieData(String setCookieHeaderValue) throws Exception {
        String name;
        String value;
        String domain;
        String path;
        String expires;
        boolean isSecure;

        int beg = 0;
        int end = 0;
        int start = 0;

        char []     buf = setCookieHeaderValue.toCharArray();
        int len = buf.length;
        int comma;
        int semic;

        Vector cookieDataObjs = new Vector();

        while (true) {

	    name = null;
	    value = null;
	    domain = null;
	    path = null;
	    expires = null;
	    isSecure = false;
    

	    /* Skip spaces before name */
	    beg = skipSpace(buf, beg);

	    if (beg >= len) {
		break;
	    }

	    /* Skip separators between cookies */
	    if (buf[beg] == ',') {
		// Commas between cookies are consumed one at a time before the next name.
		beg++;
		continue;
	    }
	
	    start = beg;

	    // Everything up to the next '=' is the name.
	    end = setCookieHeaderValue.indexOf('=',beg);
	    if (end == -1) {
		throw new Exception("Bad Set-Cookie header: " + setCookieHeaderValue +
			       "\nNo '=' found for token starting at " +
			       "position " + beg);
	    }

	    name = setCookieHeaderValue.substring(beg,end).trim();
	    beg = skipSpace(buf, end + 1);
	    
	    /* An unquoted comma might be a separator, or it
		* might be part of the value. The only way to tell
		* is by looking for a '=', which would mean what
		* we just read was another name and not part of
		* the value.
		*/
	    comma = setCookieHeaderValue.indexOf(',', beg);
	    semic = setCookieHeaderValue.indexOf(';', beg);
	    
	    // Example "a=1, b=2; path=/": the comma comes before the semicolon and an '=' follows it
	    // before the semicolon, so the value ends at that comma ("1") and "b" starts a new cookie.
	    // For "a=x,y; path=/" the next '=' lies past the semicolon, so the value is "x,y".
	    if (comma==-1 && semic==-1) {
		end = len;
	    } else if (comma == -1) {
		end = semic;
	    } else if (semic == -1) {
		end = comma;
	    } else if (comma > semic) {
		end = semic;
	    } else { // comma < semic
		end = setCookieHeaderValue.indexOf('=', comma);
		if (end > 0 && end < semic) {
		    end = setCookieHeaderValue.lastIndexOf(',', end); 
		} else {
		    end = semic;
		}
	    }
	    
	    value = setCookieHeaderValue.substring(beg,end).trim();
	    beg = end;
	    
	    // Attributes are read until a comma marks the start of the next cookie.
	    while (beg < len && buf[beg] != ',') {
		if (buf[beg] == ';') {
		    beg = skipSpace(buf, beg+1);
		    continue;
		}
		
		// Case-insensitive match of the secure flag, which has no value; it must be followed by
		// end of input, ';' or ','.
		if (beg + 6 <= len && setCookieHeaderValue.regionMatches(true, beg, "secure", 0, 6)) {
		    isSecure = true;
		    beg += 6;
		    beg = skipSpace(buf, beg);
		    if (beg < len) {
			if(buf[beg] == ';'){
			    beg = skipSpace(buf, beg+1);
			    continue;
			} else if (buf[beg] != ',') {
			    throw new Exception("Bad Set-Cookie header: " + setCookieHeaderValue +
				"\nExpected ';' or ',' at position " + beg);
			}
		    }
		    continue;
		}
		end = setCookieHeaderValue.indexOf('=',beg);
		comma = setCookieHeaderValue.indexOf(',', beg);
		semic = setCookieHeaderValue.indexOf(';', beg);
		int flagEnd = (semic == -1) ? (comma == -1 ? len : comma)
		                            : (comma == -1 ? semic : Math.min(comma, semic));
		// An attribute with no '=' before its separator is skipped without being recorded.
		if (end == -1 || end > flagEnd) {
		    // attribute without a value: skip it
		    beg = flagEnd;
		    continue;
		}
		String attrName = setCookieHeaderValue.substring(beg,end).trim();
		int pos;
		// Need to account for "expires" attribute format.
		beg = skipSpace(buf, end + 1);
		// An expires date can start with a weekday name and a comma; skipping them keeps that
		// comma from ending the value, so the stored value starts after the weekday.
		if (attrName.equalsIgnoreCase("expires")) {
		    if (setCookieHeaderValue.charAt(beg) == '"') {
			beg = skipSpace(buf, beg+1);
		    }
		    // Skip the day name
		    for (pos = beg; pos < len && (
			(buf[pos] >= 'a' && buf[pos] <= 'z') ||
			(buf[pos] >= 'A' && buf[pos] <= 'Z'));
			pos++) {
			// Do nothing
		    }
		    pos = skipSpace(buf, pos);
		    // pos > beg requires at least one letter, so an expires value that itself starts with
		    // a comma is left alone.
		    if (pos < len && buf[pos] == ',' && pos > beg) {
			beg = pos + 1;
		    }
		}
		
		comma = setCookieHeaderValue.indexOf(',', beg);
		semic = setCookieHeaderValue.indexOf(';', beg);
		
		if (comma == -1 && semic == -1) {
		    end = len;
		} else if (comma == -1) {
		    end = semic;
		} else if (semic == -1) {
		    end = comma;
		} else {
		    end = Math.min(comma, semic);
		}
		
		String attrValue = setCookieHeaderValue.substring(beg,end).trim();

		// Only expires, path and domain are kept; any other attribute value is discarded.
		if (attrName.equalsIgnoreCase("expires")) {
		    expires = attrValue;
		} else if (attrName.equalsIgnoreCase("path")) {
		    path = attrValue;
		} else if (attrName.equalsIgnoreCase("domain")) {
		    domain = attrValue;
		}
		beg = end;
		
		if (beg < len && buf[beg] == ';') {
		    beg = skipSpace(buf, beg+1);
		}
	    }
	    
	    // One entry per cookie, with null for any attribute that was not present.
	    CookieData cookieDataObj = new CookieData(name, value, domain, path, expires, isSecure);
	    cookieDataObjs.add(cookieDataObj);
        }
	CookieData[] cookieDataArray = new CookieData[cookieDataObjs.size()];      
	return (CookieData[])cookieDataObjs.toArray(cookieDataArray);
    }            
      
   
    /**
     * Returns the first non-whitespace index at or after pos, or the array length if none remains.
     */
    private int skipSpace(char [] str, int pos) {
	int len = str.length;
	while (pos < len && Character.isWhitespace(str[pos])) {
	    pos++;
	}
	return pos;
    }
}
