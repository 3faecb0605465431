/*
 * Runs one Places nearby search as an AsyncTask. onPreExecute shows a progress dialog that cannot
 * be cancelled. doInBackground builds the URL from the static main-screen instance and fetches it.
 * onPostExecute closes the dialog, parses the JSON and maps the results to RouteSearchResult
 * objects for the callback. The execute arguments are ignored; the type to search comes from the
 * constructor.
 */
package com.belrarix.drivingroutefinder.poi.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.drivingroutefinder.data.HttpGetter;
import com.belrarix.drivingroutefinder.helper.AlertDialogHelper;
import com.belrarix.drivingroutefinder.poiplaces.model.RouteSearchResult;
import com.belrarix.drivingroutefinder.ui.listener.ToolbarCallback;
import com.belrarix.drivingroutefinder.util.PlacesApiUrls;
import com.belrarix.gpsdrivingdirection.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby search for one Places type (e.g. "gas_station") around the main screen's current
 * position. An OK answer goes to the callback's showRouteResults with the category; every other
 * status shows its dialog. The current position must be known before execute.
 */
public class PoiSearchTask extends AsyncTask<String, Void, String> {
    private Context context;
    private String category;
    private ToolbarCallback callback;
    /**
     * Created in onPreExecute and cancelled in onPostExecute; it stays null if creating it threw,
     * hence the null check later.
     */
    private ProgressDialog progressDialog;

    public PoiSearchTask(Context context, String category, ToolbarCallback callback) {
        this.context = context;
        this.category = category;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Any failure while building or showing the dialog is only logged, and the search still
        // runs.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.text_ProgressBar_Loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            Log.e("Pre Exception Error", " " + e);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Read on the background thread; a null instance or currentLatLng throws
        // NullPointerException here, which is why GridListFragment checks currentLatLng first.
        StandardRouteFinderActivity main = StandardRouteFinderActivity.instance;
        // With position 51.5, -0.12, category "gas_station" and language code "en", the suffix is
        // "&location=51.5,-0.12&type=gas_station&language=en".
        String url = PlacesApiUrls.nearbySearchUrl + "&location=" + main.currentLatLng.latitude + ","
                + main.currentLatLng.longitude + "&type=" + category + "&language=" + main.languageCode;
        // Whatever fetch returns, including null, is handed to onPostExecute on the UI thread.
        return new HttpGetter(url).fetch();
    }

    /**
     * A null body (no answer) is not JSON: it is only logged, as SnapFeedActivity does.
     */
    @Override
    protected void onPostExecute(String result) {
        AlertDialogHelper dialogHelper = new AlertDialogHelper();
        String title = context.getResources().getString(R.string.text_Title_Info);
        try {
            // The dialog is cancelled before parsing, so it also closes when parsing throws.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            JSONObject jsonData = new JSONObject(result);
            String status = jsonData.getString("status");
            if (status.equals("OK")) {
                List<RouteSearchResult> places = new ArrayList<>();
                JSONArray results = jsonData.getJSONArray("results");
                // Results keep the order of the JSON array.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject place = results.getJSONObject(i);
                    JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                    // A missing vicinity becomes an empty string, but a missing name, lat or lng
                    // throws JSONException. That drops the whole list, and the failure is only
                    // logged. Numeric lat and lng come back as text, for example "51.5".
                    places.add(new RouteSearchResult(place.getString("name"), place.optString("vicinity"),
                            location.getString("lat"), location.getString("lng")));
                }
                // The category is passed back with the list.
                callback.showRouteResults(places, category);
            } else if (status.equals("ZERO_RESULTS")) {
                // Every status other than OK shows a dialog and does not call the callback.
                dialogHelper.showStatusDialog(context, title, context.getResources().getString(R.string.text_Places_NotFound), false);
            } else if (status.equals("OVER_QUERY_LIMIT")) {
                dialogHelper.showStatusDialog(context, title, context.getResources().getString(R.string.text_Places_OverQueryLimit), false);
            } else if (status.equals("REQUEST_DENIED")) {
                dialogHelper.showStatusDialog(context, title, context.getResources().getString(R.string.text_Places_RequestDenied), false);
            } else if (status.equals("INVALID_REQUEST")) {
                dialogHelper.showStatusDialog(context, title, context.getResources().getString(R.string.text_Places_InvalidRequest), false);
            } else {
                // UNKNOWN_ERROR and any other status.
                dialogHelper.showStatusDialog(context, title, context.getResources().getString(R.string.text_Places_UnknownError), false);
            }
        } catch (Exception e) {
            Log.e("PostExecute error", " " + e);
        }
    }
}
