/*
 * Builds Places web-service URL prefixes with the Maps key appended, once, when the class is first
 * loaded.
 */
package com.belrarix.drivingroutefinder.util;

import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.gpsdrivingdirection.R;

public class PlacesApiUrls {
	
	/**
	 * Reads the key through StandardRouteFinderActivity.getInstance() during class initialization,
	 * so that instance must exist before any field here is first used; the photo and details
	 * prefixes end with & so callers can append further parameters.
	 */
	static String mapsPlacesKey = StandardRouteFinderActivity.getInstance().getResources().getString( R.string.google_maps_places_key );
	
	public static final String nearbySearchUrl=
			"https://maps.googleapis.com/maps/api/place/nearbysearch/json?&rankby=distance&key="+mapsPlacesKey;
	
	public static final String placePhotoUrl=
			"https://maps.googleapis.com/maps/api/place/photo?maxwidth=400&key="+mapsPlacesKey+"&";
	
	public static final String placeDetailsUrl=
			"https://maps.googleapis.com/maps/api/place/details/json?key="+mapsPlacesKey+"&";

}
