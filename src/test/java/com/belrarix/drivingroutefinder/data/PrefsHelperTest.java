/*
 * Reads every PrefsHelper getter before anything is stored, which pins the defaults the screens
 * start from. It then stores a travel mode, a language code and a waypoint list, and reads them
 * back after TestDevice.forgetPreferences. The waypoint list goes out and back through Gson, so
 * the read-back compares the fields of one entry, not object identity.
 */
package com.belrarix.drivingroutefinder.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.data.model.Waypoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The defaults the screens start from, stored values and the waypoint list through Gson. */
@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before and after each test, so no test starts with values another test left behind.
     */
    @Before
    @After
    public void forgetCachedPrefs() {
        TestDevice.forgetPreferences();
    }

    @Test
    public void defaultsThenStoredValues() throws Exception {
        assertNull(PrefsHelper.getLanguageCode(context));
        // The device language comes from Robolectric's default locale, English here, while
        // getLanguageCode stays null until a code is stored.
        assertEquals("en", PrefsHelper.getDeviceLanguageCode(context));
        assertEquals("English", PrefsHelper.getDeviceLanguageName(context));
        assertEquals("driving", PrefsHelper.getTravelMode(context));
        assertEquals(5, PrefsHelper.getAdCount(context));
        assertTrue(PrefsHelper.getAppReviewStatus(context));
        assertEquals(0, PrefsHelper.getAppReviewScreenShownDate(context));
        // With no list stored the result is null, not an empty list, so callers must check for
        // null.
        assertNull(PrefsHelper.getWaypointsList(context));

        PrefsHelper.setTravelMode(context, "transit");
        PrefsHelper.setLanguageCode(context, "fr");
        PrefsHelper.setWaypointsList(context, new ArrayList<>(Arrays.asList(
                new Waypoint("Meadow Park", "52.2105", "0.123"), new Waypoint("Riverside Bistro", "52.2031", "0.1185"))));
        // The reads after this call must still find the stored values, so the test checks what
        // outlives forgetPreferences rather than what was just written.
        TestDevice.forgetPreferences();
        assertEquals("transit", PrefsHelper.getTravelMode(context));
        assertEquals("fr", PrefsHelper.getLanguageCode(context));
        ArrayList<Waypoint> waypoints = PrefsHelper.getWaypointsList(context);
        assertEquals(2, waypoints.size());
        assertEquals("Riverside Bistro", waypoints.get(1).getName());
        assertEquals("52.2031", waypoints.get(1).getLat());
        assertEquals("0.1185", waypoints.get(1).getLng());
    }
}
