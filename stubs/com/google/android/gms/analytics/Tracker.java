// Stand-in for Google Analytics for Android's Tracker (part of Google Play services, which needs
// the Play services app on a device): keeps every hit it is sent, with the current screen name
// added, and logs it. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    static final String TAG = "Analytics";

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableExceptionReporting(boolean enable) {
        // Only the flag is stored; the real tracker also installs a handler that reports uncaught
        // exceptions.
        exceptionReporting = enable;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        // These keys differ from the real tracker's, which uses &tid and &cd.
        kept.put("trackingId", trackingId);
        if (screenName != null) {
            kept.put("screenName", screenName);
        }
        hits.add(kept);
        Log.i(TAG, "hit: " + kept);
    }

    /** Every hit sent so far, oldest first (for checks; the real tracker keeps none). */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
