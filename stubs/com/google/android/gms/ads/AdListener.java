// Stand-in for the Google Mobile Ads SDK's AdListener (part of Google Play services, which needs
// the Play services app on a device): told what happens to an ad; every method does nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
