package oracle.jsp.parse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jsp.provider.JspReqResourceException;

/**
* helper class to hold config object and timestamp info
*/

public class CachedConfigTable
{
  /**
   * Keys have the form "<class name>:<config file>". Values are CachedConfigEntry objects holding
   * the parsed object and the timestamp it was stored with.
   */
  Hashtable table = new Hashtable();

  public Object getConfigObject(String configFile, Class objClass, JspParseState state)
   throws IOException, JspReqResourceException
  {
    // A null entry means nothing was cached for this class and file. A stale entry is removed
    // below and also yields null, so callers must reparse on null.
    CachedConfigEntry entry = (CachedConfigEntry)table.get(objClass.getName()+":"+configFile);

    long lastModified;

    if (entry == null)
    	return null;

  	// The timestamp is read from the same place setConfigObject read it from: the overriding
  	// location if one was stored, the file itself if that location is direct, otherwise the config
  	// file.
  	try
  	{
  		// no overriding location
  		if (entry.overridingLocation == null)
  			lastModified = XMLUtil.getLastModified(state, configFile);

  		// overriding location exists and it is not a direct path
  		else if (!entry.direct)
  			lastModified = XMLUtil.getLastModified(state, entry.overridingLocation);

  		// overriding location is a direct path
  		else
  		{
  			File file = new File( entry.overridingLocation);

  			// does the file exist
  			if (!file.exists())
  			{
  				// A direct overriding file that has vanished drops the entry rather than keeping a
  				// config whose source is gone.
  				synchronized (table) { table.remove(objClass.getName()+":"+configFile); }
  				return null;
  			}
  			lastModified = file.lastModified();
  		}
  	}
  	// the overriding location doesn't exist, remove current entry and
  	// give back null
  	catch (FileNotFoundException e)
  	{
			synchronized (table) { table.remove(objClass.getName()+":"+configFile); }
			return null;
  	}

  	// the configuraiton file has changed, remove current entry
  	// and return null
  	if (lastModified != entry.timestamp)
  	{
			synchronized (table) { table.remove(objClass.getName()+":"+configFile); }
			return null;
  	}

    return entry.configObj;
  }

  /**
 	* get cached config entry
 	*/
	public CachedConfigEntry getCachedConfigEntry(String configFile, Class objClass, JspParseState state)
		throws IOException, JspReqResourceException
	{
		return (CachedConfigEntry)table.get(objClass.getName()+":"+configFile);
	}

  /**
 	* insert config object to cached table
 	*/
  public void setConfigObject(String configFile, Object obj, JspParseState state)
   throws IOException, FileNotFoundException, JspReqResourceException
  {
    setConfigObject(configFile, obj, null, false, state);
  }

  public void setConfigObject(String configFile, Object obj, String overridingLocation,
  	boolean isDirectPath, JspParseState state)
  	throws IOException, FileNotFoundException, JspReqResourceException
  {
		long lastModified;

  	// if the configuraiton file specifies an overriding location, check that location
  	// first, otherwise, check the default location
  	if (overridingLocation != null)
  	{
  		// it is not a direct path
  		if (!isDirectPath)
  			lastModified = XMLUtil.getLastModified(state, overridingLocation);
  		// it is a direct path
  		else
  		{
  			File file = new java.io.File(overridingLocation);
  			lastModified = file.lastModified();
  		}
  	}
  	else
  		lastModified = XMLUtil.getLastModified(state, configFile);

    synchronized(table)
    {
      CachedConfigEntry entry = new CachedConfigEntry();
      entry.timestamp = lastModified;
      entry.configObj = obj;
      entry.overridingLocation = overridingLocation;
      entry.direct = isDirectPath;

      // The key uses the object's runtime class, while lookups use the objClass argument, so an
      // entry is found only when both name the same class.
      table.put(obj.getClass().getName()+":"+configFile, entry);
    }
  }

  public Enumeration getConfigObjectEnum()
  {
    return table.keys();
  }

  public boolean isEmpty()
  {
    return table.isEmpty();
  }

  public int getSize()
  {
  	return table.size();
  }

  public boolean containsClass(String className)
  {
  	String key;

  	Enumeration keys = table.keys();

  	while (keys.hasMoreElements())
  	{
  		key = (String)keys.nextElement();

  		// The class part of the key must match className exactly.
  		if (key.startsWith(className + ":"))
  			return true;
  	}

  	return false;
  }
}
