package com.belrarix.drivingroutefinder.listener;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

/**
 * Callbacks that pass a chosen place as coordinates plus a display name, one per role.
 */
public interface LocationListener2 {
    void onLocationSelected(LatLng latlng, String name);

    void onLocationViewSelected(LatLng latlng, String name, View view);

    void onLocationStart(LatLng latlng, String name);

    void onLocationEnd(LatLng latlng, String name);

    void onLocationAdded(LatLng latlng, String name);
}
