/*
 * Drives the main route-finder screen and the saved-places screen together under Robolectric. It
 * checks that a place saved from a map tap and a route saved from the menu are listed, renamed,
 * shared, sent back to the main screen and deleted. Each test launches a new main screen, then
 * reaches the saved screen by clicking a menu item and following the intent that started. Both
 * activities stay live and share the database and the main screen's public fields. Map taps go
 * through mapOption, which picks an entry in the options dialog and then idles so the work the
 * choice started can finish before the next assertion.
 */
package com.belrarix.drivingroutefinder.activity;

import static com.belrarix.drivingroutefinder.TestDevice.text;
import static com.belrarix.drivingroutefinder.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.data.RouteLeg;
import com.belrarix.drivingroutefinder.helper.DatabaseHelper;
import com.belrarix.gpsdrivingdirection.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Places and routes saved on the main screen, and LocationActivity's two tabs. */
@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {

    /**
     * The launched main screen. The tests read and write its public fields (currentLatLng,
     * destinationLatLng, routeResults, savedLocations) directly.
     */
    private StandardRouteFinderActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestDevice.launch();
    }

    @Test
    public void placeSavedFromMapIsListedRenamedSharedUsedAndDeleted() throws Exception {
        // Without a start or a device position the sheet offers no destination or waypoint
        LatLng point = new LatLng(52.21, 0.13), here = main.currentLatLng;
        // Clearing the device position before the tap is what hides the destination and waypoint
        // options. The old value is restored afterwards so later taps offer every option again.
        main.currentLatLng = null;
        main.onMapClick(point);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_optionDestination).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_optionWaypoint).getVisibility());
        // The sheet is closed before the position comes back, and each later tap opens a fresh
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        main.currentLatLng = here;

        mapOption(point, R.id.tv_optionSave);
        // The toast text is compared with the app's own string resource, so the check follows any
        // change to that wording.
        assertEquals(main.getString(R.string.text_saveLocation_sucess), ShadowToast.getTextOfLatestToast());
        // A place saved without a name takes its coordinates at five decimals as its title, so
        // 52.21 becomes "52.21000".
        assertTrue(markerTitles().contains("52.21000, 0.13000"));

        shadowOf(main).clickMenuItem(R.id.action_main_saved_places);
        LocationActivity saved = (LocationActivity) TestDevice.follow(main);
        // Page 0 of the pager is the places tab. The saved-routes menu item opens page 1 instead,
        // as the second test checks.
        assertEquals(0, ((ViewPager) saved.findViewById(R.id.favourite_viewpager)).getCurrentItem());
        ListView list = saved.findViewById(R.id.lv_savedLocations);
        View row = row(list);
        assertEquals("52.21000, 0.13000", text(row, R.id.tv_locationName));
        assertEquals("52.21, 0.13", text(row, R.id.tv_locationLatLngValues));
        // Minutes and seconds come from the decimal part. 0.21 × 60 = 12.6 gives 12 minutes, and
        // 0.6 × 60 = 36 seconds. 0.13 × 60 = 7.8 gives 7 minutes, and 0.8 × 60 = 48 seconds. The
        // padding before the longitude is part of the expected text.
        assertEquals("52\u00B012'36\" N,   0\u00B07'48\" E", text(row, R.id.tv_locationLatLngDegrees));

        // Rename: a blank name keeps the old one
        rename(row, "  ");
        assertEquals(main.getString(R.string.text_search_name_error), ShadowToast.getTextOfLatestToast());
        rename(row, "Office");
        // The row is built again from the adapter, because the rename changes the adapter's data,
        // not a view that was already inflated.
        assertEquals("Office", text(row(list), R.id.tv_locationName));
        // The new name must also reach the database and the main screen's map marker, not just the
        // list.
        assertEquals("Office", new DatabaseHelper(main).getLocations().get(0).getName());
        assertTrue(markerTitles().contains("Office"));

        row(list).findViewById(R.id.iv_LocationShare).performClick();
        // The shared text is the name, a newline, then the coordinates with no space after the
        // comma.
        assertEquals("Office\n52.21,0.13", sharedText(saved));

        // Options: the place becomes the main screen's destination and the screen closes
        row(list).findViewById(R.id.iv_routeOptions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_optionDestination).performClick();
        assertEquals(point, main.destinationLatLng);
        // Choosing the destination finishes the saved screen and starts a route search on the main
        // screen. The test waits for that search's results before it goes on.
        assertTrue(saved.isFinishing());
        waitFor(() -> main.routeResults != null);

        // The saved screen is finishing, but its list and adapter still respond, so the delete is
        // tested on them.
        row(list).findViewById(R.id.iv_LocationDelete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(new DatabaseHelper(main).getLocations().isEmpty());
        // The delete must clear the adapter, the database and the main screen's in-memory list
        // alike.
        assertTrue(main.savedLocations.isEmpty());
    }

    @Test
    public void routeSavedFromMainScreenIsListedSharedReloadedAndDeleted() throws Exception {
        LatLng destination = new LatLng(52.63, 1.29);
        // A waypoint first, then a destination, so the main screen searches a route from the
        // device position through the waypoint.
        mapOption(new LatLng(52.2105, 0.123), R.id.tv_optionWaypoint);
        mapOption(destination, R.id.tv_optionDestination);
        waitFor(() -> main.routeResults != null);
        // The first route's summary is kept so its distance can be compared with the saved row.
        RouteLeg leg = main.routeResults.get(0).getSummary();
        shadowOf(main).clickMenuItem(R.id.action_main_save_route);
        assertEquals(main.getString(R.string.main_route_saved), ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.action_main_saved_routes);
        LocationActivity saved = (LocationActivity) TestDevice.follow(main);
        assertEquals(1, ((ViewPager) saved.findViewById(R.id.favourite_viewpager)).getCurrentItem());
        ListView list = saved.findViewById(R.id.lv_savedRoutes);
        View row = row(list);
        // The route name is the start label, " - ", and then the destination at five decimals.
        assertEquals("My location - 52.63000, 1.29000", text(row, R.id.tv_routeName));
        String distance = text(row, R.id.tv_RouteDistance);
        assertTrue(distance.contains(" mi"));
        // The row shows miles and kilometres. The regex takes the number between the last slash
        // and " Km", so "… / 12.3 Km" yields 12.3. That value must equal the leg's metres divided
        // by 1000, within 0.01.
        double km = Double.parseDouble(distance.replaceAll("(?s).*/\\s*([\\d.]+) Km", "$1"));
        assertEquals(Double.parseDouble(leg.distanceValue) / 1000, km, 0.01);
        // The whole route's time, as the main screen showed it
        assertTrue(text(main.findViewById(android.R.id.content), R.id.tv_RouteDistanceDuration)
                .endsWith(", " + text(row, R.id.tv_RouteDuration)));
        LinearLayout places = row.findViewById(R.id.ll_routeDetails);
        // The route details hold three rows. The waypoint is the second row, labelled "A" and
        // named by its five-decimal coordinates.
        assertEquals(3, places.getChildCount());
        assertEquals("A", text(places.getChildAt(1), R.id.tv_point_name));
        assertEquals("52.21050, 0.12300", text(places.getChildAt(1), R.id.tv_place_name));

        row.findViewById(R.id.iv_RouteShare).performClick();
        // Shared route text lists the waypoint after "Via:", giving its name and then its raw
        // coordinates in brackets.
        assertTrue(sharedText(saved).contains("Via: 52.21050, 0.12300 (52.2105,0.123)"));

        // Options: the route replaces the main screen's, which finds it; the screen closes
        row.findViewById(R.id.iv_routeOptions).performClick();
        // Unlike a saved place, a route's options icon opens no choice. It finishes the screen at
        // once and loads the route into the main screen.
        assertTrue(saved.isFinishing());
        // The restored route brings back its single waypoint and its destination, and the main
        // screen searches it again.
        assertEquals(1, main.waypointCount);
        assertEquals(destination, main.destinationLatLng);
        waitFor(() -> main.routeResults != null);
        assertNotNull(main.routeResults);

        row.findViewById(R.id.iv_RouteDelete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(new DatabaseHelper(main).getSavedRoutes().isEmpty());
    }

    /** A map tap at the point, then the given choice of the options sheet. */
    private void mapOption(LatLng point, int option) {
        main.onMapClick(point);
        // The tap has just opened the options dialog, so the latest dialog is the one that holds
        // the chosen option.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        TestDevice.idle(500);
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        // Titles are read from the main screen's map, so they reflect the markers it has actually
        // drawn.
        for (Marker marker : main.map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static void rename(View row, String name) {
        row.findViewById(R.id.iv_editLocationName).performClick();
        // The latest alert dialog is the rename dialog that the edit icon has just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_locationName)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle(100);
    }

    private static String sharedText(LocationActivity saved) {
        // Sharing starts a chooser. The text sits in the EXTRA_TEXT of the intent that the chooser
        // wraps.
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static View row(ListView list) {
        // A null convertView makes the adapter build a fresh row from its current data on every
        // call.
        return list.getAdapter().getView(0, null, list);
    }
}
