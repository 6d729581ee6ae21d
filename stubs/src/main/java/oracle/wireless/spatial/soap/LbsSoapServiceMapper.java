// Stand-in for the map service urn:LbsSoapServiceMapper of the location-based services server:
// blank map images of the asked size and format, and URLs of them served by LbsSoapStandIn.
package oracle.wireless.spatial.soap;

import oracle.wireless.imagex.ImageFormats;
import oracle.wireless.spatial.mapper.Map;
import oracle.wireless.spatial.router.Maneuver;
import oracle.wireless.spatial.router.RoutingResult;

import org.w3c.dom.Document;

/**
 * The map service. Suffix 1: bounds plus width and height; 2: bounds plus scale (the size follows
 * from the bounds' ground extent and the square meters per square pixel); 3: width and height;
 * 4: scale plus width and height. getMapURLs splits the map into 2^level x 2^level tiles. Route and
 * maneuver maps are ROUTE_WIDTH x ROUTE_HEIGHT PNG images. The points and the turning flag do not
 * change a blank map.
 */
public class LbsSoapServiceMapper {
	static final int ROUTE_WIDTH = 320;
	static final int ROUTE_HEIGHT = 240;

	/**
	 * The location document and the bounds are never read here, so every location gives the same
	 * blank map of width by height pixels.
	 */
	public Document getMapSingleLoc1(Document location, String fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning) {
		return map(fileType, width, height);
	}

	public Document getMapMultiLoc1(Document locations, String fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning) {
		return map(fileType, width, height);
	}

	public Document getMapSingleLoc2(Document location, String fileType, double minLon, double maxLon, double minLat, double maxLat, double scale, boolean allowTurning) {
		return map(fileType, pixels(lonMeters(minLon, maxLon, minLat, maxLat), scale), pixels(latMeters(minLat, maxLat), scale));
	}

	public Document getMapMultiLoc2(Document locations, String fileType, double minLon, double maxLon, double minLat, double maxLat, double scale, boolean allowTurning) {
		return map(fileType, pixels(lonMeters(minLon, maxLon, minLat, maxLat), scale), pixels(latMeters(minLat, maxLat), scale));
	}

	public Document getMapSingleLoc3(Document location, String fileType, int width, int height, boolean allowTurning) {
		return map(fileType, width, height);
	}

	public Document getMapMultiLoc3(Document locations, String fileType, int width, int height, boolean allowTurning) {
		return map(fileType, width, height);
	}

	/**
	 * The scale is ignored in this stub: only width and height reach the blank image, so the
	 * ground extent the scale would set has no effect.
	 */
	public Document getMapSingleLoc4(Document location, String fileType, double scale, int width, int height, boolean allowTurning) {
		return map(fileType, width, height);
	}

	public Document getMapMultiLoc4(Document locations, String fileType, double scale, int width, int height, boolean allowTurning) {
		return map(fileType, width, height);
	}

	public Document getMapURLSingleLoc1(Document location, String fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning) {
		return LbsSoapClient.serialize(url(fileType, width, height), String.class);
	}

	public Document getMapURLMultiLoc1(Document locations, String fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning) {
		return LbsSoapClient.serialize(url(fileType, width, height), String.class);
	}

	public Document getMapURLSingleLoc2(Document location, String fileType, double minLon, double maxLon, double minLat, double maxLat, double scale, boolean allowTurning) {
		return LbsSoapClient.serialize(url(fileType, pixels(lonMeters(minLon, maxLon, minLat, maxLat), scale), pixels(latMeters(minLat, maxLat), scale)), String.class);
	}

	public Document getMapURLMultiLoc2(Document locations, String fileType, double minLon, double maxLon, double minLat, double maxLat, double scale, boolean allowTurning) {
		return LbsSoapClient.serialize(url(fileType, pixels(lonMeters(minLon, maxLon, minLat, maxLat), scale), pixels(latMeters(minLat, maxLat), scale)), String.class);
	}

	public Document getMapURLSingleLoc3(Document location, String fileType, int width, int height, boolean allowTurning) {
		return LbsSoapClient.serialize(url(fileType, width, height), String.class);
	}

	public Document getMapURLMultiLoc3(Document locations, String fileType, int width, int height, boolean allowTurning) {
		return LbsSoapClient.serialize(url(fileType, width, height), String.class);
	}

	public Document getMapURLSingleLoc4(Document location, String fileType, double scale, int width, int height, boolean allowTurning) {
		return LbsSoapClient.serialize(url(fileType, width, height), String.class);
	}

	public Document getMapURLMultiLoc4(Document locations, String fileType, double scale, int width, int height, boolean allowTurning) {
		return LbsSoapClient.serialize(url(fileType, width, height), String.class);
	}

	public Document getMapURLsSingleLoc1(Document location, String fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, int subdivisionLevel, boolean allowTurning) {
		return urls(fileType, width, height, subdivisionLevel);
	}

	public Document getMapURLsMultiLoc1(Document locations, String fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, int subdivisionLevel, boolean allowTurning) {
		return urls(fileType, width, height, subdivisionLevel);
	}

	public Document getMapURLsSingleLoc2(Document location, String fileType, double minLon, double maxLon, double minLat, double maxLat, double scale, int subdivisionLevel, boolean allowTurning) {
		return urls(fileType, pixels(lonMeters(minLon, maxLon, minLat, maxLat), scale), pixels(latMeters(minLat, maxLat), scale), subdivisionLevel);
	}

	public Document getMapURLsMultiLoc2(Document locations, String fileType, double minLon, double maxLon, double minLat, double maxLat, double scale, int subdivisionLevel, boolean allowTurning) {
		return urls(fileType, pixels(lonMeters(minLon, maxLon, minLat, maxLat), scale), pixels(latMeters(minLat, maxLat), scale), subdivisionLevel);
	}

	public Document getMapURLsSingleLoc3(Document location, String fileType, int width, int height, int subdivisionLevel, boolean allowTurning) {
		return urls(fileType, width, height, subdivisionLevel);
	}

	public Document getMapURLsMultiLoc3(Document locations, String fileType, int width, int height, int subdivisionLevel, boolean allowTurning) {
		return urls(fileType, width, height, subdivisionLevel);
	}

	public Document getMapURLsSingleLoc4(Document location, String fileType, double scale, int width, int height, int subdivisionLevel, boolean allowTurning) {
		return urls(fileType, width, height, subdivisionLevel);
	}

	public Document getMapURLsMultiLoc4(Document locations, String fileType, double scale, int width, int height, int subdivisionLevel, boolean allowTurning) {
		return urls(fileType, width, height, subdivisionLevel);
	}

	public Document getRouteMapURL(Document route, boolean allowTurning) {
		// The route's contents are never drawn. Only its document type is checked, and the URL
		// always names a fixed-size PNG whatever the route covers.
		RoutingResult r = (RoutingResult) LbsSoapClient.deserializeDoc(route);   // a document of another kind is a fault
		return LbsSoapClient.serialize(url("png", ROUTE_WIDTH, ROUTE_HEIGHT), String.class);
	}

	public Document getManeuverMapURL(Document man, boolean allowTurning) {
		Maneuver m = (Maneuver) LbsSoapClient.deserializeDoc(man);   // a document of another kind is a fault
		return LbsSoapClient.serialize(url("png", ROUTE_WIDTH, ROUTE_HEIGHT), String.class);
	}

	public Document getRouteMapURLs(Document route, int subdivisionLevel, boolean allowTurning) {
		RoutingResult r = (RoutingResult) LbsSoapClient.deserializeDoc(route);   // a document of another kind is a fault
		return urls("png", ROUTE_WIDTH, ROUTE_HEIGHT, subdivisionLevel);
	}

	public Document getManeuverMapURLs(Document man, int subdivisionLevel, boolean allowTurning) {
		Maneuver m = (Maneuver) LbsSoapClient.deserializeDoc(man);   // a document of another kind is a fault
		return urls("png", ROUTE_WIDTH, ROUTE_HEIGHT, subdivisionLevel);
	}

	private static Document map(String fileType, int width, int height) {
		ImageFormats format = ImageFormats.getFormat(fileType);
		return LbsSoapClient.serialize(new Map(LbsSoapStandIn.blankImage(format, width, height), format, width, height), Map.class);
	}

	private static String url(String fileType, int width, int height) {
		LbsSoapStandIn.blankImage(ImageFormats.getFormat(fileType), 1, 1);   // rejects an unknown format now
		return LbsSoapStandIn.s_baseURL + "/map?format=" + fileType + "&width=" + width + "&height=" + height;
	}

	private static Document urls(String fileType, int width, int height, int subdivisionLevel) {
		int n = 1 << subdivisionLevel;
		String[][] tiles = new String[n][n];
		for (int row = 0; row < n; row++) {
			for (int col = 0; col < n; col++) {
				tiles[row][col] = url(fileType, width / n, height / n) + "&row=" + row + "&col=" + col;
			}
		}
		return LbsSoapClient.serialize(tiles, String.class);
	}

	private static double latMeters(double minLat, double maxLat) {
		return (maxLat - minLat) * 110574.0;
	}

	private static double lonMeters(double minLon, double maxLon, double minLat, double maxLat) {
		return (maxLon - minLon) * 111320.0 * Math.cos(Math.toRadians((minLat + maxLat) / 2));
	}

	/** @return the pixels that cover that many meters at the scale (square meters per square pixel) */
	private static int pixels(double meters, double scale) {
		return (int) Math.round(meters / Math.sqrt(scale));
	}
}
