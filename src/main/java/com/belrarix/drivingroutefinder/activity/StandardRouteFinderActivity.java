/*
 * Drives the main route screen. Field taps, map taps, the travel-mode radio group and the menu
 * change the start, destination and waypoints kept in fields. findRoute then starts a RouteTask,
 * which fetches directions off the UI thread and hands the routes to showRoutes. refreshFields and
 * redrawMap rebuild the text fields and the whole map from those fields, so state must be changed
 * before they are called. The map arrives asynchronously: until onMapReady the drawing calls do
 * nothing, and onMapReady replays them. After a route is shown, updateAdState and resultLimit
 * decide whether an interstitial ad appears before returning to the map.
 */
package com.belrarix.drivingroutefinder.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarix.drivingroutefinder.DrivingRouteFinderGoogleAnalytics;
import com.belrarix.drivingroutefinder.data.DirectionsRequest;
import com.belrarix.drivingroutefinder.data.PolylineDecoder;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.data.Route;
import com.belrarix.drivingroutefinder.data.RouteLeg;
import com.belrarix.drivingroutefinder.data.RouteStep;
import com.belrarix.drivingroutefinder.data.model.SavedLocation;
import com.belrarix.drivingroutefinder.data.model.SavedRoute;
import com.belrarix.drivingroutefinder.data.model.Waypoint;
import com.belrarix.drivingroutefinder.helper.ActivityHelper;
import com.belrarix.drivingroutefinder.helper.AlertDialogHelper;
import com.belrarix.drivingroutefinder.helper.DatabaseHelper;
import com.belrarix.drivingroutefinder.helper.DeepLinkDialog;
import com.belrarix.drivingroutefinder.helper.LanguageChooserDialog;
import com.belrarix.drivingroutefinder.helper.LocaleHelper;
import com.belrarix.drivingroutefinder.helper.MarkerOptionsDialog;
import com.belrarix.drivingroutefinder.helper.ViewAnimationHelper;
import com.belrarix.drivingroutefinder.listener.LocationListener2;
import com.belrarix.drivingroutefinder.net.error.ApiException;
import com.belrarix.drivingroutefinder.promotion.AppReviewDialogs;
import com.belrarix.drivingroutefinder.util.AppFlavorConfig;
import com.belrarix.drivingroutefinder.waypoints.RecentPlace;
import com.belrarix.gpsdrivingdirection.R;
import com.belrarix.standin.billing.AdRemovalBilling;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The main screen: a map with the device position, start and destination fields that open the
 * search screen, the route between them by travel mode (with waypoints, or by transit) and its
 * summary, and a menu to the other screens. Other classes reach it through the static instance,
 * which is set in onCreate and kept.
 */
public class StandardRouteFinderActivity extends AppCompatActivity implements LocationListener2,
        OnMapReadyCallback, GoogleMap.OnMapClickListener {

    public static StandardRouteFinderActivity instance = null;

    public static StandardRouteFinderActivity getInstance() {
        return instance;
    }

    // Which field the search screen fills through onPlaceSelected
    static final int SEARCH_START = 0;
    static final int SEARCH_DESTINATION = 1;
    // At most 8 waypoints, as PoiPlacesFragment checks
    static final int WAYPOINT_LIMIT = 8;

    /**
     * Comes from the application in onCreate; getTracker hands back the one cached APP_TRACKER, so
     * hits from anywhere share it.
     */
    public Tracker analyticsTracker;
    /** Status of the last Directions reply that DirectionsRequest parsed. */
    public String statusCode;
    /** Set by the search screen's category buttons; null searches all kinds of places. */
    public AutocompleteFilter autocompleteFilter;
    /** Biases the search screen's suggestions: around the device, then around the last route. */
    public LatLngBounds lastBounds;
    public Geocoder geocoder;
    /** The last text typed in the search screen, handed back to it as "SearchString". */
    public String lastSearchQuery;
    /**
     * The latest device position. It first comes from the newest last-known fix in
     * updateCurrentLocation and then from each map location change. It stays null until either
     * supplies one, and findRoute uses it as the start when no start has been chosen.
     */
    public LatLng currentLatLng;
    /**
     * The saved app language, or the device code stored at startup when none is saved. It goes
     * with the driving, walking and bicycling direction requests.
     */
    public String languageCode;
    /**
     * The chosen start. Its coordinate text is the key for its label in placeNames.
     */
    public LatLng sourceLatLng;
    public LatLng destinationLatLng;
    /** The map point last tapped; the confirm dialog makes it the new start. */
    public LatLng tappedLatLng;
    /** The routes shown, shortest first; null while no route is shown. */
    public ArrayList<Route> routeResults;
    /** Number of waypoints. */
    public int waypointCount = 0;
    /**
     * Set to true by addWaypointMarker, which also stores it through PrefsHelper. resetWaypoints
     * and clearRoute only clear the field.
     */
    public boolean hasWaypoints = false;
    public boolean avoidTolls = false;
    /** Set when the user goes to the settings; the camera follows the device once back. */
    public boolean isFollowingCamera = false;
    /** The travel mode: driving, walking, bicycling or transit. */
    public String routeMode;
    /** Routes to find before the next interstitial ad; one more after each ad shown. */
    public int resultLimit;
    /** "ROUTE" while a route search runs, "NONE" otherwise. */
    public String pendingAction = "NONE";
    /**
     * Not cancelable, so the dialog stays up until returnToMap dismisses it.
     */
    public ProgressDialog loadingDialog;

    /**
     * Starts at the destination, so a result that arrives before openSearch has ever run fills the
     * destination.
     */
    int searchTarget = SEARCH_DESTINATION;
    /**
     * Routes shown since the count was last reset. showRoutes compares it with resultLimit before
     * it shows an interstitial.
     */
    int routeCount = 0;
    /**
     * Read from billing in onCreate and set by launchPurchase. While it is true, no banner or
     * interstitial is loaded or shown.
     */
    boolean adsRemoved = false;

    MapView mapView;
    GoogleMap map;
    TextView startField, destinationField, waypointsText;
    TextView distanceText, addressText, warningsText;
    LinearLayout startPanel, summaryLayout;
    RadioGroup modeGroup;
    FrameLayout adLayout;
    AdView adView;
    InterstitialAd interstitialAd;

    DatabaseHelper databaseHelper;
    AlertDialogHelper dialogHelper = new AlertDialogHelper();
    AdRemovalBilling billing = new AdRemovalBilling();
    /**
     * The list order is both the order sent in the request and the order drawn. waypointCount
     * mirrors its size.
     */
    ArrayList<Waypoint> waypoints = new ArrayList<>();
    /**
     * Reloaded from the database by addSavedLocationMarkers and drawn as yellow markers beneath
     * everything else.
     */
    List<SavedLocation> savedLocations = new ArrayList<>();
    // Names of the places chosen, by "lat,lng"
    HashMap<String, String> placeNames = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_finder);
        // Set first so that other classes reach this screen through getInstance while the rest of
        // onCreate runs.
        instance = this;

        DrivingRouteFinderGoogleAnalytics application = (DrivingRouteFinderGoogleAnalytics) getApplication();
        analyticsTracker = application.getTracker(DrivingRouteFinderGoogleAnalytics.TrackerType.APP_TRACKER);
        analyticsTracker.setScreenName("DRF_P_Standard Route Finder Activity");
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        analyticsTracker.enableExceptionReporting(true);

        // With no saved language, the code falls back to the device code that the application
        // stored in its onCreate.
        languageCode = PrefsHelper.getLanguageCode(this);
        if (languageCode == null) {
            languageCode = PrefsHelper.getDeviceLanguageCode(this);
        }
        geocoder = new Geocoder(this);
        databaseHelper = new DatabaseHelper(this);
        routeMode = PrefsHelper.getTravelMode(this);
        // How many routes must be counted before an interstitial may show.
        resultLimit = PrefsHelper.getAdCount(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        startPanel = (LinearLayout) findViewById(R.id.ll_StartPanel);
        startField = (TextView) findViewById(R.id.tv_StartPlace);
        destinationField = (TextView) findViewById(R.id.tv_DestinationPlace);
        waypointsText = (TextView) findViewById(R.id.tv_Waypoints);
        modeGroup = (RadioGroup) findViewById(R.id.rg_TravelMode);
        summaryLayout = (LinearLayout) findViewById(R.id.ll_RouteSummary);
        distanceText = (TextView) findViewById(R.id.tv_RouteDistanceDuration);
        addressText = (TextView) findViewById(R.id.tv_RouteAddresses);
        warningsText = (TextView) findViewById(R.id.tv_RouteWarnings);
        adLayout = (FrameLayout) findViewById(R.id.fl_AdLayout);

        startField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(SEARCH_START);
            }
        });
        destinationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(SEARCH_DESTINATION);
            }
        });

        // Also hides the waypoint line, since waypoints start out empty.
        refreshRouteOptions();
        // Set after the first check, so only the user's choice changes the mode
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTravelModeChanged(checkedId);
            }
        });

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // onMapReady comes later. Until then map is null, so redrawMap and zoomToLocation return
        // without doing anything.
        mapView.getMapAsync(this);

        // Reads a last-known fix right away, so the launch category and the search bounds can use
        // a position before the map reports one.
        updateCurrentLocation();
        // This does nothing unless updateCurrentLocation found a position; if it did not, the
        // first map location change tries again.
        openLaunchCategory();
        addSavedLocationMarkers();

        // Ads show unless the store reports ad removal as bought
        adsRemoved = billing.isPurchased(AppFlavorConfig.getAdRemovalProductId(this));
        if (!adsRemoved) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.main_banner_ad_unit));
            adLayout.addView(adView);
            adView.setAdListener(new AdLayoutStatusListener(this, this, adLayout));
            adView.loadAd(new AdRequest.Builder().build());
            // Preloads an interstitial with the travel mode as a keyword, so one may be ready when
            // the first route is found.
            loadInterstitialAd(routeMode);
        }

        // Only one warning shows: without a network the location check is skipped entirely.
        if (!new ActivityHelper(this).isNetworkAvailable(this)) {
            dialogHelper.showInternetErrorDialog(this);
        } else if (!isLocationEnabled()) {
            dialogHelper.showLocationSettingsDialog(this, getResources().getString(R.string.text_Title_Attention),
                    getResources().getString(R.string.main_location_off));
        }
        AppReviewDialogs.maybeShowReviewDialog(this, 3, analyticsTracker);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        // Turning on the map's location layer needs location permission. Without it the
        // SecurityException is only logged, and the map opens without the device position.
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Every position change retries the launch category. Once the extras have been
                // consumed, this call starts nothing.
                openLaunchCategory();
            }
        });
        map.setOnMapClickListener(this);
        // Draws any state set before the map arrived, such as a start chosen while the map was
        // still loading.
        redrawMap();
        // A route found before the map loaded gets its camera here; otherwise the camera goes to
        // the device at zoom 14.
        if (routeResults != null) {
            moveCameraToRoute();
        } else if (currentLatLng != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 14));
        }
    }

    /**
     * A launch with a nearby places category (or "All") hands it on to the nearby places screen,
     * once, when the current position is known.
     */
    private void openLaunchCategory() {
        Intent launch = getIntent();
        if (currentLatLng != null && (launch.hasExtra("PoiCategoryName") || launch.hasExtra("All"))) {
            Intent intent = new Intent(this, POIPlacesActivity.class);
            // Copies all the extras, the category included, before they are removed from the
            // launch intent below.
            intent.putExtras(launch);
            // Removing the extras makes this one-shot: later calls from location updates find
            // nothing to hand on.
            launch.removeExtra("PoiCategoryName");
            launch.removeExtra("All");
            startActivity(intent);
        }
    }

    /**
     * Without a route a tap offers the point as start, destination, waypoint or to save; with a
     * route shown it asks whether the route should start there instead.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Kept so the confirm dialog's answer can make this point the new start.
        tappedLatLng = latLng;
        if (routeResults != null) {
            dialogHelper.showConfirmDialog(this, getResources().getString(R.string.main_confirm_start_here), null);
        } else {
            // The flag is 3 unless there is neither a chosen start nor a device position, in which
            // case it is 2; MarkerOptionsDialog reads the value.
            int flag = 3;
            if (sourceLatLng == null && currentLatLng == null) {
                flag = 2;
            }
            new MarkerOptionsDialog().showMarkerOptions(this, latLng, pointName(latLng), flag, this);
        }
    }

    // Start
    @Override
    public void onStartSelected(LatLng latLng, String name) {
        setStartMarker(latLng, name);
        // When a destination is known the route is found again; otherwise the camera just moves to
        // the new start.
        if (destinationLatLng != null) {
            findRoute();
        } else {
            zoomToLocation(latLng);
        }
    }

    // Destination
    @Override
    public void onDestinationSelected(LatLng latLng, String name) {
        // The name is stored under the point's key before findRoute, so the field and the marker
        // show it.
        placeNames.put(key(latLng), name);
        destinationLatLng = latLng;
        // If no start has been chosen, findRoute uses the device position.
        findRoute();
    }

    // Waypoint
    @Override
    public void onWaypointSelected(LatLng latLng, String name) {
        // Once 8 waypoints exist, a ninth is refused with a dialog and nothing else changes.
        if (waypointCount >= WAYPOINT_LIMIT) {
            dialogHelper.showStatusDialog(this, getResources().getString(R.string.text_Title_Info),
                    getResources().getString(R.string.text_WaypointLimit_alert), true);
            return;
        }
        addWaypointMarker(latLng, name);
        // Without a destination the waypoint is only marked and drawn, and the route waits for
        // one.
        if (destinationLatLng != null) {
            findRoute();
        }
    }

    // Save the place; the view is the option row to hide
    @Override
    public void onSaveSelected(LatLng latLng, String name, View view) {
        SavedLocation savedLocation = new SavedLocation(name, latLng.latitude + "", latLng.longitude + "", 0);
        // A return of -1 from insertLocation is treated as a failed insert.
        if (databaseHelper.insertLocation(savedLocation) == -1) {
            Toast.makeText(this, getResources().getString(R.string.text_Places_UnknownError), Toast.LENGTH_SHORT).show();
        } else {
            // Only on success does the option row slide away and the yellow markers reload so the
            // new place appears.
            ViewAnimationHelper.hideWithSlide(view, true);
            Toast.makeText(this, getResources().getString(R.string.text_saveLocation_sucess), Toast.LENGTH_SHORT).show();
            addSavedLocationMarkers();
        }
    }

    @Override
    public void onLocationAdded(LatLng latLng, String name) {
    }

    /**
     * Opens the search screen for the start or the destination, with the last search text.
     */
    void openSearch(int target) {
        // Remembered so that onPlaceSelected, which the search screen calls later, knows which end
        // to fill.
        searchTarget = target;
        Intent intent = new Intent(this, SearchActivity.class);
        if (lastSearchQuery != null) {
            intent.putExtra("SearchString", lastSearchQuery);
        }
        startActivity(intent);
    }

    /**
     * Called by the search screen with the place picked. Fills the field the search was opened
     * for, keeps the place among the recent places and finds the route once both ends are known.
     */
    public void onPlaceSelected(LatLng latLng, String name, String address) {
        // The place is stored as recent before any route is tried, so it stays even if the search
        // fails.
        addRecentPlace(latLng, name, address);
        if (searchTarget == SEARCH_START) {
            setStartMarker(latLng, name);
        } else {
            placeNames.put(key(latLng), name);
            destinationLatLng = latLng;
        }
        // The route starts only when there is a destination and some start, chosen or device. For
        // example, a start picked with no destination is only marked and zoomed to.
        if (destinationLatLng != null && (sourceLatLng != null || currentLatLng != null)) {
            findRoute();
        } else {
            // Needed for the destination branch, which changed state without refreshing the
            // fields. For the start branch it repeats what setStartMarker already did.
            refreshFields();
            redrawMap();
            zoomToLocation(latLng);
        }
    }

    // Ten recent places at most; the oldest goes first
    private void addRecentPlace(LatLng latLng, String name, String address) {
        // Duplicates are detected by name only, so a second place with a name already stored is
        // not added.
        if (databaseHelper.hasRecentPlace(name)) {
            return;
        }
        // With 10 stored, one is deleted before the insert, so the count stays at 10.
        if (databaseHelper.getRecentPlaceCount() >= 10) {
            databaseHelper.deleteFirstRecentPlace();
        }
        RecentPlace recentPlace = new RecentPlace();
        recentPlace.setName(name);
        recentPlace.setLatitude(latLng.latitude + "");
        recentPlace.setLongitude(latLng.longitude + "");
        recentPlace.setAddress(address);
        databaseHelper.insertRecentPlace(recentPlace);
    }

    /**
     * Marks the start; a null name is the device position.
     */
    public void setStartMarker(LatLng latLng, String name) {
        sourceLatLng = latLng;
        // The label is keyed by the coordinate text, so choosing the same point again replaces its
        // earlier name.
        placeNames.put(key(latLng), name != null ? name : getResources().getString(R.string.text_Markers_MyLocation));
        refreshFields();
        redrawMap();
    }

    public void addWaypointMarker(LatLng latLng, String name) {
        waypoints.add(new Waypoint(name, latLng.latitude + "", latLng.longitude + ""));
        // waypointCount is taken from the list size, so the limit check in onWaypointSelected sees
        // every addition.
        waypointCount = waypoints.size();
        hasWaypoints = true;
        PrefsHelper.setCheckWaypoint(this, hasWaypoints);
        refreshRouteOptions();
        redrawMap();
    }

    public void resetWaypoints() {
        // The route on screen is left as it is; only the waypoint markers and the waypoint line
        // change.
        waypoints.clear();
        waypointCount = 0;
        hasWaypoints = false;
        refreshRouteOptions();
        redrawMap();
    }

    public void zoomToLocation(LatLng latLng) {
        if (map != null && latLng != null) {
            // Zoom 15, one step closer than the 14 used for the device position in onMapReady.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    /**
     * Removes the route, its destination and waypoints; the start stays.
     */
    public void clearRoute() {
        // sourceLatLng and placeNames are not touched, so the start field keeps its name after the
        // clear.
        routeResults = null;
        destinationLatLng = null;
        waypoints.clear();
        waypointCount = 0;
        hasWaypoints = false;
        summaryLayout.setVisibility(View.GONE);
        refreshRouteOptions();
        refreshFields();
        redrawMap();
    }

    /**
     * Finds the route again from the current start (the device position when none), waypoints
     * and destination.
     */
    public void findRoute() {
        // When only the device position is known, it becomes the start with the "my location"
        // label, so both the request and the markers have an origin.
        if (sourceLatLng == null && currentLatLng != null) {
            setStartMarker(currentLatLng, null);
        }
        // The old route is dropped before the checks, so a failed check leaves the map showing no
        // route.
        routeResults = null;
        summaryLayout.setVisibility(View.GONE);
        refreshFields();
        redrawMap();
        // The checks run in order (destination, start, network), and only the first one that fails
        // is reported.
        if (destinationLatLng == null) {
            Toast.makeText(this, getResources().getString(R.string.main_no_destination), Toast.LENGTH_SHORT).show();
        } else if (sourceLatLng == null) {
            Toast.makeText(this, getResources().getString(R.string.main_no_start), Toast.LENGTH_SHORT).show();
        } else if (!new ActivityHelper(this).isNetworkAvailable(this)) {
            dialogHelper.showInternetErrorDialog(this);
        } else {
            // RouteTask copies the state it needs in onPreExecute, so changes made afterwards do
            // not alter the request already in flight.
            new RouteTask().execute();
        }
    }

    /**
     * Shows the waypoints and the travel mode as they are now.
     */
    public void refreshRouteOptions() {
        if (waypoints.isEmpty()) {
            waypointsText.setVisibility(View.GONE);
        } else {
            ArrayList<String> names = new ArrayList<>();
            for (Waypoint waypoint : waypoints) {
                names.add(waypoint.getName());
            }
            waypointsText.setText(getResources().getString(R.string.main_waypoints, TextUtils.join(", ", names)));
            waypointsText.setVisibility(View.VISIBLE);
        }
        // Any mode other than the three named, null included, checks driving.
        int modeId = R.id.rb_ModeDriving;
        if ("walking".equals(routeMode)) {
            modeId = R.id.rb_ModeWalking;
        } else if ("bicycling".equals(routeMode)) {
            modeId = R.id.rb_ModeBicycling;
        } else if ("transit".equals(routeMode)) {
            modeId = R.id.rb_ModeTransit;
        }
        // check() fires the change listener, so it is only called when the button differs.
        // onTravelModeChanged also returns early when the mode is the same.
        if (modeGroup.getCheckedRadioButtonId() != modeId) {
            modeGroup.check(modeId);
        }
    }

    private void onTravelModeChanged(int checkedId) {
        // Unrecognized button ids also map to driving.
        String mode = "driving";
        if (checkedId == R.id.rb_ModeWalking) {
            mode = "walking";
        } else if (checkedId == R.id.rb_ModeBicycling) {
            mode = "bicycling";
        } else if (checkedId == R.id.rb_ModeTransit) {
            mode = "transit";
        }
        // Choosing the current mode again saves nothing and starts no new search.
        if (mode.equals(routeMode)) {
            return;
        }
        routeMode = mode;
        PrefsHelper.setTravelMode(this, mode);
        // Without a destination the new mode is only stored and is used by the next search.
        if (destinationLatLng != null) {
            findRoute();
        }
    }

    /**
     * The start moved to the tapped point (the confirm dialog): mark it and find the route again.
     */
    public void updateSourceLocation() {
        // The label is always the coordinate text, replacing any name stored earlier for that
        // point.
        setStartMarker(sourceLatLng, pointName(sourceLatLng));
        if (destinationLatLng != null) {
            findRoute();
        } else {
            zoomToLocation(sourceLatLng);
        }
    }

    public void addSavedLocationMarkers() {
        savedLocations = databaseHelper.getLocations();
        redrawMap();
    }

    /**
     * Start, destination, waypoints and travel mode, for the navigation apps of DeepLinkDialog.
     */
    public JSONObject buildRouteJson() throws JSONException {
        // A missing end is left out of the object, and "waypoints" is always present, as an empty
        // array when there are none.
        JSONObject routeJson = new JSONObject();
        if (sourceLatLng != null) {
            // Coordinates are written as strings, in the same decimal text used for waypoints.
            routeJson.put("source", placeJson(nameOf(sourceLatLng, null), sourceLatLng.latitude + "", sourceLatLng.longitude + ""));
        }
        if (destinationLatLng != null) {
            routeJson.put("destination", placeJson(nameOf(destinationLatLng, null), destinationLatLng.latitude + "", destinationLatLng.longitude + ""));
        }
        JSONArray waypointsJson = new JSONArray();
        for (Waypoint waypoint : waypoints) {
            waypointsJson.put(placeJson(waypoint.getName(), waypoint.getLat(), waypoint.getLng()));
        }
        routeJson.put("waypoints", waypointsJson);
        routeJson.put("mode", routeMode);
        return routeJson;
    }

    private JSONObject placeJson(String name, String lat, String lng) throws JSONException {
        JSONObject placeJson = new JSONObject();
        placeJson.put("name", name);
        placeJson.put("lat", lat);
        placeJson.put("lng", lng);
        return placeJson;
    }

    /**
     * Shows the start panel with its fields up to date.
     */
    public void showStartPanel() {
        refreshFields();
        startPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Recreates the screen so the language chosen applies (attachBaseContext reads it).
     */
    public void applyLanguageChange() {
        languageCode = PrefsHelper.getLanguageCode(this);
        // recreate() rebuilds the activity, which runs attachBaseContext again with the newly
        // saved language.
        recreate();
    }

    public void openStorePage() {
        try {
            // The store text is parsed as a URI. When no app can open it, a toast shows instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppFlavorConfig.getPlayStoreText(this))));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.text_ErrorTryLater), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the store to sell ad removal; a refusal is shown with the store's message.
     */
    public void launchPurchase() {
        try {
            AdRemovalBilling.Answer answer = billing.purchase(AppFlavorConfig.getAdRemovalProductId(this));
            // "Already owned" counts as success, so buying again on a device that owns the item
            // still removes the ads.
            if (answer.code != AdRemovalBilling.RESULT_OK && answer.code != AdRemovalBilling.RESULT_ITEM_ALREADY_OWNED) {
                throw new ApiException(answer.code, answer.message);
            }
            adsRemoved = true;
            // Hides the banner and drops the interstitial, so the ad checks in showRoutes and
            // loadInterstitialAd find no ad.
            adLayout.setVisibility(View.GONE);
            interstitialAd = null;
            Toast.makeText(this, getResources().getString(R.string.main_ads_removed), Toast.LENGTH_SHORT).show();
        } catch (ApiException e) {
            dialogHelper.showStatusDialog(this, getResources().getString(R.string.text_Title_Info), e.getMessage(), false);
        }
    }

    /**
     * Back to the map after the route search or an interstitial ad: the camera shows the route.
     */
    public void returnToMap() {
        // Ends the "ROUTE" state that RouteTask.onPreExecute set.
        pendingAction = "NONE";
        // loadingDialog is null before the first search and may already be closed, so it is
        // checked before dismissing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (routeResults != null) {
            moveCameraToRoute();
        }
    }

    /**
     * Counts the routes found since the last interstitial; true starts the count again.
     */
    public void updateAdState(boolean adClosed) {
        if (adClosed) {
            routeCount = 0;
        } else {
            // For example, with resultLimit 3 the third route found raises routeCount to 3, and
            // showRoutes may then show an ad.
            routeCount++;
        }
    }

    /**
     * Loads the next interstitial ad for the travel mode.
     */
    public void loadInterstitialAd(String mode) {
        if (adsRemoved) {
            return;
        }
        // The interstitial and its listener are built once. Later calls only load a new ad into
        // the same object.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(AppFlavorConfig.getInterstitialAdMobId(this));
            interstitialAd.setAdListener(new LoadingAdStatusListener(this, this));
        }
        interstitialAd.loadAd(new AdRequest.Builder().addKeyword(mode).build());
    }

    /**
     * Base of the banner and interstitial listeners: logs what the ad reports.
     */
    public class AdStatusListener extends AdListener {
        final Context context;

        public AdStatusListener(Context context) {
            this.context = context;
        }

        @Override
        public void onAdLoaded() {
            Log.d("ADS", "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d("ADS", "onAdFailedToLoad : " + errorCode);
        }

        @Override
        public void onAdOpened() {
            Log.d("ADS", "onAdOpened");
        }

        @Override
        public void onAdClosed() {
            Log.d("ADS", "onAdClosed");
        }
    }

    /**
     * Fetches the routes off the UI thread: transit, waypoint or plain request by mode.
     */
    private class RouteTask extends AsyncTask<Void, Void, ArrayList<Route>> {
        /**
         * Snapshots taken on the UI thread in onPreExecute. doInBackground builds its request from
         * these; languageCode is the one value it reads from the activity directly.
         */
        String origin, destination, mode, waypointText, key;

        @Override
        protected void onPreExecute() {
            // Marks a search in progress until returnToMap resets it.
            pendingAction = "ROUTE";
            // Cleared so that a status left over from an earlier reply is not reported for this
            // one.
            statusCode = null;
            loadingDialog = new ProgressDialog(StandardRouteFinderActivity.this);
            loadingDialog.setMessage(getResources().getString(R.string.text_ProgressBar_Processing));
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            // Both ends must be set here; findRoute executes the task only when they are.
            origin = sourceLatLng.latitude + "," + sourceLatLng.longitude;
            destination = destinationLatLng.latitude + "," + destinationLatLng.longitude;
            mode = routeMode;
            key = getResources().getString(R.string.google_maps_places_key);
            if (!waypoints.isEmpty()) {
                ArrayList<String> points = new ArrayList<>();
                for (Waypoint waypoint : waypoints) {
                    points.add(waypoint.getLat() + "," + waypoint.getLng());
                }
                // Waypoints are joined with "|" in list order, for example "48.1,11.5|48.2,11.6".
                // When there are none the value stays null.
                waypointText = TextUtils.join("|", points);
            }
        }

        @Override
        protected ArrayList<Route> doInBackground(Void... params) {
            try {
                // Transit is checked first, so its request is built without the waypoints or the
                // language code even when waypoints exist.
                if (mode.equals("transit")) {
                    return new DirectionsRequest(origin, destination, mode, key).fetchTransitRoutes();
                } else if (waypointText != null) {
                    return new DirectionsRequest(origin, destination, mode, false, waypointText, languageCode, key).fetchWaypointRoutes();
                }
                return new DirectionsRequest(origin, destination, mode, true, languageCode, key).fetchRoutes();
            } catch (Exception e) {
                // A reply the parsers cannot read counts as no route
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Route> routes) {
            // Runs on the UI thread, so showRoutes may touch the views and the map.
            showRoutes(routes);
        }
    }

    /**
     * Null is a not-found (or unanswered) request, empty a reply without routes.
     */
    void showRoutes(ArrayList<Route> routes) {
        if (routes == null || routes.isEmpty()) {
            // The loading dialog closes before the message dialog opens.
            returnToMap();
            String message;
            if (routes == null) {
                message = getResources().getString(R.string.main_route_not_found);
            } else if ("OVER_QUERY_LIMIT".equals(statusCode)) {
                message = getResources().getString(R.string.main_route_over_limit);
            } else {
                message = getResources().getString(R.string.main_route_none, statusCode != null ? statusCode : "-");
            }
            dialogHelper.showStatusDialog(this, getResources().getString(R.string.text_Title_Info), message, false);
            return;
        }
        routeResults = routes;
        redrawMap();
        showRouteSummary(routes);
        // Counted before the check. With resultLimit 3, the third route shows an ad if one is
        // loaded; if none is, the count keeps rising and the next loaded ad shows.
        updateAdState(false);
        if (!adsRemoved && interstitialAd != null && interstitialAd.isLoaded() && routeCount >= resultLimit) {
            // The ad listener dismisses the loading dialog and returns to the map
            interstitialAd.show();
        } else {
            returnToMap();
        }
    }

    private void showRouteSummary(ArrayList<Route> routes) {
        // Only the first route fills the summary; any further routes just add a count line.
        RouteLeg leg = routes.get(0).getSummary();
        distanceText.setText(getResources().getString(R.string.main_route_distance_duration, leg.distanceText, leg.durationText));
        StringBuilder addresses = new StringBuilder();
        if (!TextUtils.isEmpty(leg.summary)) {
            addresses.append(getResources().getString(R.string.main_route_via, leg.summary)).append("\n");
        }
        addresses.append(getResources().getString(R.string.main_route_from, leg.startAddress)).append("\n");
        addresses.append(getResources().getString(R.string.main_route_to, leg.endAddress));
        // The times line appears only when the leg has both a departure and an arrival time.
        if (leg.departureTime != null && leg.arrivalTime != null) {
            addresses.append("\n").append(getResources().getString(R.string.main_route_times, leg.departureTime, leg.arrivalTime));
        }
        if (routes.size() > 1) {
            addresses.append("\n").append(getResources().getString(R.string.main_route_count, routes.size()));
        }
        addressText.setText(addresses.toString());
        // An empty or null warning hides the line; otherwise the warning text is shown trimmed.
        if (TextUtils.isEmpty(leg.warnings)) {
            warningsText.setVisibility(View.GONE);
        } else {
            warningsText.setText(leg.warnings.trim());
            warningsText.setVisibility(View.VISIBLE);
        }
        summaryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Draws everything again: saved places, routes (the shortest on top), start, waypoints and
     * destination.
     */
    private void redrawMap() {
        if (map == null) {
            return;
        }
        // clear() removes every marker and line. Each call then redraws all state in a fixed
        // order, with later items drawn on top.
        map.clear();
        for (SavedLocation location : savedLocations) {
            // Saved coordinates are strings and are parsed back to doubles for each marker.
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(location.getLat()), Double.parseDouble(location.getLon())))
                    .title(location.getName())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));
        }
        if (routeResults != null) {
            // Drawn from last to first, so route 0, blue and wider, lands above the thinner grey
            // alternatives.
            for (int i = routeResults.size() - 1; i >= 0; i--) {
                map.addPolyline(new PolylineOptions()
                        .addAll(routePoints(routeResults.get(i)))
                        .color(i == 0 ? Color.BLUE : Color.GRAY)
                        .width(i == 0 ? 12 : 8));
            }
        }
        if (sourceLatLng != null) {
            map.addMarker(new MarkerOptions().position(sourceLatLng).title(nameOf(sourceLatLng, null))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        }
        for (Waypoint waypoint : waypoints) {
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(waypoint.getLat()), Double.parseDouble(waypoint.getLng())))
                    .title(waypoint.getName())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        }
        if (destinationLatLng != null) {
            map.addMarker(new MarkerOptions().position(destinationLatLng).title(nameOf(destinationLatLng, null))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        }
    }

    private ArrayList<LatLng> routePoints(Route route) {
        ArrayList<LatLng> points = new ArrayList<>();
        // Decodes each step's encoded polyline and appends the points in step order into one list.
        for (RouteStep step : route.steps) {
            points.addAll(PolylineDecoder.decode(step.polyline));
        }
        return points;
    }

    private void moveCameraToRoute() {
        if (map == null || routeResults == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The ends are included along with the first route's points, so markers set slightly off
        // the road stay in view.
        builder.include(sourceLatLng).include(destinationLatLng);
        for (LatLng point : routePoints(routeResults.get(0))) {
            builder.include(point);
        }
        lastBounds = builder.build();
        // The 80 is padding in pixels between the route's bounds and the map's edges.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(lastBounds, 80));
    }

    private void refreshFields() {
        startField.setText(sourceLatLng != null ? nameOf(sourceLatLng, null) : "");
        destinationField.setText(destinationLatLng != null ? nameOf(destinationLatLng, null) : "");
    }

    // The name given for the point, else the fallback, else its coordinates
    private String nameOf(LatLng latLng, String fallback) {
        // Looked up by exact coordinate text, so a point only finds its name when its coordinates
        // are identical.
        String name = placeNames.get(key(latLng));
        if (name != null) {
            return name;
        }
        return fallback != null ? fallback : pointName(latLng);
    }

    private String key(LatLng latLng) {
        // Uses the full double text, for example "48.8584,2.2945".
        return latLng.latitude + "," + latLng.longitude;
    }

    private String pointName(LatLng latLng) {
        // Locale.US keeps a dot as the decimal mark. With five decimals, 48.858370, 2.294481
        // becomes "48.85837, 2.29448".
        return String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude);
    }

    private void saveRoute() {
        if (routeResults == null) {
            Toast.makeText(this, getResources().getString(R.string.main_no_route), Toast.LENGTH_SHORT).show();
            return;
        }
        RouteLeg leg = routeResults.get(0).getSummary();
        // A stored name wins. Without one, the leg's address from the reply is used, and
        // coordinates are used only when that is null.
        String sourceName = nameOf(sourceLatLng, leg.startAddress);
        String destinationName = nameOf(destinationLatLng, leg.endAddress);
        // The saved time is the local date and minute, in a fixed format that does not depend on
        // the app language.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        // The distance is kept in metres, which SavedRouteListAdapter formats
        SavedRoute savedRoute = new SavedRoute(sourceName + " - " + destinationName, sourceName,
                sourceLatLng.latitude + "", sourceLatLng.longitude + "", destinationName,
                destinationLatLng.latitude + "", destinationLatLng.longitude + "",
                leg.distanceValue, leg.durationText, dateTime, new ArrayList<>(waypoints));
        if (databaseHelper.insertSavedRoute(savedRoute) == -1) {
            Toast.makeText(this, getResources().getString(R.string.text_Places_UnknownError), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.main_route_saved), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The newest last known position of the enabled providers.
     */
    private void updateCurrentLocation() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, and the fix with the latest
            // timestamp among them wins.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the exception is only logged, and the position stays as
            // it was before.
            e.printStackTrace();
        }
        if (best != null) {
            currentLatLng = new LatLng(best.getLatitude(), best.getLongitude());
            // With no route, the search bias becomes a box 0.5 degrees each way around the device;
            // for example 48.0, 11.0 gives 47.5, 10.5 to 48.5, 11.5.
            if (routeResults == null) {
                lastBounds = new LatLngBounds(new LatLng(currentLatLng.latitude - 0.5, currentLatLng.longitude - 0.5),
                        new LatLng(currentLatLng.latitude + 0.5, currentLatLng.longitude + 0.5));
            }
        }
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_route_finder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_main_search:
                openSearch(SEARCH_DESTINATION);
                break;
            case R.id.action_main_save_route:
                saveRoute();
                break;
            case R.id.action_main_saved_places:
                startActivity(new Intent(this, LocationActivity.class));
                break;
            case R.id.action_main_saved_routes:
                // The extra asks LocationActivity to open on its saved routes page.
                startActivity(new Intent(this, LocationActivity.class).putExtra("pagename", "savedroutes"));
                break;
            case R.id.action_main_nearby:
                startActivity(new Intent(this, POIPlacesActivity.class));
                break;
            case R.id.action_main_snap_feed:
                startActivity(new Intent(this, SnapFeedActivity.class));
                break;
            case R.id.action_main_language:
                LanguageChooserDialog.showLanguageChooser(this, true);
                break;
            case R.id.action_main_navigation:
                if (destinationLatLng == null) {
                    Toast.makeText(this, getResources().getString(R.string.main_no_destination), Toast.LENGTH_SHORT).show();
                } else {
                    // Only the destination is passed here.
                    new DeepLinkDialog().showDeepLinkDialog(this, destinationLatLng);
                }
                break;
            case R.id.action_main_remove_ads:
                dialogHelper.showPurchaseDialog(this, getResources().getString(R.string.main_menu_remove_ads),
                        getResources().getString(R.string.main_remove_ads_message));
                break;
            case R.id.action_main_report_error:
                startActivity(new Intent(this, ReportErrorActivity.class));
                break;
            case R.id.action_main_feedback:
                startActivity(new Intent(this, UserFeedbackActivity.class));
                break;
            case R.id.action_main_about:
                startActivity(new Intent(this, AboutusActivity.class));
                break;
            default:
                // Unknown items go to the superclass, while handled items fall through to return
                // true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (isFollowingCamera) {
            // Cleared first, so only the first resume after leaving for the settings moves the
            // camera.
            isFollowingCamera = false;
            updateCurrentLocation();
            zoomToLocation(currentLatLng);
        }
    }

    @Override
    protected void onPause() {
        // The map view pauses before the activity does, and in onDestroy it is destroyed before
        // the activity.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Same locale rule as the other activities: the saved language, else the device's; "zh-TW"
     * keeps its region.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so it reads the language from the base context instead of the
        // languageCode field.
        String appLanguage = PrefsHelper.getLanguageCode(base);
        if (appLanguage == null) {
            appLanguage = PrefsHelper.getDeviceLanguageCode(base);
        }
        Locale locale;
        // A code like "zh-CN" becomes a language and a region. Plain "zh" has no second part, and
        // the resulting index error falls back to Locale("zh").
        if (appLanguage.startsWith("zh")) {
            try {
                String[] language = appLanguage.split("-");
                locale = new Locale(language[0], language[1]);
            } catch (Exception ex) {
                locale = new Locale(appLanguage);
            }
        } else {
            locale = new Locale(appLanguage);
        }
        super.attachBaseContext(LocaleHelper.wrap(base, locale));
    }
}
