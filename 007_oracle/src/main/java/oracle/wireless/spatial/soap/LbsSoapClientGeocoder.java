/*
 * Geocoding requests are forwarded as remote calls. Each method serializes its argument (a
 * location, a point or phone numbers, single or as an array) into a DOM Document using inherited
 * helpers, then passes the operation name, parameter names, parameter types and values to
 * makeCall. The Document reply goes through deserializeDoc and is cast to the expected result
 * type. Parameter-type Class objects are looked up on first use and cached in static fields shared
 * by every instance.
 */
package oracle.wireless.spatial.soap;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.geocoder.Geocoder;

import org.w3c.dom.Document;

/**
 * Implements the Geocoder interface through SOAP calls
 */
public class LbsSoapClientGeocoder extends LbsSoapClient implements Geocoder {
	/**
	 * Service identifier returned by getUrn; every instance reports the same value.
	 */
	protected final String m_urn = "urn:LbsSoapServiceGeocoder";

	public LbsSoapClientGeocoder(String providerName, String providerImpl, String url, String userName, String userPassword, String parameters, String isoLocales, String corporateURL, String serviceVersion, String corporateLogoURL) {
		super(providerName, providerImpl, url, userName, userPassword, parameters, isoLocales, corporateURL, serviceVersion, corporateLogoURL);
	}

	public Location[] geocodeAddress(Location inp, String matchMode) {
		// The name, type and value arrays are parallel: slot 0 is the serialized Location,
		// declared as a Document, and slot 1 is the match mode as a String. The cast throws
		// ClassCastException if deserializeDoc returns another type.
		return (Location[]) deserializeDoc((Document)makeCall("geocodeAddress", new String[] {"inp", "matchMode"},
				new Class[] {documentClass == null ? (documentClass=classForName("org.w3c.dom.Document")) : documentClass,
			stringClass == null ? (stringClass=classForName("java.lang.String")) : stringClass},
			new Object[] {serialize(inp, locationClass == null ? (locationClass=classForName("oracle.wireless.model.Location")) : locationClass), matchMode }));
	}

	public Location[][] geocodeAddresses(Location[] inp, String matchMode) {
		return (Location[][]) deserializeDoc((Document)makeCall("geocodeAddresses", new String[] {"inp", "matchMode"},
				new Class[] {documentClass == null ? (documentClass=classForName("org.w3c.dom.Document")) : documentClass,
			stringClass == null ? (stringClass=classForName("java.lang.String")) : stringClass},
			new Object[] {serialize(inp,  locationClass == null ? (locationClass=classForName("oracle.wireless.model.Location")) : locationClass), matchMode }));
	}

	public Location[] reverseGeocodePoint(Point pt) {
		// Only one parameter here, so each of the three arrays has length one.
		return (Location[]) deserializeDoc((Document)makeCall("reverseGeocodePoint", new String[] {"pt"},
				new Class[] {documentClass == null ? (documentClass=classForName("org.w3c.dom.Document")) : documentClass},
			new Object[] {serialize(pt, pointClass == null ? (pointClass=classForName("oracle.wireless.model.Point")) : pointClass)}));
	}

	public Location[][] reverseGeocodePoints(Point[] pt) {
		return (Location[][]) deserializeDoc((Document)makeCall("reverseGeocodePoints", new String[] {"pt"},
				new Class[] {documentClass == null ? (documentClass=classForName("org.w3c.dom.Document")) : documentClass},
			new Object[] {serialize(pt, pointClass == null ? (pointClass=classForName("oracle.wireless.model.Point")) : pointClass)}));
	}

	public Location geocodeTelephone(String tel, boolean requestLatLon) {
		// requestLatLon is boxed but declared with Boolean.TYPE, the primitive boolean class, not
		// Boolean.class. The phone string is encoded with serializePhone rather than serialize.
		return (Location) deserializeDoc((Document)makeCall("geocodeTelephone", new String[] {"tel", "requestLatLon"},
				new Class[] {documentClass == null ? (documentClass=classForName("org.w3c.dom.Document")) : documentClass,
			Boolean.TYPE},
			new Object[] {serializePhone(tel), new Boolean(requestLatLon)}));
	}

	public Location[] geocodeTelephones(String[] tel, boolean requestLatLon) {
		// Same call shape as geocodeTelephone, but with an array of numbers sent and an array of
		// locations returned.
		return (Location[]) deserializeDoc((Document)makeCall("geocodeTelephones", new String[] {"tel", "requestLatLon"},
				new Class[] {documentClass == null ? (documentClass=classForName("org.w3c.dom.Document")) : documentClass,
			Boolean.TYPE},
			new Object[] {serializePhone(tel), new Boolean(requestLatLon)}));
	}

	public String[] reverseGeocodeTelephone(Location addressWithName) {
		return (String[]) deserializeDoc((Document)makeCall("reverseGeocodeTelephone", new String[] {"addressWithName"},
				new Class[] {documentClass == null ? (documentClass=classForName("org.w3c.dom.Document")) : documentClass},
			new Object[] {serialize(addressWithName,  locationClass == null ? (locationClass=classForName("oracle.wireless.model.Location")) : locationClass)}));
	}

	public String[][] reverseGeocodeTelephones(Location[] addressesWithName) {
		return (String[][]) deserializeDoc((Document)makeCall("reverseGeocodeTelephones", new String[] {"addressesWithName"},
				new Class[] {documentClass == null ? (documentClass=classForName("org.w3c.dom.Document")) : documentClass},
			new Object[] {serialize(addressesWithName, locationClass == null ? (locationClass=classForName("oracle.wireless.model.Location")) : locationClass)}));
	}

	public String xmlGeocode(org.w3c.dom.Document xmlRequest) {
		// Returns null for every request and makes no remote call.
		return null;
	}

	/**
	 * Filled on first use by the inline null checks. These checks are not synchronized, so two
	 * threads may both run the lookup, which only repeats the work.
	 */
	static Class documentClass;
	static Class stringClass;
	static Class locationClass;
	static Class pointClass;

	protected String getUrn() {
		return m_urn;
	}
	/**
	 * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError with the same
	 * message, so the lookups inside the call expressions need no try block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
