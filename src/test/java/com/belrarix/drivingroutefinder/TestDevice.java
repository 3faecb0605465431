/*
 * Static helpers shared by the app's Robolectric tests. The usual entry is launch. It first calls
 * prepare, which clears PrefsHelper's cached statics, starts WebStandIn and points drf.api.base at
 * it, grants both location permissions and sets a last known GPS location. It then builds the
 * splash activity, runs the main looper for 2 s and follows the activity the splash started.
 * Robolectric runs main-looper tasks only when told to, so the waiting helpers alternate a real
 * sleep, for background threads, with idling the looper, for posted tasks.
 */
package com.belrarix.drivingroutefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrarix.drivingroutefinder.activity.SplashActivity;
import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.standin.web.WebStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device the tests and the start command run on: the web stand-in with drf.api.base pointing
 * at it, the location permission, a location, and the launch from the splash screen.
 */
public final class TestDevice {

    /** Millbrook, the town of the stand-in's places. */
    public static final double LAT = 52.2053, LNG = 0.1218;

    public static String startWeb() {
        String base = WebStandIn.start();
        // A system property is visible to all code in the test JVM; each call replaces any base
        // set earlier.
        System.setProperty("drf.api.base", base);
        return base;
    }

    /** PrefsHelper keeps the preferences of the first application in statics: forgets them. */
    public static void forgetPreferences() {
        // The fields are named by string through reflection, so renaming them in PrefsHelper
        // breaks this at run time rather than at compile time.
        ReflectionHelpers.setStaticField(PrefsHelper.class, "prefs", null);
        ReflectionHelpers.setStaticField(PrefsHelper.class, "editor", null);
    }

    /** Fresh preferences, web stand-in, permission and a GPS fix at the given point. */
    public static Application prepare(double lat, double lng) {
        // Everything here happens before launch builds the splash activity, so the first screen
        // already sees the permissions and the location.
        forgetPreferences();
        startWeb();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A current timestamp makes the location as recent as the test run itself.
        location.setTime(System.currentTimeMillis());
        // Only the GPS provider gets a location; the network provider keeps Robolectric's
        // defaults.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return app;
    }

    /** Runs the main looper's tasks due within the given milliseconds. */
    public static void idle(long millis) {
        // idleFor advances the looper clock by the duration and runs the tasks due by then, so
        // delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work and the main looper run until done, for up to about 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of a 50 ms sleep plus 50 ms of looper time, about 5 s of each. On
        // timeout it returns silently, so callers must check the condition again themselves, as
        // awaitRoute does.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /** The latest alert dialog once it shows and is not a progress dialog, or null. */
    public static AlertDialog awaitAlert() throws InterruptedException {
        // The condition and the result are checked separately, so a dialog dismissed between the
        // two checks yields null.
        waitFor(() -> shownAlert() != null);
        return shownAlert();
    }

    private static AlertDialog shownAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; a dismissed dialog
        // counts as none.
        return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
    }

    /** Waits until the main screen has found its route and nothing is pending. */
    public static void awaitRoute(StandardRouteFinderActivity main) throws InterruptedException {
        // A short idle first lets the tasks posted by the call that started the route run before
        // polling begins.
        idle(50);
        waitFor(() -> "NONE".equals(main.pendingAction) && main.routeResults != null);
        // Repeats the wait condition as assertions, because waitFor gives up without failing.
        assertEquals("NONE", main.pendingAction);
        assertNotNull(main.routeResults);
    }

    /** The text of the view's TextView with the id. */
    public static String text(View view, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the id is not found under the view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Starts the activity an intent names and runs it to the resumed state. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible; the 100 ms idle then runs what
        // the activity posted while starting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    /** The activity that the given one started last, started in turn. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the next one. If nothing was started it returns null, and the next line throws
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is loaded by the intent's component name, so an intent that names only an
        // action cannot be followed.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Launches the splash screen with the device prepared and follows the app to the main screen. */
    public static StandardRouteFinderActivity launch() throws ClassNotFoundException {
        prepare(LAT, LNG);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the looper tasks due within 2 s, which must include the splash screen starting the
        // next activity; otherwise follow finds no intent, or the cast fails.
        idle(2000);
        return (StandardRouteFinderActivity) follow(splash);
    }

}
