/*
 * Defines a fixed set of currency constants as a typesafe enumeration. Each constant registers
 * itself by its code in a sorted map while the class initializes; the static block then freezes
 * that map and copies it into an array. Lookup by code, iteration and values() all read that map,
 * so they follow alphabetical code order. Refusing clones, identity equals and readResolve keep
 * each constant unique, so == comparisons hold.
 */
package oracle.wireless.demos.expensereport;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Enumerated Currencies. 
 */
public final class Currency implements Serializable, Cloneable
{
    /**
     * Must be declared before the constants, because static initializers run in textual order and
     * each constructor puts into this map. As a TreeMap it keeps codes sorted, so AUD comes first
     * and USD last.
     */
    private static Map valueMap = new TreeMap();

    public static final Currency AUD = new Currency("AUD", 2, 0, "Australian Dollar");
    public static final Currency CAD = new Currency("CAD", 2, 1, "Canadian Dollar");
    public static final Currency CHF = new Currency("CHF", 2, 2, "Swiss Franc");
    public static final Currency EUR = new Currency("EUR", 2, 3, "Euro");
    public static final Currency GBP = new Currency("GBP", 2, 4, "British Pound");
    public static final Currency GHC = new Currency("GHC", 2, 5, "Hong Kong Dollar");
    public static final Currency JPY = new Currency("JPY", 0, 6, "Japanese Yen");
    public static final Currency SGD = new Currency("SGD", 2, 7, "Singapore Dollar");
    public static final Currency USD = new Currency("USD", 2, 8, "US Dollar");

    private static final Currency[] VALUES;

    static
    {
        // Runs only after all nine constants exist, so the frozen map and the array hold every
        // one. Any later put would throw UnsupportedOperationException.
        valueMap = Collections.unmodifiableMap(valueMap);
        VALUES = (Currency[])valueMap.values().toArray(new Currency[valueMap.size()]);
    }

    public static Iterator iterator()
    {
        return valueMap.values().iterator();
    }

    public static Currency[] values()
    {
        // Returns a copy, so callers cannot replace entries in the shared array.
        return VALUES.clone();
    }

    private final String name;
    private final String description;
    private final int ordinal;
    private final int fractionDigits;

    private Currency(String name, int fractionDigits, int ordinal, String description)
    {
        this.name = name;
        this.description = description;
        this.ordinal = ordinal;
        this.fractionDigits = fractionDigits;
        // Keyed by code; a second constant with the same code would replace the first in the map.
        valueMap.put(name, this);
    }

    /**
     * Returns the ISO 4217 alphabetic currency code.
     *
     * @return the ISO 4217 alphabetic currency code
     */
    public String name()
    {
        return name;
    }

    /**
     * Returns the currency ordinal.
     *
     * @return the currency ordinal
     */
    public int ordinal()
    {
        return ordinal;
    }

    /**
     * Returns currency description.
     *
     * @return the currency description
     */
    public String description()
    {
        return description;
    }

    /**
     * Returns the default fraction digits of the currency.
     *
     * @return the default fraction digits of the currency
     */
    public int fractionDigits()
    {
        return fractionDigits;
    }

    protected final Object clone() throws CloneNotSupportedException
    {
        // Always refuses, so no second instance of a constant can exist, which the identity-based
        // equals depends on.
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
        // Identity is enough because every constant is unique.
        return other == this;
    }

    // Method in java.lang.Object
    public int hashCode()
    {
        return ordinal;
    }

    public int compareTo(Object other)
    {
        if ((other != null) && (other.getClass() == this.getClass()))
        {
            // For example, JPY (6) against EUR (3) gives 3. A null or a non-Currency argument
            // throws ClassCastException.
            return ordinal - ((Currency)other).ordinal;
        }
        throw new ClassCastException();
    }

    public static Currency valueOf(String name)
    {
        // Returns null for a code not in the map, such as lowercase "usd". Config.unmarshal passes
        // its stored string here.
        return (Currency)valueMap.get(name);
    }

    private Object readResolve()
    {
        // Swaps a deserialized copy for the registered constant, so identity equals still works
        // after serialization.
        return Currency.valueOf(name);
    }

    public static void main(String[] args)
    {
        // Prints the codes, then the descriptions, both in sorted-code order.
        Iterator iterator = iterator();
        while (iterator.hasNext())
        {
            Object o = iterator.next();
            System.out.println(o);
        }
        for (int i = 0; i < VALUES.length; i++)
        {
            Currency value = VALUES[i];
            System.out.println(value.description());
        }
    }
}
