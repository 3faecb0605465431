/*
 * Shows a list of place search results on an embedded map, and lets the user pick one of them as a
 * start, destination, waypoint or saved location for the route finder. The host must call
 * setPlaces and setCategory before the view is built, and onAttach must first capture the
 * ToolbarCallback host. onMapReady draws one marker per place and tags each marker with its list
 * index, so that info windows and clicks can find the place again. A bottom sheet holds the same
 * list in a RecyclerView and shares the map's camera moves. MarkerOptionsDialog passes choices
 * back through the LocationListener2 methods, which write into StandardRouteFinderActivity's
 * shared fields and then finish the hosting activity.
 */
package com.belrarix.drivingroutefinder.poiplaces;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrarix.drivingroutefinder.activity.POIPlacesActivity;
import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.drivingroutefinder.data.model.SavedLocation;
import com.belrarix.drivingroutefinder.helper.AlertDialogHelper;
import com.belrarix.drivingroutefinder.helper.DatabaseHelper;
import com.belrarix.drivingroutefinder.helper.MarkerInfoWindowFactory;
import com.belrarix.drivingroutefinder.helper.MarkerOptionsDialog;
import com.belrarix.drivingroutefinder.helper.ViewAnimationHelper;
import com.belrarix.drivingroutefinder.listener.ItemListener;
import com.belrarix.drivingroutefinder.listener.LocationListener2;
import com.belrarix.drivingroutefinder.poiplaces.adapter.PlaceListAdapter;
import com.belrarix.drivingroutefinder.ui.listener.ToolbarCallback;
import com.belrarix.drivingroutefinder.poiplaces.model.RouteSearchResult;
import com.belrarix.gpsdrivingdirection.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the map's ready callback, its info window adapter and the listener for marker option
 * choices, so one instance links the map, the list and the route finder.
 */
public class PoiPlacesFragment extends Fragment implements
        GoogleMap.InfoWindowAdapter, OnMapReadyCallback,
        LocationListener2 {
    MapView mapView;
    public GoogleMap map;
    private UiSettings uiSettings;
    LinearLayout showListLayout;
    RecyclerView recyclerView;
    PlaceListAdapter adapter;
    FrameLayout bottomListLayout;
    BottomSheetBehavior bottomSheet;
    FloatingActionButton myLocationButton;
    /**
     * Replaced by setPlaces; list positions double as marker tags, so the order must not change
     * once markers exist.
     */
    List<RouteSearchResult> places = new ArrayList<>();
    /**
     * The last marker the user clicked; while it is set, the first bottom sheet state change does
     * not zoom out to all places.
     */
    Marker selectedMarker;
    /**
     * Filled from the display metrics in onCreateView and used for the sheet's peek height and the
     * map's bottom padding.
     */
    int screenWidth = 0, screenHeight = 0;
    /**
     * Used for the toolbar title, so it must have at least one character or substring(0, 1)
     * throws.
     */
    String category = "";
    DatabaseHelper savedLocationDb;
    AlertDialogHelper dialogHelper;
    /**
     * Starts at the route finder's current position and is then kept up to date by the map's
     * location change listener.
     */
    Location myLocation;
    /**
     * Always this fragment; MarkerOptionsDialog gets it so the chosen action comes back to the
     * methods below.
     */
    LocationListener2 mapActionListener;
    ToolbarCallback toolbarCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_poi_place_results, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_PoiPlaces);
        // Example: "gas_station" becomes "Gas_station" here and "Gas station" after the underscore
        // replacement.
        String title = category.substring(0, 1).toUpperCase() + category.substring(1);
        title = title.replace("_", " ");
        toolbar.setTitle(title);
        // toolbarCallback is set in onAttach, which runs before this method.
        toolbarCallback.setToolbar(toolbar);

        mapActionListener = this;
        dialogHelper = new AlertDialogHelper();
        mapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs the hosting lifecycle calls forwarded (onResume, onPause and onDestroy
        // below); the saved state is passed to it here.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // Resumes the map at once so it starts drawing even before this fragment's own onResume.
        mapView.onResume();
        savedLocationDb = new DatabaseHelper(getActivity());
        // Seeds the fragment's location from the route finder so the list and dialogs have a
        // position before the map reports one.
        myLocation = new Location(getResources().getString(R.string.text_Markers_MyLocation));
        myLocation.setLatitude(StandardRouteFinderActivity.getInstance().currentLatLng.latitude);
        myLocation.setLongitude(StandardRouteFinderActivity.getInstance().currentLatLng.longitude);

        try {
            // Any failure during initialization is printed and ignored, so the view is still
            // returned.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        bottomListLayout = (FrameLayout) view.findViewById(R.id.fl_bottomList);
        bottomSheet = BottomSheetBehavior.from(bottomListLayout);
        showListLayout = (LinearLayout) view.findViewById(R.id.ll_showlist);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        myLocationButton = (FloatingActionButton) view.findViewById(R.id.fb_myLocation);

        // Must run after the RecyclerView, list bar and screen height are set above, because
        // setupBottomSheet uses all three.
        setupBottomSheet();

        showListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a collapsed or hidden sheet is expanded; a click while it is already
                // expanded or moving only logs the analytics event.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED
                        || bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                POIPlacesActivity.getInstance().tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("POI Places")
                        .setAction("Click")
                        .setLabel("Result List")
                        .build());
            }
        });


        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMyLocation();
            }
        });

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Until this runs, map is null, and the methods that check for null skip their map work.
        map = googleMap;


        uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            public void onInfoWindowClick(Marker marker) {

                // The tag is the list index set in addMarkers, so it selects the matching place.
                int markerIndex = Integer.parseInt(marker.getTag().toString());
                RouteSearchResult place = places.get(markerIndex);
                // Flag 3 is the normal option set; flag 2 is passed only when there is neither a
                // start point nor a device location.
                int flag = 3;

                if (StandardRouteFinderActivity.instance.sourceLatLng == null
                        && myLocation == null) {
                    flag = 2;
                }
                new MarkerOptionsDialog().showMarkerOptions(getActivity(), marker.getPosition(), place.getName(), flag, mapActionListener);

                POIPlacesActivity.getInstance().tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("POI Places")
                        .setAction("Click")
                        .setLabel("marker direction")
                        .build());
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true stops the default handling, so this listener shows the info
                // window and moves the camera itself.
                selectedMarker = marker;
                selectedMarker.showInfoWindow();
                animateToLocation(selectedMarker.getPosition());
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                return true;
            }
        });

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }

        // The blue location dot is shown, but the built-in button is turned off because the
        // floating button handles centring.
        setLocationLayerEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setInfoWindowAdapter(this);

        // Needs setPlaces to have run already, because markers are drawn only once, here.
        addMarkers(places);

        // Example: a screen height of 1920 gives 1152 for the test, which is not zero, so the
        // padding becomes 960; only heights of 0 or 1 get the 300 pixel fallback.
        int mapPadding = (int) ((double) (screenHeight) * 0.60);
        if (mapPadding == 0) {
            mapPadding = 300;
        } else {
            mapPadding = (int) ((double) (screenHeight) * 0.50);
        }
        // The bottom padding lifts the map's centre and bounds fitting above the area that the
        // peeking sheet covers.
        map.setPadding(0, 0, 0, mapPadding);

        // Keeps myLocation current for the floating button and for filling a missing start point.
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                myLocation = location;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The peek height stays above zero only until the sheet's first state change, so
                // this hide applies only before the user has moved the sheet.
                if (bottomSheet.getPeekHeight() > 0) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

                if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                    selectedMarker.hideInfoWindow();
                }

            }
        });
    }

    /**
     * The adapter gets the places list held at this moment, so later setPlaces calls are not seen
     * by the list.
     */
    private void setupRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        adapter = new PlaceListAdapter(getActivity(), places);
        recyclerView.setAdapter(adapter);

        adapter.setItemListener(itemListener);
    }

    /**
     * Created as a field initializer, so it already exists when setupRecyclerView attaches it
     * during onCreateView.
     */
    ItemListener itemListener = new ItemListener() {
        @Override
        public void onItemClick(Object item) {
        }

        @Override
        public void onItemViewClick(Object item, View v) {

            int index = Integer.parseInt(v.getTag().toString());
            RouteSearchResult place = (RouteSearchResult) item;

            int listFlag = 3;

            if (StandardRouteFinderActivity.instance.sourceLatLng == null
                    && myLocation == null) {
                listFlag = 2;
            }
            // Coordinates are stored as strings, so text that is not a number throws
            // NumberFormatException here.
            LatLng location = new LatLng(Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude()));
            animateToLocation(location);
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

            // Opens the same option dialog as an info window click, using the same rule to choose
            // between flag 3 and flag 2.
            new MarkerOptionsDialog().showMarkerOptions(getActivity(), location, place.getName(), listFlag, mapActionListener);
        }

        @Override
        public void onItemIndexClick(Object item, int position) {
            // A click on the index only moves the camera to the place and hides the sheet; no
            // dialog is opened.
            RouteSearchResult place = (RouteSearchResult) item;
            LatLng location = new LatLng(Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude()));
            animateToLocation(location);
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    };

    /**
     * Does nothing without both a location and a ready map.
     */
    private void moveToMyLocation() {

        if (myLocation != null && map != null) {

            LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);

            // The zoom-18 move waits for the map load callback, and setting it replaces any load
            // callback set earlier, such as the one from zoomToPlaces.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.moveCamera(cameraUpdate);

                }
            });
        }
    }

    /**
     * An expanded sheet is hidden first so the target is not covered; a collapsed or peeking sheet
     * keeps its state.
     */
    private void animateToLocation(LatLng latLng) {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        if (latLng != null && map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        }
    }

    /**
     * Builds the list first, then shows the sheet peeking at 60 percent of the screen; for
     * example, a height of 1920 gives a peek of 1152 pixels.
     */
    private void setupBottomSheet() {

        setupRecyclerView();
        if (bottomSheet != null) {
            bottomListLayout.setVisibility(View.VISIBLE);
            if (screenHeight != 0) {
                bottomSheet.setPeekHeight((int) ((double) (screenHeight) * 0.60));
            }

            // Hideable is required so the other handlers can move the sheet to STATE_HIDDEN.
            bottomSheet.setHideable(true);
            ViewAnimationHelper.showWithSlide(showListLayout);
            bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    ViewAnimationHelper.hideWithSlide(showListLayout, false);

                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {

                    // First state change after opening: drop the initial peek height and fit the map to all places
                    if (PoiPlacesFragment.this.bottomSheet.getPeekHeight() > 0) {
                        // The small even padding replaces the large bottom padding from
                        // onMapReady, because the sheet no longer peeks over the map.
                        map.setPadding(5, 5, 5, 5);

                        // A marker that was already picked keeps the camera on it instead of
                        // fitting all places.
                        if (selectedMarker == null) {
                            zoomToPlaces(places);
                        }
                        // With a peek of zero this block cannot run again, and the map click
                        // handler no longer hides the sheet.
                        PoiPlacesFragment.this.bottomSheet.setPeekHeight(0);
                    }

                    // The "show list" bar comes back whenever the sheet collapses or hides, and
                    // onSlide hides it again while the sheet moves.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                        ViewAnimationHelper.showWithSlide(showListLayout);
                    }

                }
            });
        }
    }

    /**
     * On API 23 and above this variant receives the host, which must implement ToolbarCallback or
     * the fragment fails to attach.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ToolbarCallback) {
            toolbarCallback = (ToolbarCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnViewStateListener");
        }
    }

    /**
     * Attach callback used below API 23
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On newer releases onAttach(Context) has already captured the callback, so the check here
        // only runs the older path.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (activity instanceof ToolbarCallback) {
                toolbarCallback = (ToolbarCallback) activity;
            } else {
                throw new RuntimeException(activity.toString()
                        + " must implement OnViewStateListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer points at the activity.
        toolbarCallback = null;
    }

    /**
     * Keeps the caller's list itself rather than a copy; it must be set before onCreateView and
     * onMapReady read it.
     */
    public void setPlaces(List<RouteSearchResult> places) {
        this.places = places;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returning null keeps the default window frame and has the map ask getInfoContents for the
     * body.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return createInfoView(marker);
    }

    /**
     * Each marker gets a new bitmap of the red place icon, centred on the point by the 0.5 anchor.
     */
    private void addMarkers(List<RouteSearchResult> places) {

        for (int i = 0; i < places.size(); i++) {

            RouteSearchResult place = places.get(i);
            LatLng placePoint = new LatLng(Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude()));
            Marker resultMarker = map.addMarker(new MarkerOptions()
                    .position(placePoint)
                    .anchor(0.5f, 0.5f)
                    .title(place.getName())
                    .snippet(place.getAddress())
                    .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromDrawable(getActivity(), R.drawable.ic_place_red_24dp)))
                    .draggable(false));

            // The tag stores the list position that the click handler and createInfoView parse
            // back into an index.
            resultMarker.setTag(i);
        }

        zoomToPlaces(places);
    }

    /**
     * Needs at least one place, since LatLngBounds.Builder.build throws when no points were
     * included.
     */
    private void zoomToPlaces(List<RouteSearchResult> places) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (RouteSearchResult place : places) {
            builder.include(new LatLng(Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude())));
        }
        LatLngBounds bounds = builder.build();
        // The 20 pixel margin keeps the outermost markers off the map edges.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 20);

        if (map != null) {
            // The animation waits for the map load callback; this replaces any load callback set
            // earlier.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.animateCamera(cameraUpdate);
                }
            });
        }
    }

    /**
     * Renders a drawable at its intrinsic size into an ARGB bitmap for use as a marker icon; the
     * drawable must report a positive width and height.
     */
    public static Bitmap getBitmapFromDrawable(Context context, @DrawableRes final int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the drawable is wrapped and mutated so compat handling applies
            // without changing the shared drawable state.
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Looks up the place through the marker's index tag and builds a window with its name, address
     * and a directions icon.
     */
    private View createInfoView(Marker marker) {

        MarkerInfoWindowFactory markerInfoWindowFactory = new MarkerInfoWindowFactory();
        int markerIndex = Integer.parseInt(marker.getTag().toString());

        RouteSearchResult place = places.get(markerIndex);
        return markerInfoWindowFactory.createInfoWindow(getActivity(), R.drawable.ic_directions_black_24dp, place.getName(), place.getAddress());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (map != null) {
            // The location layer is turned off while the map still exists; the map is then cleared
            // and its reference dropped before the MapView is destroyed.
            setLocationLayerEnabled(false);
            map.clear();
            map = null;
        }
        mapView.onDestroy();

        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("TAG", "onstop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("TAG", "onResume");
        // The lifecycle call is forwarded to MapView, and the location layer is turned back on;
        // before the map is ready, the layer call does nothing.
        mapView.onResume();
        setLocationLayerEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("TAG", "onPause");
        // Mirrors onResume, so the location layer does not run while the fragment is paused.
        mapView.onPause();
        setLocationLayerEnabled(false);
    }

    @Override
    public void onStartSelected(final LatLng latLng, final String title) {
        POIPlacesActivity.getInstance().tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Map Actions")
                .setAction("Set Location(POI)")
                .setLabel("Start")
                .build());

        if (StandardRouteFinderActivity.getInstance().routeResults == null
                && StandardRouteFinderActivity.getInstance().destinationLatLng == null) {

            StandardRouteFinderActivity.instance.sourceLatLng = latLng;
            StandardRouteFinderActivity.getInstance().setStartMarker(latLng, title);
            StandardRouteFinderActivity.getInstance().zoomToLocation(latLng);
            getActivity().finish();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.text_snapfeedMarker_ChangeQuickRoute));
            builder.setPositiveButton(getResources().getString(R.string.text_AlertOption_Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // On confirmation the existing route is cleared before the new start point and
                    // its marker are applied.
                    StandardRouteFinderActivity.getInstance().clearRoute();
                    StandardRouteFinderActivity.getInstance().sourceLatLng = latLng;
                    StandardRouteFinderActivity.getInstance().setStartMarker(latLng, title);
                    StandardRouteFinderActivity.getInstance().zoomToLocation(latLng);
                    getActivity().finish();
                    dialog.cancel();

                }
            });

            builder.setNegativeButton(getResources().getString(R.string.text_AlertOption_No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }

    }

    @Override
    public void onDestinationSelected(final LatLng latLng, String title) {
        POIPlacesActivity.getInstance().tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Map Actions")
                .setAction("Set Location(POI)")
                .setLabel("End")
                .build());

        if (StandardRouteFinderActivity.getInstance().routeResults == null
                && StandardRouteFinderActivity.getInstance().destinationLatLng != null) {

            if (StandardRouteFinderActivity.instance.sourceLatLng == null) {
                // The device location fills in the start only when none is set; an existing start
                // point is kept.
                StandardRouteFinderActivity.instance.sourceLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            }

            StandardRouteFinderActivity.getInstance().destinationLatLng = latLng;
            StandardRouteFinderActivity.getInstance().findRoute();
            getActivity().finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.text_Marker_ChangeQuickRoute));
            builder.setPositiveButton(getResources().getString(R.string.text_AlertOption_Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // As above, the device location only fills a missing start point.
                    if (StandardRouteFinderActivity.instance.sourceLatLng == null) {
                        StandardRouteFinderActivity.instance.sourceLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    }
                    StandardRouteFinderActivity.getInstance().destinationLatLng = latLng;
                    StandardRouteFinderActivity.getInstance().findRoute();

                    getActivity().finish();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.text_AlertOption_No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
    }

    @Override
    public void onWaypointSelected(final LatLng latLng, final String title) {

        POIPlacesActivity.getInstance().tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Map Actions")
                .setAction("Set Location(POI)")
                .setLabel("Waypoint")
                .build());
        if (StandardRouteFinderActivity.getInstance().routeResults == null
                && StandardRouteFinderActivity.getInstance().destinationLatLng == null) {

            if (StandardRouteFinderActivity.getInstance().waypointCount < 8) {
                StandardRouteFinderActivity.getInstance().addWaypointMarker(latLng, title);

                if (StandardRouteFinderActivity.instance.sourceLatLng == null) {
                    // With no start point, the device location becomes the start and its marker is
                    // drawn with a null title.
                    StandardRouteFinderActivity.instance.sourceLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    StandardRouteFinderActivity.instance.setStartMarker(StandardRouteFinderActivity.instance.sourceLatLng, null);
                }

                getActivity().finish();

            } else {
                dialogHelper.showStatusDialog(getActivity(), getResources().getString(R.string.text_Title_Info),
                        getResources().getString(R.string.text_WaypointLimit_alert), true);
            }

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.text_Marker_ChangeQuickRoute));
            builder.setPositiveButton(getResources().getString(R.string.text_AlertOption_Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // On confirmation the waypoint is added and a route search starts straight
                    // away.
                    StandardRouteFinderActivity.getInstance().addWaypointMarker(latLng, title);
                    StandardRouteFinderActivity.getInstance().findRoute();

                    getActivity().finish();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.text_AlertOption_No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }

    }

    @Override
    public void onLocationAdded(LatLng latLng, String title) {

    }

    @Override
    public void onSaveSelected(LatLng latLng, String title, View markerView) {
        POIPlacesActivity.getInstance().tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Route Actions")
                .setAction("Save Location(POI)")
                .setLabel("Saved")
                .build());

        long status;

        // Creates the database helper again if it is missing, so the save also works when
        // onCreateView's helper is not there.
        if (savedLocationDb == null) {
            savedLocationDb = new DatabaseHelper(getActivity());
        }

        // Coordinates are stored as their decimal string form; the last argument is passed as 0.
        SavedLocation savedLocation = new SavedLocation(title, latLng.latitude + "", latLng.longitude + "", 0);
        status = savedLocationDb.insertLocation(savedLocation);

        // The code treats -1 from insertLocation as a failed insert and shows the error message.
        if (status == -1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.text_Places_UnknownError), Toast.LENGTH_SHORT).show();
        } else {
            ViewAnimationHelper.hideWithSlide(markerView, true);
            Toast.makeText(getActivity(), getResources().getString(R.string.text_saveLocation_sucess), Toast.LENGTH_SHORT).show();
            StandardRouteFinderActivity.getInstance().addSavedLocationMarkers();
        }
    }


    /**
     * Toggles the map's my-location layer; it does nothing until onMapReady has set the map.
     */
    private void setLocationLayerEnabled(boolean locationLayerEnabled) {
        if (map != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            }

            map.setMyLocationEnabled(locationLayerEnabled);
        }
    }
}
