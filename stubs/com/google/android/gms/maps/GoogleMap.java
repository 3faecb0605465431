// Stand-in for Google Play services' GoogleMap (needs the Play services app on a device; the real
// one also draws the map): keeps the markers, lines, camera (a Web Mercator view of the MapView's
// size less the padding), padding and listeners; my-location comes from the device's
// LocationManager (last known GPS, else network fix, then its updates); the shown info window is
// a child view of the MapView; taps on the MapView reach the marker and map click listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** Tile size of zoom 0 in dp, and the zoom range. */
    private static final double TILE_DP = 256;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** How near (dp) a tap must be to a marker's point to hit it. */
    private static final float MARKER_TOUCH_DP = 24;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMyLocationChangeListener myLocationChangeListener;

    private Marker infoWindowMarker;
    private View infoWindow;

    private boolean myLocationEnabled;
    private Location myLocation;

    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void onRemove(Marker marker) {
            markers.remove(marker);
        }

        @Override
        public void onInfoWindow(Marker marker, boolean shown) {
            if (shown) {
                showInfoWindow(marker);
            } else if (marker == infoWindowMarker) {
                view.removeView(infoWindow);
                infoWindowMarker = null;
                infoWindow = null;
            }
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            reportMyLocation();
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerOwner);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** The markers and lines on the map now, oldest first (for checks; the real map has no such list). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Removes every marker and line. */
    public void clear() {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            double west = worldX(update.bounds.southwest.longitude);
            double east = worldX(update.bounds.northeast.longitude);
            double north = worldY(update.bounds.northeast.latitude);
            double south = worldY(update.bounds.southwest.latitude);
            double tile = TILE_DP * density();
            // Before layout this works from a one-tile map; the real bounds move throws there
            // because the map has no size yet.
            double width = Math.max(1, mapWidth() - 2 * update.padding);
            double height = Math.max(1, mapHeight() - 2 * update.padding);
            double scale = Math.min(width / ((east - west) * tile), height / ((south - north) * tile));
            target = fromWorld((west + east) / 2, (north + south) / 2);
            zoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
        } else {
            target = update.target;
            zoom = clampZoom(update.zoom);
        }
    }

    /** The stand-in does not animate: the camera is there at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Pixels of the MapView that the map's controls and camera keep clear of. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * The stand-in has nothing to load: the callback runs on the next turn of the main looper.
     * Only the last callback set then runs.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback loaded = mapLoadedCallback;
                mapLoadedCallback = null;
                if (loaded != null) {
                    loaded.onMapLoaded();
                }
            }
        });
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /**
     * On: takes the device's last known GPS (else network) location and follows both providers'
     * updates; without the location permission it finds none. Off: stops following.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        LocationManager manager = (LocationManager) view.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            manager.removeUpdates(locationListener);
            return;
        }
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A missing permission is swallowed here, where the real setMyLocationEnabled(true)
            // throws SecurityException.
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (last == null) {
                    last = location;
                }
                manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission, or no such provider on the device
            }
        }
        if (last != null) {
            myLocation = last;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportMyLocation();
            }
        });
    }

    private void reportMyLocation() {
        if (myLocationEnabled && myLocation != null && myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(myLocation);
        }
    }

    /**
     * A tap at a MapView pixel: the newest marker near it gets the marker click (unless the
     * listener takes it, its info window opens and the camera centres on it); elsewhere the shown
     * info window closes and the map click listener gets the point.
     */
    void tap(float x, float y) {
        float reach = MARKER_TOUCH_DP * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            float[] point = toScreen(marker.getPosition());
            // A hit is a circle around the point, while the real map tests the marker's icon.
            if (Math.hypot(point[0] - x, point[1] - y) <= reach) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    target = marker.getPosition();
                }
                return;
            }
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** The adapter's window, else its contents, else the title and snippet; a click on it is an info window click. */
    private void showInfoWindow(final Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            infoWindowMarker.hideInfoWindow();
        }
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The contents are shown bare here; the real map puts them inside its default
                // window frame.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        infoWindow = window;
        // The window sits at the top centre of the MapView, not above its marker, and stays a live
        // view; the real map draws the adapter's view as a picture, so listeners inside it never
        // fire.
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** The map's size less the padding; a MapView not laid out yet counts as one tile. */
    private double mapWidth() {
        int width = view.getWidth() > 0 ? view.getWidth() : (int) (TILE_DP * density());
        return width - paddingLeft - paddingRight;
    }

    private double mapHeight() {
        int height = view.getHeight() > 0 ? view.getHeight() : (int) (TILE_DP * density());
        return height - paddingTop - paddingBottom;
    }

    private double scale() {
        return TILE_DP * density() * Math.pow(2, zoom);
    }

    private float[] toScreen(LatLng point) {
        double scale = scale();
        return new float[]{
                (float) (paddingLeft + mapWidth() / 2 + (worldX(point.longitude) - worldX(target.longitude)) * scale),
                (float) (paddingTop + mapHeight() / 2 + (worldY(point.latitude) - worldY(target.latitude)) * scale)};
    }

    private LatLng fromScreen(float x, float y) {
        double scale = scale();
        return fromWorld(worldX(target.longitude) + (x - paddingLeft - mapWidth() / 2) / scale,
                worldY(target.latitude) + (y - paddingTop - mapHeight() / 2) / scale);
    }

    /** Web Mercator: the world as a unit square, x east from -180 degrees, y south from the top. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI))) - 90, x * 360 - 180);
    }

    private static float clampZoom(float zoom) {
        return Float.isNaN(zoom) ? MAX_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
