/*
 * Tests the snap feed screen, which lists nearby places of one category that have a photo. It also
 * checks the messages shown when the search finds nothing, when the position is unknown, and when
 * there is no network. openFeed follows the main screen's menu entry and swaps in the activity's
 * Random before setup, so the first category is the one the test names rather than a random one.
 * The tests then wait on the list's items and first bound row, or on toasts and alert dialogs,
 * because places and photos load asynchronously.
 */
package com.belrarix.drivingroutefinder.activity;

import static com.belrarix.drivingroutefinder.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.util.PlaceTypes;
import com.belrarix.gpsdrivingdirection.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The snap feed of nearby places with photos, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SnapFeedTest {

    private StandardRouteFinderActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestDevice.launch();
    }

    @Test
    public void feedListsPlacesWithPhotosForTheRandomAndTheChosenCategory() throws Exception {
        SnapFeedActivity feed = openFeed("cafe");
        Spinner spinner = feed.findViewById(R.id.spinnerPlacesCategory);
        // The spinner shows the category "cafe" as "Cafe".
        assertEquals("Cafe", spinner.getSelectedItem());
        RecyclerView list = feed.findViewById(R.id.all_feed_recyclerView);
        assertEquals(Arrays.asList("Corner Cup Cafe"), awaitTitles(feed, list, "Corner Cup Cafe"));
        // awaitTitles has already waited for this first row to be laid out.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1 High Street, Millbrook", text(row, R.id.feedPlaceDetails_textView));
        assertEquals("5", text(row, R.id.tv_feed_like_label));
        // the place's photo from the photo endpoint replaces the 64 px placeholder
        ImageView image = row.findViewById(R.id.placeImage);
        // Waiting for a 400 px drawable shows that the loaded photo has been set on the row.
        TestDevice.waitFor(() -> image.getDrawable().getIntrinsicWidth() == 400);
        assertEquals(400, image.getDrawable().getIntrinsicWidth());

        // Selecting another spinner entry loads the feed again for that category.
        spinner.setSelection(index("restaurant"));
        // restaurants without a photo (The Old Mill Kitchen, Fenway Services) are left out
        assertEquals(Arrays.asList("Riverside Bistro", "Lantern Noodle House", "Ashford Green Inn"),
                awaitTitles(feed, list, "Riverside Bistro", "Lantern Noodle House", "Ashford Green Inn"));
    }

    @Test
    public void statusesNoPositionAndNoNetworkAreShown() throws Exception {
        SnapFeedActivity feed = openFeed("zoo");
        // For "zoo" the search returns no places, which brings up an alert dialog.
        assertEquals("No places found nearby.", awaitAlertMessage());
        ((Spinner) feed.findViewById(R.id.spinnerPlacesCategory)).setSelection(index("car_repair"));
        // Car repair ends in a toast, not the alert shown for zoo.
        TestDevice.waitFor(() -> "Feeds not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Feeds not Found", ShadowToast.getTextOfLatestToast()); // OK, but no place with a photo

        main.currentLatLng = null;
        openFeed("cafe");
        // With no position, the toast appears as soon as the feed opens, so no wait is needed.
        assertEquals("Your location could not be found.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // currentLatLng is still null here, yet the message is about the network, so the network
        // check comes first.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openFeed("cafe");
        assertEquals("No internet connection. Please check your network settings.", awaitAlertMessage());
    }

    /** Follows the main screen's menu entry, with the feed's random category fixed. */
    private SnapFeedActivity openFeed(final String type) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_main_snap_feed);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SnapFeedActivity> controller = Robolectric.buildActivity(SnapFeedActivity.class, intent);
        // Set before setup so the category drawn there is fixed. nextInt returns the type's index
        // whatever bound it is given.
        controller.get().random = new Random() {
            @Override
            public int nextInt(int bound) {
                return index(type);
            }
        };
        controller.setup();
        TestDevice.idle(100);
        return controller.get();
    }

    /** The titles of the list's items, once they are the expected ones and the first row shows, or after 5 s. */
    private static List<String> awaitTitles(SnapFeedActivity feed, RecyclerView list, String... expected) throws Exception {
        TestDevice.waitFor(() -> {
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            // Both the item titles and the first bound row must match, since the data can be ready
            // before the row is laid out.
            return titles(feed, list).equals(Arrays.asList(expected)) && first != null
                    && expected[0].equals(text(first.itemView, R.id.feedTitle_textView));
        });
        return titles(feed, list);
    }

    private static List<String> titles(SnapFeedActivity feed, RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // The loop also stops when no adapter is set yet, which gives an empty list.
        for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getItemCount(); row++) {
            // Titles are read from feed.feedItems by position, assuming the adapter shows those
            // items in the same order.
            titles.add(feed.feedItems.get(row).getTitle());
        }
        return titles;
    }

    private static String awaitAlertMessage() throws Exception {
        return String.valueOf(shadowOf(TestDevice.awaitAlert()).getMessage());
    }

    private static int index(String type) {
        // This is the type's position in PlaceTypes.TYPES, or -1 if the type is not there.
        return Arrays.asList(PlaceTypes.TYPES).indexOf(type);
    }
}
