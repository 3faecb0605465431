/*
 * Checks that AppFlavorConfig picks every per-flavour value from the appNameId string resource. It
 * covers the built flavour's own id, a second known id, and an unknown id that falls back to
 * defaults. It also checks that LanguageSupport refuses blank names, and that GeoMath converts
 * radians and wraps angles into 0 to 360 in the cases shown. The flavour helper swaps only that
 * one string, so everything else answers from the app's real resources.
 */
package com.belrarix.drivingroutefinder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.Uri;

import com.belrarix.drivingroutefinder.utils.LanguageSupport;
import com.belrarix.gpsdrivingdirection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppFlavorConfig by appNameId, the language-name drawing check and GeoMath. */
@RunWith(RobolectricTestRunner.class)
public class FlavorAndTextTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void builtFlavourOtherIdsAndTheirFallbacks() {
        // This is the flavour built for tests; the expected values below hold only for this
        // appNameId.
        assertEquals("gpsdrivingdirection", context.getString(R.string.appNameId));
        assertEquals("Driving directions by GPS", AppFlavorConfig.getAppName(context));
        assertEquals("gdd_remove_ads", AppFlavorConfig.getAdRemovalProductId(context));
        assertNull(AppFlavorConfig.getIapAnalyticsTag(context));
        assertEquals("GpsDrivingDirection", AppFlavorConfig.getFilesDirectoryName(context));
        // Only the scheme is checked, so the Play Store text must be a market: URI.
        assertEquals("market", Uri.parse(AppFlavorConfig.getPlayStoreText(context)).getScheme());

        // A second known id changes the app name, the analytics tag and the files directory
        // together.
        Context gd = flavour("GPSDirection");
        assertEquals("Directions by GPS", AppFlavorConfig.getAppName(gd));
        assertEquals("GD in-app purchase", AppFlavorConfig.getIapAnalyticsTag(gd));
        assertEquals("DrivingRouteFinder", AppFlavorConfig.getFilesDirectoryName(gd));

        // An unknown id falls back to the default app name and conversion id, and to no ad-removal
        // product.
        Context unknown = flavour("somethingelse");
        assertEquals("Route finder for driving", AppFlavorConfig.getAppName(unknown));
        assertNull(AppFlavorConfig.getAdRemovalProductId(unknown));
        assertEquals("stand-in-conversion-gdd", AppFlavorConfig.getConversionTrackingId(unknown));
    }

    @Test
    public void onlyDrawableLanguageNamesAreSupported() {
        assertTrue(LanguageSupport.isSupported(context, "English"));
        // Empty and whitespace-only names are refused.
        assertFalse(LanguageSupport.isSupported(context, ""));
        assertFalse(LanguageSupport.isSupported(context, "   "));
    }

    @Test
    public void geoMath() {
        assertEquals(180f, GeoMath.radiansToDegrees((float) Math.PI), 1e-3f);
        // -30 gives 330 here, unlike Java's %, which keeps the sign and gives -30; 370 gives 10,
        // and 90 stays as it is.
        assertEquals(330f, GeoMath.floatModulo(-30f, 360f), 1e-3f);
        assertEquals(10f, GeoMath.floatModulo(370f, 360f), 1e-3f);
        assertEquals(90f, GeoMath.floatModulo(90f, 360f), 1e-3f);
    }

    /** The app's context, answering the given appNameId. */
    private Context flavour(final String appNameId) {
        Resources base = context.getResources();
        // Shares the app's assets, metrics and configuration, so only appNameId answers
        // differently.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.appNameId ? appNameId : super.getString(id);
            }
        };
        // Every other call goes to the app context, so the swap takes effect only because
        // AppFlavorConfig reads appNameId through getResources.
        return new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
