package oracle.panama.messaging.common;

import java.util.Hashtable;

/**
 * store the attributes of an OTA browser bookmark.
 * The wbxml version is always set; other attributes are optional.
 */
public class Bookmark extends Hashtable 
{ 	  
	/**
	 * Same value as ContentTypes.BOOKMARK. The two must stay in step.
	 */
	public static final String MIME = "application/x-wap-prov.browser-bookmarks";
	
  	public static final String BOOKMARKNAME = "bookmark-name";
  
  	public static final String BOOKMARKURL = "bookmark-url";
  	
  	public static final String WBXML_VERSION = "wbxml-version";
  	
  	public static final String VERSION_10 = "10";
  	public static final String VERSION_11 = "11";
  	
  	public static final String PHONE_MODEL = "phone-model";

  	/**
   	* Bookmark version defaults to 1.1
   	*/
  	public Bookmark()
  	{ 
    	// Setting the version here keeps the wbxml version present even if setVersion is never
    	// called.
    	setVersion(VERSION_11);
  	}
  	
  	/**
	* set the wbxml version: VERSION_10 or VERSION_11 [Default].
  	*/
  	public void setVersion(String version)
  	{
		// The value is not checked against VERSION_10 or VERSION_11, and Hashtable rejects a null
		// value with an exception.
		put(WBXML_VERSION, version);
  	}
  	
  	/**
  	* Bookmark name is the title of the bookmark in a small string (e.g. Yahoo).
  	*/
  	public void setName(String name)
  	{ 
    	// Hashtable rejects null values, so a null name, URL or model throws.
    	put(BOOKMARKNAME, name);
  	}
  
  	/**
  	* url is a string of the bookmark (e.g. http://www.yahoo.com) 
  	*/
  	public void setURL(String url)
  	{ 
    	put(BOOKMARKURL, url);
  	}
  
  	/**
  	* set the phone model (of the destination phone)
  	*/  
  	public void setPhoneModel(String model) 
  	{ 
    	put(PHONE_MODEL, model);
  	}
}
