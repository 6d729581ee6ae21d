/*
 * Checks the text rendering and unit checks of RoutingResult and Maneuver. One test builds a
 * two-point route with two maneuvers and compares the full toString(true, true) text. The other
 * expects a RuntimeException when a distance unit is given where a time unit belongs, or the other
 * way round.
 */
package oracle.wireless.spatial.router;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;

import oracle.wireless.model.Point;

import org.junit.jupiter.api.Test;

class RoutingResultTest {
    @Test
    void rendersRouteWithManeuversMapURLsAndGeometry() throws Exception {
        Point[] line = {new Point(-71.5, 43.2), new Point(-71.6, 43.3)};
        Maneuver start = new Maneuver("Head north", 1, RoutingResult.MILES, null, new URL("http://127.0.0.1/m1.png"), null);
        Maneuver arrive = new Maneuver("Arrive", 500, RoutingResult.METERS, null, null, new Point[] {line[1]});
        RoutingResult route = new RoutingResult(90, RoutingResult.SECOND, 2.109, RoutingResult.KILOMETERS, line,
                new Maneuver[] {start, arrive}, null, new URL[] {new URL("http://127.0.0.1/overview.png")});

        // The expected text shows the conversions: 90 s becomes 1.5 Minutes, 2.109 km becomes
        // 2109.0 M, and 1 mile becomes 1609.0. A maneuver with null geometry prints geometry N/A,
        // and the route's own line follows the last maneuver.
        assertEquals("Total distance: 2109.0 M\n"
                + "Total time:     1.5 Minutes\n"
                + "OverviewMapURL0: http://127.0.0.1/overview.png\n"
                + "Maneuvers: \n"
                + "  --- Maneuver --- \n  Distance:    1609.0\n  Narrative:   Head north\n"
                + "  Map URL:     http://127.0.0.1/m1.png\n  Map geom:  \ngeometry N/A\n"
                + "  --- Maneuver --- \n  Distance:    500.0\n  Narrative:   Arrive\n"
                + "  Map URL:     null\n  Map geom:  \nlon: -71.6 lat: 43.3 \n"
                + "lon: -71.5 lat: 43.2 \nlon: -71.6 lat: 43.3 \n", route.toString(true, true));
        // With both flags false, only the distance and the narrative are printed.
        assertEquals("  --- Maneuver --- \n  Distance:    500.0\n  Narrative:   Arrive\n", arrive.toString(false, false));
    }

    @Test
    void rejectsUnitsOfTheWrongKind() {
        // MILES is given as the time unit here, and HOUR as a maneuver's distance unit below.
        assertThrows(RuntimeException.class, () -> new RoutingResult(1, RoutingResult.MILES, 1, RoutingResult.METERS, null, new Maneuver[0], null, null));
        assertThrows(RuntimeException.class, () -> new Maneuver("x", 1, RoutingResult.HOUR, null, null, null));
    }
}
