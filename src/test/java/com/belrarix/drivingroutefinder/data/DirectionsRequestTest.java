/*
 * Tests DirectionsRequest's three fetches: alternatives, one route through waypoints, and transit.
 * It checks the sort of alternatives by distance, the statuses written onto the main screen, and
 * the null results when a request fails. setUp starts the main screen, because the parsers report
 * the status and analytics to it. Hand-written replies are parsed by calling the private parse
 * methods through reflection. The failure cases point the "drf.api.base" property at a refused
 * port or at a local HttpServer that cuts its reply short, and restore it afterwards.
 */
package com.belrarix.drivingroutefinder.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The three Directions parses against the web stand-in, their statuses and the sort. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsRequestTest {

    /**
     * Place names sent as origin and destination. The replies used here resolve them to known
     * addresses.
     */
    private static final String STATION = "Millbrook Central Station", ASHFORD = "Ashford Green";
    private StandardRouteFinderActivity main;

    @Before
    public void setUp() {
        TestDevice.prepare(TestDevice.LAT, TestDevice.LNG);
        // the parsers write the status onto the main screen
        main = TestDevice.start(StandardRouteFinderActivity.class, new Intent());
    }

    @Test
    public void alternativesComeShortestFirstWithWarningsAndSteps() throws Exception {
        // true requests alternatives, followed by the language and the key. fetchRoutes returns
        // every route in the reply.
        ArrayList<Route> routes = new DirectionsRequest(STATION, ASHFORD, "walking", true, "en", "k").fetchRoutes();
        assertEquals("OK", main.statusCode);
        assertEquals(2, routes.size());
        RouteLeg direct = routes.get(0).getSummary(), detour = routes.get(1).getSummary();
        assertEquals("Direct line", direct.summary);
        assertTrue(detour.summary.startsWith("Detour via"));
        // The alternatives come sorted by distance, so the direct route is first and the detour
        // second.
        assertTrue(Integer.parseInt(direct.distanceValue) < Integer.parseInt(detour.distanceValue));
        assertEquals("Station Road, Millbrook", direct.startAddress);
        assertEquals("Ashford Green, Eastshire, UK", direct.endAddress);
        // Each warning is followed by a newline, so the joined text ends with one.
        assertTrue(direct.warnings.startsWith("Walking directions are in beta") && direct.warnings.endsWith("\n"));
        RouteStep step = routes.get(0).steps.get(0);
        assertEquals("WALKING", step.travelMode);
        assertNear(new LatLng(52.1945, 0.1370), step.startLocation);
        // The step's encoded polyline decodes to a line whose ends match the step's start and end
        // within 1e-5 degrees.
        List<LatLng> line = PolylineDecoder.decode(step.polyline);
        assertNear(step.startLocation, line.get(0));
        assertNear(step.endLocation, line.get(line.size() - 1));

        // a reply listing the longer route first, without addresses or warnings
        String leg = "{\"distance\":{\"value\":%d,\"text\":\"t\"},\"duration\":{\"value\":60,\"text\":\"1 min\"},\"steps\":[]}";
        String reply = "{\"status\":\"OK\",\"routes\":[{\"summary\":\"Long\",\"legs\":[" + String.format(leg, 9000)
                + "]},{\"summary\":\"Short\",\"legs\":[" + String.format(leg, 800) + "]}]}";
        // parseRoutes sorts ascending by distanceValue, so the 800 m route comes before the 9000 m
        // one, whatever order the reply used.
        routes = parse("parseRoutes", reply);
        assertEquals("Short", routes.get(0).getSummary().summary);
        assertEquals("Long", routes.get(1).getSummary().summary);
        // A reply without addresses falls back to these default labels, and missing warnings
        // become an empty string.
        assertEquals("Starting place", routes.get(0).getSummary().startAddress);
        assertEquals("Destination place", routes.get(0).getSummary().endAddress);
        assertEquals("", routes.get(0).getSummary().warnings);
        // Any status other than OK makes the parser return null rather than a list.
        assertNull(parse("parseRoutes", "{\"status\":\"OVER_QUERY_LIMIT\",\"routes\":[]}"));
    }

    @Test
    public void waypointRouteSumsEveryLegAndJoinsTheirSteps() {
        // Waypoints are passed as a single string separated by "|", and false asks for no
        // alternatives.
        ArrayList<Route> routes = new DirectionsRequest(STATION, "Kingsport", "driving", false,
                "Meadow Park|Riverside Bistro", "en", "k").fetchWaypointRoutes();
        assertEquals(1, routes.size());
        Route route = routes.get(0);
        // The legs' steps are joined into one list. Each step here ends at a waypoint or at the
        // destination, in order.
        assertEquals(3, route.steps.size());
        float sum = 0;
        for (RouteStep step : route.steps) {
            sum += Float.parseFloat(step.distanceValue);
        }
        // The summary distance is the sum of every step's metres, checked within 0.5 because of
        // float rounding.
        assertEquals(sum, Float.parseFloat(route.getSummary().distanceValue), 0.5f);
        // The text is kilometres to one decimal in Locale.US, so a sum of 12345 m reads "12.3 km".
        assertEquals(String.format(Locale.US, "%.1f km", sum / 1000), route.getSummary().distanceText);
        assertEquals("Station Road, Millbrook", route.getSummary().startAddress);
        assertEquals("Kingsport, Northfolk, UK", route.getSummary().endAddress);
        assertNear(new LatLng(52.2105, 0.1230), route.steps.get(0).endLocation);
        assertNear(new LatLng(52.2031, 0.1185), route.steps.get(1).endLocation);
        assertNear(new LatLng(52.6300, 1.2900), route.steps.get(2).endLocation);
    }

    @Test
    public void transitRouteExpandsWalksAndKeepsTheRideDetails() {
        // The transit constructor takes no alternatives flag and no language.
        ArrayList<Route> routes = new DirectionsRequest(STATION, ASHFORD, "transit", "k").fetchTransitRoutes();
        assertEquals(1, routes.size());
        RouteLeg summary = routes.get(0).getSummary();
        assertTrue(summary.summary.startsWith("Crosstown "));
        assertNotNull(summary.departureTime);
        assertNotNull(summary.arrivalTime);
        List<RouteStep> steps = routes.get(0).steps;
        // Three steps: the walk's first sub-step, the ride, and the final walk.
        assertEquals(3, steps.size());
        // the walks are added as their sub-steps, not as themselves
        assertTrue(steps.get(0).htmlInstructions.startsWith("Head "));
        assertEquals("WALKING", steps.get(2).travelMode);
        RouteStep ride = steps.get(1);
        assertEquals("TRANSIT", ride.travelMode);
        assertEquals("BUS", ride.vehicleType);
        assertEquals("Bus", ride.vehicleName);
        assertTrue(ride.lineName.equals("Crosstown " + ride.lineShortName));
        assertEquals(ASHFORD, ride.headsign);
        assertTrue(Integer.parseInt(ride.numStops) >= 1);
        // The ride starts and ends at its stops, within 1e-5 degrees.
        assertNear(ride.startLocation, ride.departureStopLocation);
        assertNear(ride.endLocation, ride.arrivalStopLocation);
        assertEquals("Meadow Park stop", ride.departureStopName);
        assertTrue(ride.arrivalStopName.startsWith("Stop at "));
        assertNotNull(ride.departureTime);
        assertNotNull(ride.arrivalTime);
    }

    @Test
    public void notFoundDeniedAndUnansweredRequests() throws Exception {
        // The hit count is taken first, so the hit this request adds sits at index hits.
        int hits = main.analyticsTracker.getHits().size();
        assertNull(new DirectionsRequest(STATION, "Nowhere Fields", "driving", true, "en", "k").fetchRoutes());
        Map<String, String> hit = main.analyticsTracker.getHits().get(hits);
        assertEquals("Failed", hit.get("action"));
        assertEquals("NOT_FOUND", hit.get("label"));
        // A waypoint request from an unknown origin and a transit request to an unknown
        // destination both return null as well.
        assertNull(new DirectionsRequest("Nowhere Fields", ASHFORD, "driving", false, STATION, "en", "k").fetchWaypointRoutes());
        assertNull(new DirectionsRequest(STATION, "Nowhere Fields", "transit", "k").fetchTransitRoutes());

        // no key is sent as "null", which the service refuses with an empty route list
        ArrayList<Route> routes = new DirectionsRequest(STATION, ASHFORD, "driving", true, "en", null).fetchRoutes();
        // Unlike NOT_FOUND, a denial gives an empty list rather than null, and its status still
        // reaches the main screen.
        assertTrue(routes.isEmpty());
        assertEquals("REQUEST_DENIED", main.statusCode);

        // no answer, or one cut short: no reply
        HttpServer cutting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cutting.createContext("/", exchange -> {
            // A length of 0 sends the body chunked. Throwing after part of the JSON ends the
            // exchange before the body is complete.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"status\":\"OK\",".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("cut short");
        });
        cutting.start();
        String base = System.getProperty("drf.api.base");
        // Nothing answers on port 1 of the local host, so the fetch gets no reply and returns
        // null.
        System.setProperty("drf.api.base", "http://127.0.0.1:1");
        try {
            assertNull(new DirectionsRequest(STATION, ASHFORD, "driving", true, "en", "k").fetchRoutes());
            System.setProperty("drf.api.base", "http://127.0.0.1:" + cutting.getAddress().getPort());
            assertNull(new DirectionsRequest(STATION, ASHFORD, "driving", true, "en", "k").fetchRoutes());
        } finally {
            // Restored even when an assertion fails, so later tests reach the usual endpoint and
            // the server's port is released.
            System.setProperty("drf.api.base", base);
            cutting.stop(0);
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Route> parse(String parser, String reply) throws Exception {
        // The parser is private and takes the raw reply text, so it is looked up by name with a
        // String parameter.
        Method method = DirectionsRequest.class.getDeclaredMethod(parser, String.class);
        method.setAccessible(true);
        return (ArrayList<Route>) method.invoke(new DirectionsRequest(STATION, ASHFORD, "k", "k"), reply);
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // Coordinates count as equal within 1e-5 degrees in each axis.
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }
}
