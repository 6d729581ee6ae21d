package oracle.panama.util;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Used to locate resources files delivered with Panama framework.
 * 
 */
public class MultiLocaleResources
{
    /**
     * One shared instance per base name for the whole process; entries are never removed.
     */
    private static Hashtable instances = new Hashtable();

    /**
     * Gets an instance of MultiLocaleResources for the given resource
     * bundle base name
     */
    public static MultiLocaleResources getInstance(String baseName)
    {
        // The whole lookup is under one lock, so concurrent first calls for a base name get the
        // same instance.
        synchronized(instances)
        {
            MultiLocaleResources instance = (MultiLocaleResources)instances.get(baseName);

            if (instance == null)
            {
                instance = new MultiLocaleResources(baseName);
                instances.put(baseName, instance);
            }

            return instance;
        }
    }

    /**
     * Per-locale cache, keyed by Locale equality.
     */
    private Hashtable resources = new Hashtable();

    private String baseName;

    /**
     * Constructs the MultiLocaleResources for the given resource bundle
     * base name
     *
     * @param baseName the name of the resource
     */
    protected MultiLocaleResources(String baseName)
    {
        this.baseName = baseName;
    }

    /**
     * Loads a localized string from the bundle associated with this
     * MultiLocaleResources for the current default locale.
     *
     * @param key the key of the string to load
     * @return the localized string
     */
    public String getString(String key)
    {
        return getString(key, Locale.getDefault());
    }

    /**
     * Loads a localized string from the bundle associated with this
     * MultiLocaleResources for the given locale.
     *
     * @param key the key of the string to load
     * @param locale the locale whose bundle should be used
     * @return the localized string
     */
    public String getString(String key, Locale locale)
    {
        LocaleResources delegate = null;

        // The bundle is loaded while the lock is held, so the first request for a locale blocks
        // other lookups on this instance. The key lookup itself at the return runs outside the
        // lock.
        synchronized(resources)
        {
            delegate = (LocaleResources)resources.get(locale);

            if (delegate == null)
            {
                // A locale whose bundle is missing is cached too, so later calls do not retry
                // loading and simply return null.
                delegate = new LocaleResources(baseName, locale);
                resources.put(locale, delegate);
            }
        }

        return delegate.getString(key);
    }

    /**
     * Loads a localized string[] from the bundle associated with this
     * MultiLocaleResources for the current default locale.
     * This will return a list of strings if the resource is delimited by
     * commas
     * resource1 = Aberdeen, Ada, Akron, Atlanta, Austin, ...
     *
     * @param key the key of the string to load
     * @return the localized string[]
     */
    public String[] getStringArray(String key)
    {
        return getStringArray(key, Locale.getDefault());
    }

    /**
     * Loads a localized string[] from the bundle associated with this
     * MultiLocaleResources for the given locale.
     * This will return a list of strings if the resource is delimited by
     * commas
     * resource1 = Aberdeen, Ada, Akron, Atlanta, Austin, ...
     *
     * @param key the key of the string to load
     * @param locale the locale whose bundle should be used
     * @return the localized string[]
     */
    public String[] getStringArray(String key, Locale locale)
    {
        LocaleResources delegate = null;

        synchronized(resources)
        {
            delegate = (LocaleResources)resources.get(locale);

            if (delegate == null)
            {
                delegate = new LocaleResources(baseName, locale);
                resources.put(locale, delegate);
            }
        }

        return delegate.getStringArray(key);
    }

    /**
     * Gets a boolean from the bundle associated with this
     * MultiLocaleResources for the current default locale.
     *
     * @param key the key of the boolean to load
     * @return boolean value for the key, returns false if key not found
     */
    public boolean getBoolean(String key)
    {
        return getBoolean(key, Locale.getDefault());
    }

    /**
     * Gets a localized boolean from the bundle associated with this
     * MultiLocaleResources for the given locale.
     *
     * @param key the key of the boolean to load
     * @param locale the locale to be loaded
     * @return boolean value for the key, returns false if key not found
     */
    public boolean getBoolean(String key, Locale locale)
    {
        // A missing key gives null, which parses to false. Only "true" in any letter case, after
        // trimming, gives true.
        String value = getString(key, locale);
        return Boolean.valueOf(value).booleanValue();
    }

    static class LocaleResources
    {
        private String baseName;
        private ResourceBundle bundle;
        private Locale locale;

        /**
         * If no bundle exists, bundle stays null and every key returns null.
         */
        private LocaleResources(String baseName, Locale locale)
        {
            this.baseName = baseName;
            this.locale = locale;

            try
            {
                this.bundle = ResourceBundle.getBundle(baseName, locale);
            }
            catch(MissingResourceException mre)
            {

                this.bundle = null;
            }
        }

        public String getString(String key)
        {
            String val = null;

            if(bundle != null)
            {
                try
                {
                    val = bundle.getString(key);
                }
                catch(MissingResourceException mre) { }
            }

            // The value is trimmed. A missing key returns null rather than throwing.
            return val == null ? null : val.trim();
        }

        public String[] getStringArray(String key)
        {
            String[] arr = null;
            String list = getString(key);

            if(list != null)
            {
                // Empty tokens are skipped, so "Ada,,Akron" gives {"Ada","Akron"}, but "Ada,
                // ,Akron" keeps "" after trimming. An empty value gives an empty array, not null.
                StringTokenizer st = new StringTokenizer(list, ",", false);
                Vector v = new Vector();

                while(st.hasMoreTokens())
                    v.addElement(st.nextToken().trim());

                arr = new String[v.size()];
                v.copyInto(arr);
                v = null;
            }

            return arr;
        }
    }
}
