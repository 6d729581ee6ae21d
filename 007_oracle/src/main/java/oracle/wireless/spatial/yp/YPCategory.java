/*
 * YPCategory holds only a name and asks the finder from SpatialManager.getYPFinder() for its
 * children, parent and named child on each call, so the tree's shape lives in the finder and not
 * in this object. The leaf and root checks come from those lookups returning null. Name search
 * walks the tree by calling getSubCategories again at each level. The fully qualified name and
 * toString both return the plain name.
 */
package oracle.wireless.spatial.yp;

import java.io.Serializable;
import java.util.Vector;

import oracle.wireless.spatial.SpatialManager;

public class YPCategory implements Serializable
{
    private final String m_name;
    public YPCategory(final String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public String getFullyQualifiedName()
    {
        return m_name;
    }

    public static YPCategory fromFullyQualifiedName(final String name)
    {
        return new YPCategory(name);
    }

    public YPCategory[] getCategoriesMatchingName(final String pattern)
    {
    	// Matches are appended in pre-order, so this category comes before its descendants and the
    	// array keeps that order.
    	Vector returnVector = new Vector();
        addCategoriesMatchingName(pattern, returnVector);
        YPCategory[] returnArray = new YPCategory[returnVector.size()];
        for (int i =0; i < returnArray.length; i++)
        {
            returnArray[i] = (YPCategory)returnVector.elementAt(i);
        }
        return returnArray;
    }

    // Collects this category and all descendants whose name contains the pattern, ignoring case.
    private void addCategoriesMatchingName(final String pattern, final Vector result)
    {
        // Both sides are upper-cased, so "cafe" matches "Internet Cafe"; an empty pattern matches
        // every category because indexOf("") is 0, and a null pattern throws.
        if (this.getName().toUpperCase().indexOf(pattern.toUpperCase()) >= 0)
        {
            result.addElement(this);
        }

        YPCategory[] children = this.getSubCategories();
        if (children != null)
        {
	        for (int childNum = 0; childNum < children.length; childNum++)
	        {
	            // Null entries in the finder's array are skipped, not treated as matches.
	            if (children[childNum] != null)
	            {
                    children[childNum].addCategoriesMatchingName(pattern, result);
                }
            }
        }
    }

    public YPCategory[] getSubCategories()
    {
        return SpatialManager.getYPFinder().getSubCategories(this);
    }

    public YPCategory getSubCategory(final String name)
    {
        return SpatialManager.getYPFinder().getSubCategory(this, name);
    }

    public YPCategory getParentCategory()
    {
        return SpatialManager.getYPFinder().getParentCategory(this);
    }

    public boolean isLeaf()
    {
        // Only a null result counts as a leaf; an empty array does not.
        if (this.getSubCategories() == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isRoot()
    {
        if (this.getParentCategory() == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // Replaces every occurrence of oldPattern in original with newPattern.
    private static String substitute(final String original, final String oldPattern, final String newPattern)
    {
        String returnValue;
        int pos = 0;
        returnValue = original;
        while ((pos = returnValue.indexOf(oldPattern, pos)) >= 0)
        {
            returnValue = new StringBuffer()
            .append(returnValue.substring(0, pos))
            .append(newPattern)
            .append(returnValue.substring(pos + oldPattern.length()))
            .toString();
            // Moving past the inserted text stops it from being rescanned: substitute("aXb", "X",
            // "XX") gives "aXXb", pos goes from 1 to 3, and the next search finds nothing.
            pos += newPattern.length();
        }
        return returnValue;
    }

    public String toString()
    {
        return getFullyQualifiedName();
    }
}
