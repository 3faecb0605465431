/*
 * Mutable holder for one recently searched place, with a getter and setter for every field and no
 * checks. Any text, including null or non-numeric coordinates, is accepted as given.
 */
package com.belrarix.drivingroutefinder.waypoints;

/**
 * One row of Recent_searchPlaces. Coordinates are kept as text, as stored.
 */
public class RecentPlace {
    private int id;
    private String name;
    /**
     * Text, not double: readers must parse latitude and longitude before use, and that parse can
     * fail on a malformed stored value.
     */
    private String latitude;
    private String longitude;
    private String address;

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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
