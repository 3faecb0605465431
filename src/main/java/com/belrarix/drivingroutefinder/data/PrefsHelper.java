package com.belrarix.drivingroutefinder.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrarix.drivingroutefinder.data.model.Waypoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Prefs Helper for retrieving and updating data from/to SharedPreferences.
 */
public class PrefsHelper implements Defaults {

	/**
	 * Cached statically, so only the first caller's context is used to open the file. Later calls
	 * ignore their context.
	 */
	private static SharedPreferences prefs;
	/**
	 * A single Editor is shared by every setter. Each put is followed by commit, which writes
	 * synchronously; its boolean result is ignored.
	 */
	private static SharedPreferences.Editor editor;

	/**
	 * Tries to get the Reference of Preferences if exists.
	 */
	private static SharedPreferences getPrefs(Context context) {

		if (prefs == null) {
			prefs = context.getSharedPreferences("myprefrences_drf",
					Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * Tries to get the Reference of Editor if exists.
	 */
	private static SharedPreferences.Editor getEditor(Context context) {

		if (editor == null) {
			editor = getPrefs(context).edit();
		}
		return editor;
	}

	/**
	 * @param context
	 * @return Retrieves the number of times The App Loaded
	 */
	public static int getAppLoadCount(Context context) {
		// Returns 0 until a count has been stored.
		return getPrefs(context).getInt("apploadcount", 0);
	}

	/**
	 * Sets the number of times The App Loaded
	 *
	 * @param context
	 */
	public static void setAppLoadCount(Context context, int count) {
		// Same key as setAppLoadCountDirect, so both write one value.
		getEditor(context).putInt("apploadcount", count).commit();
	}

	/**
	 * @param context
	 * @return Returns whether This is the first load of the app.
	 */
	public static boolean getDrivingRouteFinderFirstLoad(Context context) {
		// Defaults to true until a value has been stored.
		return getPrefs(context).getBoolean("Driving_Route_Finder_firstload",
				true);
	}

	/**
	 * Sets whether This is the first load of the app.
	 *
	 * @param context
	 */
	public static void setDrivingRouteFinderFirstLoad(Context context,
			boolean flag) {
		getEditor(context).putBoolean("Driving_Route_Finder_firstload", flag)
				.commit();
	}

	/**
	 * @param context
	 * @return Returns whether the snap feed is visible
	 */
	public static boolean getSnapFeedVisibility(Context context) {
		// Same key as getSnapFeedVisibilityFlag, so both getters return one value.
		return getPrefs(context).getBoolean("Snap_Feed_Visibility", false);
	}

	/**
	 * Sets whether the snap feed is visible
	 *
	 * @param context
	 */
	public static void setSnapFeedVisibility(Context context, boolean flag) {
		getEditor(context).putBoolean("Snap_Feed_Visibility", flag).commit();
	}

	/**
	 * Reads the same key as getSnapFeedVisibility, with the same default.
	 */
	public static boolean getSnapFeedVisibilityFlag(Context context) {
		return getPrefs(context).getBoolean("Snap_Feed_Visibility", false);
	}

	/**
	 * Sets whether the snap feed is visible
	 *
	 * @param context
	 */
	public static void setSnapFeedVisibilityFlag(Context context, boolean flag) {
		// Writes the same key as setSnapFeedVisibility.
		getEditor(context).putBoolean("Snap_Feed_Visibility", flag).commit();
	}

	/**
	 * @param context
	 * @return Retrieves the current language code
	 */
	public static String getLanguageCode(Context context) {
		// Null when nothing has been stored, unlike the device language, which falls back to "en".
		return getPrefs(context).getString("language_code", NONE);
	}

	/**
	 * Sets the current language code
	 *
	 * @param context
	 */
	public static void setLanguageCode(Context context, String languageCode) {
		getEditor(context).putString("language_code", languageCode).commit();
	}

	/**
	 * @param context
	 * @return Retrieves the device language code
	 */
	public static String getDeviceLanguageCode(Context context) {
		return getPrefs(context).getString("device_language_code", "en");
	}

	/**
	 * Sets the device language code
	 *
	 * @param context
	 */
	public static void setDeviceLanguageCode(Context context, String deviceLanguageCode) {
		getEditor(context).putString("device_language_code", deviceLanguageCode).commit();
	}

	/**
	 * @param context
	 * @return Retrieves the device language name
	 */
	public static String getDeviceLanguageName(Context context) {
		return getPrefs(context).getString("device_language_name", "English");
	}

	/**
	 * Sets the device language name
	 *
	 * @param context
	 */
	public static void setDeviceLanguageName(Context context, String deviceLanguageName) {
		getEditor(context).putString("device_language_name", deviceLanguageName).commit();
	}

	/**
	 * @param context
	 * @return Retrieves the app load count used for the ad removal alert
	 */
	public static int getAdRemovalAlertLoadCount(Context context) {
		return getPrefs(context).getInt("apploadcount_adremoval_alert", 0);
	}

	/**
	 * Sets the app load count used for the ad removal alert
	 *
	 * @param context
	 */
	public static void setAdRemovalAlertLoadCount(Context context, int count) {
		getEditor(context).putInt("apploadcount_adremoval_alert", count)
				.commit();
	}

	/**
	 * @param context
	 * @return Returns whether the swiping message is visible
	 */
	public static boolean getSwipingMessageVisible(Context context) {
		return getPrefs(context).getBoolean("Swiping_Message_visible", false);
	}

	/**
	 * Sets whether the swiping message is visible
	 *
	 * @param context
	 */
	public static void setSwipingMessageVisible(Context context, boolean flag) {
		getEditor(context).putBoolean("Swiping_Message_visible", flag).commit();
	}

	public static long getAppReviewScreenShownDate(Context context) {
		// Returns 0 when no value has been stored.
		return getPrefs(context).getLong("app_review_screen_shown_date", 0);
	}

	public static void setAppReviewScreenShownDate(Context context, long date) {
		getEditor(context).putLong("app_review_screen_shown_date", date)
				.commit();
	}

	public static boolean getAppReviewStatus(Context context) {
		// Defaults to true when nothing has been stored.
		return getPrefs(context).getBoolean("app_review_status", true);
	}

	public static void setAppReviewStatus(Context context, boolean status) {
		getEditor(context).putBoolean("app_review_status", status).commit();
	}

	public static boolean getSubscriptionExpiry(Context context) {
		return getPrefs(context).getBoolean("subscription_expiry", false);
	}

	public static void setSubscriptionExpiry(Context context, boolean status) {
		getEditor(context).putBoolean("subscription_expiry", status).commit();
	}

	public static void setBuild(Context context, int release) {
		getEditor(context).putInt("build", release).commit();
	}

	public static int getBuild(Context context) {
		return getPrefs(context).getInt("build", 0);
	}

	public static long getReviewedDate(Context context) {
		return getPrefs(context).getLong("reviewed_date", 0);
	}

	public static void setReviewedDate(Context context, long date) {
		getEditor(context).putLong("reviewed_date", date).commit();
	}

	public static boolean getFirstLoad(Context context) {
		// Separate key from "Driving_Route_Finder_firstload"; the two flags are independent.
		return getPrefs(context).getBoolean("firstload", true);
	}

	public static void setFirstLoad(Context context, boolean flag) {
		getEditor(context).putBoolean("firstload", flag).commit();
	}

	public static String getStartLocation(Context context) {
		return getPrefs(context).getString("startLocation", NONE);
	}

	public static void setStartLocation(Context context, String startLocation) {
		getEditor(context).putString("startLocation", startLocation).commit();
	}

	public static String getEndLocation(Context context) {
		return getPrefs(context).getString("endLocation", NONE);
	}

	public static void setEndLocation(Context context, String endLocation) {
		getEditor(context).putString("endLocation", endLocation).commit();
	}

	public static boolean getCheckWaypoint(Context context) {
		return getPrefs(context).getBoolean("checkwaypoint", false);
	}

	public static void setCheckWaypoint(Context context, boolean checkwaypoint) {
		getEditor(context).putBoolean("checkwaypoint", checkwaypoint).commit();
	}

	// Using Gson to store waypoints in the shared preferences
	public static void setWaypointsList(Context context, ArrayList<Waypoint> waypoints)
	{
		Gson gson = new Gson();
		String json = gson.toJson(waypoints);
		// Both getEditor calls return the same cached editor, so the put is still pending when
		// commit runs.
		getEditor(context).putString("waypointsList", json);
		getEditor(context).commit();
	}

	public static ArrayList<Waypoint> getWaypointsList(Context context)
	{
		Type type = new TypeToken<List<Waypoint>>(){}.getType();
		Gson gson = new Gson();
		// With nothing stored, Gson parses an empty string and returns null, so callers get null,
		// not an empty list.
		String json = getPrefs(context).getString("waypointsList", "");
		// Gson builds a List type as an ArrayList, so the return type matches.
		return gson.fromJson(json, type);
	}

	public static String getWaypointSet(Context context) {
		return getPrefs(context).getString("waypointset", null);
	}

	public static void setWaypointSet(Context context, String waypointset) {
		getEditor(context).putString("waypointset", waypointset).commit();
	}

	public static String getWaypointNameSet(Context context) {
		return getPrefs(context).getString("waypointnameset", null);
	}

	public static void setWaypointNameSet(Context context,String waypointnameset) {
		getEditor(context).putString("waypointnameset", waypointnameset)
				.commit();
	}

	public static boolean getAlternativeRoutePresent(Context context) {
		return getPrefs(context)
				.getBoolean("isPresentAlternativeRoute", false);
	}

	public static void setAlternativeRoutePresent(Context context, boolean flag) {
		getEditor(context).putBoolean("isPresentAlternativeRoute", flag)
				.commit();
	}

	public static String getTravelMode(Context context) {
		return getPrefs(context).getString("travelMode", "driving");
	}

	public static void setTravelMode(Context context, String travelMode) {
		getEditor(context).putString("travelMode", travelMode).commit();
	}

	public static boolean getFromSavedRoute(Context context) {
		return getPrefs(context).getBoolean("isFromSavedRoute", false);
	}

	public static void setFromSavedRoute(Context context, boolean flag) {
		getEditor(context).putBoolean("isFromSavedRoute", flag).commit();
	}

	/**
	 * @param context
	 * @return Gets the Ad Count for Showing Ad's
	 */
	public static int getAdCount(Context context) {
		// Returns 5 when no count has been stored.
		return getPrefs(context).getInt("adCount", 5);
	}

	public static void setAppLoadCountDirect(Context context, int count) {
		// Same key as setAppLoadCount.
		getEditor(context).putInt("apploadcount", count).commit();
	}

	public static int getFyberVirtualCurrency(Context context) {
		// Returns 5 when no value has been stored.
		return getPrefs(context).getInt("fyber_virtual_currency", 5);
	}

	public static void setFyberVirtualCurrency(Context context, int currency) {
		getEditor(context).putInt("fyber_virtual_currency", currency).commit();
	}

	public static void setFirebaseTokenUpdatedStatus(Context context, boolean status) {
		getEditor(context).putBoolean("firebase_token_updated_status", status).commit();
	}
}
