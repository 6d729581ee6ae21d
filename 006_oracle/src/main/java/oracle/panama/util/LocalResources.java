package oracle.panama.util;

import java.util.Locale;

/**
 * The strings and objects of one resource bundle in one locale. A missing key gives null unless
 * a default is passed.
 */
public interface LocalResources
{
    String getString(String key);

    String getString(String key, String defaultValue);

    /**
     * With isMissing true, a missing key gives a "Missing Resource" text instead of null.
     */
    String getString(String key, boolean isMissing);

    String[] getStringArray(String key);

    Object getObject(String key);

    Locale getCurrentLocale();
}
