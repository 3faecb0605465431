// Stand-in for Google Play services' Places entry point (needs the Play services app on a
// device): the API to build a client with, and the geo data calls.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
