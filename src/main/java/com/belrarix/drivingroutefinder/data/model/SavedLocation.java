/*
 * Plain holder for one saved place: its database id, name, coordinates as text and a status
 * number, read and written through getters and setters.
 */
package com.belrarix.drivingroutefinder.data.model;

/**
 * One row of the locations table. Coordinates are kept as text, as stored.
 */
public class SavedLocation {
    /**
     * Stays 0 until setId; the four-argument constructor never sets it.
     */
    private int id;
    private String name;
    /**
     * Text as stored; LocationActionListener trims lat and lon before parsing them.
     */
    private String lat;
    private String lon;
    private int statusId;

    /**
     * Leaves strings null and ints 0.
     */
    public SavedLocation() {
    }

    public SavedLocation(String name, String lat, String lon, int statusId) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.statusId = statusId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }
}
