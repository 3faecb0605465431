/*
 * Lets the user pick a destination and hands it, as a LatLng, a name and an address, to
 * StandardRouteFinderActivity.instance.onPlaceSelected before closing. A place can come from the
 * stored recent-places list, from Places autocomplete predictions fetched while typing, or from
 * submitting the query to the platform Geocoder, with the geocoding web service as fallback. Typed
 * text flows through onQueryTextChange into AutocompleteTask and the result list, while a submit
 * goes through GeocoderTask and possibly GeocodeAddressTask. A static SearchMode decides which
 * panels show and how home and back behave. The screen reads and writes shared fields on the route
 * screen's instance (filter, bounds, last query, geocoder), mostly without null checks.
 */
package com.belrarix.drivingroutefinder.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.belrarix.drivingroutefinder.DrivingRouteFinderGoogleAnalytics;
import com.belrarix.drivingroutefinder.adapter.RecentPlacesAdapter;
import com.belrarix.drivingroutefinder.adapter.SearchResultAdapter;
import com.belrarix.drivingroutefinder.model.PlacePrediction;
import com.belrarix.drivingroutefinder.data.HttpGetter;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.helper.AlertDialogHelper;
import com.belrarix.drivingroutefinder.helper.DatabaseHelper;
import com.belrarix.drivingroutefinder.helper.LocaleHelper;
import com.belrarix.drivingroutefinder.listener.ItemListener;
import com.belrarix.drivingroutefinder.promotion.AppReviewDialogs;
import com.belrarix.drivingroutefinder.util.ListDividerDecoration;
import com.belrarix.drivingroutefinder.waypoints.RecentPlace;
import com.belrarix.gpsdrivingdirection.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements
        SearchView.OnCloseListener, SearchView.OnQueryTextListener, android.view.View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate to the newest activity; the place-details callback and AutocompleteTask
     * reach the progress bar through it.
     */
    public static SearchActivity instance = null;

    public SearchView searchView;
    public MenuItem sortMenuItem;
    public MenuItem searchMenuItem;
    public Typeface typeface;

    Toolbar toolbar;
    ActionBar actionBar;

    RelativeLayout historyLayout;

    /**
     * Replaced in onCreate by the display's real density; 1.5 only holds before that.
     */
    float density = 1.5f;
    int screenWidth, screenHeight;

    AlertDialogHelper dialogHelper = new AlertDialogHelper();
    /**
     * Latest query text, set by typing, by a search intent or by a SearchString extra;
     * runAutocomplete and the delayed All click read it.
     */
    String searchQuery = null;
    String fontPath = "fonts/gillsons.ttf";

    LinearLayout placesSearchLayout;
    RelativeLayout searchResultLayout;
    LinearLayout categoryLayout;
    CardView recentSearchCard;
    RecyclerView searchResultRecycler;
    ProgressBar progressBar;

    Button allButton, localityButton, businessButton;

    protected GoogleApiClient googleApiClient;
    Tracker tracker;
    /**
     * Set from the tapped prediction's primary text just before its details are requested.
     */
    String selectedPlaceName;
    ListView historyListView;
    DatabaseHelper recentSearchStore;

    /**
     * Set true by onDestroy; GeocoderTask's error path checks it so no toast is shown for a screen
     * that is gone.
     */
    boolean activityDestroyed = false;

    // Which content the screen currently shows: recent places, POI results or autocomplete results
    private static SearchMode mode = SearchMode.SEARCH_NORMAL;

    /**
     * SEARCH_NORMAL shows the recent places; both result modes show the result list, POI adding
     * the sort item and AUTOCOMPLETE adding the category buttons.
     */
    public enum SearchMode
    {
        SEARCH_POI_RESULT ,
        SEARCH_AUTOCOMPLETE_RESULT ,
        SEARCH_NORMAL
    }

    // Place Details Handle callBack
    public ResultCallback<PlaceBuffer> placeDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer buffer) {
            handlePlaceBuffer(buffer);
        }

        // Runs when a getPlaceById request finishes. Only the first place is used, and its LatLng,
        // name and address are read and handed to the route screen before the buffer is released,
        // because a released buffer's entries must not be read. A successful but empty buffer only
        // hides the progress bar and leaves the list as it was.
        public void handlePlaceBuffer(PlaceBuffer buffer) {
            if (!buffer.getStatus().isSuccess()) {
                // Request did not complete successfully
                SearchActivity.instance.progressBar.setVisibility(View.GONE);
                Toast.makeText(SearchActivity.this,
                        getResources().getString(R.string.text_Places_UnknownError) + " " + buffer.getStatus().toString(), Toast.LENGTH_LONG).show();
                android.util.Log.e("Search Activity",
                        "Place query did not complete. Error: " + buffer.getStatus().toString());
                
                // Each branch releases the buffer once before leaving.
                buffer.release();
                return;
            } else {
                // Get the Place object from the buffer.
                if (buffer.getCount() > 0) {
                    try {
                        final Place place = buffer.get(0);
                        progressBar.setVisibility(View.GONE);
                        StandardRouteFinderActivity.instance.onPlaceSelected(
                                place.getLatLng(), place.getName().toString(), place.getAddress().toString());
                        android.util.Log.i("Search Activity", "Place details received: " + place.getName());
                       
                        buffer.release();
                        // Closing returns to the route screen, which now holds the chosen place.
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    buffer.release();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        // Published early so callbacks and tasks that read instance find this activity.
        instance = SearchActivity.this;

        recentSearchStore = new DatabaseHelper(this);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activityDestroyed = false;

        // Get the shared global Tracker instance.
        DrivingRouteFinderGoogleAnalytics application = (DrivingRouteFinderGoogleAnalytics) getApplication();
        tracker = application.getTracker(DrivingRouteFinderGoogleAnalytics.TrackerType.APP_TRACKER);
        tracker.setScreenName("DRF_P_"+ "Driving Route Search Activity");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Enables exception reporting on the tracker; the default handler installed at the end of
        // onCreate sends uncaught crashes through it.
        tracker.enableExceptionReporting(true);
        AppReviewDialogs.maybeShowReviewDialog(SearchActivity.this, 5, tracker);

        setupToolbar();

        typeface = Typeface.createFromAsset(getAssets(), fontPath);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
        // Keeps 90 percent of each dimension using integer division, e.g. a 1080-pixel width gives
        // 1080 - 108 = 972.
        screenWidth = displayMetrics.widthPixels - displayMetrics.widthPixels / 10;
        screenHeight = displayMetrics.heightPixels - displayMetrics.heightPixels / 10;
       
        // Initialize Places.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .build();
        
        // onStart also connects, so both calls happen on the first launch.
        googleApiClient.connect();

        placesSearchLayout = (LinearLayout) findViewById(R.id.llMain_PlacesSearch);
        searchResultRecycler = (RecyclerView) findViewById(R.id.listview_SearchResult);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's items change.
        searchResultRecycler.setHasFixedSize(true);
        searchResultRecycler.setLayoutManager(new LinearLayoutManager(this));

        searchResultRecycler.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));

        progressBar = (ProgressBar) findViewById(R.id.pb_PlacesSearch);
        

        getResources().getInteger(R.integer.grid_columns);

        searchResultLayout = (RelativeLayout) findViewById(R.id.rl_PlacesSearchResult);
       
        recentSearchCard = (CardView) findViewById(R.id.cv_recentSearchPlaces);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_SearchCategory);
        allButton = (Button) findViewById(R.id.button_SearchAll);
        localityButton = (Button) findViewById(R.id.button_SearchLocality);
        businessButton = (Button) findViewById(R.id.button_SearchBusinessPlace);
       
        historyLayout = (RelativeLayout) findViewById(R.id.rl_HistoryPlacesSearch);
        historyListView = (ListView) findViewById(R.id.listview_HistorySearchLocations);

        // mode is static, so a screen opened again starts in whatever mode the last one left; this
        // aligns the views with it before any menu exists.
        updateViewsForMode(mode);

        allButton.setOnClickListener(this);
        localityButton.setOnClickListener(this);
        businessButton.setOnClickListener(this);
        // Marks All as selected on open; only the buttons' selected state changes here, not the
        // shared filter on the route screen.
        selectCategory(1);

        // Loaded once per screen; the list is not refreshed while the screen stays open.
        final ArrayList<RecentPlace> recentPlaces = recentSearchStore.getRecentPlaces();
        historyListView.setAdapter(new RecentPlacesAdapter(SearchActivity.this, recentPlaces));

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recent places keep coordinates as strings, parsed back to doubles here; if the
                // route screen has no instance the tap does nothing.
                if(StandardRouteFinderActivity.instance != null) {
                    LatLng selectedLatLng = new LatLng(Double.parseDouble(recentPlaces.get(position).getLatitude())
                            , Double.parseDouble(recentPlaces.get(position).getLongitude()));
                    StandardRouteFinderActivity.instance.onPlaceSelected(selectedLatLng, recentPlaces.get(position).getName()
                            , recentPlaces.get(position).getAddress());
                    finish();
                }
            }
        });

        // On this first call searchView is still null, so only the find_edittext command can take
        // effect; onCreateOptionsMenu calls it again once the SearchView exists.
        handleIntent(getIntent());

        // The reporter is given the previous default handler so that handler still runs after the
        // crash is sent to analytics.
        // Only one reporter is set, so a crash is reported once however often screens open.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new ExceptionReporter(
                            tracker,
                            Thread.getDefaultUncaughtExceptionHandler(),
                            this));
        }
    }

    /**
     * Home shows as an up arrow and the title is hidden; onOptionsItemSelected gives the arrow its
     * mode-aware behaviour.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_SearchAll:
                selectCategory(1);
                StandardRouteFinderActivity.instance.autocompleteFilter = null;
                runAutocomplete();
                break;
            case R.id.button_SearchLocality:
                selectCategory(2);
                StandardRouteFinderActivity.instance.autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();
                runAutocomplete();
                break;
            case R.id.button_SearchBusinessPlace:
                selectCategory(3);
                StandardRouteFinderActivity.instance.autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT).build();
                runAutocomplete();
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.action_menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.text_SearchHint));
        searchView.setOnSearchClickListener(SearchActivity.this);
        searchView.setOnQueryTextListener(SearchActivity.this);
        searchView.setOnCloseListener(SearchActivity.this);
        searchView.setIconified(false);

        // Stored so updateViewsForMode can show or hide them; before this runs both are null.
        sortMenuItem = menu.findItem(R.id.action_sort);
        searchMenuItem = menu.findItem(R.id.action_menu_search);

        // Second handleIntent call: searchView now exists, so a SearchString extra can fill it and
        // start a search.
        handleIntent(getIntent());

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mode != SearchMode.SEARCH_NORMAL) {
                    mode = SearchMode.SEARCH_NORMAL;
                    updateViewsForMode(mode);
                } else {
                    finish();
                }
                break;
            case R.id.action_sort:
                // The popup is anchored to the sort item's view in the toolbar.
                showSortMenu(findViewById(R.id.action_sort));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            searchView.setQuery(searchQuery, false);

            StandardRouteFinderActivity.instance.lastSearchQuery = searchQuery;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    allButton.performClick();
                }
            }, 2000);
            
        } else {
            handleIntent(intent);
        }
    }

    // Lets running search tasks know the activity is gone
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityDestroyed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop disconnects the client, so a return to this screen connects it again.
        googleApiClient.connect();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting here means autocomplete calls return null until onStart connects the
        // client again.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public boolean onClose() {
        updateViewsForMode(mode);

        return false;
    }
   
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query == null || query.trim().length() == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.text_search_name_error), Toast.LENGTH_SHORT).show();
        } else {
            new GeocoderTask().execute(query);
        }
        return true;
    }
    
    @Override
    public boolean onQueryTextChange(String query) {
        searchQuery = query;
        runAutocomplete();

        if (mode != SearchMode.SEARCH_AUTOCOMPLETE_RESULT) {
            mode = SearchMode.SEARCH_AUTOCOMPLETE_RESULT;
            updateViewsForMode(mode);
        }
        if (query.length() == 0) {
            mode = SearchMode.SEARCH_NORMAL;
            updateViewsForMode(mode);
        }

        return false;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onBackPressed() {
        if (mode == SearchMode.SEARCH_NORMAL) {
            finish();
        } else if (mode == SearchMode.SEARCH_POI_RESULT) {
            mode = SearchMode.SEARCH_NORMAL;
            updateViewsForMode(mode);
        } else if (mode == SearchMode.SEARCH_AUTOCOMPLETE_RESULT) {
            mode = SearchMode.SEARCH_NORMAL;
            updateViewsForMode(mode);
        }
    }
    
    // Method to run autocomplete
    public void runAutocomplete() {
        if (searchQuery != null && searchQuery.trim().length() >= 3) {
            new AutocompleteTask().execute(searchQuery);
        }
    }
   
    private void showSortMenu(View item) {

        PopupMenu popup = new PopupMenu(this, item);
        popup.inflate(R.menu.search_sort);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int sortId = item.getItemId();
                if(searchResultRecycler.getAdapter() != null) {
                    
                        if (sortId == R.id.sort_name) {
                            ((SearchResultAdapter) searchResultRecycler.getAdapter()).sortBy(0);
                        } else if (sortId == R.id.sort_distance) {
                            ((SearchResultAdapter) searchResultRecycler.getAdapter()).sortBy(1);
                        }

                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Each mode sets a fixed group of visibilities. Menu items and actionBar are null-checked
     * because onCreate calls this before onCreateOptionsMenu has run. SEARCH_NORMAL also sets the
     * adapter to null, so leaving a result mode discards its results and a later sort finds no
     * adapter. POI mode leaves the title setting as it was.
     */
    private void updateViewsForMode(SearchMode currentMode) {
        if (currentMode == SearchMode.SEARCH_NORMAL) {
            categoryLayout.setVisibility(View.GONE);
            recentSearchCard.setVisibility(View.VISIBLE);
            searchResultRecycler.setVisibility(View.GONE);
            searchResultRecycler.setAdapter(null);
            searchResultLayout.setVisibility(View.GONE);

            if (searchMenuItem != null) {
                searchMenuItem.setVisible(true);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setVisible(false);
            }

            if(actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        } else if (currentMode == SearchMode.SEARCH_POI_RESULT) {
            categoryLayout.setVisibility(View.GONE);
            recentSearchCard.setVisibility(View.GONE);
            searchResultRecycler.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.VISIBLE);

            if (searchMenuItem != null) {
                searchMenuItem.setVisible(false);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setVisible(true);
            }

        } else if (currentMode == SearchMode.SEARCH_AUTOCOMPLETE_RESULT) {
            categoryLayout.setVisibility(View.VISIBLE);
            recentSearchCard.setVisibility(View.GONE);
            searchResultRecycler.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.VISIBLE);

            if (searchMenuItem != null) {
                searchMenuItem.setVisible(true);
            }
            if (sortMenuItem != null) {
                sortMenuItem.setVisible(false);
            }

            if(actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Exactly one of the three buttons ends up selected: 1 is All, 2 Locality and 3 Business; any
     * other value acts like 1.
     */
    public void selectCategory(int selection) {
        switch (selection) {
            case 1:
                allButton.setSelected(true);
                localityButton.setSelected(false);
                businessButton.setSelected(false);
                break;
            case 2:
                allButton.setSelected(false);
                localityButton.setSelected(true);
                businessButton.setSelected(false);
                break;
            case 3:
                allButton.setSelected(false);
                localityButton.setSelected(false);
                businessButton.setSelected(true);
                break;
            default:
                allButton.setSelected(true);
                localityButton.setSelected(false);
                businessButton.setSelected(false);
                break;
        }
    }

    /**
     * Called from AutocompleteTask's background thread because await blocks. Returns null when the
     * client is not connected or the call fails; otherwise one PlacePrediction per prediction,
     * built from the place id, primary text and secondary text only. Bounds and filter come from
     * the route screen, so a category button changes which predictions come back.
     */
    public ArrayList<PlacePrediction> fetchAutocompletePredictions(CharSequence constraint) {
        if (googleApiClient.isConnected()) {
            ArrayList<PlacePrediction> resultList = null;
            android.util.Log.i("Search Activity", "Starting autocomplete query for: " + constraint);
            
            // Blocks until the predictions arrive or the timeout passes
            PendingResult<AutocompletePredictionBuffer> results
                    = Places.GeoDataApi
                    .getAutocompletePredictions(googleApiClient, constraint.toString(),
                            StandardRouteFinderActivity.instance.lastBounds, StandardRouteFinderActivity.instance.autocompleteFilter);
            
            AutocompletePredictionBuffer autocompletePredictions =
                    results.await(60, TimeUnit.SECONDS);
            
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                android.util.Log.e("Search Activity", "Error getting autocomplete prediction API call: " + status.toString());
                // Failed calls still release the buffer before returning null.
                autocompletePredictions.release();
                return null;
            }

            android.util.Log.i("Search Activity", "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.\n" + results.toString());

            Iterator<AutocompletePrediction> iterator
                    = autocompletePredictions.iterator();
            // Sized to the prediction count so the list need not grow while filling.
            resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                resultList.add(new PlacePrediction(prediction.getPlaceId(),
                        prediction.getPrimaryText(null).toString(), prediction.getSecondaryText(null).toString()));
                Log.e("place id",prediction.getPlaceId()+" "+prediction.getFullText(null).toString()+" , "+prediction.getPrimaryText(null).toString()+" , "+prediction.getSecondaryText(null).toString());

            }
            // Every entry has been copied into a PlacePrediction first, since a released buffer's
            // items cannot be read.
            autocompletePredictions.release();
            return resultList;
        }
        android.util.Log.e("Search Activity", "Google API client is not connected for autocomplete query.");

        return null;
    }
   
    /**
     * Handles two kinds of intent. A find_edittext command writes its input extra into whichever
     * EditText or SearchView has focus, and does nothing if focus is elsewhere or null. Anything
     * else, once searchView exists, reads a SearchString extra into searchQuery; a non-empty value
     * fills the SearchView, becomes the route screen's last query and clicks All after 2000 ms,
     * while a null or empty value stops there.
     */
    private void handleIntent(Intent intent) {
        final String command = intent.getStringExtra("command");
        if (command != null && command.equalsIgnoreCase("find_edittext")) {
            // Put the given input into the focused text field

            String query = intent.getStringExtra("input");
            final View focused = getCurrentFocus();
            if (focused instanceof EditText) {
                ((EditText) focused).setText(query);
            } else if (focused instanceof SearchView) {
                ((SearchView) focused).setQuery(query, false);
            }
        } else {
            if (searchView != null) {
                searchQuery = intent.getStringExtra("SearchString");
                if (searchQuery != null && searchQuery.length() != 0) {
                    searchView.setQuery(searchQuery, false);

                    StandardRouteFinderActivity.instance.lastSearchQuery = searchQuery;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allButton.performClick();
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Fetches predictions off the main thread and swaps a fresh SearchResultAdapter into the list
     * on the main thread. The progress bar is shown in onPreExecute and hidden in onPostExecute
     * whatever the result.
     */
    public class AutocompleteTask extends AsyncTask<String, Void, ArrayList<PlacePrediction>> {


        @Override
        protected void onPreExecute() {
            SearchActivity.instance.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<PlacePrediction> doInBackground(String... input) {
            return fetchAutocompleteResults(input);
        }

        @Override
        protected void onPostExecute(ArrayList<PlacePrediction> formattedResultList) {
            showAutocompleteResults(formattedResultList);
        }

        protected ArrayList<PlacePrediction> fetchAutocompleteResults(String... input) {
            return fetchAutocompletePredictions(input[0]);
        }

        protected void showAutocompleteResults(ArrayList<PlacePrediction> formattedResultList) {
            SearchActivity.instance.progressBar.setVisibility(View.GONE);
            // A null list, from a failed or disconnected fetch, leaves the current list and mode
            // unchanged.
            if (formattedResultList != null) {
                SearchResultAdapter dataAdapter = new SearchResultAdapter(SearchActivity.this, formattedResultList);
                searchResultRecycler.setHasFixedSize(true);
                searchResultRecycler.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
                // Row taps go to adapterListener, which turns a prediction into a selected place.
                dataAdapter.setItemListener(adapterListener);
                searchResultRecycler.setAdapter(dataAdapter);
                // Any arriving result list switches the screen to autocomplete mode, whatever mode
                // it was in.
                mode = SearchMode.SEARCH_AUTOCOMPLETE_RESULT;
                updateViewsForMode(mode);
            } else {
                Log.e("ScreenShot", "Failed");
            }
        }

    }

    /**
     * A prediction with both coordinates null needs a details lookup by place id, answered later
     * in placeDetailsCallback; one that already carries latitude and longitude strings is parsed
     * and sent straight to the route screen, and the screen closes.
     */
    private ItemListener adapterListener = new ItemListener() {

        @Override
        public void onItemClick(Object item) {

            PlacePrediction prediction = (PlacePrediction) item;
            if(prediction.getLatitude() == null && prediction.getLongitude() == null)
            {
                try {
                    final String placeId = String.valueOf(prediction.getPlaceId());
                    selectedPlaceName = prediction.getPrimaryText();
                    progressBar.setVisibility(View.VISIBLE);
                    PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                            .getPlaceById(googleApiClient, placeId);
                    // The place details are handled in placeDetailsCallback.
                    placeResult.setResultCallback(placeDetailsCallback);
                } catch (Exception ex) {
                    android.util.Log.e("Search Activity", "" + ex);
                }
            }
            else
            {
                progressBar.setVisibility(View.GONE);
                LatLng selectedLatLng = new LatLng(Double.parseDouble(prediction.getLatitude())
                    , Double.parseDouble(prediction.getLongitude()));
                StandardRouteFinderActivity.instance.onPlaceSelected(selectedLatLng, prediction.getPrimaryText()
                            , prediction.getSecondaryText());
                finish();
            }
        }

        // Index and view clicks are ignored on this screen.
        @Override
        public void onItemIndexClick(Object item, int index) {

        }

        @Override
        public void onItemViewClick(Object item, View view) {

        }
    };

    /**
     * Geocodes a submitted query with the route screen's platform Geocoder, asking for at most one
     * match, behind a non-cancelable progress dialog. An IOException leaves addresses null and
     * falls back to the web geocoding service through GeocodeAddressTask; an empty list shows the
     * wrong-place dialog; a match is passed on and the screen closes.
     */
    public class GeocoderTask extends AsyncTask<String, Void, Void> {

        String query;
        public List<Address> addresses;
        
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SearchActivity.this);
            pd.setMessage(getResources().getString(R.string.text_ProgressBar_Searching));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            return geocodeQuery(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showGeocoderResult(result);
        }


        protected Void geocodeQuery(String... params) {
            try {
                this.query = params[0];
                // getFromLocationName can block on I/O, which is why it runs in doInBackground.
                addresses = StandardRouteFinderActivity.instance.geocoder.getFromLocationName(this.query, 1);
            } catch (IOException ex) {
                ex.printStackTrace();
                addresses = null;
            }
            return null;
        }

        


        protected void showGeocoderResult(Void result) {
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (addresses == null) {

                    // Form-encodes the query for the URL, e.g. "New York" becomes "New+York".
                    String encodedQuery = URLEncoder.encode(query);
                    String geocodeUrl = "https://maps.googleapis.com/maps/api/geocode/json?" + "sensor=false" + "&";
                    // Results are requested in the device's default language, e.g. "en".
                    String language = Locale.getDefault().getLanguage();
                    geocodeUrl += "language=" + language + "&";

                    geocodeUrl += "address=" + encodedQuery;
                    // The raw query rides along as the second parameter so the result keeps the
                    // name the user typed.
                    new GeocodeAddressTask().execute(geocodeUrl, query);

                } else if (addresses.size() > 0) {

                    LatLng selectedLatLng = new LatLng(addresses.get(0).getLatitude()
                            , addresses.get(0).getLongitude());
                    String addressString = addresses.get(0).getAddressLine(0);
                    if (null != addresses.get(0).getAddressLine(1) && addresses.get(0).getAddressLine(1).trim().length() != 0) {
                        addressString = addressString + ", " + addresses.get(0).getAddressLine(1);
                    }
                    // The typed query, not the address, becomes the place name.
                    StandardRouteFinderActivity.instance.onPlaceSelected(selectedLatLng, query, addressString);
                    finish();


                } else {
                    dialogHelper.showStatusDialog(SearchActivity.this, getResources().getString(R.string.text_Title_Info)
                            , getResources().getString(R.string.text_Search_WrongPlace), false);

                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            } catch (Exception ex) {
                // Nothing is shown once onDestroy has run, since the activity can no longer
                // display a toast or dismiss its dialog.
                if(!activityDestroyed) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.text_Search_NetworkError),
                            Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }
        }



        
    }

    /**
     * Fetches the geocoding web service JSON at params[0] and keeps params[1] as the place name.
     * Any fetch exception leaves responseJson null, which leads to the network-error toast.
     */
    public class GeocodeAddressTask extends AsyncTask<String, Void, Void> {


        ProgressDialog pd;
        
        String responseJson;

        String placeName;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SearchActivity.this);
            pd.setMessage(getResources().getString(R.string.text_ProgressBar_Searching));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            return fetchGeocodeJson(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showGeocodeResult(result);
        }

        

        protected Void fetchGeocodeJson(String... params) {
            try {                
                this.placeName = params[1];
                responseJson = new HttpGetter(params[0]).fetch();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void showGeocodeResult(Void result) {

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (responseJson == null) {
                Toast.makeText(SearchActivity.this, getResources().getString(R.string.text_Search_NetworkError),
                        Toast.LENGTH_LONG).show();
            } else {
                try {
                    String latString, lngString;
                    JSONObject jsonObject = new JSONObject(responseJson);
                    // NOT_FOUND and ZERO_RESULTS get the not-found dialog. Any other status reads
                    // results[0]; if that array is empty or a field is missing, org.json throws
                    // JSONException and the wrong-place dialog shows instead.
                    if (jsonObject.getString("status").equals("NOT_FOUND") ||
                            jsonObject.getString("status").equals("ZERO_RESULTS")) {
                        dialogHelper.showStatusDialog(SearchActivity.this, getResources().getString(R.string.text_Title_Info),
                                "Address not found. Please try again!!!", false);
                    } else {
                        // lat and lng are read as doubles and turned into strings, then parsed
                        // back when the LatLng is built.
                        lngString = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry")
                                .getJSONObject("location").getDouble("lng") + "";
                        latString = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry")
                                .getJSONObject("location").getDouble("lat") + "";
                        LatLng selectedLatLng = new LatLng(Double.parseDouble(latString)
                                , Double.parseDouble(lngString));
                        // The first result's formatted_address becomes the address, while the name
                        // stays the typed query.
                        String addressString = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getString("formatted_address");

                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        StandardRouteFinderActivity.instance.onPlaceSelected(selectedLatLng, placeName, addressString);
                        finish();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    dialogHelper.showStatusDialog(SearchActivity.this, getResources().getString(R.string.text_Title_Info)
                            , getResources().getString(R.string.text_Search_WrongPlace), false);
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        String appLanguage = PrefsHelper.getLanguageCode(base);
        if(appLanguage == null) {
            appLanguage = PrefsHelper.getDeviceLanguageCode(base);
        }

        Locale locale;
        if(appLanguage.startsWith("zh"))
        {
            try {
                String[] languageParts = appLanguage.split("-");
                locale = new Locale(languageParts[0], languageParts[1]);
            }
            catch (Exception ex)
            {
                locale = new Locale(appLanguage);
            }
        }
        else
        {
            locale = new Locale(appLanguage);
        }

        super.attachBaseContext(LocaleHelper.wrap(base, locale));
    }

}
