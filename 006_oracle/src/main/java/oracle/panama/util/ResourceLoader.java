/*
 * Hands out one shared loader, created on first use, that caches a resource-bundle wrapper for
 * each base name. Each wrapper loads its bundle once, for the default locale in effect when that
 * base name is first requested. A missing bundle or key becomes null, or a fallback the caller
 * supplies, instead of an exception. Later changes to the default locale do not reach a base name
 * that is already cached.
 */
package oracle.panama.util;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is used to locate resources files.
 */
public class ResourceLoader
{
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built object that
     * another thread published.
     */
    private static volatile ResourceLoader instance = null;
    public static ResourceLoader getInstance()
    {
        if( instance == null )
        {
            Class c = resourceLoaderClass;
            if( c == null )
            {
                c = classForName("oracle.panama.util.ResourceLoader");
                resourceLoaderClass = c;
            }
            // Locks on this class's Class object, which is looked up once and cached; the second
            // null check stops two threads that both passed the first check from each creating an
            // instance.
            synchronized( c )
            {
                if( instance == null )
                {
                    instance = new ResourceLoader();
                }
            }
        }
        return instance;
    }

    private Hashtable resources = new Hashtable();

    private ResourceLoader()
    {}

    public LocalResources getLocalResources( String baseName )
    {
        // Reads without the lock first, then checks again under the lock, so each base name maps
        // to one wrapper even when several threads ask for it at once.
        LocalResources lr = (LocalResources) resources.get( baseName );
        if( lr == null )
        {
            synchronized( resources )
            {
                lr = (LocalResources) resources.get( baseName );
                if( lr == null )
                {
                    lr = new LocalResourcesImpl( baseName );
                    resources.put( baseName, lr );
                }
            }
        }
        return lr;
    }

    static Class resourceLoaderClass;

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

    static class LocalResourcesImpl implements LocalResources
    {
        private ResourceBundle delegate;
        private Locale currentLocale;

        public LocalResourcesImpl( String baseName )
        {
            this( baseName, Locale.getDefault() );
        }

        private LocalResourcesImpl( String baseName, Locale locale )
        {
            currentLocale = locale;
            try
            {
                // A missing bundle leaves delegate null, so every getter below returns null rather
                // than throwing.
                delegate = ResourceBundle.getBundle( baseName, locale );
            }
            catch( MissingResourceException mre )
            {
                delegate = null;
            }
        }

        public String getString( String key )
        {
            String val = null;
            if( delegate != null )
            {
                try
                {
                    val = delegate.getString( key );
                }
                catch(MissingResourceException ex)
                {
                }
            }
            // Values come back trimmed: a stored " Yes " yields "Yes".
            return val == null ? null : val.trim();
        }

        public String getString( String key, String defaultValue )
        {
            String val = getString( key );
            // The default is used only when the bundle or key is missing, not when the value is an
            // empty string.
            return val != null ? val.trim() : defaultValue;
        }

        public String getString( String key, boolean isMissing )
        {
            if( isMissing )
            {
                // For a missing key title this returns Missing Resource: "title", quotes included.
                return getString( key, "Missing Resource: \"" + key + "\"" );
            }
            else
            {
                return getString( key );
            }
        }

        public String[] getStringArray( String key )
        {
            String[] val = null;
            if( delegate != null )
            {
                try
                {
                    // Array elements are returned as stored, without trimming.
                    val = delegate.getStringArray( key );
                }
                catch(MissingResourceException ex)
                {
                }
            }
            return val;
        }

        public Object getObject( String key )
        {
            Object val = null;
            if( delegate != null )
            {
                try
                {
                    val = delegate.getObject( key );
                }
                catch(MissingResourceException ex)
                {
                }
            }
            return val;
        }

        public Locale getCurrentLocale()
        {
            return currentLocale;
        }
    }
}
