/*
 * Defines a fixed set of report status constants. Each private constructor call registers its
 * instance by name in valueMap, and the static block then freezes that map and copies its values
 * into VALUES. Equality is by identity, and readResolve keeps that identity across serialization.
 */
package oracle.wireless.demos.expensereport;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class Status implements Comparable, Serializable {

	/**
	 * This must be initialized before the constants below, because each constructor puts into it.
	 * After the static block it is unmodifiable.
	 */
	private static Map valueMap = new TreeMap();//<name, Status>

	public static Iterator iterator() {
		return valueMap.values().iterator();
	}

	public static final Status NEW = new Status("New", 0);

	public static final Status SUBMITTED = new Status("Submitted", 1);

	public static final Status SAVED = new Status("Saved", 2);

	public static final Status APPROVED = new Status("Approved", 3);

	public static final Status REJECTED = new Status("Rejected", 4);

	public static final Status EXPIRED = new Status("Expired", 5);

	static {
		valueMap = Collections.unmodifiableMap(valueMap);
		// VALUES follows the TreeMap's name order, not ordinal order: Approved, Expired, New,
		// Rejected, Saved, Submitted.
		VALUES = (Status[]) valueMap.values().toArray(
				new Status[valueMap.size()]);
	}

	public static Status[] values() {
		try {
			return VALUES.clone();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private final String name;

	private final int ordinal;

	private Status(String name, int ordinal) {
		this.name = name;
		this.ordinal = ordinal;
		valueMap.put(name, this);
	}

	public int ordinal() {
		return ordinal;
	}

	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public String toString() {
		return name;
	}

	public boolean equals(Object other) {
		return other == this;
	}

	public int hashCode() {
		return ordinal;
	}

	public int compareTo(Object other) {
		if (other == null || other.getClass() != getClass()) {
			throw new ClassCastException();
		}

		// For example, APPROVED compared with NEW gives 3 - 0 = 3.
		return ordinal - ((Status) other).ordinal;
	}

	public static Status valueOf(String name) {
		return (Status) valueMap.get(name);
	}

	private Object readResolve() {
		// Swaps the deserialized copy for the registered constant, so identity-based equals still
		// holds.
		return valueOf(this.name);
	}

	private static final Status[] VALUES;

	public static void main(String[] args) {

		Iterator iterator = iterator();

		while (iterator.hasNext()) {
			Object o = iterator.next();
			System.out.println(o);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
