/*
 * Drives the loading-screen ad cycle on StandardRouteFinderActivity. A failed load retries with
 * the current routeMode. Closing the ad returns to the map, increments resultLimit, calls
 * updateAdState(true) and preloads the next ad.
 */
package com.belrarix.drivingroutefinder.activity;

import android.content.Context;
import android.util.Log;

class LoadingAdStatusListener extends StandardRouteFinderActivity.AdStatusListener {
    final StandardRouteFinderActivity activity;

    LoadingAdStatusListener(StandardRouteFinderActivity activity, Context context) {
        activity.super(context);
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

    }

    @Override
    public void onAdOpened() {
        // The loading dialog stays up while pendingAction is APPLOADING, in any letter case;
        // otherwise it is dismissed once the ad opens.
        if (!activity.pendingAction.equalsIgnoreCase("APPLOADING") && activity.loadingDialog != null) {
            if (activity.loadingDialog.isShowing())
                activity.loadingDialog.dismiss();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        Log.d("ADS", "onAdFailedToLoad : " + errorCode);
        activity.loadInterstitialAd(activity.routeMode);
    }

    @Override
    public void onAdClosed() {
        activity.returnToMap();
        activity.resultLimit++;
        activity.updateAdState(true);
        activity.loadInterstitialAd(activity.routeMode);
    }

}
