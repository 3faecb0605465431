// Stand-in for Google Play services' ConnectionResult (needs the Play services app on a device):
// the result code of a Play services check or connection.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
