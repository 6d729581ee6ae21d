package oracle.wireless.model;

import java.io.Serializable;

/**
 * A geographic point given by longitude and latitude in degrees.
 */
public class Point implements Serializable {
	private final double m_longitude;
	private final double m_latitude;

	public Point(double longitude, double latitude) {
		m_longitude = longitude;
		m_latitude = latitude;
	}

	public double getLongitude() {
		return m_longitude;
	}

	public double getLatitude() {
		return m_latitude;
	}
}
