/*
 * Holds a place found by a nearby search, with its coordinates kept as text.
 */
package com.belrarix.drivingroutefinder.poiplaces.model;

/**
 * A place found by a nearby search. Coordinates are kept as text.
 */
public class RouteSearchResult {
    private String name;
    private String address;
    /**
     * Kept as the text the JSON gave; callers parse it when they need numbers.
     */
    private String latitude;
    private String longitude;

    /**
     * PoiSearchTask passes an empty address when the result had no vicinity.
     */
    public RouteSearchResult(String name, String address, String latitude, String longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
