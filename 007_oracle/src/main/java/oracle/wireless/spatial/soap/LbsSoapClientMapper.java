/*
 * Exposes the Mapper operations as remote calls so callers can use them like local methods. Each
 * Mapper method builds three parallel arrays and passes them to makeCall, inherited from
 * LbsSoapClient, together with a remote operation name. The arrays hold the remote parameter
 * names, their declared types and their values. The reply is cast to a DOM Document, turned back
 * into an object by deserializeDoc, and cast to the interface's return type. Point arguments go
 * through serialize with the Point class as a hint, image formats go through
 * simpleSerializeImageFormat, and MapScale objects are reduced to one double. Three static Class
 * fields are filled lazily by loadClass on first use and then shared by every instance, and xmlMap
 * is the one operation that makes no remote call.
 */
package oracle.wireless.spatial.soap;

import oracle.wireless.imagex.ImageFormats;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.mapper.Map;
import oracle.wireless.spatial.mapper.MapScale;
import oracle.wireless.spatial.mapper.Mapper;
import oracle.wireless.spatial.router.Maneuver;
import oracle.wireless.spatial.router.RoutingResult;

import org.w3c.dom.Document;

/**
 * Client side wrapper for Mapper. This does the work necessary to invoke
 * a remote method call and  process its return value and make the remote
 * calls look like local calls.
 */
public class LbsSoapClientMapper extends LbsSoapClient implements Mapper
{
  /**
   * Service URN for this client; the concatenation evaluates to "urn:LbsSoapServiceMapper", and
   * the field is final for each instance and is the value getUrn returns.
   */
  protected final String m_urn = "urn:" + "LbsSoapServiceMapper";

  /**
   * Constructor that sets up the client proxy to pass through to a LBS Server.
   */
  public LbsSoapClientMapper(String providerName, String providerImpl, String url,
                             String userName, String userPassword, String parameters,
                             String isoLocales, String corporateURL,
                             String serviceVersion, String corporateLogoURL)
  {
    // All connection, account, locale and version settings are handed unchanged to the
    // LbsSoapClient constructor; this class keeps no state of its own beyond m_urn and the shared
    // static Class caches.
    super(providerName, providerImpl, url, userName, userPassword, parameters,
          isoLocales, corporateURL, serviceVersion, corporateLogoURL);
  }

  /**
   * Cached Class for org.w3c.dom.Document, used as the declared type of every serialized argument
   * slot (points, routes, maneuvers). It is static and package-private, so all instances share it.
   * It stays null until the first call that needs it, when the ternary inside that call stores the
   * result of loadClass and later calls reuse it.
   */
  static Class documentClass;
  /**
   * Cached Class for java.lang.String, declared for the fileType slot because the result of
   * simpleSerializeImageFormat is sent there instead of the ImageFormats object; it is filled
   * lazily in the same way as documentClass.
   */
  static Class stringClass;
  /**
   * Cached Class for Point, passed to serialize as a type hint rather than used as a declared
   * parameter type. There is no locking, so two threads making their first call at once may both
   * run loadClass and each store the result. For one name and one class loader, Class.forName
   * yields the same Class object.
   */
  static Class pointClass;
// ---------------- Mapper methods ----------------

  public String getMapURL(Point locations[], ImageFormats fileType, int width, int height, boolean allowTurning)
  {
    // The arrays must stay parallel: entry i of the names, the declared types and the values
    // describe one remote parameter, and here each array holds five entries. Primitive arguments
    // are boxed as Integer or Boolean but declared as Integer.TYPE or Boolean.TYPE, so the remote
    // signature has int and boolean parameters. The suffix 3 marks the variant that takes only a
    // pixel width and height, with no bounding box or scale, and Multi marks a Point array. A
    // reply that is not a Document fails the cast with ClassCastException.
    return (String)deserializeDoc((Document)makeCall("getMapURLMultiLoc3", 
		new String[] {"locations", "fileType", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * The returned Map is the mapper package's Map type, not java.util.Map, and the object from
   * deserializeDoc is cast to it. This is the single-location form of the width-and-height
   * request: the lone Point is serialized with the Point class hint just as arrays are, under the
   * name location instead of locations.
   */
  public Map getMap(Point location, ImageFormats fileType, int width, int height, boolean allowTurning)
  {
    return (Map)deserializeDoc((Document)makeCall("getMapSingleLoc3", 
		new String[] {"location", "fileType", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * Suffix 1 marks the bounding-box variant that also fixes the image size. The bounds are sent in
   * the order minLon, maxLon, minLat, maxLat to match the names array. Because all four are
   * declared Double.TYPE, only their position ties each value to its name. For example, getMap(p,
   * fmt, -122.5, -122.3, 37.7, 37.8, 640, 480, true) sends nine values: the serialized point, the
   * format string, four Doubles, Integers 640 and 480, and Boolean true.
   */
  public Map getMap(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning)
  {
    return (Map)deserializeDoc((Document)makeCall("getMapSingleLoc1", 
		new String[] {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * Multi-location form of suffix 3; compared with the single form, only the operation name, the
   * parameter name locations and the array argument differ, and the declared type of that slot is
   * still Document.
   */
  public Map getMap(Point locations[], ImageFormats fileType, int width, int height, boolean allowTurning)
  {
    return (Map)deserializeDoc((Document)makeCall("getMapMultiLoc3", 
		new String[] {"locations", "fileType", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * Multi-location bounding-box request (suffix 1) with nine parameters; the bounds are forwarded
   * exactly as given, with no ordering or range check on this side.
   */
  public Map getMap(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning)
  {
    return (Map)deserializeDoc((Document)makeCall("getMapMultiLoc1", 
		new String[] {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * Takes the same arguments as the single-location getMap with width and height, but calls
   * getMapURLSingleLoc3 and casts the deserialized reply to String instead of Map.
   */
  public String getMapURL(Point location, ImageFormats fileType, int width, int height, boolean allowTurning)
  {
    return (String)deserializeDoc((Document)makeCall("getMapURLSingleLoc3", 
		new String[] {"location", "fileType", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * Route form: the whole RoutingResult goes through the one-argument serialize with no class
   * hint, and its slot is declared as Document. Only two parameters are sent, so no image format,
   * size, bounding box or scale is sent.
   */
  public String getMapURL(RoutingResult route, boolean allowTurning)
  {
    return (String)deserializeDoc((Document)makeCall("getRouteMapURL", 
		new String[] {"route", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, Boolean.TYPE},
		new Object[] { serialize(route), new Boolean( allowTurning) } ) );
  }

  /**
   * Maneuver form, built like the route form: serialize(man) fills the Document slot, and
   * allowTurning is boxed as Boolean and declared Boolean.TYPE.
   */
  public String getMapURL(Maneuver man, boolean allowTurning)
  {
    return (String)deserializeDoc((Document)makeCall("getManeuverMapURL", 
		new String[] {"man", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, Boolean.TYPE},
		new Object[] { serialize(man), new Boolean( allowTurning) } ) );
  }

  /**
   * URL variant of the multi-location bounding-box request; its three arrays are identical to
   * those of getMap with the same arguments, and only the operation name and the String cast
   * differ.
   */
  public String getMapURL(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning)
  {
    return (String)deserializeDoc((Document)makeCall("getMapURLMultiLoc1", 
		new String[] {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * Single-location URL request with a bounding box and a pixel size (suffix 1); the names array
   * keeps the order location, fileType, four bounds, width, height, allowTurning, and the value
   * and type arrays follow it.
   */
  public String getMapURL(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean allowTurning)
  {
    return (String)deserializeDoc((Document)makeCall("getMapURLSingleLoc1", 
		new String[] {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * XML map requests are not passed on to the server; always returns null.
   */
  public String xmlMap(Document xmlRequest)
  {
    // Nothing is sent, so a caller gets null whatever the request document holds, including null.
    return null;
  }

  /**
   * Suffix 4 marks the variant that takes a scale plus a pixel width and height. The MapScale
   * object itself is never sent: only getSquareMetersPerSquarePixel() is sent, boxed as a Double,
   * declared Double.TYPE and named scale. A null scale throws NullPointerException while the
   * values array is being built, so makeCall is never reached.
   */
  public Map getMap(Point location, ImageFormats fileType, MapScale scale, int width, int height, boolean allowTurning)
  {
    return (Map)deserializeDoc((Document)makeCall("getMapSingleLoc4", 
		new String[] {"location", "fileType", "scale", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double ( scale.getSquareMetersPerSquarePixel() ), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * Multi-location suffix-4 request with six parameters, in this order in all three arrays:
   * points, format string, square metres per square pixel of the scale, width, height,
   * allowTurning.
   */
  public Map getMap(Point locations[], ImageFormats fileType, MapScale scale, int width, int height, boolean allowTurning)
  {
    return (Map)deserializeDoc((Document)makeCall("getMapMultiLoc4", 
		new String[] {"locations", "fileType", "scale", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double ( scale.getSquareMetersPerSquarePixel() ), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * URL form of the single-location scale request; the scale is flattened to its double exactly as
   * in getMap, and the reply is cast to String.
   */
  public String getMapURL(Point location, ImageFormats fileType, MapScale scale, int width, int height, boolean allowTurning)
  {
    return (String)deserializeDoc((Document)makeCall("getMapURLSingleLoc4", 
		new String[] {"location", "fileType", "scale", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double ( scale.getSquareMetersPerSquarePixel() ), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * URL form of the multi-location scale request; apart from the operation name and the String
   * cast, it matches the multi-location getMap with a scale.
   */
  public String getMapURL(Point locations[], ImageFormats fileType, MapScale scale, int width, int height, boolean allowTurning)
  {
    return (String)deserializeDoc((Document)makeCall("getMapURLMultiLoc4", 
		new String[] {"locations", "fileType", "scale", "width", "height", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE, Integer.TYPE,Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double ( scale.getSquareMetersPerSquarePixel() ), new Integer( width), new Integer( height), new Boolean( allowTurning) } ) );
  }

  /**
   * Suffix 2 marks the variant with a bounding box and a scale but no pixel size. The scale's
   * double follows the four bounds, so the types array has five Double.TYPE entries in a row.
   * Moving any of those five values would pair it with the wrong name without any type mismatch.
   */
  public Map getMap(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean allowTurning)
  {
    return (Map)deserializeDoc((Document)makeCall("getMapSingleLoc2", 
		new String[] {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE,Double.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Double ( scale.getSquareMetersPerSquarePixel() ), new Boolean( allowTurning) } ) );
  }

  /**
   * Multi-location suffix-2 request: eight parameters, with the scale reduced to a double after
   * maxLat and no width or height.
   */
  public Map getMap(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean allowTurning)
  {
    return (Map)deserializeDoc((Document)makeCall("getMapMultiLoc2", 
		new String[] {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE,Double.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Double ( scale.getSquareMetersPerSquarePixel() ), new Boolean( allowTurning) } ) );
  }

  /**
   * URL form of the single-location bounding-box-and-scale request; the arrays match those of
   * getMap with the same arguments.
   */
  public String getMapURL(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean allowTurning)
  {
    return (String)deserializeDoc((Document)makeCall("getMapURLSingleLoc2", 
		new String[] {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE,Double.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Double ( scale.getSquareMetersPerSquarePixel() ), new Boolean( allowTurning) } ) );
  }

  /**
   * URL form of the multi-location suffix-2 request; the reply from deserializeDoc is cast to
   * String.
   */
  public String getMapURL(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean allowTurning)
  {
    return (String)deserializeDoc((Document)makeCall("getMapURLMultiLoc2", 
		new String[] {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE,Double.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Double ( scale.getSquareMetersPerSquarePixel() ), new Boolean( allowTurning) } ) );
  }

  /**
   * Returns the URN held in m_urn; since that field is built from two literals, every instance
   * returns an equal string.
   */
  protected String getUrn()
  {
    return m_urn;
  }

  /**
   * Tiled URL request: subdivisionLevel is boxed as an Integer after width and height, and the
   * deserialized reply is cast to a two-dimensional String array. This method does not check or
   * reshape the array it gets back.
   */
  public String[][] getMapURLs(Point locations[], ImageFormats fileType, int width, int height, int subdivisionLevel, boolean allowTurning)
  {
    return (String[][])deserializeDoc((Document)makeCall("getMapURLsMultiLoc3", 
		new String[] {"locations", "fileType", "width", "height", "subdivisionLevel", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Integer.TYPE,Integer.TYPE, Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Integer( width), new Integer( height), new Integer( subdivisionLevel), new Boolean( allowTurning) } ) );
  }

  /**
   * Single-location tiled request with suffix 3: six parameters, and subdivisionLevel sits between
   * height and allowTurning in all three arrays.
   */
  public String[][] getMapURLs(Point location, ImageFormats fileType, int width, int height, int subdivisionLevel, boolean allowTurning)
  {
    return (String[][])deserializeDoc((Document)makeCall("getMapURLsSingleLoc3", 
		new String[] {"location", "fileType", "width", "height", "subdivisionLevel", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Integer.TYPE,Integer.TYPE, Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Integer( width), new Integer( height), new Integer( subdivisionLevel), new Boolean( allowTurning) } ) );
  }

  /**
   * Multi-location tiled request with a bounding box and a size (suffix 1); it has ten parameters,
   * the most of any call here, with four Doubles followed by three Integers.
   */
  public String[][] getMapURLs(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, int subdivisionLevel, boolean allowTurning)
  {
    return (String[][])deserializeDoc((Document)makeCall("getMapURLsMultiLoc1", 
		new String[] {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "subdivisionLevel", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE, Integer.TYPE,Integer.TYPE, Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Integer( width), new Integer( height), new Integer( subdivisionLevel), new Boolean( allowTurning) } ) );
  }

  /**
   * Single-location counterpart of the suffix-1 tiled request; only the operation name, the
   * parameter name location and the single Point differ.
   */
  public String[][] getMapURLs(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, int width, int height, int subdivisionLevel, boolean allowTurning)
  {
    return (String[][])deserializeDoc((Document)makeCall("getMapURLsSingleLoc1", 
		new String[] {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "subdivisionLevel", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE, Integer.TYPE,Integer.TYPE, Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Integer( width), new Integer( height), new Integer( subdivisionLevel), new Boolean( allowTurning) } ) );
  }

  /**
   * Tiled suffix-4 request: the scale's double comes before width, height and subdivisionLevel, so
   * the types array reads Double.TYPE, then three Integer.TYPE entries.
   */
  public String[][] getMapURLs(Point location, ImageFormats fileType, MapScale scale, int width, int height, int subdivisionLevel, boolean allowTurning)
  {
    return (String[][])deserializeDoc((Document)makeCall("getMapURLsSingleLoc4", 
		new String[] {"location", "fileType", "scale", "width", "height", "subdivisionLevel", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE, Integer.TYPE,Integer.TYPE, Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double ( scale.getSquareMetersPerSquarePixel() ), new Integer( width), new Integer( height), new Integer( subdivisionLevel), new Boolean( allowTurning) } ) );
  }

  /**
   * Multi-location tiled request with a scale and a pixel size; a null scale fails here just as in
   * getMap, before any remote call.
   */
  public String[][] getMapURLs(Point locations[], ImageFormats fileType, MapScale scale, int width, int height, int subdivisionLevel, boolean allowTurning)
  {
    return (String[][])deserializeDoc((Document)makeCall("getMapURLsMultiLoc4", 
		new String[] {"locations", "fileType", "scale", "width", "height", "subdivisionLevel", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE, Integer.TYPE,Integer.TYPE, Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double ( scale.getSquareMetersPerSquarePixel() ), new Integer( width), new Integer( height), new Integer( subdivisionLevel), new Boolean( allowTurning) } ) );
  }

  /**
   * Tiled suffix-2 request: four bounds, then the scale's double, then subdivisionLevel and
   * allowTurning, with no width or height.
   */
  public String[][] getMapURLs(Point location, ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, int subdivisionLevel, boolean allowTurning)
  {
    return (String[][])deserializeDoc((Document)makeCall("getMapURLsSingleLoc2", 
		new String[] {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "subdivisionLevel", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE,Double.TYPE, Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(location, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Double ( scale.getSquareMetersPerSquarePixel() ), new Integer( subdivisionLevel), new Boolean( allowTurning) } ) );
  }

  /**
   * Multi-location form of the tiled suffix-2 request; its nine parameters match the single form
   * in order and type.
   */
  public String[][] getMapURLs(Point locations[], ImageFormats fileType, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, int subdivisionLevel, boolean allowTurning)
  {
    return (String[][])deserializeDoc((Document)makeCall("getMapURLsMultiLoc2", 
		new String[] {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "subdivisionLevel", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, stringClass == null ? (stringClass=loadClass("java.lang.String")) : stringClass, Double.TYPE,Double.TYPE, Double.TYPE,Double.TYPE,Double.TYPE, Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(locations, pointClass == null ? (pointClass=loadClass("oracle.wireless.model.Point")) : pointClass), simpleSerializeImageFormat(fileType), new Double( minLon), new Double( maxLon), new Double( minLat), new Double( maxLat), new Double ( scale.getSquareMetersPerSquarePixel() ), new Integer( subdivisionLevel), new Boolean( allowTurning) } ) );
  }

  /**
   * Tiled maneuver request: the serialized maneuver fills the Document slot and is followed by
   * subdivisionLevel and allowTurning, so three parameters are sent.
   */
  public String[][] getMapURLs(Maneuver man, int subdivisionLevel, boolean allowTurning)
  {
    return (String[][])deserializeDoc((Document)makeCall("getManeuverMapURLs", 
		new String[] {"man", "subdivisionLevel", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(man), new Integer( subdivisionLevel), new Boolean( allowTurning) } ) );
  }

  /**
   * Tiled route request, built like the maneuver form, with the one-argument serialize and no
   * class hint for the RoutingResult.
   */
  public String[][] getMapURLs(RoutingResult route, int subdivisionLevel, boolean allowTurning)
  {
    return (String[][])deserializeDoc((Document)makeCall("getRouteMapURLs", 
		new String[] {"route", "subdivisionLevel", "allowTurning"},
		new Class[] {documentClass == null ?  (documentClass=loadClass("org.w3c.dom.Document")) : documentClass, Integer.TYPE, Boolean.TYPE},
		new Object[] { serialize(route), new Integer( subdivisionLevel), new Boolean( allowTurning) } ) );
  }
  /**
   * Resolves a class by name with Class.forName and turns the checked ClassNotFoundException into
   * NoClassDefFoundError, an Error, so the cache ternaries inside the Mapper methods can call it
   * inline without a throws clause. A cache field is only written when this returns. After a
   * failure the field stays null, and the next call tries to load the class again.
   */
  static Class loadClass(String className)
  {
     try
     {
        return Class.forName(className);
     }
     catch (ClassNotFoundException e)
     {
       // The new error keeps the message of the ClassNotFoundException but does not take it as a
       // cause, so the original stack trace is not attached.
       throw new NoClassDefFoundError(e.getMessage());
     }
  }
}
