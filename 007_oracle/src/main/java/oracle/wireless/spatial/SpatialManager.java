/*
 * Builds one shared yellow-pages finder on first use. getYPFinder reads category path lines once,
 * from a configured file or from a resource on the class path, and TreeYPFinder turns them into
 * child and parent maps keyed by category name. Later calls return that same finder, so changes to
 * the category source after the first call never reach it.
 */
package oracle.wireless.spatial;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import oracle.wireless.spatial.yp.YPCategory;
import oracle.wireless.spatial.yp.YPFinder;

/**
 * Entry point to the spatial services.
 * <p>
 * The yellow-pages finder reads its category tree from the file named by the system property
 * <code>spatial.yp.categories</code>, else from the class path resource
 * <code>oracle/wireless/spatial/yp/categories.txt</code>. Each line is a path of category names
 * separated by '/', e.g. <code>Dining/Restaurants/Italian</code>; blank lines and lines starting
 * with '#' are skipped. Without either source the tree is empty.
 */
public class SpatialManager
{
    public static final String YP_CATEGORIES_PROPERTY = "spatial.yp.categories";
    static final String YP_CATEGORIES_RESOURCE = "oracle/wireless/spatial/yp/categories.txt";

    private static YPFinder s_ypFinder;

    /**
     * Synchronized so that concurrent first callers build the finder only once. If reading fails,
     * the IllegalStateException leaves s_ypFinder null, so the next call tries again.
     */
    public static synchronized YPFinder getYPFinder()
    {
        if (s_ypFinder == null)
        {
            s_ypFinder = new TreeYPFinder(readCategories());
        }
        return s_ypFinder;
    }

    private static Vector readCategories()
    {
        Vector lines = new Vector();
        // A set property wins over the resource. If the named file is missing, FileInputStream
        // throws and the call fails instead of falling back to the resource.
        String file = System.getProperty(YP_CATEGORIES_PROPERTY);
        try
        {
            InputStream in = file != null ? new FileInputStream(file)
                : SpatialManager.class.getClassLoader().getResourceAsStream(YP_CATEGORIES_RESOURCE);
            // Only the resource lookup can give null here. That case returns the empty list, which
            // yields a finder with no categories.
            if (in == null)
            {
                return lines;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Trimming happens first, so an indented '#' line is skipped too.
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#"))
                    {
                        lines.addElement(line);
                    }
                }
            }
            finally
            {
                // Closing the reader also closes the underlying stream.
                reader.close();
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("cannot read yellow-pages categories: " + e.getMessage(), e);
        }
        return lines;
    }

    /**
     * A category tree held in memory, built from category paths.
     */
    static class TreeYPFinder implements YPFinder
    {
        private final HashMap m_children = new HashMap();   // name -> LinkedHashMap of child names
        private final HashMap m_parents = new HashMap();    // name -> parent name

        /**
         * A path such as Dining/Restaurants/Italian adds Restaurants under Dining and Italian
         * under Restaurants, so the first name is only ever a parent. Names are global keys. A
         * name reached through two parents keeps the parent from the last path read, and a
         * repeated line changes nothing, because re-putting a key keeps its LinkedHashMap
         * position.
         */
        TreeYPFinder(Vector paths)
        {
            for (int i = 0; i < paths.size(); i++)
            {
                String[] names = ((String) paths.elementAt(i)).split("/");
                String parent = null;
                for (int j = 0; j < names.length; j++)
                {
                    // Trimming each segment means spaces around '/' do not change the name.
                    String name = names[j].trim();
                    if (parent != null)
                    {
                        LinkedHashMap children = (LinkedHashMap) m_children.get(parent);
                        if (children == null)
                        {
                            children = new LinkedHashMap();
                            m_children.put(parent, children);
                        }
                        children.put(name, name);
                        m_parents.put(name, parent);
                    }
                    parent = name;
                }
            }
        }

        /**
         * The order of the result is the order in which children first appeared in the category
         * lines.
         */
        public YPCategory[] getSubCategories(YPCategory category)
        {
            LinkedHashMap children = (LinkedHashMap) m_children.get(category.getName());
            if (children == null)
            {
                // Both a leaf and an unknown name give null, not an empty array.
                return null;
            }
            YPCategory[] result = new YPCategory[children.size()];
            int i = 0;
            for (Object name : children.keySet())
            {
                result[i++] = new YPCategory((String) name);
            }
            return result;
        }

        /**
         * The name must match exactly: it is neither trimmed nor case-folded.
         */
        public YPCategory getSubCategory(YPCategory category, String name)
        {
            LinkedHashMap children = (LinkedHashMap) m_children.get(category.getName());
            return children != null && children.containsKey(name) ? new YPCategory(name) : null;
        }

        /**
         * A top-level name has no parent entry unless it also appears below another name in some
         * path.
         */
        public YPCategory getParentCategory(YPCategory category)
        {
            String parent = (String) m_parents.get(category.getName());
            return parent == null ? null : new YPCategory(parent);
        }
    }
}
