/*
 * Applies the same enumeration pattern to five expense categories. Constants register by display
 * name in a sorted map, which is frozen and copied into an array once all five exist. Unlike
 * Currency it implements Comparable and orders by ordinal, while iteration and values() follow
 * alphabetical name order.
 */
package oracle.wireless.demos.expensereport;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Enumerated Expense Types. 
 */
public final class ExpenseType implements Comparable, Serializable
{
    /**
     * Sorted by name, so iteration gives Accomodation, Education, Food, Others, Transport. Others
     * comes before Transport here, although its ordinal (4) is higher than Transport's (3).
     */
    private static Map valueMap = new TreeMap();

    public static final ExpenseType ACCOMODATION = new ExpenseType("Accomodation", 0);
    public static final ExpenseType EDUCATION = new ExpenseType("Education", 1);
    public static final ExpenseType FOOD = new ExpenseType("Food", 2);
    public static final ExpenseType TRANSPORT = new ExpenseType("Transport", 3);
    public static final ExpenseType OTHERS = new ExpenseType("Others", 4);

    private static final ExpenseType[] VALUES;

    static
    {
        valueMap = Collections.unmodifiableMap(valueMap);
        VALUES = (ExpenseType[])valueMap.values().toArray(new ExpenseType[valueMap.size()]);
    }

    public static Iterator iterator()
    {
        return valueMap.values().iterator();
    }

    public static ExpenseType[] values()
    {
        return VALUES.clone();
    }

    private final String name;
    private final int ordinal;

    private ExpenseType(String name, int ordinal)
    {
        this.name = name;
        this.ordinal = ordinal;
        valueMap.put(name, this);
    }

    /**
     * Returns the expense type ordinal.
     *
     * @return the expense type ordinal
     */
    public int ordinal()
    {
        return ordinal;
    }

    protected final Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    // Method in java.lang.Object
    public String toString()
    {
        return name;
    }

    // Method in java.lang.Object
    // Does NOT compare name field.
    public boolean equals(Object other)
    {
        return other == this;
    }

    // Method in java.lang.Object
    public int hashCode()
    {
        return ordinal;
    }

    // Interface java.lang.Comparable
    public int compareTo(Object other)
    {
        if ((other != null) && (other.getClass() == this.getClass()))
        {
            // For example, FOOD (2) against OTHERS (4) gives -2, so sorting follows declaration
            // order, not map order.
            return ordinal - ((ExpenseType)other).ordinal;
        }
        throw new ClassCastException();
    }

    public static ExpenseType valueOf(String name)
    {
        // Matches the exact, case-sensitive name; an unknown name gives null.
        return (ExpenseType)valueMap.get(name);
    }

    private Object readResolve()
    {
        // Returns the registered constant in place of a deserialized copy, keeping identity equals
        // valid.
        return ExpenseType.valueOf(name);
    }
}
