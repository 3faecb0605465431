/*
 * Plain mutable holder for one old-format saved route, filled through setters and read back
 * through getters. Every value except the id is kept as raw text, so nothing here parses or checks
 * the coordinate or list formats. Any value, including null or malformed text, is accepted
 * unchanged.
 */
package com.belrarix.drivingroutefinder.waypoints;

/**
 * One row of the version-2 Saved_Routes table. Source and destination are "lat lng" texts;
 * waypoint coordinates and names are "@@"-separated lists.
 */
public class LegacySavedRoute {
    private int id;
    private String sourceName;
    private String destName;
    /**
     * One "lat lng" text, left unparsed; splitting it into numbers is up to the reader, and
     * malformed text only fails there.
     */
    private String sourceLatLng;
    private String destLatLng;
    /**
     * "@@"-joined coordinate list; waypointNames is a second "@@" list, and nothing here keeps the
     * two lists the same length or order.
     */
    private String waypointLatLngs;
    /**
     * Text rather than numbers, so no unit or range is checked.
     */
    private String distance;
    private String duration;
    private String routeName;
    /**
     * Stored as text, with no date format enforced here.
     */
    private String dateTime;
    /**
     * Names of the waypoints, one per entry of waypointLatLngs when both are filled from the same
     * row.
     */
    private String waypointNames;
    private String routeOptions;

    public void setId(int id) {
        this.id = id;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public String getSourceLatLng() {
        return sourceLatLng;
    }

    public void setSourceLatLng(String sourceLatLng) {
        this.sourceLatLng = sourceLatLng;
    }

    public String getDestLatLng() {
        return destLatLng;
    }

    public void setDestLatLng(String destLatLng) {
        this.destLatLng = destLatLng;
    }

    public String getWaypointLatLngs() {
        return waypointLatLngs;
    }

    public void setWaypointLatLngs(String waypointLatLngs) {
        this.waypointLatLngs = waypointLatLngs;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getWaypointNames() {
        return waypointNames;
    }

    public void setWaypointNames(String waypointNames) {
        this.waypointNames = waypointNames;
    }

    public void setRouteOptions(String routeOptions) {
        this.routeOptions = routeOptions;
    }
}
