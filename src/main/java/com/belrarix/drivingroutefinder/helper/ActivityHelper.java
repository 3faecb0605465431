/*
 * Wraps a context and reports whether the device has a connected active network.
 */
package com.belrarix.drivingroutefinder.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device checks for activities.
 */
public class ActivityHelper {
    /**
     * Stored but not read: isNetworkAvailable uses its own context argument.
     */
    private Context context;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; the next line counts that as unavailable.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
