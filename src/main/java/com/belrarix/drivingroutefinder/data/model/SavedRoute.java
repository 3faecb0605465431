/*
 * Plain holder for one saved route: start and destination names and coordinates as text, distance,
 * duration and date as text, and the route's list of Waypoint stops. The full constructor takes
 * everything except the route id, which is set afterwards through setRouteId. Getters and setters
 * give direct access to each field, including the list itself.
 */
package com.belrarix.drivingroutefinder.data.model;

import java.util.ArrayList;

/**
 * One row of saved_route_details with its waypoints. Coordinates are kept as text, as stored.
 */
public class SavedRoute {
    /**
     * 0 after either constructor until setRouteId is called.
     */
    private int routeId;
    private String routeName;
    private String sourceName;
    private String sourceLat;
    private String sourceLng;
    private String destName;
    private String destLat;
    private String destLng;
    /**
     * Distance, duration and date are stored as text, so no unit or format is checked here.
     */
    private String distance;
    private String duration;
    private String dateTime;
    /**
     * The list is held by reference: the constructor, getter and setter share it with the caller,
     * so adding to the returned list changes this route.
     */
    private ArrayList<Waypoint> waypoints;

    /**
     * Leaves waypoints null, so callers iterating getWaypoints must check for null.
     */
    public SavedRoute() {
    }

    /**
     * Example: a route with two stops passes a two-element list, which becomes this route's
     * waypoints as is.
     */
    public SavedRoute(String routeName, String sourceName, String sourceLat, String sourceLng,
                      String destName, String destLat, String destLng, String distance,
                      String duration, String dateTime, ArrayList<Waypoint> waypoints) {
        this.routeName = routeName;
        this.sourceName = sourceName;
        this.sourceLat = sourceLat;
        this.sourceLng = sourceLng;
        this.destName = destName;
        this.destLat = destLat;
        this.destLng = destLng;
        this.distance = distance;
        this.duration = duration;
        this.dateTime = dateTime;
        this.waypoints = waypoints;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceLat() {
        return sourceLat;
    }

    public void setSourceLat(String sourceLat) {
        this.sourceLat = sourceLat;
    }

    public String getSourceLng() {
        return sourceLng;
    }

    public void setSourceLng(String sourceLng) {
        this.sourceLng = sourceLng;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public String getDestLat() {
        return destLat;
    }

    public void setDestLat(String destLat) {
        this.destLat = destLat;
    }

    public String getDestLng() {
        return destLng;
    }

    public void setDestLng(String destLng) {
        this.destLng = destLng;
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

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public ArrayList<Waypoint> getWaypoints() {
        return waypoints;
    }

    public void setWaypoints(ArrayList<Waypoint> waypoints) {
        this.waypoints = waypoints;
    }
}
