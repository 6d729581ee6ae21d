/*
 * Declares single and batch forms of each lookup. Each batch method adds one array level to its
 * single form's parameter and return types, e.g. Location[] becomes Location[][].
 */
package oracle.wireless.spatial.geocoder;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;

/**
 * Turns addresses and telephone numbers into locations with points, and points back into
 * addresses.
 */
public interface Geocoder {
	Location[] geocodeAddress(Location inp, String matchMode);

	Location[][] geocodeAddresses(Location[] inp, String matchMode);

	Location[] reverseGeocodePoint(Point pt);

	Location[][] reverseGeocodePoints(Point[] pt);

	Location geocodeTelephone(String tel, boolean requestLatLon);

	Location[] geocodeTelephones(String[] tel, boolean requestLatLon);

	String[] reverseGeocodeTelephone(Location addressWithName);

	String[][] reverseGeocodeTelephones(Location[] addressesWithName);

	/**
	 * Takes the whole request as a DOM Document and answers with a String.
	 */
	String xmlGeocode(org.w3c.dom.Document xmlRequest);
}
