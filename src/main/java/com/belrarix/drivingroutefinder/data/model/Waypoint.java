/*
 * Plain holder for one named stop of a route, with latitude and longitude kept as text.
 */
package com.belrarix.drivingroutefinder.data.model;

/**
 * A named stop of a route. Coordinates are kept as text, as stored.
 */
public class Waypoint {
    private String name;
    private String lat;
    private String lng;

    /**
     * Leaves all three fields null until set.
     */
    public Waypoint() {
    }

    /**
     * Coordinates are not checked or parsed here; a caller needing numbers must parse lat and lng.
     */
    public Waypoint(String name, String lat, String lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
