/*
 * Shows a bottom sheet that hands the current trip to another navigation app. One option starts
 * Google Maps turn-by-turn navigation to the end point, and two others launch companion apps that
 * receive the route as JSON inside a deep-link URI. showDeepLinkDialog stores the calling
 * activity, and through isAppInstalled the package manager, in fields that the click handlers and
 * navigateWithGoogleMaps read later. It therefore has to run before either helper is used on its
 * own. Which companion options appear depends on which packages are installed, and every handler
 * closes the sheet after acting.
 */
package com.belrarix.drivingroutefinder.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.gpsdrivingdirection.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkDialog {
    Activity activity;
    PackageManager packageManager;
    /**
     * Set once when the dialog is shown and read later by the offline-map option's click handler,
     * so the handler sees the install state from when the sheet opened.
     */
    boolean omnInstalled = false;
    public void showDeepLinkDialog(Activity deeplinkActivity, final LatLng endLatlng) {

        final BottomSheetDialog dialog = new BottomSheetDialog(deeplinkActivity);
        LayoutInflater inflater = deeplinkActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_deeplink, null);
        dialog.setContentView(dialogView);
        // The full-screen flag is added to the sheet's window before it is shown.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();

        // Must be assigned before isAppInstalled runs, because that method reads activity to
        // obtain the package manager.
        activity=deeplinkActivity;

        LinearLayout mapLayout=(LinearLayout) dialogView.findViewById(R.id.linear_layout_maps);
        LinearLayout gdrLayout=(LinearLayout) dialogView.findViewById(R.id.linear_layout_gdr);
        LinearLayout omnLayout=(LinearLayout) dialogView.findViewById(R.id.linear_layout_omn);


        omnInstalled=isAppInstalled("com.belrarix.offlinemapnavigationtracker");

        // If the route app is installed, its option is shown, and the offline-map option is hidden
        // unless that app is installed too. If the route app is missing, only its own option is
        // hidden, and the offline-map option keeps the visibility set by the layout.
        if(isAppInstalled("com.belrarix.gpsdrivingroute")){
            gdrLayout.setVisibility(View.VISIBLE);
            if(!omnInstalled)
            omnLayout.setVisibility(View.GONE);
        }
        else {
            gdrLayout.setVisibility(View.GONE);
        }



        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                navigateWithGoogleMaps(endLatlng);
                dialog.cancel();
            }
        });

        gdrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // This option is made visible only when the package was found, which is when a
                // launch intent for it can be resolved.
                Intent intent = packageManager.getLaunchIntentForPackage("com.belrarix.gpsdrivingroute");
                JSONObject routeJson = null;
                try {
                    // The route JSON comes from the route finder activity's current instance, so
                    // that activity has to exist while this sheet is in use.
                    routeJson = StandardRouteFinderActivity.getInstance().buildRouteJson();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int versionCode = 0;
                try {
                    // Reads this app's own version code, which stays 0 if the lookup fails, so the
                    // receiving app can tell which sender version built the link.
                    PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The URI carries three parts separated by "@#": the query tag, the route JSON and
                // the sender's version, for example
                // "...?q=locationdetails@#{...}@#drfVersionCode=12".
                intent.setData(Uri.parse("gpsdrivingroute://deeplink.example?q=locationdetails" + "@#" + routeJson.toString() + "@#" + "drfVersionCode=" + versionCode));
                // The paramName extra is chosen from the appNameId string resource. When none of
                // the three names match, no extra is added.
                if (activity.getResources().getString(R.string.appNameId).equals("drivingroutefinder")) {
                    intent.putExtra("paramName", "from_drivingroutefinder");
                } else if (activity.getResources().getString(R.string.appNameId).equals("gpsdirection")) {
                    intent.putExtra("paramName", "from_gpsdirection");
                } else if (activity.getResources().getString(R.string.appNameId).equals("gpsdrivingdirection")) {
                    intent.putExtra("paramName", "from_gpsdrivingdirection");
                }
                activity.startActivity(intent);

                dialog.cancel();
            }
        });

        omnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the offline-map app was not installed at dialog time, an alert is shown
                // instead of launching it.
                if (omnInstalled) {
                    Intent intent = packageManager.getLaunchIntentForPackage("com.belrarix.offlinemapnavigationtracker");
                    JSONObject routeJson = null;
                    try {
                        routeJson = StandardRouteFinderActivity.getInstance().buildRouteJson();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int versionCode = 0;
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                        versionCode = packageInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    intent.setData(Uri.parse("offlinemapnavigationtracker://deeplink.example?q=locationdetails" + "@#" + routeJson.toString() + "@#" + "drfVersionCode=" + versionCode));
                    if (activity.getResources().getString(R.string.appNameId).equals("drivingroutefinder")) {
                        intent.putExtra("paramName", "from_drivingroutefinder");
                    } else if (activity.getResources().getString(R.string.appNameId).equals("gpsdirection")) {
                        intent.putExtra("paramName", "from_gpsdrivingdirection");
                    } else if (activity.getResources().getString(R.string.appNameId).equals("gpsdrivingdirection")) {
                        intent.putExtra("paramName", "from_gpsdrivingdirection");
                    }
                    activity.startActivity(intent);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.text_Title_Info));
                    builder.setMessage(activity.getResources().getString(R.string.text_Navigation_omn_Not_Insalled));
                    // Yes opens the app's store listing in whatever handles a VIEW intent for that
                    // address, and No only dismisses the alert.
                    builder.setPositiveButton(activity.getResources().getString(R.string.text_AlertOption_Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrarix.offlinemapnavigationtracker"));
                            activity.startActivity(marketIntent);
                        }
                    });
                    builder.setNegativeButton(activity.getResources().getString(R.string.text_AlertOption_No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                // The bottom sheet is closed in both branches, so the alert outlives the sheet.
                dialog.cancel();
            }
        });
    }


    /**
     * Besides answering whether a package exists, this assigns the packageManager field that the
     * click handlers use. A NameNotFoundException from getPackageInfo is the only thing that makes
     * the result false.
     */
    public boolean isAppInstalled(String packageName) {
        boolean isInstalled = true;
        packageManager = activity.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public void navigateWithGoogleMaps(LatLng latLng) {
        // For LatLng(12.5, 77.25) this builds "google.navigation:q=12.5,77.25", which asks for
        // turn-by-turn navigation to that point.
        Uri intentUri = Uri.parse("google.navigation:q="+latLng.latitude+","+latLng.longitude);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // The intent is restricted to the Google Maps package. If no activity resolves it, the
        // method does nothing.
        if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(mapIntent);
        }
    }
}
