// Stand-in for Google Play services' Status (needs the Play services app on a device): the
// outcome of a Play services call, a code (0 is success) and a message.
package com.google.android.gms.common.api;

public class Status {

    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int ERROR = 13;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        // Only 0 counts as success here; the real Status also counts negative codes as success.
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
