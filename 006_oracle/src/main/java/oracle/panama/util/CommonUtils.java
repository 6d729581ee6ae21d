package oracle.panama.util;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * This class holds common utilities.
 */
public class CommonUtils
{
    /** Wireless-specific version attribute in the MANIFEST.MF of
     * the Wireless library */
    private final static String   WIRELESS_PRODUCT_VERSION_ATTRIB = "Product-Version";
    /** Wireless-specific build label attribute in the MANIFEST.MF of
     * the Wireless library */
    private final static String   WIRELESS_BUILD_ATTRIB           = "Build";
    /**
     * Cached result of getOracleHome; stays null until a location is found, so each later call
     * retries while it is still null.
     */
    private static String m_oracleHome = null;
    private static String m_file_sep = null;

    /**
    * <pre>
    * Load a class; using the following protocol :-
    *
    * 1. Calling thread context class loader .
    * 2. Calling Class's loader
    * 3. Classloader used to load this class oracle.panama.util.CommonUtils
    *
    * </pre>
    * @throws ClassNotFoundException
    */
    public static Class loadClass( Object callingObject, String classNametoLoad)
    throws ClassNotFoundException
    {
        // A null callingObject leaves no calling class, so only the context loader and then this
        // class's own loader are tried.
        Class clazz = null;
        if ( callingObject != null )
        {
            clazz = callingObject.getClass();
        }
        return loadClass ( clazz, classNametoLoad );
    }

    /**
     * Tries the thread context loader first, then callingClass's loader (only when the context
     * loader is null), then Class.forName, which uses the loader of CommonUtils. Any Throwable,
     * including errors from static initializers, is rethrown as ClassNotFoundException with the
     * original as its cause.
     */
    public static Class loadClass( Class callingClass, String classNametoLoad )
    throws ClassNotFoundException
    {
        try
        {
            ClassLoader classLoader= null;
            try
            {
                // 1. Calling Thread context classloader.
                classLoader = Thread.currentThread().getContextClassLoader();
            }
            catch( Throwable t )
            {
                classLoader = null;
            }

            if ( classLoader == null && callingClass != null )
            {
                // 2. Calling class's classLoader.
                try
                {
                    classLoader = callingClass.getClassLoader();
                }
                catch(Throwable t)
                {
                    classLoader = null;
                }
            }

            Class loadedClass;
            if( classLoader != null )
            {
                // initialize is true, so the class's static initializers run here and their
                // failures surface as ClassNotFoundException.
                loadedClass = Class.forName(classNametoLoad, true, classLoader );
            }
            else
            {
                loadedClass = Class.forName (classNametoLoad);
            }
            return loadedClass;
        }
        catch(Throwable t)
        {
            throw new ClassNotFoundException(classNametoLoad,t);
        }
    }

    /**
     * <PRE>
    * Obtain an instance of a class through its static getInstance()
    * method. Any failure to do so is reported as a ClassNotFoundException.
    *
    * </PRE>
    * @throws ClassNotFoundException
    */
    public static Object getClassInstance( Object callingObject, String className)
              throws ClassNotFoundException
    {

        // A null className returns null without loading anything.
        Object obj = null;
        if ( className != null )
        {
            Class c = loadClass ( callingObject, className);

            try
            {
                /*
                * No parameter types, getInstance() takes no arguments
                */
                Method m = c.getMethod("getInstance",null);

                /*
                * Use null for the instance as it's a static method
                * and use null for the parameters as it's always
                * empty
                */
                obj = m.invoke(null, null);
            }
            catch( Exception ex )
            {
                // A missing, inaccessible or non-static getInstance(), or an exception thrown
                // inside it, is reported as ClassNotFoundException.
                throw new ClassNotFoundException(className, ex);
            }
        }

        return obj;
    }

    public static String getFileSeparatorString()
    {
        if (m_file_sep == null)
        {
            Class c = commonUtilsClass;
            if (c == null)
            {
                c = classForName("oracle.panama.util.CommonUtils");
                commonUtilsClass = c;
            }
            // Locks the CommonUtils Class object, the same monitor the static synchronized methods
            // hold, so the call from locateOracleHome re-enters without blocking.
            synchronized(c)
            {
                if(m_file_sep == null)
                {
                    m_file_sep = System.getProperty("file.separator");
                }
            }
        }
        return m_file_sep;
    }

    public static String getOracleHome()
    {
        if ( m_oracleHome == null )
        {
            locateOracleHome ( );
        }
        return m_oracleHome;
    }

    /**
     * The oracle.home system property wins. Otherwise the home is derived from this class's code
     * source; a location that is not a file: URL leaves it null.
     */
    private synchronized static void locateOracleHome(  )
    {
        if ( m_oracleHome != null )
            return;

        // use the oracle.home system property if it is set
        if ( ( m_oracleHome = System.getProperty("oracle.home") ) != null  )
            return;

        // otherwise derive it from the location this class was loaded from
        String file_sep = getFileSeparatorString();
        String str = ((commonUtilsClass == null)? (commonUtilsClass = classForName("oracle.panama.util.CommonUtils")) : commonUtilsClass).
                                getProtectionDomain().getCodeSource().getLocation().toString();
        if(!str.toLowerCase().startsWith("file:"))
            return;

        // drop the file:/ prefix
        str = str.substring(6);

        // Splitting on "/" drops empty segments, and the path is rejoined with the platform
        // separator.
        StringTokenizer st = new StringTokenizer(str,"/");
        StringBuffer sb = null;
        while ( st.hasMoreTokens() )
        {
            if ( sb == null )
            {
                sb = new StringBuffer ( 255 );
                sb.append ( st.nextToken() );
            }
            else
                sb.append(file_sep).append( st.nextToken() );
        }

        str = sb.toString();
        if(str.length() > 0)
            if(!str.endsWith(file_sep))
                str = str + file_sep;

        // on unix, restore the leading separator
        if(file_sep.equals("/") && str.length() > 0)
        {
            if(str.charAt(0) != '/')
            {
                str = file_sep + str;
            }
        }

        boolean fromJarFile = str.endsWith(".jar");
        // Each lastIndexOf from idx-1 moves up one directory level. Example with the third step
        // taken: "/oh/wireless/lib/x.jar/" gives "/oh", which matches the layout
        // getWirelessJarPath expects.
        int idx = str.lastIndexOf ( file_sep );

        // walk up the directory levels of the code source location
        idx = str.lastIndexOf ( file_sep , idx-1 );
        idx = str.lastIndexOf ( file_sep , idx-1 );
        // If this is not from a jar file, drop another level
        if (!fromJarFile)
        {
            idx = str.lastIndexOf ( file_sep , idx-1 );
        }

        m_oracleHome = str.substring(0, idx);
    }

    /**
     * Builds <oracle home>/wireless/lib/wireless.jar with the platform separator.
     */
    private synchronized static String getWirelessJarPath()
    {
        String oracleHome = getOracleHome();

        String file_sep = getFileSeparatorString();

        StringBuffer path = new StringBuffer();
        path.append(oracleHome);
        path.append(file_sep);
        path.append("wireless");
        path.append(file_sep);
        path.append("lib");
        path.append(file_sep);
        path.append("wireless.jar");

        return path.toString();
    }

    /**
     * Get the Wireless product version
     * @return the product's version (Will return null if the version can't
     *         be determined.)
     */
    public static String getProductVersion()
    {
        // Any failure, such as a missing jar, an unreadable manifest or an absent attribute,
        // yields null.
        String version = null;

        try
        {
            String wirelessJarPath = CommonUtils.getWirelessJarPath();

            JarFile wirelessJar = new JarFile(wirelessJarPath);
            try
            {
            if (wirelessJar != null)
            {
                Manifest manifest = wirelessJar.getManifest();
                if (manifest != null)
                {
                    Attributes attribs = manifest.getMainAttributes();
                    version = attribs.getValue(WIRELESS_PRODUCT_VERSION_ATTRIB);
                }
            }
            }
            finally
            {
                wirelessJar.close();
            }
        }
        catch (Exception ex)
        {
        }

        return version;
    }

    /**
     * Get the Wireless build label
     * @return the productline build label (Will return null if the label can't
     *         be determined.)
     */
    public static String getBuildLabel()
    {
        // Any failure, such as a missing jar, an unreadable manifest or an absent attribute,
        // yields null.
        String buildLabel = null;

        try
        {
            String wirelessJarPath = CommonUtils.getWirelessJarPath();

            JarFile wirelessJar = new JarFile(wirelessJarPath);
            try
            {
            if (wirelessJar != null)
            {
                Manifest manifest = wirelessJar.getManifest();
                if (manifest != null)
                {
                    Attributes attribs = manifest.getMainAttributes();
                    buildLabel = attribs.getValue(WIRELESS_BUILD_ATTRIB);
                }
            }
            }
            finally
            {
                wirelessJar.close();
            }
        }
        catch (Exception ex)
        {
        }

        return buildLabel;
    }

    /**
     * Set lazily the first time a lock or code source is needed.
     */
    static Class commonUtilsClass;

    /**
     * Turns the checked exception into an Error, so callers need not declare it.
     */
    static Class classForName( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch( ClassNotFoundException cnfe )
        {
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }

}
