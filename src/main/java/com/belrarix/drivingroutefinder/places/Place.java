/*
 * A named route point with its origin, its role and coordinates that are set later.
 */
package com.belrarix.drivingroutefinder.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of a route: its name, where it came from and its role in the route.
 */
public class Place {

    /**
     * User selection is the only origin there is.
     */
    public enum PlaceOrigin {
        PLACE_USER_SELECTED
    }

    public enum PlaceRole {
        PLACE_SOURCE, PLACE_WAYPOINT, PLACE_DESTINATION
    }

    private String name;
    private PlaceOrigin origin;
    private PlaceRole role;
    /**
     * Null until setLatLng is called; the constructor does not take it.
     */
    private LatLng latLng;

    public Place(String name, PlaceOrigin origin, PlaceRole role) {
        this.name = name;
        this.origin = origin;
        this.role = role;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
