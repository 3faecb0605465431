/*
 * Tests the search screen opened from the main screen's start and destination fields. It covers
 * typed suggestions, recent places, the locality and business filters, sorting and back
 * navigation. It also covers submitted text, which the device geocoder resolves, with web
 * geocoding used when that geocoder fails. Each test resets SearchActivity's static mode, launches
 * the main screen and opens search by clicking a field and following the intent. Outcomes are read
 * from the main screen's fields, the database, toasts and dialogs. Result rows are bound straight
 * from the RecyclerView adapter, and the test waits until a different adapter is installed before
 * reading a new set of results.
 */
package com.belrarix.drivingroutefinder.activity;

import static com.belrarix.drivingroutefinder.TestDevice.text;
import static com.belrarix.drivingroutefinder.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.provider.IGeocodeCallback;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.adapter.SearchResultAdapter;
import com.belrarix.drivingroutefinder.helper.DatabaseHelper;
import com.belrarix.gpsdrivingdirection.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The search screen, opened from the main screen's destination field. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StandardRouteFinderActivity main;

    @Before
    public void setUp() throws Exception {
        // The screen's mode is static and outlives a test: start from the normal view
        Field mode = SearchActivity.class.getDeclaredField("mode");
        mode.setAccessible(true);
        mode.set(null, SearchActivity.SearchMode.SEARCH_NORMAL);
        main = TestDevice.launch();
    }

    @Test
    public void pickedSuggestionAndRecentPlaceBecomeTheDestination() throws Exception {
        // Left and come back to before typing: the suggestions still come
        main.findViewById(R.id.tv_DestinationPlace).performClick();
        // The screen is built from the started intent and taken through pause, stop, restart and
        // resume before any text is typed. This checks that suggestions still arrive after leaving
        // the screen and coming back.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().stop().restart().start().resume().get();
        // false sets the text without submitting it, so only suggestions are fetched. Submission,
        // with true, is tested further down.
        search.searchView.setQuery("Riverside B", false);
        // With null as the previous adapter, any adapter at all counts as the suggestions
        // arriving.
        List<View> rows = awaitRows(search, null);
        assertEquals(Arrays.asList("Riverside Bistro"), names(rows));
        // Tapping a suggestion resolves it to coordinates, finishes the screen, and sets the main
        // screen's destination and its label.
        rows.get(0).performClick();
        waitFor(search::isFinishing);
        LatLng bistro = new LatLng(52.2031, 0.1185);
        assertEquals(bistro, main.destinationLatLng);
        assertEquals("Riverside Bistro", text(main.getWindow().getDecorView(), R.id.tv_DestinationPlace));
        waitFor(() -> main.routeResults != null);

        // Opened from the start field, the place is among the recent places; a tap hands it back
        assertFalse(bistro.equals(main.sourceLatLng));
        search = openSearch(R.id.tv_StartPlace);
        ListView recent = search.findViewById(R.id.listview_HistorySearchLocations);
        // The bistro picked above is the only recent place. Its row shows the stored address, not
        // the suggestion's name.
        assertEquals(1, recent.getAdapter().getCount());
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("4 Quay Street, Millbrook", text(row, R.id.tv_recentPlaceAddress));
        // An item click with the row built above finishes the screen at once and sets the main
        // screen's start.
        recent.performItemClick(row, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(bistro, main.sourceLatLng);
        waitFor(() -> "NONE".equals(main.pendingAction)); // the route search ends within the test
    }

    @Test
    public void filtersSortAndBackSteps() throws Exception {
        SearchActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.listview_SearchResult);
        search.searchView.setQuery("Millbrook", false);
        List<String> all = names(awaitRows(search, null));
        // "Millbrook" matches both a locality and a business, so the unfiltered list holds both.
        assertTrue(all.contains("Millbrook") && all.contains("Millbrook Central Station"));

        // Each filter button installs a new adapter, so the current one is passed in to wait for
        // its replacement.
        search.findViewById(R.id.button_SearchLocality).performClick();
        assertEquals(Arrays.asList("Millbrook"), names(awaitRows(search, list.getAdapter())));
        search.findViewById(R.id.button_SearchBusinessPlace).performClick();
        List<String> business = names(awaitRows(search, list.getAdapter()));
        assertTrue(business.contains("Millbrook Central Station") && !business.contains("Millbrook"));

        // By name; by distance keeps it (suggestions carry no coordinates)
        List<String> byName = new ArrayList<>(business);
        byName.sort(String.CASE_INSENSITIVE_ORDER);
        // The business list must not already be in name order, or the sort would prove nothing.
        assertFalse(byName.equals(business));
        ((SearchResultAdapter) list.getAdapter()).sortBy(0);
        assertEquals(byName, names(rows(search)));
        ((SearchResultAdapter) list.getAdapter()).sortBy(1);
        assertEquals(byName, names(rows(search)));

        // Back and home step to the normal view; back there closes the screen
        search.onBackPressed();
        assertNormalView(search);
        search.searchView.setQuery("Kingsport", false);
        awaitRows(search, null);
        // While results are shown, the recent-places card is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.cv_recentSearchPlaces).getVisibility());
        // The home button steps back exactly as back does.
        shadowOf(search).clickMenuItem(android.R.id.home);
        assertNormalView(search);
        // Back closes the screen only once the normal view is showing.
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void submittedTextIsGeocoded() throws Exception {
        // The device geocoder's address: the text is the name, the address lines are joined
        Address address = new Address(Locale.UK);
        address.setLatitude(52.1);
        address.setLongitude(0.2);
        // Two address lines. The stored recent place joins them with ", ".
        address.setAddressLine(0, "1 Test Road");
        address.setAddressLine(1, "Millbrook");
        // The geocoder gives this list to every forward lookup until deviceGeocoder is called
        // again.
        deviceGeocoder(Collections.singletonList(address), null);
        SearchActivity search = openSearch();
        // true submits the query, so the typed text is geocoded instead of fetching suggestions.
        search.searchView.setQuery("my office", true);
        waitFor(search::isFinishing);
        assertEquals(new LatLng(52.1, 0.2), main.destinationLatLng);
        // The submitted text becomes the place name, while the stored address is made of the
        // joined lines.
        assertEquals("1 Test Road, Millbrook", new DatabaseHelper(main).getRecentPlaces().get(0).getAddress());

        // Nothing found: the wrong-place dialog
        deviceGeocoder(Collections.emptyList(), null);
        // An empty device result shows the wrong-place dialog from a string resource and keeps the
        // screen open.
        submitAndAwaitDialog("Nowhere", search.getString(R.string.text_Search_WrongPlace));

        // The device geocoder fails: web geocoding, which may find nothing too
        deviceGeocoder(null, "no geocoder");
        search = openSearch();
        search.searchView.setQuery("Kingsport Royal", true);
        waitFor(search::isFinishing);
        assertEquals(new LatLng(52.617, 1.221), main.destinationLatLng);
        // When web geocoding finds nothing, the dialog shows this literal text, not the resource
        // used for an empty device result.
        submitAndAwaitDialog("Nowhere", "Address not found. Please try again!!!");

        // No answer from the web: the network error toast
        String base = System.getProperty("drf.api.base");
        // Binding port 0 gets a free port. The socket is closed again before use, so a connection
        // to that port is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("drf.api.base", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            String error = search.getString(R.string.text_Search_NetworkError);
            // The device geocoder still fails here, so the query goes to the web, and the refused
            // connection brings up the network-error toast.
            openSearch().searchView.setQuery("Kingsport", true);
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(error, ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("drf.api.base", base);
        }

        // Blank text (the search field sends none): its toast
        search = openSearch();
        // Called directly because the search field sends no blank text. A whitespace-only query
        // gets the name-error toast.
        search.onQueryTextSubmit("  ");
        assertEquals(search.getString(R.string.text_search_name_error), ShadowToast.getTextOfLatestToast());
    }

    private SearchActivity openSearch() throws Exception {
        return openSearch(R.id.tv_DestinationPlace);
    }

    private SearchActivity openSearch(int field) throws Exception {
        main.findViewById(field).performClick();
        return (SearchActivity) TestDevice.follow(main);
    }

    /**
     * The device geocoder answers the addresses, or fails with the error. (ShadowGeocoder does not
     * reach the blocking lookup at sdk 35, which asks the location service.)
     */
    private void deviceGeocoder(List<Address> addresses, String error) throws Exception {
        // ILocationManager is a hidden interface, so it is loaded by name and implemented with a
        // dynamic proxy.
        Class<?> service = Class.forName("android.location.ILocationManager");
        Object answering = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            // Only forwardGeocode is answered. Every other call on the proxy returns null.
            if (method.getName().equals("forwardGeocode")) {
                // The callback is forwardGeocode's second argument. The results or the error are
                // delivered on the calling thread before the call returns.
                IGeocodeCallback callback = (IGeocodeCallback) args[1];
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onResults(addresses);
                }
            }
            return null;
        });
        // Replacing mService on the main screen's Geocoder sends every lookup made through that
        // geocoder to the proxy.
        ReflectionHelpers.setField(main.geocoder, "mService", answering);
    }

    private void submitAndAwaitDialog(String text, String message) throws Exception {
        SearchActivity search = openSearch();
        search.searchView.setQuery(text, true);
        // A dialog from an earlier step may still be the latest, so the wait checks the message as
        // well as whether a dialog exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A failed lookup leaves the screen open for another try.
        assertFalse(search.isFinishing());
    }

    private static void assertNormalView(SearchActivity search) {
        assertEquals(View.VISIBLE, search.findViewById(R.id.cv_recentSearchPlaces).getVisibility());
        // The normal view has no result adapter at all, not merely an empty one.
        assertNull(((RecyclerView) search.findViewById(R.id.listview_SearchResult)).getAdapter());
        assertFalse(search.isFinishing());
    }

    /** The rows of a result list other than the given one, once the suggestions arrived. */
    private static List<View> awaitRows(SearchActivity search, Object before) throws InterruptedException {
        RecyclerView list = search.findViewById(R.id.listview_SearchResult);
        // Requiring an adapter other than before tells a new reply apart from the results already
        // shown.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
        return rows(search);
    }

    private static List<View> rows(SearchActivity search) {
        RecyclerView list = search.findViewById(R.id.listview_SearchResult);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets its own holder, bound once, so all rows are returned, not just
            // those on screen. View type 0 is used for every row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(text(row, R.id.tv_primaryText));
        }
        return names;
    }
}
