/*
 * Robolectric tests of the main screen's language chooser, navigation hand-off sheet and alert
 * dialogs, and of the Firebase token service. Most tests launch through TestDevice, drive the
 * activity with menu clicks or direct calls such as findRoute and onMapClick, and read the
 * resulting dialog, toast or started intent from Robolectric's shadows. The @Before hook clears
 * PrefsHelper's cached statics for the token test, which never calls launch. Helpers open the
 * hand-off sheet and register installed apps, so the sheet's rows can be switched on and off.
 */
package com.belrarix.drivingroutefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.firebase.MyFirebaseInstanceIDService;
import com.belrarix.drivingroutefinder.font.TextBitmapUtil;
import com.belrarix.gpsdrivingdirection.BuildConfig;
import com.belrarix.gpsdrivingdirection.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The language chooser, the navigation hand-off, the alert dialogs and the token service. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndLanguageTest {

    /**
     * Shared by two tests; KINGSPORT's 52.63,1.29 reappears in the maps intent and in the JSON of
     * the route hand-off.
     */
    private static final LatLng BISTRO = new LatLng(52.2031, 0.1185);
    private static final LatLng KINGSPORT = new LatLng(52.63, 1.29);

    private StandardRouteFinderActivity main;

    @Before
    public void forgetPreferences() { // for the token test, which doesn't prepare the device
        TestDevice.forgetPreferences();
    }

    @Test
    public void languageChooserSavesThePickAndTheMainScreenAppliesIt() throws Exception {
        main = TestDevice.launch();
        // The saved language is set before the menu click, so the chooser is built with it.
        PrefsHelper.setDeviceLanguageCode(main, "sw");
        PrefsHelper.setDeviceLanguageName(main, "Kiswahili");
        shadowOf(main).clickMenuItem(R.id.action_main_language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.radiogroup_chooselanguage);
        // The device's language first and chosen, then every language this device draws
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        // The expected list is rebuilt from the same resource and the same TextBitmapUtil check,
        // so it follows whatever the test device can draw.
        List<String> expected = new ArrayList<>(Arrays.asList("Kiswahili"));
        for (String name : main.getResources().getStringArray(R.array.Choose_LanguageList)) {
            if (TextBitmapUtil.isTextRendered(main, name)) {
                expected.add(name);
            }
        }
        assertEquals(expected, names);
        // Id 0 is the first button, the one for the saved device language.
        assertEquals(0, group.getCheckedRadioButtonId());

        // Picking Traditional Chinese and dismissing the dialog must store "zh-TW" and recreate
        // the main screen; the 100 ms idle lets the recreation run.
        group.getChildAt(names.indexOf("中文 (繁體)")).performClick();
        dialog.dismiss();
        TestDevice.idle(100);
        assertEquals("zh-TW", PrefsHelper.getLanguageCode(main));
        // instance refers to the newest main activity, so assertNotSame shows that a new one was
        // created.
        StandardRouteFinderActivity recreated = StandardRouteFinderActivity.instance;
        assertNotSame(main, recreated);
        assertEquals(new Locale("zh", "TW"), recreated.getResources().getConfiguration().getLocales().get(0));
    }

    /**
     * The qualifier gives the device a French locale; with no saved choice, the main screen must
     * keep it and the chooser must check Français.
     */
    @Test
    @Config(qualifiers = "fr")
    public void aFrenchDeviceWithNoSavedChoiceRunsInFrench() throws Exception {
        // The app's start again, now that this test's preferences are the ones PrefsHelper keeps
        RuntimeEnvironment.getApplication().onCreate();
        main = TestDevice.launch();
        assertEquals(new Locale("fr"), main.getResources().getConfiguration().getLocales().get(0));
        shadowOf(main).clickMenuItem(R.id.action_main_language);
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.radiogroup_chooselanguage);
        // The button found by the checked id must carry the French name.
        assertEquals("Français", ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString());
    }

    @Test
    public void navigationHandOffByInstalledApps() throws Exception {
        main = TestDevice.launch();
        shadowOf(main).clickMenuItem(R.id.action_main_navigation);
        // With no destination yet, the menu item only shows a toast and opens no sheet.
        assertEquals(main.getString(R.string.main_no_destination), ShadowToast.getTextOfLatestToast());
        main.sourceLatLng = BISTRO;
        main.destinationLatLng = KINGSPORT;
        // A waypoint is added so the later route hand-off carries a waypoints array.
        main.addWaypointMarker(new LatLng(52.33, 0.01), "Ashford Green");

        // No companion app: the offline app's row offers its store page
        Dialog sheet = openHandOff();
        // Without the route app its row is hidden; the offline-app row stays and, after a confirm
        // dialog, opens a store page.
        assertEquals(View.GONE, sheet.findViewById(R.id.linear_layout_gdr).getVisibility());
        sheet.findViewById(R.id.linear_layout_omn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle(10);
        assertEquals("https://play.google.com/store/apps/details?id=com.belrarix.offlinemapnavigationtracker",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Google Maps navigates to the destination; the route app gets the route
        install("com.google.android.apps.maps", Intent.ACTION_VIEW, "google.navigation");
        install("com.belrarix.gpsdrivingroute", Intent.ACTION_MAIN, null);
        sheet = openHandOff();
        assertEquals(View.GONE, sheet.findViewById(R.id.linear_layout_omn).getVisibility());
        sheet.findViewById(R.id.linear_layout_maps).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        // Only the destination goes to Maps, as "lat,lng": KINGSPORT gives q=52.63,1.29. The
        // package pins the intent to Maps.
        assertEquals("google.navigation:q=52.63,1.29", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        openHandOff().findViewById(R.id.linear_layout_gdr).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals("com.belrarix.gpsdrivingroute", route.getComponent().getPackageName());
        assertEquals("from_gpsdrivingdirection", route.getStringExtra("paramName"));
        // The data is three "@#"-separated parts: the deep link, a JSON of source, destination,
        // waypoints and mode, and the version code. For example, parts[1] carries the source lat
        // "52.2031".
        String[] parts = route.getDataString().split("@#");
        assertEquals("gpsdrivingroute://deeplink.example?q=locationdetails", parts[0]);
        assertEquals("drfVersionCode=" + BuildConfig.VERSION_CODE, parts[2]);
        JSONObject json = new JSONObject(parts[1]);
        assertEquals("52.2031", json.getJSONObject("source").getString("lat"));
        assertEquals("1.29", json.getJSONObject("destination").getString("lng"));
        assertEquals("Ashford Green", json.getJSONArray("waypoints").getJSONObject(0).getString("name"));
        assertEquals("driving", json.getString("mode"));
    }

    @Test
    public void alertDialogButtonsAct() throws Exception {
        // No network at start: Settings opens the settings, and the camera follows the device after
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored for the second part of the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the launch see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = TestDevice.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.text_Internet_Error), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle(10);
        assertEquals("android.settings.SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFollowingCamera);

        // Network back, location off: Settings opens the location settings
        shadowOf(connectivity).setActiveNetworkInfo(network);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS, which prepare had enabled, and the network provider are turned off before the
        // main screen starts again.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A fresh main activity, so its start-up checks run with the changed state.
        main = TestDevice.start(StandardRouteFinderActivity.class, new Intent());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.main_location_off), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle(10);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        // A tap on the map while a route shows: Yes starts the route there, without the waypoints
        main.sourceLatLng = BISTRO;
        main.destinationLatLng = KINGSPORT;
        main.addWaypointMarker(new LatLng(52.33, 0.01), "Ashford Green");
        main.findRoute();
        TestDevice.awaitRoute(main);
        LatLng tapped = new LatLng(52.1945, 0.137);
        // A map tap while a route shows must ask whether to start from the tapped point.
        main.onMapClick(tapped);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.main_confirm_start_here), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle(10);
        TestDevice.awaitRoute(main);
        // After Yes the route is found again: the source is the tap, the start is stored as
        // "52.1945,0.137", the waypoint is dropped, only the start and end markers remain, and the
        // newest polyline begins at the tap.
        assertEquals(tapped, main.sourceLatLng);
        assertEquals("52.1945,0.137", PrefsHelper.getStartLocation(main));
        assertEquals(0, main.waypointCount);
        assertEquals(2, main.map.getMarkers().size());
        assertEquals(tapped, main.map.getPolylines().get(main.map.getPolylines().size() - 1).getPoints().get(0));
    }

    @Test
    public void tokenRefreshResetsTheStoredFlag() {
        Application app = RuntimeEnvironment.getApplication();
        // Set to true first, so the service's reset to false can be seen.
        PrefsHelper.setFirebaseTokenUpdatedStatus(app, true);
        // The token refresh event reaches the service
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseInstanceIDService.class.getName(),
                app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        // The service is then created and started directly, not through the resolved intent.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // Read straight from SharedPreferences by file and key name, avoiding PrefsHelper's cached
        // statics; the default of true makes a missing key fail.
        assertFalse(app.getSharedPreferences("myprefrences_drf", Context.MODE_PRIVATE)
                .getBoolean("firebase_token_updated_status", true));
    }

    private Dialog openHandOff() {
        // The same menu item opens a new sheet each time, and the latest dialog is that sheet.
        shadowOf(main).clickMenuItem(R.id.action_main_navigation);
        return ShadowDialog.getLatestDialog();
    }

    /** Installs an app with one activity that takes the action (and scheme). */
    private void install(String packageName, String action, String scheme) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The activity name is the package plus ".Main", e.g. com.google.android.apps.maps.Main.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(main.getPackageManager()).installPackage(info);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // With no scheme the activity is a launcher; otherwise it gets DEFAULT, which implicit
        // VIEW intents need in order to resolve.
        filter.addCategory(scheme == null ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
