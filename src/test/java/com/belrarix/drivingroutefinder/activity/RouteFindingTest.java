/*
 * Runs route finding on the main screen end to end: a destination picked in the search screen,
 * walking, a waypoint, transit, and the dialogs shown when no route comes back. Each test launches
 * the main screen through TestDevice and sets its source and destination fields or clicks through
 * the UI. It then waits with TestDevice.awaitRoute before reading the map's markers and polylines
 * and the summary TextViews. Markers are compared as title plus position strings, and the travel
 * mode is checked through PrefsHelper, where the mode buttons store it.
 */
package com.belrarix.drivingroutefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.gpsdrivingdirection.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Routes on the main screen, by mode, with a waypoint and by transit, and their errors. */
@RunWith(RobolectricTestRunner.class)
public class RouteFindingTest {

    /**
     * Fixed points that the tests use as the start, the destination and the waypoint.
     */
    private static final LatLng BISTRO = new LatLng(52.2031, 0.1185);
    private static final LatLng KINGSPORT = new LatLng(52.63, 1.29);
    private static final LatLng ASHFORD = new LatLng(52.33, 0.01);

    private StandardRouteFinderActivity main;

    @Test
    public void routeToAPlacePickedInTheSearchScreen() throws Exception {
        main = TestDevice.launch();
        main.findViewById(R.id.tv_DestinationPlace).performClick();
        SearchActivity search = (SearchActivity) TestDevice.follow(main);
        // The query is set without submitting, and the results still fill the list once it has an
        // adapter.
        search.searchView.setQuery("Kingsport Roy", false);
        RecyclerView list = search.findViewById(R.id.listview_SearchResult);
        TestDevice.waitFor(() -> list.getAdapter() != null);
        // A row is created and bound by hand, so it can be clicked without relying on the list's
        // layout.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        TestDevice.awaitRoute(main);

        assertTrue(search.isFinishing());
        LatLng here = new LatLng(TestDevice.LAT, TestDevice.LNG), hospital = new LatLng(52.617, 1.221);
        assertEquals(Arrays.asList("My location " + here, "Kingsport Royal Hospital " + hospital), markers());
        // The detour first, the shortest route on top in blue
        List<Polyline> lines = main.map.getPolylines();
        // Two routes: the three-point detour is drawn first, and the two-point shortest route is
        // drawn over it.
        assertEquals(2, lines.size());
        assertEquals(3, lines.get(0).getPoints().size());
        assertEquals(Color.BLUE, lines.get(1).getColor());
        assertEquals(Arrays.asList(here, hospital), lines.get(1).getPoints());
        assertEquals("87.5 km, 1 hour 45 mins", text(R.id.tv_RouteDistanceDuration));
        // The start shows as coordinates with five decimals, and the destination shows as an
        // address.
        assertEquals("Via Direct line\nFrom: 52.20530,0.12180\nTo: Colney Lane, Kingsport\n"
                + "2 routes found; the shortest is shown in blue.", text(R.id.tv_RouteAddresses));
        assertEquals(View.GONE, main.findViewById(R.id.tv_RouteWarnings).getVisibility());
        assertFalse(main.loadingDialog.isShowing());
    }

    @Test
    public void walkingWithAWaypointAndTransit() throws Exception {
        main = TestDevice.launch();
        main.findViewById(R.id.rb_ModeWalking).performClick();
        assertEquals("walking", PrefsHelper.getTravelMode(main));
        main.sourceLatLng = BISTRO;
        main.destinationLatLng = KINGSPORT;
        // Called directly after the fields are set, so no pick in the search screen is needed.
        main.findRoute();
        TestDevice.awaitRoute(main);
        assertEquals("92.5 km, 18 hours 31 mins", text(R.id.tv_RouteDistanceDuration));
        assertTrue(text(R.id.tv_RouteAddresses).contains("From: 4 Quay Street, Millbrook\nTo: Kingsport, Northfolk, UK"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_RouteWarnings).getVisibility());
        assertTrue(text(R.id.tv_RouteWarnings).startsWith("Walking directions are in beta."));

        // A waypoint: one route through it, the distance and time of all legs
        main.onWaypointSelected(ASHFORD, "Ashford Green");
        TestDevice.awaitRoute(main);
        // Start, waypoint and destination, with the waypoint second.
        assertEquals(3, markers().size());
        assertEquals("Ashford Green " + ASHFORD, markers().get(1));
        assertEquals(1, main.map.getPolylines().size());
        assertTrue(main.map.getPolylines().get(0).getPoints().contains(ASHFORD));
        assertTrue(text(R.id.tv_Waypoints).contains("Ashford Green"));
        // The summary now adds all legs and uses short units: 108.8 km through Ashford, against
        // 92.5 km direct.
        assertEquals("108.8 km, 21 h 46 min", text(R.id.tv_RouteDistanceDuration));

        // Transit: the line and the times of the ride
        main.findViewById(R.id.rb_ModeTransit).performClick();
        TestDevice.awaitRoute(main);
        assertEquals("transit", PrefsHelper.getTravelMode(main));
        String addresses = text(R.id.tv_RouteAddresses);
        // (?s) lets .* cross line breaks, and the departure and arrival times are matched by
        // pattern rather than exact values.
        assertTrue(addresses, addresses.matches("(?s)Via Crosstown \\d+\n.*\nDeparts \\d+:\\d\\d[ap]m, arrives \\d+:\\d\\d[ap]m"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_RouteWarnings).getVisibility());
    }

    @Test
    public void routeErrorsShowStatusDialogs() throws Exception {
        main = TestDevice.launch();
        main.sourceLatLng = BISTRO;
        main.destinationLatLng = KINGSPORT;
        // No answer from the directions service: not found
        String base = System.getProperty("drf.api.base");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("drf.api.base", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            main.findRoute();
            awaitDialog(main.getString(R.string.main_route_not_found));
        } finally {
            System.setProperty("drf.api.base", base);
        }
        // A failed search leaves no results and hides the summary.
        assertNull(main.routeResults);
        assertEquals(View.GONE, main.findViewById(R.id.ll_RouteSummary).getVisibility());
        assertFalse(main.loadingDialog.isShowing());

        // Another mode finds the route again
        main.findViewById(R.id.rb_ModeWalking).performClick();
        TestDevice.awaitRoute(main);

        // A reply without routes names its status
        main.statusCode = "ZERO_RESULTS";
        main.showRoutes(new ArrayList<>());
        assertEquals("No route could be found (ZERO_RESULTS).", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private void awaitDialog(String message) throws InterruptedException {
        // pendingAction goes back to "NONE" once the request is handled, and only then is the
        // dialog read.
        TestDevice.waitFor(() -> "NONE".equals(main.pendingAction));
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private List<String> markers() {
        List<String> markers = new ArrayList<>();
        for (Marker marker : main.map.getMarkers()) {
            // LatLng's toString gives the position part of each string, in the same form as the
            // expected strings.
            markers.add(marker.getTitle() + " " + marker.getPosition());
        }
        return markers;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
