/*
 * Holds one decoded step of a directions reply: the common fields every step has, plus a block of
 * transit details. The seven-argument constructor fills the common fields. The long one delegates
 * to it and then sets the transit fields in their declared order, so both must be kept in step
 * when a field is added.
 */
package com.belrarix.drivingroutefinder.data;

import com.google.android.gms.maps.model.LatLng;

/**
 * One step of a route. Distance and duration are the reply's values as text (metres, seconds);
 * polyline is the encoded text that PolylineDecoder reads. The transit fields are set only by the
 * 23-argument constructor and otherwise stay null.
 */
public class RouteStep {
    public String distanceValue;
    public String durationValue;
    /**
     * Start and end points are LatLng objects, unlike the text-valued distance and duration.
     */
    public LatLng startLocation;
    public LatLng endLocation;
    public String htmlInstructions;
    public String polyline;
    public String travelMode;

    /**
     * Transit details, all text except the two stop locations; numStops and the colours stay as
     * the reply's text rather than numbers or colour ints.
     */
    public String arrivalStopName;
    public LatLng arrivalStopLocation;
    public String arrivalTime;
    public String departureStopName;
    public LatLng departureStopLocation;
    public String departureTime;
    public String headsign;
    public String lineColor;
    public String lineTextColor;
    public String agencyName;
    public String lineName;
    public String lineShortName;
    public String vehicleIcon;
    public String vehicleName;
    public String vehicleType;
    public String numStops;

    /**
     * Leaves every transit field null, so code reading them must check for null.
     */
    public RouteStep(String distanceValue, String durationValue, LatLng startLocation,
                     LatLng endLocation, String htmlInstructions, String polyline,
                     String travelMode) {
        this.distanceValue = distanceValue;
        this.durationValue = durationValue;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.htmlInstructions = htmlInstructions;
        this.polyline = polyline;
        this.travelMode = travelMode;
    }

    /**
     * Arrival stop, location and time come before the departure ones, as DirectionsRequest passes
     * them.
     */
    public RouteStep(String distanceValue, String durationValue, LatLng startLocation,
                     LatLng endLocation, String htmlInstructions, String polyline,
                     String travelMode, String arrivalStopName, LatLng arrivalStopLocation,
                     String arrivalTime, String departureStopName, LatLng departureStopLocation,
                     String departureTime, String headsign, String lineColor,
                     String lineTextColor, String agencyName, String lineName,
                     String lineShortName, String vehicleIcon, String vehicleName,
                     String vehicleType, String numStops) {
        // Delegating first sets the seven common fields in one place before the sixteen transit
        // fields.
        this(distanceValue, durationValue, startLocation, endLocation, htmlInstructions, polyline,
                travelMode);
        // Most of the sixteen transit parameters are Strings in a row, so a misplaced argument
        // still compiles; callers must match this order exactly.
        this.arrivalStopName = arrivalStopName;
        this.arrivalStopLocation = arrivalStopLocation;
        this.arrivalTime = arrivalTime;
        this.departureStopName = departureStopName;
        this.departureStopLocation = departureStopLocation;
        this.departureTime = departureTime;
        this.headsign = headsign;
        this.lineColor = lineColor;
        this.lineTextColor = lineTextColor;
        this.agencyName = agencyName;
        this.lineName = lineName;
        this.lineShortName = lineShortName;
        this.vehicleIcon = vehicleIcon;
        this.vehicleName = vehicleName;
        this.vehicleType = vehicleType;
        this.numStops = numStops;
    }
}
