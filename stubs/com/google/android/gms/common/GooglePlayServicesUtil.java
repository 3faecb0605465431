// Stand-in for Google Play services' GooglePlayServicesUtil (needs the Play services app on a
// device): the stand-ins are always there, so the check answers SUCCESS; the error dialog is a
// plain dialog naming the code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // The requestCode is ignored; the real dialog uses it to start the fix-up activity.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (code " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
