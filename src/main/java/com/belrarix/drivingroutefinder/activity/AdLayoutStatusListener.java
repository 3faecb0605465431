/*
 * Keeps the base AdStatusListener handling for load and failure, and shows the given FrameLayout
 * once an ad loads. Opening or closing the ad does nothing.
 */
package com.belrarix.drivingroutefinder.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

class AdLayoutStatusListener extends StandardRouteFinderActivity.AdStatusListener {
    final StandardRouteFinderActivity activity;
    final FrameLayout layout;

    AdLayoutStatusListener(StandardRouteFinderActivity activity, Context context, FrameLayout layout) {
        // The superclass is an inner class of StandardRouteFinderActivity, so this qualified super
        // call binds it to that activity instance.
        activity.super(context);
        this.activity = activity;
        this.layout=layout;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }


}
