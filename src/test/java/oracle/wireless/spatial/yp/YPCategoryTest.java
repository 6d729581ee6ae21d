/*
 * Checks a category tree reached by name: child order, parent links, root and leaf flags, and name
 * search over descendants.
 */
package oracle.wireless.spatial.yp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The category tree of the categories file shipped with 007_oracle through SpatialManager's finder. */
class YPCategoryTest {
    /**
     * Joins names in array order with single spaces, so the assertions also check order.
     */
    static String names(YPCategory[] categories) {
        StringBuilder b = new StringBuilder();
        for (YPCategory c : categories) {
            b.append(c.getName()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    void navigatesAndSearchesTheTree() {
        YPCategory dining = YPCategory.fromFullyQualifiedName("Dining");
        assertEquals("Restaurants Cafes", names(dining.getSubCategories()));
        YPCategory restaurants = dining.getSubCategory("Restaurants");
        assertEquals("Dining", restaurants.getParentCategory().getName());
        assertNull(dining.getSubCategory("Books"));
        assertTrue(dining.isRoot());
        assertFalse(restaurants.isLeaf());
        assertTrue(restaurants.getSubCategory("Thai").isLeaf());

        // Matching ignores case and reaches below direct children: "AN" hits Restaurants and the
        // deeper Italian, but not Cafes.
        assertEquals("Restaurants Italian", names(dining.getCategoriesMatchingName("AN")));
        assertEquals("Cafes", names(dining.getCategoriesMatchingName("caf")));
        // Thai lies under Dining, so an empty result shows the search stays inside the receiver's
        // subtree.
        assertEquals(0, YPCategory.fromFullyQualifiedName("Shopping").getCategoriesMatchingName("Thai").length);
    }
}
