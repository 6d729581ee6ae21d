/*
 * Starts LbsSoapStandIn on a free loopback port, loaded from an address list file, and points a
 * geocoder client and a mapper client at its router URL. The tests call each client method and
 * check the returned names, postal codes, coordinates and telephone numbers, the service fault
 * text, and the size and format of returned images and images fetched from returned URLs. The
 * server is started once before all tests and stopped after them.
 */
package oracle.wireless.spatial.soap;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import oracle.wireless.imagex.ImageFormats;
import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.mapper.Map;
import oracle.wireless.spatial.mapper.MapScale;
import oracle.wireless.spatial.router.Maneuver;
import oracle.wireless.spatial.router.RoutingResult;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The LBS SOAP clients against the stand-in service (stubs/) on a free loopback port. */
class LbsSoapClientTest {
    static Server server;
    static LbsSoapClientGeocoder geocoder;
    static LbsSoapClientMapper mapper;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port, so s_baseURL is read only after start has returned.
        server = LbsSoapStandIn.start("src/test/resources/oracle/wireless/spatial/soap/addresses.txt", 0);
        String url = LbsSoapStandIn.s_baseURL + LbsSoapStandIn.ROUTER_PATH;
        geocoder = new LbsSoapClientGeocoder("standin", "soap", url, null, null, null, "en_US", null, "1.0", null);
        mapper = new LbsSoapClientMapper("standin", "soap", url, null, null, null, "en_US", null, "1.0", null);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * Builds a Location with only name, street and city set; all other fields are null.
     */
    static Location address(String name, String street, String city) {
        return new Location(name, street, city, null, null, null, null);
    }

    @Test
    void geocodesAddressesPointsAndTelephones() {
        // RELAX matching gives two candidates for this street, with the Summit Cafe entry first.
        Location[] concord = geocoder.geocodeAddress(address(null, "400 main street", "Concord"), "RELAX");
        assertEquals(2, concord.length);
        assertEquals("Summit Cafe", concord[0].getName());
        assertEquals(43.2081, concord[0].getPoint().getLatitude());

        // One answer array per input, in input order; an unknown city gives an empty array rather
        // than null.
        Location[][] both = geocoder.geocodeAddresses(new Location[] {address("Harbor Books", null, null), address(null, null, "Nowhere")}, "EXACT");
        assertEquals("03801", both[0][0].getPostalCode());
        assertEquals(0, both[1].length, "an unknown address gives the empty answer");

        assertEquals("City Library", geocoder.reverseGeocodePoint(new Point(-71.5381, 43.2086))[0].getName());
        assertEquals("Harbor Books", geocoder.reverseGeocodePoints(new Point[] {new Point(-70.76, 43.07)})[0][0].getName());

        // The number is written with spaces and parentheses, and the second call below uses
        // compact and unknown forms. The boolean asks for the point, which stays null when false.
        Location cafe = geocoder.geocodeTelephone("+1 (603) 555-0102", true);
        assertEquals("Concord", cafe.getCity());
        assertEquals(-71.5376, cafe.getPoint().getLongitude());
        Location[] byPhone = geocoder.geocodeTelephones(new String[] {"+16035550101", "+1 999 555 0000"}, false);
        assertEquals("Portsmouth", byPhone[0].getCity());
        assertNull(byPhone[0].getPoint(), "no point unless asked");
        // An unknown number gives a null entry in place of a Location.
        assertNull(byPhone[1]);

        assertArrayEquals(new String[] {"+1 603 555 0103"}, geocoder.reverseGeocodeTelephone(address("City Library", "400 Main Street", null)));
        assertEquals(2, geocoder.reverseGeocodeTelephones(new Location[] {address(null, null, "concord")})[0].length);
    }

    @Test
    void serviceFaultBecomesRuntimeException() {
        // A null input makes the service reply with a fault, which the client raises as a
        // RuntimeException naming the operation.
        RuntimeException e = assertThrows(RuntimeException.class, () -> geocoder.geocodeAddresses(null, "EXACT"));
        assertTrue(e.getMessage().contains("urn:LbsSoapServiceGeocoder.geocodeAddresses fault"), e.getMessage());
    }

    static BufferedImage read(byte[] image) throws Exception {
        // Decodes the returned bytes so width and height can be checked.
        return ImageIO.read(new ByteArrayInputStream(image));
    }

    @Test
    void mapsAndMapURLsOfTheRequestedSizeAndFormat() throws Exception {
        Point[] points = {new Point(-71.5376, 43.2081), new Point(-71.5380, 43.2085)};
        Map single = mapper.getMap(points[0], ImageFormats.PNG, -71.6, -71.5, 43.1, 43.3, 200, 100, false);
        assertSame(ImageFormats.PNG, single.getFormat());
        assertEquals(200, read(single.getImage()).getWidth());
        assertEquals(100, read(single.getImage()).getHeight());

        Map gif = mapper.getMap(points, ImageFormats.GIF, new MapScale(4.0), 64, 48, true);
        assertEquals(48, read(gif.getImage()).getHeight());
        // A GIF file begins with these four ASCII bytes.
        assertEquals("GIF8", new String(gif.getImage(), 0, 4, "US-ASCII"));

        // bounds and scale: 0.01 degrees of latitude is 1105.74 m, at 100 m^2 per pixel 111 pixels
        Map scaled = mapper.getMap(points, ImageFormats.JPEG, -71.54, -71.53, 43.20, 43.21, new MapScale(100.0), false);
        assertEquals(111, scaled.getHeight());
        // 0.01 degrees of longitude at latitude 43.2 is about 811 m; with each pixel about 10 m
        // wide, that gives 81 pixels.
        assertEquals(81, read(scaled.getImage()).getWidth());

        // The returned URL points at the same server, and the fetched image has the requested
        // size.
        BufferedImage fetched = ImageIO.read(new URL(mapper.getMapURL(points, ImageFormats.PNG, 120, 90, false)));
        assertEquals(120, fetched.getWidth());
        assertEquals(90, fetched.getHeight());

        // The answer is a two-dimensional array of tile URLs. The 400 by 200 map gives two rows
        // here, and a tile in the second row is 100 pixels high.
        String[][] tiles = mapper.getMapURLs(points[1], ImageFormats.PNG, 400, 200, 1, false);
        assertEquals(2, tiles.length);
        assertEquals(100, ImageIO.read(new URL(tiles[1][0])).getHeight());

        Maneuver turn = new Maneuver("Turn left onto Main Street", 0.2, RoutingResult.KILOMETERS, null, null, points);
        RoutingResult route = new RoutingResult(3, RoutingResult.MINUTE, 0.2, RoutingResult.KILOMETERS, points, new Maneuver[] {turn}, null, null);
        // The route map's width equals the service constant ROUTE_WIDTH; no size is passed for it.
        assertEquals(LbsSoapServiceMapper.ROUTE_WIDTH, ImageIO.read(new URL(mapper.getMapURL(route, false))).getWidth());
        assertTrue(mapper.getMapURL(turn, false).contains("format=png"));
        assertEquals(2, mapper.getMapURLs(route, 1, false).length);
        // The fourth entry of the two-level answer for the turn holds four URLs.
        assertEquals(4, mapper.getMapURLs(turn, 2, false)[3].length);
    }
}
