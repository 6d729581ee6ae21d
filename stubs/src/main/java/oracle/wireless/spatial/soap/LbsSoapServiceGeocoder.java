// Stand-in for the geocoding service urn:LbsSoapServiceGeocoder of the location-based services
// server: answers from the address table of LbsSoapStandIn.
package oracle.wireless.spatial.soap;

import java.util.Vector;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;

import org.w3c.dom.Document;

/**
 * The geocoding service. Arguments and answers are documents in LbsSoapClient's format. An
 * address matches a table entry when every field it gives (name, street, city, state, postal code,
 * country) equals the entry's, ignoring case; the match mode is not used.
 */
public class LbsSoapServiceGeocoder {
	public Document geocodeAddress(Document inp, String matchMode) {
		return LbsSoapClient.serialize(geocode((Location) LbsSoapClient.deserializeDoc(inp)), Location.class);
	}

	public Document geocodeAddresses(Document inp, String matchMode) {
		Location[] addresses = (Location[]) LbsSoapClient.deserializeDoc(inp);
		Location[][] result = new Location[addresses.length][];
		for (int i = 0; i < addresses.length; i++) {
			result[i] = geocode(addresses[i]);
		}
		return LbsSoapClient.serialize(result, Location.class);
	}

	public Document reverseGeocodePoint(Document pt) {
		return LbsSoapClient.serialize(nearest((Point) LbsSoapClient.deserializeDoc(pt)), Location.class);
	}

	public Document reverseGeocodePoints(Document pt) {
		Point[] points = (Point[]) LbsSoapClient.deserializeDoc(pt);
		Location[][] result = new Location[points.length][];
		for (int i = 0; i < points.length; i++) {
			result[i] = nearest(points[i]);
		}
		return LbsSoapClient.serialize(result, Location.class);
	}

	public Document geocodeTelephone(Document tel, boolean requestLatLon) {
		return LbsSoapClient.serialize(byTelephone((String) LbsSoapClient.deserializeDoc(tel), requestLatLon), Location.class);
	}

	public Document geocodeTelephones(Document tel, boolean requestLatLon) {
		String[] numbers = (String[]) LbsSoapClient.deserializeDoc(tel);
		Location[] result = new Location[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			result[i] = byTelephone(numbers[i], requestLatLon);
		}
		return LbsSoapClient.serialize(result, Location.class);
	}

	public Document reverseGeocodeTelephone(Document addressWithName) {
		return LbsSoapClient.serialize(telephones((Location) LbsSoapClient.deserializeDoc(addressWithName)), String.class);
	}

	public Document reverseGeocodeTelephones(Document addressesWithName) {
		Location[] addresses = (Location[]) LbsSoapClient.deserializeDoc(addressesWithName);
		String[][] result = new String[addresses.length][];
		for (int i = 0; i < addresses.length; i++) {
			result[i] = telephones(addresses[i]);
		}
		return LbsSoapClient.serialize(result, String.class);
	}

	private static Vector matches(Location address) {
		Vector found = new Vector();
		String[] given = fields(address);
		boolean any = false;
		for (int j = 0; j < given.length; j++) {
			any |= given[j] != null && given[j].length() > 0;
		}
		for (int i = 0; any && i < LbsSoapStandIn.s_addresses.size(); i++) {
			LbsSoapStandIn.Entry entry = (LbsSoapStandIn.Entry) LbsSoapStandIn.s_addresses.elementAt(i);
			String[] known = fields(entry.location);
			boolean match = true;
			for (int j = 0; j < given.length; j++) {
				match &= given[j] == null || given[j].length() == 0 || given[j].equalsIgnoreCase(known[j]);
			}
			if (match) {
				found.addElement(entry);
			}
		}
		return found;
	}

	private static String[] fields(Location l) {
		return new String[] {l.getName(), l.getStreet(), l.getCity(), l.getState(), l.getPostalCode(), l.getCountry()};
	}

	private static Location[] geocode(Location address) {
		Vector found = matches(address);
		Location[] result = new Location[found.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((LbsSoapStandIn.Entry) found.elementAt(i)).location;
		}
		return result;
	}

	private static String[] telephones(Location address) {
		Vector found = matches(address);
		String[] result = new String[found.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((LbsSoapStandIn.Entry) found.elementAt(i)).telephone;
		}
		return result;
	}

	/** @return the table entry nearest the point (one location), or none for an empty table */
	private static Location[] nearest(Point p) {
		// The answer is whichever stored table entry lies closest on a flat measure, with the
		// longitude difference scaled by the cosine of the query latitude. So any point, however
		// far from every entry, still gets that one stored location back.
		Location best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < LbsSoapStandIn.s_addresses.size(); i++) {
			Location l = ((LbsSoapStandIn.Entry) LbsSoapStandIn.s_addresses.elementAt(i)).location;
			double dx = (l.getPoint().getLongitude() - p.getLongitude()) * Math.cos(Math.toRadians(p.getLatitude()));
			double dy = l.getPoint().getLatitude() - p.getLatitude();
			double distance = dx * dx + dy * dy;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = l;
			}
		}
		return best == null ? new Location[0] : new Location[] {best};
	}

	/** @return the address of the number, without its point unless asked; null if unknown */
	private static Location byTelephone(String tel, boolean requestLatLon) {
		// Numbers match after every character except digits and '+' is dropped, so "+1 (555) 0100"
		// equals "+15550100". Without requestLatLon, a copy of the stored location is returned
		// with a null point.
		String digits = tel.replaceAll("[^0-9+]", "");
		for (int i = 0; i < LbsSoapStandIn.s_addresses.size(); i++) {
			LbsSoapStandIn.Entry entry = (LbsSoapStandIn.Entry) LbsSoapStandIn.s_addresses.elementAt(i);
			if (entry.telephone.replaceAll("[^0-9+]", "").equals(digits)) {
				Location l = entry.location;
				return requestLatLon ? l : new Location(l.getName(), l.getStreet(), l.getCity(), l.getState(), l.getPostalCode(), l.getCountry(), null);
			}
		}
		return null;
	}
}
