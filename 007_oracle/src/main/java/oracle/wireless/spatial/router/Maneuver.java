package oracle.wireless.spatial.router;

import java.awt.Image;
import java.io.Serializable;
import java.net.URL;

import oracle.wireless.model.Point;

/**
 * This class represents a maneuver in a path.
 */
public class Maneuver implements Serializable
{

/**
 * maneuver directions
 */
	private final String m_narrative;
	/**
	 * Always held in meters, whatever unit the constructor was given.
	 */
	private final double m_distance;

	private final Image m_mapImg;
	private final URL m_mapImgURL;
	private final Point[] m_geometry;

/**
 * Constructor
 * @param narrative text instructions
 * @param distance distance of a maneuver, in units defined by the <code>distUnit</code> parameter
 * @param distUnit the unit used to express the maneuver distance, must be one
 *    of <code>RoutingResult.MILES</code>, <code>RoutingResult.KILOMETERS</code>,
 *    <code>RoutingResult.METERS</code>
 * @param mapImg Image containing a map displaying the maneuver
 * @param mapImgURL the URL of an image map containing a map displaying the maneuver
 * @param geometry points on path map representing the maneuver
 */
	public Maneuver(String narrative, double distance, int distUnit,
			Image mapImg, URL mapImgURL, Point[] geometry)
	{
		m_narrative = narrative;
		// Converts to meters: 2 miles gives 3218.0, 1.5 kilometers gives 1500.0. Any other code,
		// including the time codes SECOND, MINUTE and HOUR, throws, so no Maneuver exists with an
		// unknown unit.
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
				throw new RuntimeException("invalid maneuver distance unit");
		}
		m_mapImg = mapImg;
		m_mapImgURL = mapImgURL;
		m_geometry = geometry;
	}

/**
 * @return Textual instructions for carrying out the maneuver
 */
	public String getNarrative()
	{
		return m_narrative;
	}

/** 
 * @deprecated use #getDistanceInMeters instead
 * @return distance of a maneuver, stored in meters
 */
	public double getDistance()
	{
		return m_distance;
	}

	/**
	 * @return distance of a maneuver, stored in meters
	 */
	public double getDistanceInMeters() {
		return m_distance;
	}

/**
 * @return Image containing a map displaying the maneuver
 */
	public Image getManeuverMap()
	{
		return m_mapImg;
	}

/**
 * @return URL of an image map containing a map displaying the maneuver
 */
	public URL getManeuverMapURL()
	{
		return m_mapImgURL;
	}

/**
 * @return Points on a path map representing to the maneuver
 */
	public Point[] getManeuverGeometry()
	{
		// Returns the stored array itself, so changes made by the caller show in this maneuver.
		return m_geometry;
	}

/**
 * @return a default representation of the maneuver. Represents the object using default formatting.
 */
	public String toString()
	{
		return toString(true, false);
	}
/**
* @param reqMapURL refer to Router.OPT_MAP_URL for explanation
* @param reqGeometry refer to Router.OPT_GEOMETRY for explanation 
* @return a custom representation of the maneuver according to the specification
* Represents the object using default formatting.
*/
	public String toString(boolean reqMapURL, boolean reqGeometry)
	{
		String outp = "  --- Maneuver --- \n";
		// Prints the stored meters with no unit label.
		outp += "  Distance:    "+getDistance()+"\n";
		outp += "  Narrative: ";
		outp += "  " + getNarrative() + "\n";
		if(reqMapURL)
		outp += "  Map URL:     "+getManeuverMapURL() +"\n";
		if(reqGeometry){
			outp += "  Map geom:  \n";
			// A null geometry array prints a placeholder line instead of points.
			if(m_geometry!=null){
				for(int j=0;j<m_geometry.length;j++)
					outp = outp + "lon: "+m_geometry[j].getLongitude()+" "+"lat: "+m_geometry[j].getLatitude()+" "+"\n";
				}
			else
				outp += "geometry N/A\n";
			}

		return outp;
	}

}
