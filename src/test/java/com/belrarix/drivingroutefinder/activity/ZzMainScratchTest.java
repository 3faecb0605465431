package com.belrarix.drivingroutefinder.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.standin.web.WebStandIn;
import com.belrarix.standin.billing.AdRemovalBilling;
import com.google.android.gms.maps.model.LatLng;
import com.belrarix.gpsdrivingdirection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.app.Dialog;
import android.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZzMainScratchTest {

    void waitFor(StandardRouteFinderActivity a) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if ("NONE".equals(a.pendingAction) && (a.routeResults != null || ShadowDialog.getLatestDialog() instanceof AlertDialog)) return;
            Thread.sleep(100);
        }
    }

    @Test
    public void routes() throws Exception {
        System.setProperty("drf.api.base", WebStandIn.start());
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(52.2); l.setLongitude(0.12); l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        StandardRouteFinderActivity a = Robolectric.buildActivity(StandardRouteFinderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("providers " + lm.getProviders(true) + " last " + lm.getLastKnownLocation("gps"));
        LocationManager alm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE); System.out.println("actLM " + (alm==lm) + " " + alm.getProviders(true) + " " + alm.getLastKnownLocation("gps") + " app " + (a.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)==lm));
        System.out.println("current " + a.currentLatLng + " map " + a.map);
        a.onPlaceSelected(new LatLng(52.1945, 0.1370), "Station", "Station Road");
        waitFor(a);
        assertNotNull(a.routeResults);
        System.out.println("SUMMARY " + ((TextView) a.findViewById(R.id.tv_RouteDistanceDuration)).getText() + " | " + ((TextView) a.findViewById(R.id.tv_RouteAddresses)).getText());
        System.out.println("polylines " + a.map.getPolylines().size() + " markers " + a.map.getMarkers().size());
        // waypoint
        a.onLocationEnd(new LatLng(52.2031, 0.1185), "Bistro");
        waitFor(a);
        System.out.println("WP " + a.routeResults.size() + " " + ((TextView) a.findViewById(R.id.tv_RouteDistanceDuration)).getText() + " | " + ((TextView) a.findViewById(R.id.tv_RouteAddresses)).getText());
        // transit
        ((android.widget.RadioButton) a.findViewById(R.id.rb_ModeTransit)).performClick();
        waitFor(a);
        System.out.println("TRANSIT " + a.routeMode + " " + a.routeResults.size() + " " + ((TextView) a.findViewById(R.id.tv_RouteAddresses)).getText());
        // save
        shadowOf(a).clickMenuItem(R.id.action_main_save_route);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        // purchase refusal
        a.launchPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PURCHASE " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // unknown place: far from everything should still route; use NOT_FOUND via name? use search path
        a.clearRoute();
        a.destinationLatLng = new LatLng(52.19, 0.14);
        a.resetRoute2();
        waitFor(a);
        a.resultLimit = 1;
        a.resetRoute2();
        waitFor(a);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("AD resultLimit " + a.resultLimit + " count " + a.routeCount + " pending " + a.pendingAction + " dlg " + a.loadingDialog.isShowing());
        String base = System.getProperty("drf.api.base");
        System.setProperty("drf.api.base", "http://127.0.0.1:1");
        a.resetRoute2();
        waitFor(a);
        System.out.println("NULL " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        System.setProperty("drf.api.base", base);
        for (int id : new int[]{R.id.action_main_search, R.id.action_main_saved_places, R.id.action_main_saved_routes, R.id.action_main_nearby, R.id.action_main_snap_feed, R.id.action_main_report_error, R.id.action_main_feedback, R.id.action_main_about}) {
            shadowOf(a).clickMenuItem(id);
            System.out.println("MENU " + shadowOf(a).getNextStartedActivity());
        }
        shadowOf(a).clickMenuItem(R.id.action_main_navigation);
        shadowOf(a).clickMenuItem(R.id.action_main_language);
        shadowOf(a).clickMenuItem(R.id.action_main_remove_ads);
        System.out.println("JSON " + a.buildRouteJson());
        a.onMapClick(new LatLng(52.2, 0.13));
        System.out.println("DLG " + ShadowDialog.getLatestDialog());
    }
}
