/*
 * Robolectric tests of the main screen's banner and interstitial ads and of the ad-removal
 * purchase against AdRemovalBilling. AdRemovalBilling keeps its purchase state statically, so it
 * is reset around every test. findRoute sets a source and destination, asks the main screen for a
 * route and waits with TestDevice.awaitRoute. The tests watch how resultLimit and interstitialAd
 * change across such route finds.
 */
package com.belrarix.drivingroutefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.util.AppFlavorConfig;
import com.belrarix.gpsdrivingdirection.R;
import com.belrarix.standin.billing.AdRemovalBilling;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Banner and interstitial ads on the main screen, and the ad-removal purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchaseTest {

    private StandardRouteFinderActivity main;

    @Before
    @After
    public void reset() {
        AdRemovalBilling.reset();
    }

    @Test
    public void bannerAndAnInterstitialEveryResultLimitRoutes() throws Exception {
        main = TestDevice.launch();
        FrameLayout adLayout = main.findViewById(R.id.fl_AdLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertTrue(adLayout.getChildAt(0) instanceof AdView);

        // The first route shows the interstitial; closing it waits for one route more next time
        main.resultLimit = 1;
        findRoute();
        assertEquals(2, main.resultLimit);
        // The loading dialog must be gone once the route is in.
        assertFalse(main.loadingDialog.isShowing());
        TestDevice.idle(50);
        assertTrue(main.interstitialAd.isLoaded());
        findRoute();
        assertEquals(2, main.resultLimit);
        assertTrue(main.interstitialAd.isLoaded());
    }

    @Test
    public void adRemovalPurchaseIsAnsweredUnpaid() throws Exception {
        main = TestDevice.launch();
        shadowOf(main).clickMenuItem(R.id.action_main_remove_ads);
        AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.main_remove_ads_message), shadowOf(purchase).getMessage());
        purchase.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle(10);
        // Billing is unavailable here, so the positive button ends in this error dialog and the ad
        // layout stays visible.
        assertEquals("In-app billing is not available: ad removal was not purchased.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_AdLayout).getVisibility());
    }

    @Test
    public void noAdsWhenAdRemovalIsOwned() throws Exception {
        // Marked before launch so the main screen already sees the purchase when it first sets up
        // its ads.
        AdRemovalBilling.markPurchased(AppFlavorConfig.getAdRemovalProductId(RuntimeEnvironment.getApplication()));
        main = TestDevice.launch();
        FrameLayout adLayout = main.findViewById(R.id.fl_AdLayout);
        assertEquals(View.GONE, adLayout.getVisibility());
        assertEquals(0, adLayout.getChildCount());
        assertNull(main.interstitialAd);
        main.resultLimit = 1;
        findRoute();
        // Without ads the limit is never raised, so it stays at the 1 set above.
        assertEquals(1, main.resultLimit);

        // Bought already: the purchase removes the ads
        main.launchPurchase();
        assertEquals(main.getString(R.string.main_ads_removed), ShadowToast.getTextOfLatestToast());
    }

    private void findRoute() throws InterruptedException {
        // The same two points on every call, set straight on the fields so no place search is
        // needed.
        main.sourceLatLng = new LatLng(52.2031, 0.1185);
        main.destinationLatLng = new LatLng(52.63, 1.29);
        main.findRoute();
        TestDevice.awaitRoute(main);
    }
}
