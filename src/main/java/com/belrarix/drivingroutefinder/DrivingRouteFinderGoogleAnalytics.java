/*
 * Runs once when the process starts and sets up shared state for the rest of the app. onCreate
 * turns the device locale into a language code and a native language name and stores both through
 * PrefsHelper, so every screen can fall back to them when no language has been saved. getTracker
 * builds an analytics tracker for a TrackerType on its first request and caches it, so every later
 * request for that type gets the same object. getPreferences creates the AppPreferences wrapper
 * around a private preferences file in the same lazy way.
 */
package com.belrarix.drivingroutefinder;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;

/**
 * The application: hands out the analytics tracker and the app's own small preferences.
 */
public class DrivingRouteFinderGoogleAnalytics extends Application {

    // A plain placeholder id; hits stay with the analytics stand-in.
    private static final String TRACKING_ID = "UA-00000000-0";

    public enum TrackerType {
        APP_TRACKER
    }

    /**
     * One tracker per type, made on first use and kept.
     */
    private HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    private AppPreferences preferences;

    /**
     * Records the device's language before any screen wraps its locale: the code in the form of
     * Choose_LanguageCode ("fr"; Chinese keeps its region, "zh-CN") and the language's own name.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Locale locale = getResources().getConfiguration().locale;
        String code = locale.getLanguage();
        // A zh locale with no country stays plain "zh". The region is joined with a hyphen because
        // the activities' attachBaseContext later splits the code on "-".
        if ("zh".equals(code) && !locale.getCountry().isEmpty()) {
            code += "-" + locale.getCountry();
        }
        // The name comes in its own language, for example "français" for a French locale. The next
        // line upper-cases only the first character with that same locale, which gives "Français".
        String name = locale.getDisplayLanguage(locale);
        PrefsHelper.setDeviceLanguageCode(this, code);
        PrefsHelper.setDeviceLanguageName(this, name.substring(0, 1).toUpperCase(locale) + name.substring(1));
    }

    /**
     * Synchronized so that two threads asking at the same moment cannot both create a tracker for
     * one type; only the first call builds it.
     */
    public synchronized Tracker getTracker(TrackerType trackerType) {
        if (!trackers.containsKey(trackerType)) {
            trackers.put(trackerType, GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID));
        }
        return trackers.get(trackerType);
    }

    /**
     * The first call creates the wrapper and every later call returns that same instance.
     */
    public AppPreferences getPreferences() {
        if (preferences == null) {
            preferences = new AppPreferences(this);
        }
        return preferences;
    }

    /**
     * Keeps the installed version code across starts.
     */
    public static class AppPreferences {
        private SharedPreferences prefs;

        AppPreferences(Context context) {
            prefs = context.getSharedPreferences("drf_app_preferences", Context.MODE_PRIVATE);
        }

        /**
         * Returns 0 when the key has no value.
         */
        public int getInt(String key) {
            // This reads back the value that saveVersionCode writes when it is given the key
            // "currentVersionCode".
            return prefs.getInt(key, 0);
        }

        public void saveVersionCode(int versionCode) {
            // commit() writes to disk synchronously on the calling thread, so the value is stored
            // by the time this method returns.
            prefs.edit().putInt("currentVersionCode", versionCode).commit();
        }
    }
}
