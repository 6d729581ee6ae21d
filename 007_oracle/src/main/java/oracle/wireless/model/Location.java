/*
 * Holds an address and its optional point as an immutable value. The constructor sets every field
 * once, each getter returns its field unchanged, and the class is serializable because Point is
 * too.
 */
package oracle.wireless.model;

import java.io.Serializable;

/**
 * A named address with its geographic point, as geocoding reads and returns it. Fields not known
 * are null.
 */
public class Location implements Serializable {
	private final String m_name;
	private final String m_street;
	private final String m_city;
	private final String m_state;
	private final String m_postalCode;
	private final String m_country;
	private final Point m_point;

	/**
	 * Arguments are stored without checks or copies, and any of them may be null. The point is
	 * held by reference, which is harmless because Point has only final fields.
	 */
	public Location(String name, String street, String city, String state, String postalCode, String country, Point point) {
		m_name = name;
		m_street = street;
		m_city = city;
		m_state = state;
		m_postalCode = postalCode;
		m_country = country;
		m_point = point;
	}

	public String getName() {
		return m_name;
	}

	public String getStreet() {
		return m_street;
	}

	public String getCity() {
		return m_city;
	}

	public String getState() {
		return m_state;
	}

	public String getPostalCode() {
		return m_postalCode;
	}

	public String getCountry() {
		return m_country;
	}

	public Point getPoint() {
		return m_point;
	}
}
