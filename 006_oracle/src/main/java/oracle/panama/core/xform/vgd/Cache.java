package oracle.panama.core.xform.vgd;

import java.util.Hashtable;

/*
 * Maintains a cache of driver objects to avoid repeated work
 **/
public class Cache {
    // this maps driver class names to their instances.
    private static Hashtable cache = new Hashtable();

    
    // get the driver given its name -- create an object and return it
    private static Driver lookupDriver (String driverClassName) 
    	throws ClassNotFoundException, InstantiationException, IllegalAccessException {
	// The class must be a Driver subclass with an accessible no-argument constructor.
	Class driverClass = Class.forName(driverClassName);
	return ((Driver) driverClass.newInstance());
    }


    /*
     * get the driver given its name -- return an existing instnace if available
     * otherwise load one and cache it
     **/
    public static Driver getDriver (String driverClassName) 
	throws ClassNotFoundException, InstantiationException, IllegalAccessException {
	
	// a null value for the first one probably means that we havent loaded it yet.
	
	Driver driver = null;
	// This check is outside the lock so that a cached driver is returned without waiting. Each
	// Hashtable method is synchronized on its own.
	if (!cache.containsKey(driverClassName)) {
	
	    // we didnt find a cached copy of the driver. we will try to load one
	    // multiple threads could be waiting to get in at once. we'll block
	    // all but one of the threads and let the first one form the cache.
	    // if another thread were waiting to get in, then the lookup would return the
	    // instance in the check after the sync block

	    synchronized (cache) {
		// Check again under the lock, because another thread may have stored the driver while this
		// one waited. This keeps one cached instance per class name.
		if (!cache.containsKey(driverClassName)) {
		    driver = lookupDriver(driverClassName);
		    if (driver != null) 
			cache.put(driverClassName, driver);
		}
	    }
	} 

	    // return the instance if available
	if (driver == null && cache.containsKey(driverClassName)) {
	    // This path is taken when the driver was cached before this call, or by another thread
	    // inside the block above.
	    driver = (Driver) cache.get(driverClassName);
	}
	return (driver);
    } 



}
