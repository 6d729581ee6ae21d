package oracle.wireless.spatial.router;

import java.awt.Image;
import java.io.Serializable;
import java.net.URL;

import oracle.wireless.model.Point;

/**
 * This class represents a Route.
 */
public class RoutingResult implements Serializable {

	/**
	 * used to specify unit miles for distance measurements
	 */
	public static final int MILES = 1;
	/**
	 * used to specify kilometers for distance measurements
	 */
	public static final int KILOMETERS = 2;
	/**
	 * used to specify seconds for time measurements
	 */
	public static final int SECOND = 3;
	/**
	 * used to specify minutes for time measurements
	 */
	public static final int MINUTE = 4;
	/**
	 * used to specify hours for time measurements
	 */
	public static final int HOUR = 5;
	/*
	 * used to specify meters for distance measurements
	 */
	public static final int METERS = 6;

	/**
	 * The constructor fixes these two to MINUTE and METERS, whatever units the caller passed in.
	 */
	private final int m_distanceUnit;
	private final int m_timeUnit;
	private final double m_time;
	private final double m_distance;
	private final Maneuver[] m_maneuvers;
	private final Image[] m_overviewMap;
	private final URL[] m_overviewMapURL;
	private final Point[] m_geometry;

	/**
	 * 
	 * @param time
	 *            the estimated travel time for this route
	 * @param timeUnit
	 *            the unit used to express the route duration, must be one of
	 *            <code>RoutingResult.SECOND</code>,
	 *            <code>RoutingResult.MINUTE</code>,
	 *            <code>RoutingResult.HOUR</code>
	 * @param distance
	 *            the length of this route
	 * @param distUnit
	 *            the unit used to express the route distance, must be one of
	 *            <code>RoutingResult.MILES</code>,
	 *            <code>RoutingResult.KILOMETERS</code>,
	 *            <code>RoutingResult.METERS</code>
	 * @param geometry
	 *            the list of points that define the polyline geometry of the
	 *            route, or <code>null</code>
	 * @param maneuvers
	 *            array of Maneuver objects defining the sequence of maneuvers
	 *            that make up the route
	 * @param overviewMaps
	 *            the images of maps that provide a graphical description of the
	 *            whole route
	 * @param overviewMapURLs
	 *            the URLs of image maps that provide a graphic description of
	 *            the whole route
	 */
	public RoutingResult(double time, int timeUnit, double distance,
			int distUnit, Point[] geometry, Maneuver[] maneuvers, Image[] overviewMaps,
			URL[] overviewMapURLs) {
		// Normalizes to minutes: 90 seconds gives 1.5, 2 hours gives 120.0. Distance codes such as
		// MILES are not valid here and throw.
		switch (timeUnit) {
		case RoutingResult.SECOND:
			m_time = time / 60;
			break;
		case RoutingResult.MINUTE:
			m_time = time;
			break;
		case RoutingResult.HOUR:
			m_time = time * 60;
			break;
		default:
			throw new RuntimeException("invalid route time unit");
		}
		// Time is always stored in minutes from here on. So getTimeUnitString returns "Minutes"
		// and getTimeInMinutes does not throw.
		m_timeUnit = RoutingResult.MINUTE;

		// Normalizes to meters using the same factors as Maneuver: 5 kilometers gives 5000.0, 1
		// mile gives 1609.0.
		switch (distUnit) {
			case RoutingResult.MILES:
				m_distance = distance * 1609.0;
				break;
			case RoutingResult.KILOMETERS:
				m_distance = distance * 1000;
				break;
			case RoutingResult.METERS:
				m_distance = distance;
				break;
			default:
				throw new RuntimeException("invalid route distance unit");
		}
		// Distance is always stored in meters, so getDistanceUnitString returns "M".
		m_distanceUnit = RoutingResult.METERS;

		m_geometry = geometry;
		m_maneuvers = maneuvers;
		m_overviewMap = overviewMaps;
		m_overviewMapURL = overviewMapURLs;
	}

	/**
	 * @return the estimated travel time of the route as expressed in minutes
	 */
	public double getTime() {
		return m_time;
	}

	public double getTimeInMinutes() {
		// Guards the promise in the method name; it holds while the constructor keeps storing
		// MINUTE.
		if (m_timeUnit != MINUTE) {
			throw new RuntimeException();
		}
		return m_time;
	}

	/**
	 * @return the total length of the route as expressed in meters
	 */
	public double getDistance() {
		return m_distance;
	}

	public double getDistanceInMeters() {
		// Guards the promise in the method name; it holds while the constructor keeps storing
		// METERS.
		if (m_distanceUnit != METERS) {
			throw new RuntimeException();
		}
		return m_distance;
	}

	/**
	 * @return the units used to express route duration, one of
	 *         <code>RoutingResult.SECOND</code>,
	 *         <code>RoutingResult.MINUTE</code>, or
	 *         <code>RoutingResult.HOUR</code>
	 */
	public int getTimeUnit() {
		return m_timeUnit;
	}

	/**
	 * @return a String representation of the time unit used to express route
	 *         duration according to each permitted time unit
	 */
	public String getTimeUnitString() {
		if (getTimeUnit() == SECOND)
			return "Seconds";
		else if (getTimeUnit() == HOUR)
			return "Hours";
		else if (getTimeUnit() == MINUTE)
			return "Minutes";
		return "";
	}

	/**
	 * @return the units used to express route distance, one of
	 *         <code>RoutingResult.MILES</code>,
	 *         <code>RoutingResult.KILOMETERS</code>, or
	 *         <code>RoutingResult.METERS</code>
	 */
	public int getDistanceUnit() {
		return m_distanceUnit;
	}

	/**
	 * @return a String representation of the distance unit used to express
	 *         route distance according to each permitted distance unit
	 */
	public String getDistanceUnitString() {
		if (getDistanceUnit() == KILOMETERS)
			return "KM";
		else if (getDistanceUnit() == METERS)
			return "M";
		// Any code other than KILOMETERS or METERS is labeled "Miles".
		return "Miles";
	}

	public Maneuver[] getManeuvers() {
		return m_maneuvers;
	}

	/**
	 * @return An array which holds URLs of image maps that provide a
	 *         graphical description of the whole path
	 */
	public URL[] getOverviewMapURL() {
		return m_overviewMapURL;
	}

	/**
	 * @return An array which holds images that provide a graphical
	 *         description of the whole route
	 */
	public Image[] getOverviewMap() {
		return m_overviewMap;
	}

	/**
	 * @return A list of points representing the place of the route
	 */
	public Point[] getOverviewGeometry() {
		return m_geometry;
	}

	/**
	 * @return a default representation of the route. Represents the
	 *         object using default formatting, leaves out geometry.
	 */
	public String toString() {
		return toString(true, false);
	}

	/**
	 * @param reqMapURL refer to Router.OPT_MAP_URL for explanation
	 * @param reqGeometry refer to Router.OPT_GEOMETRY for explanation 
	 * @return a custom representation of the route according to the
	 *         specification. Represents the object using default formatting.
	 */
	public String toString(boolean reqMapURL, boolean reqGeometry) {
		// The values and labels printed are the normalized ones, minutes and meters, not the units
		// the caller supplied.
		String outp = "Total distance: " + getDistance() + " "
				+ getDistanceUnitString() + "\n";
		outp += "Total time:     " + getTime() + " " + getTimeUnitString() + "\n";
		URL[] overviewUrls = getOverviewMapURL();
		// Overview URLs may be null and are then left out.
		if(overviewUrls != null) {
			for (int j = 0, n = overviewUrls.length; j < n; j++)
				outp += "OverviewMapURL"+j+": " + overviewUrls[j] + "\n";
		}
		outp += "Maneuvers: " + "\n";
		// Unlike the URL and geometry arrays, the maneuvers array is read without a null check, so
		// it must be non-null here. Each maneuver gets the same map and geometry flags.
		for (int i = 0; i < m_maneuvers.length; i++)
			outp += m_maneuvers[i].toString(reqMapURL, reqGeometry);
		// Route geometry is printed after all maneuvers, and only when it is both requested and
		// present.
		if (reqGeometry && m_geometry!=null) {
			for (int j = 0; j < m_geometry.length; j++)
				outp = outp + "lon: " + m_geometry[j].getLongitude() + " "
						+ "lat: " + m_geometry[j].getLatitude() + " " + "\n";
		}
		return outp;
	}
}
