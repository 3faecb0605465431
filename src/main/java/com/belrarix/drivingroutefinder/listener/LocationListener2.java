/*
 * Callbacks that report a chosen point as coordinates plus name, for a start, destination,
 * waypoint, added or saved location; saving also passes a view.
 */
package com.belrarix.drivingroutefinder.listener;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public interface LocationListener2 {
    void onStartSelected(LatLng latlng, String name);

    void onSaveSelected(LatLng latlng, String name, View view);

    void onDestinationSelected(LatLng latlng, String name);

    void onWaypointSelected(LatLng latlng, String name);

    void onLocationAdded(LatLng latlng, String name);
}
