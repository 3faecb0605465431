/*
 * Carries a route's summary fields from the directions reply to the screens that show them; all
 * fields are public and are set by a constructor or directly.
 */
package com.belrarix.drivingroutefinder.data;

/**
 * The summary of a route as DirectionsRequest reads it: distance and duration as value and text
 * (values are the reply's numbers as text), addresses, and for transit the leg's times. Fields
 * not given stay null.
 */
public class RouteLeg {
    public String summary;
    /**
     * The route's warnings, one per line; empty when there are none.
     */
    public String warnings;
    /**
     * Value fields hold numbers as text, paired with text fields ready for display; parse the
     * value before doing arithmetic.
     */
    public String distanceValue;
    public String distanceText;
    public String durationText;
    public String durationValue;
    public String startAddress;
    public String endAddress;
    public String arrivalTime;
    public String departureTime;

    /**
     * Leaves every field null for callers that fill them one by one.
     */
    public RouteLeg() {
    }

    public RouteLeg(String summary, String warnings, String distanceValue, String distanceText,
                    String durationText, String durationValue, String startAddress,
                    String endAddress) {
        this.summary = summary;
        this.warnings = warnings;
        this.distanceValue = distanceValue;
        this.distanceText = distanceText;
        this.durationText = durationText;
        this.durationValue = durationValue;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
    }

    /**
     * Sets the eight shared fields through the other constructor, then the two transit times,
     * which the eight-argument form leaves null.
     */
    public RouteLeg(String summary, String warnings, String distanceValue, String distanceText,
                    String durationText, String durationValue, String startAddress,
                    String endAddress, String arrivalTime, String departureTime) {
        this(summary, warnings, distanceValue, distanceText, durationText, durationValue,
                startAddress, endAddress);
        this.arrivalTime = arrivalTime;
        this.departureTime = departureTime;
    }
}
