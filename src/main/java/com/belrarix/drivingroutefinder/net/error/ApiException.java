/*
 * Wraps a BillingResult in a checked exception; every constructor ends in the (result, cause) one.
 */
package com.belrarix.drivingroutefinder.net.error;

public class ApiException extends Exception {
    BillingResult details;

    public ApiException(BillingResult result) {
        this(result, null);
    }

    public ApiException(int statusCode, String statusMessage) {
        this(new BillingResult(statusCode, statusMessage));
    }

    public ApiException(BillingResult result, Exception e) {
        // The exception message is taken from result.getMessage(), and getDetails() returns the
        // full result.
        super(result.getMessage(), e);
        details = result;
    }

    public ApiException(int statusCode, String statusMessage, Exception unhandledError) {
        this(new BillingResult(statusCode, statusMessage), unhandledError);
    }

    public BillingResult getDetails() {
        return details;
    }
}
