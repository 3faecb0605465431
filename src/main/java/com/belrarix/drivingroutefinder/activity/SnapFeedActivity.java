/*
 * Shows a feed of nearby places that have photos, for a chosen place category. onCreate picks a
 * random category, mirrors it in the spinner and starts a PlacesFetchTask, and each later spinner
 * selection sets placeType and categoryName and starts another. The task reads the location and
 * language from StandardRouteFinderActivity.instance and runs a Places nearby search in the
 * background. On the UI thread it refills the shared feedItems list with results that have a photo
 * and hands that list to a FeedAdapter in showFeed. A fetch starts only when the network is
 * available and a current location exists; otherwise a dialog or toast is shown.
 */
package com.belrarix.drivingroutefinder.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belrarix.drivingroutefinder.DrivingRouteFinderGoogleAnalytics;
import com.belrarix.drivingroutefinder.data.ApiBase;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.feed.adapter.FeedAdapter;
import com.belrarix.drivingroutefinder.feed.model.FeedItem;
import com.belrarix.drivingroutefinder.helper.ActivityHelper;
import com.belrarix.drivingroutefinder.helper.AlertDialogHelper;
import com.belrarix.drivingroutefinder.helper.LocaleHelper;
import com.belrarix.drivingroutefinder.util.PlaceTypes;
import com.belrarix.drivingroutefinder.util.PlacesApiUrls;
import com.belrarix.gpsdrivingdirection.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows nearby places with photos for a selected place category.
 */
public class SnapFeedActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private Spinner categorySpinner;

    /**
     * placeCategories holds display names and placeTypes the matching API types; the same index is
     * used in both, so the two arrays must line up entry by entry.
     */
    String[] placeCategories;
    String[] placeTypes;

    /**
     * Written on the UI thread before each fetch and read by fetchPlaces in the background when it
     * builds the URL.
     */
    public String placeType;
    public String categoryName;

    /**
     * Cleared and refilled by parseResponse on each successful fetch; FeedAdapter is given this
     * same list.
     */
    ArrayList<FeedItem> feedItems;
    public Tracker tracker;

    FeedAdapter feedAdapter;
    RecyclerView feedRecyclerView;
    ActivityHelper networkChecker;

    AlertDialogHelper dialogHelper;
    Random random = new Random();

    Dialog dialog;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_snap_feed);

        //Helper class for checking network availability.
        networkChecker = new ActivityHelper(this);

        dialogHelper = new AlertDialogHelper();

        feedItems = new ArrayList<FeedItem>();

        // nextInt(95) yields 0 to 94, so both arrays and the spinner need at least 95 entries for
        // this index to be valid.
        int categoryIndex = random.nextInt(95);
        placeTypes = PlaceTypes.TYPES;

        // The app-level tracker records this screen view and turns on exception reporting before
        // any fetch can send events.
        tracker = ((DrivingRouteFinderGoogleAnalytics) getApplication()).getTracker(DrivingRouteFinderGoogleAnalytics.TrackerType.APP_TRACKER);
        tracker.setScreenName("DRF_P_Driving Route Snap Feed Activity");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableExceptionReporting(true);

        ImageView backArrow = (ImageView) findViewById(R.id.iv_snap_feed_back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        TextView title = (TextView) findViewById(R.id.tv_snapfeed_title);
        title.setText(getString(R.string.action_snap_feed));
        title.setTextColor(Color.WHITE);

        // Spinner labels come from the Places_API_List string array resource, which runs parallel
        // to PlaceTypes.TYPES.
        placeCategories = getResources().getStringArray(R.array.Places_API_List);

        categorySpinner = (Spinner) findViewById(R.id.spinnerPlacesCategory);

        ArrayAdapter nearbyCategoryAdapter = new ArrayAdapter(this, R.layout.spinner_list_item, placeCategories);
        nearbyCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(nearbyCategoryAdapter);
        categorySpinner.setOnItemSelectedListener(this);

        // setSelection keeps the spinner showing the randomly picked category, matching the
        // placeType set just below.
        categorySpinner.setSelection(categoryIndex);

        placeType = placeTypes[categoryIndex];
        categoryName = placeCategories[categoryIndex];
        // Spaces become underscores, so a type "car repair" becomes "car_repair"; fetchPlaces
        // later lowercases it.
        placeType = placeType.replace(" ", "_");

        feedRecyclerView = (RecyclerView) findViewById(R.id.all_feed_recyclerView);

        // Both the network check and the location check must pass before a fetch starts; a failed
        // network check shows the internet error dialog instead.
        if (networkChecker.isNetworkAvailable(SnapFeedActivity.this)) {

            // currentLatLng is read from the map activity's static instance; without a fix the
            // fetch is skipped and a toast explains why.
            if (StandardRouteFinderActivity.instance.currentLatLng != null) {
                new PlacesFetchTask().execute(new String[0]);
            } else {

                Toast.makeText(SnapFeedActivity.this, getResources().getString(R.string.text_MyLocationNotFound), Toast.LENGTH_LONG).show();
            }
        } else {
            dialogHelper.showInternetErrorWithExitDialog(SnapFeedActivity.this);
        }

        // ExceptionReporter wraps the current default uncaught-exception handler together with the
        // tracker.
        new ExceptionReporter(
                tracker, Thread.getDefaultUncaughtExceptionHandler(),
                this
        );
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // position indexes both arrays in parallel, so the label and the type change together.
        placeType = placeTypes[position];
        categoryName = placeCategories[position];
        placeType = placeType.replace(" ", "_");
        if (networkChecker.isNetworkAvailable(SnapFeedActivity.this)) {
            if (StandardRouteFinderActivity.instance.currentLatLng != null) {
                // The analytics event is labelled with the underscored placeType and is sent only
                // when a fetch actually starts.
                tracker.send(new HitBuilders.EventBuilder().setCategory("Snap Feed").setAction("Category selected").setLabel(placeType).build());
                new PlacesFetchTask().execute(new String[0]);
            } else {

                Toast.makeText(SnapFeedActivity.this, getResources().getString(R.string.text_MyLocationNotFound), Toast.LENGTH_LONG).show();
            }

        } else {
            dialogHelper.showInternetErrorWithExitDialog(SnapFeedActivity.this);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        // The toolbar home item closes the activity; other items get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    public void showFeed() {

        // Each call builds a fresh single-column vertical layout manager and a new adapter over
        // feedItems, so a repeat fetch replaces the whole list rather than updating the old
        // adapter.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        feedRecyclerView.setLayoutManager(layoutManager);
        feedRecyclerView.setHasFixedSize(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Snap Feed").setAction("Snap Feed Shown").build());

        feedAdapter = new FeedAdapter(this, feedItems);
        feedRecyclerView.setAdapter(feedAdapter);
    }

    /**
     * Raw AsyncTask: doInBackground returns the response text as Object, and onPostExecute casts
     * it back to String for parseResponse on the UI thread.
     */
    class PlacesFetchTask extends AsyncTask{
        /**
         * Shown in onPreExecute and cancelled at the start of parseResponse.
         */
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(Object[] params) {
           return fetchPlaces((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            // Showing the dialog is wrapped in try, so a failure to show it is only logged and the
            // fetch still goes ahead.
            try {
                progressDialog = new ProgressDialog(SnapFeedActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.text_ProgressBar_Loading));
                // Not cancelable, so the user waits until parseResponse cancels it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                Log.e("Pre Exception Error", " " + e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            parseResponse((String) result);
        }

        protected void parseResponse(String result) {
            try {
                // The dialog is cancelled before parsing, so it is cleared even when the body is
                // not valid JSON and the catch below runs.
                progressDialog.cancel();

                JSONObject jsonData = new JSONObject(result);
                // The status field picks the branch. OK builds the feed, each known error status
                // shows its own info dialog and analytics label, and any other status is treated
                // as an unknown error.
                if (jsonData.getString("status").equals("OK")) {

                    Log.e("MyAsyncTask", "sucess Preexected");
                    progressDialog.cancel();
                    if (result != null) {
                        JSONArray jsonarray;
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Snap Feed").setAction("SearchPlacesData").setLabel("Found").build());

                        // Old items are cleared so each fetch shows only the current category.
                        if (feedItems != null && feedItems.size() > 0) {
                            feedItems.clear();
                        }

                        jsonarray = jsonData.getJSONArray("results");

                        for (int i = 0; i < jsonarray.length(); i++) {
                            ArrayList<String> feedImages = new ArrayList<String>();

                            Log.e("JSON PARSER", "" + jsonarray.length());
                            // Only results with a photos array become feed items and the rest are
                            // skipped, so a reply with results but no photos ends in the not-found
                            // toast.
                            if (jsonarray.getJSONObject(i).has("photos")) {
                                // lat and lng are read as strings and parsed, so numeric JSON
                                // values are accepted through their text form.
                                JSONObject feedLocationObject = jsonarray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
                                JSONArray photos = jsonarray.getJSONObject(i).getJSONArray("photos");
                                Log.e("JSON PARSER", "" + photos.length());
                                // Only the first photo's reference is used.
                                String photoReference = photos.getJSONObject(0).getString("photo_reference");
                                // The place id fills several string fields and vicinity fills two;
                                // the timestamp fields use the current time.
                                FeedItem feedItem = new FeedItem(jsonarray.getJSONObject(i).getString("id"), "1", jsonarray.getJSONObject(i).getString("id"), jsonarray.getJSONObject(i).getString("id"), jsonarray.getJSONObject(i).getString("name"), jsonarray.getJSONObject(i).getString("vicinity"), jsonarray.getJSONObject(i).getString("vicinity"), Double.parseDouble(feedLocationObject.getString("lat")), Double.parseDouble(feedLocationObject.getString("lng")), System.currentTimeMillis(), 5, false, System.currentTimeMillis() + "", jsonarray.getJSONObject(i).getString("icon"));
                                // The image list gets the URL passed through ApiBase.resolve,
                                // while setImageUrl below keeps the unresolved form.
                                feedImages.add(ApiBase.resolve(PlacesApiUrls.placePhotoUrl + "photoreference=" + photoReference));
                                feedItem.setImageUrls(feedImages);
                                feedItem.setImageUrl(PlacesApiUrls.placePhotoUrl + "photoreference=" + photoReference);
                                feedItems.add(feedItem);
                            }
                        }

                        // An OK reply can still yield zero items after the photo filter; that case
                        // shows a short toast instead of the feed.
                        if (feedItems.size() > 0) {
                            showFeed();

                        } else {
                            Toast.makeText(SnapFeedActivity.this, "Feeds not Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (jsonData.getString("status").equals("ZERO_RESULTS")) {
                    dialogHelper.showStatusDialog(SnapFeedActivity.this, getResources().getString(R.string.text_Title_Info), getResources().getString(R.string.text_Places_NotFound), false);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Snap Feed").setAction("SearchPlacesData").setLabel("Not Found").build());
                } else if (jsonData.getString("status").equals("UNKNOWN_ERROR")) {
                    dialogHelper.showStatusDialog(SnapFeedActivity.this, getResources().getString(R.string.text_Title_Info), getResources().getString(R.string.text_Places_UnknownError), false);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Snap Feed").setAction("SearchPlacesData").setLabel("Unknown Error").build());
                } else if (jsonData.getString("status").equals("OVER_QUERY_LIMIT")) {
                    dialogHelper.showStatusDialog(SnapFeedActivity.this, getResources().getString(R.string.text_Title_Info), getResources().getString(R.string.text_Places_OverQueryLimit), false);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Snap Feed").setAction("SearchPlacesData").setLabel("Over Query Limit").build());
                } else if (jsonData.getString("status").equals("REQUEST_DENIED")) {
                    dialogHelper.showStatusDialog(SnapFeedActivity.this, getResources().getString(R.string.text_Title_Info), getResources().getString(R.string.text_Places_RequestDenied), false);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Snap Feed").setAction("SearchPlacesData").setLabel("Request Denied").build());
                } else if (jsonData.getString("status").equals("INVALID_REQUEST")) {
                    dialogHelper.showStatusDialog(SnapFeedActivity.this, getResources().getString(R.string.text_Title_Info), getResources().getString(R.string.text_Places_InvalidRequest), false);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Snap Feed").setAction("SearchPlacesData").setLabel("Invalid Request").build());
                } else {
                    dialogHelper.showStatusDialog(SnapFeedActivity.this, getResources().getString(R.string.text_Title_Info), getResources().getString(R.string.text_Places_UnknownError), false);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Snap Feed").setAction("SearchPlacesData").setLabel("Unknown Error").build());
                }
            } catch (Exception e) {
                // Parse failures, including the error text or empty body from fetchPlaces, are
                // only logged, so the loading dialog closes and no feed appears.
                Log.e("PostExecute error", " " + e);
            }
        }

        protected String fetchPlaces(String... uri) {
            // The URL joins the nearby search base with the location as "lat,lng", the lowercased
            // placeType and the map activity's languageCode, e.g.
            // location=12.5,77.25&type=car_repair.
            String placesUrl = PlacesApiUrls.nearbySearchUrl + "&location=" + StandardRouteFinderActivity.instance.currentLatLng.latitude + "," + StandardRouteFinderActivity.instance.currentLatLng.longitude + "&type=" + placeType.toLowerCase() + "&language=" + StandardRouteFinderActivity.instance.languageCode;

            String jsonData = "";
            try {
                URL url = new URL(ApiBase.resolve(placesUrl));
                HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();
                // The read and connect timeouts are each 15000 ms, that is 15 seconds.
                myConnection.setReadTimeout(15000);
                myConnection.setConnectTimeout(15000);
                myConnection.setRequestMethod("GET");
                myConnection.setDoInput(true);
                int responseCode = myConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));

                    // Lines are appended with no separator, which leaves JSON content intact.
                    while ((line = br.readLine()) != null) {
                        jsonData += line;
                    }
                    br.close();
                } else {
                    // A non-200 reply returns this fixed text, which is not JSON, so parseResponse
                    // falls into its catch.
                    jsonData = "Error Registering";
                }
                myConnection.disconnect();
            } catch (Exception ex) {
                // On any exception the partly read or empty text is returned, and parseResponse's
                // catch handles it.
                ex.printStackTrace();
            }

            return jsonData;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("ondestroy", "destroy map");
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }

        finish();
    }

    /**
     * Applies the stored language code, or the device language code, as the locale of this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        // The saved language code wins; the device code is the fallback when none is saved.
        String langCode = PrefsHelper.getLanguageCode(newBase);
        if (langCode == null) {
            langCode = PrefsHelper.getDeviceLanguageCode(newBase);
        }
        Locale newLocale;
        // Chinese codes carry a region, e.g. "zh-TW" becomes Locale("zh", "TW"). A bare "zh" has
        // no second part, so parts[1] throws and the language-only locale is used.
        if (langCode.startsWith("zh")) {
            try {
                String[] parts = langCode.split("-");
                newLocale = new Locale(parts[0], parts[1]);
            } catch (Exception e) {
                newLocale = new Locale(langCode);
            }
        } else {
            newLocale = new Locale(langCode);
        }
        // The wrapped context carrying the chosen locale becomes this activity's base context.
        super.attachBaseContext(LocaleHelper.wrap(newBase, newLocale));
    }
}
