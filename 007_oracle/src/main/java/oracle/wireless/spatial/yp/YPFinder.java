package oracle.wireless.spatial.yp;

/**
 * Navigates the yellow-pages category tree. Categories are known by name.
 */
public interface YPFinder
{
    /**
     * @return the sub-categories of the category, or null if it has none
     */
    YPCategory[] getSubCategories(YPCategory category);

    /**
     * @return the sub-category of that name, or null
     */
    YPCategory getSubCategory(YPCategory category, String name);

    /**
     * @return the parent of the category, or null for a root category
     */
    YPCategory getParentCategory(YPCategory category);
}
