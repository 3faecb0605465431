/*
 * Follows nearby-place searches from the main screen's menu through to the results fragment, whose
 * markers and list rows are then used as a user would. A search starts from a category click or a
 * PoiSearchTask. await polls the fragment manager for the "poi_result" fragment until its map is
 * set. Options sheets are reached from a marker's info window or a list row's options icon, and
 * the chosen option is read back from the main screen's fields or the database.
 * POIPlacesActivity.currentFragment is static and names which category view is showing.
 */
package com.belrarix.drivingroutefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.helper.DatabaseHelper;
import com.belrarix.drivingroutefinder.poi.tasks.PoiSearchTask;
import com.belrarix.drivingroutefinder.poiplaces.PoiPlacesFragment;
import com.belrarix.drivingroutefinder.util.PlaceTypes;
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
import java.util.Arrays;
import java.util.List;

/** Nearby places, from the main screen's menu to the results, their options and statuses. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPlacesTest {

    /** Grid positions: gas station, parking, cafe. */
    private static final int GAS = 0, PARKING = 2, CAFE = 5;
    /**
     * Launched fresh before each test; the places screen is always opened from its menu.
     */
    private StandardRouteFinderActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestDevice.launch();
    }

    @Test
    public void resultsShowOnMapAndListAndTheirOptionsSaveAndRoute() throws Exception {
        POIPlacesActivity poi = openNearby();
        AdapterView<?> grid = poi.findViewById(R.id.gv_poiCategories);
        grid.performItemClick(null, grid.getCount() - 1, 0); // "more"
        TestDevice.idle(100);
        // The last grid cell swaps the grid for the full category list.
        assertEquals("full_list", POIPlacesActivity.currentFragment);
        AdapterView<?> full = poi.findViewById(R.id.lv_poiCategories);
        // A row's position in the full list is its index in PlaceTypes.TYPES, which the count
        // check also relies on.
        int restaurant = Arrays.asList(PlaceTypes.TYPES).indexOf("restaurant");
        assertEquals(PlaceTypes.TYPES.length, full.getCount());
        assertEquals("Restaurant", full.getItemAtPosition(restaurant));

        PoiPlacesFragment results = search(poi, full, restaurant);
        assertEquals(Arrays.asList("Riverside Bistro", "The Old Mill Kitchen", "Lantern Noodle House",
                "Ashford Green Inn", "Fenway Services"), titles(results));
        RecyclerView list = results.getView().findViewById(R.id.recycle_view);
        // The list holds the same five places as the markers.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Restaurant", poi.getSupportActionBar().getTitle());

        // marker -> info window -> options: all four offered; save keeps the sheet open
        Dialog options = infoWindowOptions(results, 0);
        assertEquals("Riverside Bistro", ((TextView) options.findViewById(R.id.tv_markerOptionsName)).getText().toString());
        assertTrue(options.findViewById(R.id.tv_optionDestination).isShown());
        assertTrue(options.findViewById(R.id.tv_optionWaypoint).isShown());
        options.findViewById(R.id.tv_optionSave).performClick();
        assertEquals("Place saved.", ShadowToast.getTextOfLatestToast());
        // Read back through a new DatabaseHelper on the main screen's context.
        assertEquals("Riverside Bistro", new DatabaseHelper(main).getLocations().get(0).getName());
        options.dismiss();

        // list row options -> destination, confirmed: the main screen finds the route from here
        listOptions(results, 2).findViewById(R.id.tv_optionDestination).performClick();
        // Confirming the destination alert closes the places screen and passes the place to the
        // main screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle(100);
        assertTrue(poi.isFinishing());
        assertEquals(new LatLng(52.1962, 0.1101), main.destinationLatLng);
        // The start stays at the device position because no start was chosen.
        assertEquals(new LatLng(TestDevice.LAT, TestDevice.LNG), main.sourceLatLng);
        TestDevice.awaitRoute(main);
        assertTrue(((TextView) main.findViewById(R.id.tv_RouteAddresses)).getText().toString().contains("To: 9 Market Row"));
    }

    @Test
    public void startAndWaypointOptionsSetTheMainScreenAndBackStepsOut() throws Exception {
        POIPlacesActivity poi = openNearby();
        search(poi, grid(poi), PARKING);
        // This first search only tests back. Back from the results returns to the grid and removes
        // the results fragment while the screen stays open.
        poi.onBackPressed();
        TestDevice.idle(100);
        assertEquals("grid_list", POIPlacesActivity.currentFragment);
        assertNull(poi.getFragmentManager().findFragmentByTag("poi_result"));
        assertFalse(poi.isFinishing());

        // searched again from the grid: the nearest car park becomes the start at once
        PoiPlacesFragment results = search(poi, grid(poi), PARKING);
        assertEquals(Arrays.asList("Castle Hill Car Park", "Station Car Park"), titles(results));
        // Choosing the start needs no confirmation, unlike the destination, and closes the screen
        // at once.
        infoWindowOptions(results, 0).findViewById(R.id.tv_optionStart).performClick();
        assertTrue(poi.isFinishing());
        LatLng castleHill = new LatLng(52.2093, 0.1129);
        assertEquals(castleHill, main.sourceLatLng);

        poi = openNearby();
        results = search(poi, grid(poi), CAFE);
        listOptions(results, 0).findViewById(R.id.tv_optionWaypoint).performClick();
        assertTrue(poi.isFinishing());
        // Adding a waypoint leaves the car park start unchanged.
        assertEquals(1, main.waypointCount);
        assertEquals(castleHill, main.sourceLatLng);

        // a destination, confirmed, keeps the chosen start
        poi = openNearby();
        results = search(poi, grid(poi), GAS);
        listOptions(results, 0).findViewById(R.id.tv_optionDestination).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle(100);
        assertEquals(new LatLng(52.2156, 0.1253), main.destinationLatLng);
        assertEquals(castleHill, main.sourceLatLng);
        TestDevice.awaitRoute(main);

        poi = openNearby();
        // Back from the grid, with no results showing, finishes the screen.
        poi.onBackPressed();
        assertTrue(poi.isFinishing());
    }

    @Test
    public void extraSearchesByNameStatusesShowDialogsAndNoPositionAToast() throws Exception {
        Intent extra = new Intent(main, POIPlacesActivity.class).putExtra("PoiCategoryName", "Gas Station");
        // The category arrives as an intent extra, so the search runs without any grid click.
        POIPlacesActivity poi = TestDevice.start(POIPlacesActivity.class, extra);
        PoiPlacesFragment results = await(poi);
        assertEquals(Arrays.asList("Northgate Fuel", "Ringway Service Station", "Fenway Services"), titles(results));

        // The task is run directly with a category that gives no places, to reach the empty-result
        // dialog. The screen is passed for both arguments that take it.
        new PoiSearchTask(poi, "zoo", poi).execute();
        assertEquals("No places found nearby.", awaitAlert());
        // An empty category gives the invalid-request dialog.
        new PoiSearchTask(poi, "", poi).execute();
        assertEquals("The place search request was invalid.", awaitAlert());

        poi = openNearby();
        // With the main screen's position cleared, the grid click below stops before searching.
        main.currentLatLng = null;
        grid(poi).performItemClick(null, GAS, 0);
        assertEquals("Your location is not available yet.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // no search started
    }

    private POIPlacesActivity openNearby() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_main_nearby);
        return (POIPlacesActivity) TestDevice.follow(main);
    }

    private static AdapterView<?> grid(POIPlacesActivity poi) {
        return poi.findViewById(R.id.gv_poiCategories);
    }

    private static PoiPlacesFragment search(POIPlacesActivity poi, AdapterView<?> categories, int position) throws Exception {
        categories.performItemClick(null, position, 0);
        return await(poi);
    }

    /** The results fragment once its map holds the markers. */
    static PoiPlacesFragment await(POIPlacesActivity poi) throws Exception {
        PoiPlacesFragment results = null;
        // Up to 100 tries of a 50 ms sleep plus a 50 ms idle, about 10 s in all. The loop stops
        // once the fragment exists and its map is set; on timeout it returns null or a fragment
        // with no map.
        for (int i = 0; i < 100 && (results == null || results.map == null); i++) {
            // The sleep gives other threads time to work, and the idle runs whatever they queued
            // on the main looper.
            Thread.sleep(50);
            TestDevice.idle(50);
            results = (PoiPlacesFragment) poi.getFragmentManager().findFragmentByTag("poi_result");
        }
        return results;
    }

    /** The message of the next status dialog (not the progress dialog), dismissed. */
    private static String awaitAlert() throws Exception {
        AlertDialog dialog = TestDevice.awaitAlert();
        dialog.dismiss();
        // The shadow still holds the message after the dismiss. String.valueOf turns a missing
        // message into "null".
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static List<String> titles(PoiPlacesFragment results) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : results.map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** Opens the marker's info window and clicks it, as the map does; returns the options sheet. */
    private static Dialog infoWindowOptions(PoiPlacesFragment results, int index) {
        // The window opened here is taken to be the map view's last child, which is clicked as a
        // tap would be.
        results.map.getMarkers().get(index).showInfoWindow();
        ViewGroup mapView = results.getView().findViewById(R.id.mapView);
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog listOptions(PoiPlacesFragment results, int row) {
        RecyclerView list = results.getView().findViewById(R.id.recycle_view);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows in view can be used.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_poiPlaceOptions).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
