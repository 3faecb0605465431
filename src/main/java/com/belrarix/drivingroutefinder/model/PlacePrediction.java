/*
 * Holds the id and the two text lines of an autocomplete suggestion.
 */
package com.belrarix.drivingroutefinder.model;

/**
 * An autocomplete suggestion. Latitude and longitude are null when not known; the place is then
 * looked up by its id.
 */
public class PlacePrediction {
    private String placeId;
    private String primaryText;
    private String secondaryText;
    /**
     * No code in this class assigns latitude or longitude, so objects made by this constructor
     * return null from both getters.
     */
    private String latitude;
    private String longitude;

    /**
     * Takes only the id and the texts; the coordinates stay null.
     */
    public PlacePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
