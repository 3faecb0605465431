/*
 * Maps the resource string appNameId, which identifies the build flavor, to flavor-specific
 * strings such as display names, billing ids, ad ids, share texts, store addresses and file
 * settings. Each method reads appNameId afresh, compares it case-insensitively against a fixed set
 * of ids and returns the matching resource string, with no caching. Methods differ in which ids
 * they recognize and in how they treat an unmatched id: some fall back to another flavor's
 * resource and some return null, so callers must know each method's fallback before relying on the
 * result.
 */
package com.belrarix.drivingroutefinder.util;

import android.content.Context;

import com.belrarix.gpsdrivingdirection.R;

public class AppFlavorConfig {

    /**
     * Recognizes all four ids; any other value falls back to the drivingroutefinder label.
     */
    public static String getAppName(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.app_name_label_DRF);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.app_name_label_GDD);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.app_name_label_GD);
        }
        else if (appNameId.equalsIgnoreCase("mapdirectionsnavigation")) {
            return context.getResources().getString(R.string.app_name_label_MDN);
        }

        return context.getResources().getString(R.string.app_name_label_DRF);
    }

    /**
     * Returns null for mapdirectionsnavigation or an unknown id. For gpsdrivingdirection and
     * gpsdirection it reads the same Productid resources that getAdRemovalProductId returns; only
     * drivingroutefinder has a separate SubscriptionID resource here.
     */
    public static String getAdRemovalSubscriptionId(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_app_adRemoval_SubscriptionID);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_app_adRemoval_Productid);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_app_adRemoval_Productid);
        }

        return null;
    }

    /**
     * Null for mapdirectionsnavigation or any unrecognized id, so callers must handle a missing
     * product.
     */
    public static String getAdRemovalProductId(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_app_adRemoval_Productid);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_app_adRemoval_Productid);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_app_adRemoval_Productid);
        }

        return null;
    }

    /**
     * Returns the flavor's key resource string unchanged; null when the id is
     * mapdirectionsnavigation or unrecognized.
     */
    public static String getStorePublicKey(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_Store__base64EncodedPublicKey);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_Store_base64EncodedPublicKey);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_Store_base64EncodedPublicKey);
        }

        return null;
    }

    /**
     * Only two ids are recognized here; gpsdrivingdirection, mapdirectionsnavigation and unknown
     * ids all get null.
     */
    public static String getIapAnalyticsTag(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_app_IAP_Analytics_Tag);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_app_IAP_Analytics_Tag);
        }

        return null;
    }

    /**
     * mapdirectionsnavigation has no case of its own and, like any unknown id, gets the
     * drivingroutefinder ad id.
     */
    public static String getInterstitialAdMobId(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_adMob_id_interntial);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_adMob_id_interntial);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_adMob_id_interntial);
        }

        return context.getResources().getString(R.string.DRF_adMob_id_interntial);
    }

    /**
     * The fallthrough is the gpsdrivingdirection resource, so gpsdrivingdirection,
     * mapdirectionsnavigation and any unknown id all share it.
     */
    public static String getConversionTrackingId(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_app_conversion_tracking_id);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_app_conversion_tracking_id);
        }

        return context.getResources().getString(R.string.GDD_app_conversion_tracking_id);
    }

    /**
     * Same mapping as getConversionTrackingId, so an id and its label always come from the same
     * flavor.
     */
    public static String getConversionTrackingLabel(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_app_conversion_tracking_label);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_app_conversion_tracking_label);
        }
        return context.getResources().getString(R.string.GDD_app_conversion_tracking_label);

    }

    /**
     * Unlike the id and label methods, an unknown id falls back to the drivingroutefinder value
     * here, while mapdirectionsnavigation explicitly shares the gpsdrivingdirection value.
     * Example: for an id of "other", the id and label come from the gpsdrivingdirection resources
     * while the value comes from drivingroutefinder.
     */
    public static String getConversionTrackingValue(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_app_conversion_tracking_value);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_app_conversion_tracking_value);
        }else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_app_conversion_tracking_value);
        }else if (appNameId.equalsIgnoreCase("mapdirectionsnavigation")) {
            return context.getResources().getString(R.string.GDD_app_conversion_tracking_value);
        }

        return context.getResources().getString(R.string.DRF_app_conversion_tracking_value);

    }

    /**
     * All four ids have their own share text; unknown ids use drivingroutefinder's.
     */
    public static String getSharePlayText(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_share_play_text);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_share_play_text);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_share_play_text);
        } else if (appNameId.equalsIgnoreCase("mapdirectionsnavigation")) {
            return context.getResources().getString(R.string.MDN_share_play_text);
        }

        return context.getResources().getString(R.string.DRF_share_play_text);

    }

    /**
     * mapdirectionsnavigation is not matched here and, like unknown ids, receives the
     * drivingroutefinder Samsung text; getShareAllText and getSamsungAppText below follow the same
     * three-id pattern.
     */
    public static String getShareSamsungText(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_share_samsung_text);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_share_samsung_text);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_share_samsung_text);
        }

        return context.getResources().getString(R.string.DRF_share_samsung_text);

    }

    public static String getShareAllText(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_share_all_text);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_share_all_text);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_share_all_text);
        }

        return context.getResources().getString(R.string.DRF_share_all_text);

    }

    /**
     * Its result is parsed as a URI and opened by AppReviewDialogs.showRateAppDialog, so each
     * resource must hold an address some installed app can open; all four ids are matched and
     * unknown ids use drivingroutefinder.
     */
    public static String getPlayStoreText(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_app_playStore_text);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_app_playStore_text);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_app_playStore_text);
        } else if (appNameId.equalsIgnoreCase("mapdirectionsnavigation")) {
            return context.getResources().getString(R.string.MDN_app_playStore_text);
        }

        return context.getResources().getString(R.string.DRF_app_playStore_text);

    }

    public static String getSamsungAppText(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_app_samsung_text);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_app_samsung_text);
        } else if (appNameId.equalsIgnoreCase("gpsdirection")) {
            return context.getResources().getString(R.string.GD_app_samsung_text);
        }

        return context.getResources().getString(R.string.DRF_app_samsung_text);

    }

    /**
     * Only drivingroutefinder and gpsdrivingdirection are distinguished; gpsdirection,
     * mapdirectionsnavigation and unknown ids share the drivingroutefinder directory name.
     */
    public static String getFilesDirectoryName(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_files_directory_name);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_files_directory_name);
        }

        return context.getResources().getString(R.string.DRF_files_directory_name);

    }

    /**
     * Same two-way split as getFilesDirectoryName, so a flavor's sharing authority and directory
     * name always come from the same prefix.
     */
    public static String getFileSharingAuthorities(Context context) {

        String appNameId = context.getResources().getString(R.string.appNameId);
        if (appNameId.equalsIgnoreCase("drivingroutefinder")) {
            return context.getResources().getString(R.string.DRF_file_sharing_authorities);
        } else if (appNameId.equalsIgnoreCase("gpsdrivingdirection")) {
            return context.getResources().getString(R.string.GDD_file_sharing_authorities);
        }

        return context.getResources().getString(R.string.DRF_file_sharing_authorities);

    }

}
