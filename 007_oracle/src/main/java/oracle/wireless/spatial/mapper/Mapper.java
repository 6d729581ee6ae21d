/*
 * Declares map rendering in three output forms: getMap returns the encoded image with its size,
 * getMapURL a URL string, and getMapURLs a two-dimensional array of tile URL strings. Overloads
 * vary by subject (one point, several points, a route or a maneuver) and by how the extent is
 * fixed: pixel size alone, explicit bounds with a pixel size, or a MapScale. Every method except
 * xmlMap takes allowTurning.
 */
package oracle.wireless.spatial.mapper;

import oracle.wireless.imagex.ImageFormats;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.router.Maneuver;
import oracle.wireless.spatial.router.RoutingResult;

import org.w3c.dom.Document;

/**
 * Draws maps around one or more points, routes and maneuvers, as images or as URLs of images.
 * A map is bounded by the points, by the bounds given (minLon, maxLon, minLat, maxLat), or by its
 * scale; getMapURLs splits the map into tiles at the subdivision level given.
 */
public interface Mapper
{
  /**
   * Point overloads come in pairs, a single Point or a Point array, with the rest of the
   * parameters the same.
   */
  String getMapURL(Point locations[], ImageFormats fileType, int width, int height, boolean allowTurning);
  Map getMap(Point location, ImageFormats fileType, int width, int height, boolean allowTurning);
  /**
   * Bounds are given as the longitude pair, then the latitude pair, in the same degrees that Point
   * holds, and width and height still fix the pixel size.
   */
  Map getMap(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning);
  Map getMap(Point locations[], ImageFormats fileType, int width, int height, boolean allowTurning);
  Map getMap(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning);
  String getMapURL(Point location, ImageFormats fileType, int width, int height, boolean allowTurning);
  /**
   * Route and maneuver maps take no format or size arguments.
   */
  String getMapURL(RoutingResult route, boolean allowTurning);
  String getMapURL(Maneuver man, boolean allowTurning);
  String getMapURL(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning);
  String getMapURL(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning);
  /**
   * Takes a whole request as a DOM Document and returns a String. It is the only member without
   * allowTurning.
   */
  String xmlMap(Document xmlRequest);
  /**
   * With a scale of 100 square meters per square pixel, each pixel covers 10 m by 10 m, so a 200
   * by 100 pixel map spans about 2000 m by 1000 m of ground.
   */
  Map getMap(Point location, ImageFormats fileType, MapScale scale, int width, int height, boolean allowTurning);
  Map getMap(Point locations[], ImageFormats fileType, MapScale scale, int width, int height, boolean allowTurning);
  String getMapURL(Point location, ImageFormats fileType, MapScale scale, int width, int height, boolean allowTurning);
  String getMapURL(Point locations[], ImageFormats fileType, MapScale scale, int width, int height, boolean allowTurning);
  /**
   * These take bounds and a MapScale but no width or height.
   */
  Map getMap(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean allowTurning);
  Map getMap(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean allowTurning);
  String getMapURL(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean allowTurning);
  String getMapURL(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean allowTurning);
  /**
   * subdivisionLevel controls how finely the map is split into tiles, and the result holds one URL
   * string per tile.
   */
  String[][] getMapURLs(Point locations[], ImageFormats fileType, int width, int height, int subdivisionLevel, boolean allowTurning);
  String[][] getMapURLs(Point location, ImageFormats fileType, int width, int height, int subdivisionLevel, boolean allowTurning);
  String[][] getMapURLs(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, int subdivisionLevel, boolean allowTurning);
  String[][] getMapURLs(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, int subdivisionLevel, boolean allowTurning);
  String[][] getMapURLs(Point location, ImageFormats fileType, MapScale scale, int width, int height, int subdivisionLevel, boolean allowTurning);
  String[][] getMapURLs(Point locations[], ImageFormats fileType, MapScale scale, int width, int height, int subdivisionLevel, boolean allowTurning);
  String[][] getMapURLs(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, int subdivisionLevel, boolean allowTurning);
  String[][] getMapURLs(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, int subdivisionLevel, boolean allowTurning);
  /**
   * Like their single-URL forms, route and maneuver tile requests take no format or size.
   */
  String[][] getMapURLs(Maneuver man, int subdivisionLevel, boolean allowTurning);
  String[][] getMapURLs(RoutingResult route, int subdivisionLevel, boolean allowTurning);
}
