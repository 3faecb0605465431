/*
 * Holds the status code and message of a billing call.
 */
package com.belrarix.drivingroutefinder.net.error;

/**
 * The status code and message of a billing call.
 */
public class BillingResult {
    /**
     * Set only by the constructor; there are no setters.
     */
    private int statusCode;
    private String statusMessage;

    public BillingResult(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public String getMessage() {
        return statusMessage;
    }
}
