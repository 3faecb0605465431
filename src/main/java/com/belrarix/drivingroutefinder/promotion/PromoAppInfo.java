/*
 * Holds parallel static arrays describing cross-promoted apps: index i of packageNames, titles,
 * icons, messages and marketUrls all describe the same app, so entries must be added or removed
 * together.
 */
package com.belrarix.drivingroutefinder.promotion;

import com.belrarix.gpsdrivingdirection.R;

import java.util.ArrayList;

public class PromoAppInfo {

	public static ArrayList<PromoAppItem> apps;
	public static String[] packageNames = {"com.belrarix.hillclimbing", "com.belrarix.careerassist"};
	public static String[] titles = {"Hill Climber Bike Race","Career Assist"};
	public static int[] icons = {R.drawable.icon_hcbr_game, R.drawable.icon_ca_app};
	
	public static String[] messages = {"Check out this game", "Check out this app"};
    public static String[] marketUrls = {"market://details?id=com.belrarix.hillclimbing","market://details?id=com.belrarix.careerassist"};
	
}
