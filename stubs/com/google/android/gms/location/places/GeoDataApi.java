// Stand-in for Google Play services' places GeoDataApi (needs the Play services app on a
// device): suggestions and place details, asked of the Places web service (place/autocomplete
// and place/details) through ApiBase, with the key of the app's string google_maps_places_key.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Location;

import com.belrarix.drivingroutefinder.data.ApiBase;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GeoDataApi {

    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    private static final String DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json";

    GeoDataApi() {
    }

    /** The bounds, when given, bias the suggestions: their centre and half their diagonal. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            final GoogleApiClient client, final String query, final LatLngBounds bounds, final AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer run(int timeoutMillis) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                String url = AUTOCOMPLETE_URL + "?input=" + encode(query) + "&key=" + encode(key(client));
                if (filter != null && filter.toWebTypes() != null) {
                    url += "&types=" + encode(filter.toWebTypes());
                }
                if (bounds != null) {
                    float[] diagonal = new float[1];
                    Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
                            bounds.northeast.latitude, bounds.northeast.longitude, diagonal);
                    url += "&location=" + (bounds.southwest.latitude + bounds.northeast.latitude) / 2 + ","
                            + (bounds.southwest.longitude + bounds.northeast.longitude) / 2
                            + "&radius=" + Math.round(diagonal[0] / 2);
                }
                try {
                    JSONObject answer = new JSONObject(get(url, timeoutMillis));
                    Status status = statusOf(answer);
                    if (status.isSuccess()) {
                        JSONArray items = answer.optJSONArray("predictions");
                        for (int i = 0; items != null && i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            String description = item.optString("description");
                            JSONObject formatting = item.optJSONObject("structured_formatting");
                            String main = formatting != null ? formatting.optString("main_text", description) : description;
                            String secondary = formatting != null ? formatting.optString("secondary_text", "") : "";
                            predictions.add(new AutocompletePrediction(item.getString("place_id"), main, secondary, description));
                        }
                    }
                    return new AutocompletePredictionBuffer(status, predictions);
                } catch (IOException e) {
                    // A timeout also lands here, as NETWORK_ERROR, whereas the real await reports
                    // a time-out with a TIMEOUT status.
                    return new AutocompletePredictionBuffer(new Status(Status.NETWORK_ERROR, String.valueOf(e)), predictions);
                } catch (Exception e) {
                    return new AutocompletePredictionBuffer(new Status(Status.ERROR, String.valueOf(e)), predictions);
                }
            }
        };
    }

    /**
     * This takes a single id; the real call takes any number of ids and gives one place for each.
     */
    public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String placeId) {
        return new PendingResult<PlaceBuffer>() {
            @Override
            protected PlaceBuffer run(int timeoutMillis) {
                List<Place> places = new ArrayList<>();
                String url = DETAILS_URL + "?placeid=" + encode(placeId) + "&key=" + encode(key(client));
                try {
                    JSONObject answer = new JSONObject(get(url, timeoutMillis));
                    Status status = statusOf(answer);
                    JSONObject result = answer.optJSONObject("result");
                    if (status.isSuccess() && result != null) {
                        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                        places.add(new Place(result.optString("name"), result.optString("formatted_address"),
                                new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                    }
                    return new PlaceBuffer(status, places);
                } catch (IOException e) {
                    return new PlaceBuffer(new Status(Status.NETWORK_ERROR, String.valueOf(e)), places);
                } catch (Exception e) {
                    return new PlaceBuffer(new Status(Status.ERROR, String.valueOf(e)), places);
                }
            }
        };
    }

    /** OK and ZERO_RESULTS are successes; any other web status is an error carrying its name. */
    private static Status statusOf(JSONObject answer) {
        String status = answer.optString("status");
        if (status.equals("OK") || status.equals("ZERO_RESULTS")) {
            return new Status(Status.SUCCESS, status);
        }
        return new Status(Status.ERROR, status);
    }

    private static String key(GoogleApiClient client) {
        Context context = client.getContext();
        int id = context.getResources().getIdentifier("google_maps_places_key", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(String url, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiBase.resolve(url)).openConnection();
        // The limit holds for connecting and for each read separately, so one call can run longer
        // overall than the real await's time limit.
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                body.write(chunk, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
