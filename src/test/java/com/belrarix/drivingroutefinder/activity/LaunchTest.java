/*
 * Checks how the splash screen reaches the main screen, the version and review-prompt preferences
 * it writes, its location permission request, and the transition screen. Activities are built with
 * Robolectric, and the main looper is advanced through TestDevice.idle by 1000 and then 500 ms
 * before the next started screen is looked for. Preferences are forgotten before each test, so
 * each test's first splash runs as a first start. The permission test answers the splash's request
 * itself from the permissions the shadow application holds.
 */
package com.belrarix.drivingroutefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.belrarix.drivingroutefinder.DrivingRouteFinderGoogleAnalytics;
import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.poiplaces.PoiPlacesFragment;
import com.belrarix.gpsdrivingdirection.BuildConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The splash screen's way to the main screen, and the transition screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void forgetPreferences() { // for the tests that don't prepare the device
        TestDevice.forgetPreferences();
    }

    @Test
    public void splashOpensTheMainScreenWithTheLaunchExtras() throws Exception {
        // The device is prepared at the test position, and the splash then asks for no permission,
        // as checked below.
        TestDevice.prepare(TestDevice.LAT, TestDevice.LNG);
        // Taken before the splash runs, so the review date stored on this first start must be at
        // least this.
        long before = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("PoiCategoryName", "Cafe")).setup().get();
        TestDevice.idle(1000);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        TestDevice.idle(500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StandardRouteFinderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cafe", next.getStringExtra("PoiCategoryName"));
        assertTrue(splash.isFinishing());
        // The main screen hands the category on: the nearby places screen searches it here
        POIPlacesActivity places = (POIPlacesActivity) TestDevice.follow(
                TestDevice.start(StandardRouteFinderActivity.class, next));
        PoiPlacesFragment results = NearbyPlacesTest.await(places);
        // Two markers from the cafe search prove the extra reached the nearby places screen.
        assertEquals(2, results.map.getMarkers().size());
        assertEquals("Corner Cup Cafe", results.map.getMarkers().get(0).getTitle());

        // First start: the version is kept and the review prompt waits from now
        DrivingRouteFinderGoogleAnalytics app = (DrivingRouteFinderGoogleAnalytics) splash.getApplication();
        assertEquals(BuildConfig.VERSION_CODE, app.getPreferences().getInt("currentVersionCode"));
        assertFalse(PrefsHelper.getAppReviewStatus(splash));
        assertTrue(PrefsHelper.getAppReviewScreenShownDate(splash) >= before);

        // An upgrade keeps the new version and, 20 days or more after the last prompt, allows another
        PackageInfo upgraded = splash.getPackageManager().getPackageInfo(splash.getPackageName(), 0);
        // The installed versionCode goes up by one, so the next splash sees an upgrade.
        upgraded.versionCode = BuildConfig.VERSION_CODE + 1;
        shadowOf(splash.getPackageManager()).installPackage(upgraded);
        // Marked as reviewed first, so the false read below can only come from the splash.
        PrefsHelper.setAppReviewStatus(splash, true);
        // 21 × 24 × 3600 × 1000 = 1,814,400,000 ms, which is 21 days back and past the 20-day gap.
        // The L suffix makes the arithmetic long.
        PrefsHelper.setAppReviewScreenShownDate(splash, before - 21 * 24 * 3600 * 1000L);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestDevice.idle(1500);
        assertEquals(BuildConfig.VERSION_CODE + 1, app.getPreferences().getInt("currentVersionCode"));
        assertFalse(PrefsHelper.getAppReviewStatus(splash));
    }

    @Test
    public void locationPermissionAskedThenGrantedOrDenied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without prepare and with preferences forgotten, this splash must ask for location.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestDevice.idle(1000);
        // Granted before the answer, so answerPermissionRequest reports it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerPermissionRequest(splash);
        TestDevice.idle(500);
        assertEquals(StandardRouteFinderActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fresh splash is built, since the first one has already moved on.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestDevice.idle(1000);
        answerPermissionRequest(splash);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        TestDevice.idle(500);
        // Only the system's permission screen was started
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void transitionScreenOpensTheMainScreen() {
        TransitionActivity transition = Robolectric.buildActivity(TransitionActivity.class).setup().get();
        // setup takes the activity through create and resume, and the main screen is already
        // started with no idle.
        assertEquals(StandardRouteFinderActivity.class.getName(),
                shadowOf(transition).getNextStartedActivity().getComponent().getClassName());
        assertTrue(transition.isFinishing());
    }

    /** Answers the screen's permission request as the system does, from the permissions held. */
    private static void answerPermissionRequest(SplashActivity splash) {
        // The request the splash made most recently; this helper fails if none was made.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // checkSelfPermission gives PERMISSION_GRANTED or PERMISSION_DENIED for each
            // permission, the same codes the system passes back.
            results[i] = splash.checkSelfPermission(request.requestedPermissions[i]);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
