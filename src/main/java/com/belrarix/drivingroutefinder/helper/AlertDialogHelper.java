/*
 * Builds and shows the app's alert dialogs: status and info messages, connection and
 * location-settings prompts, a services-unavailable notice, a confirm prompt that resets route
 * options, and purchase and update offers. Each method makes a new android.app.AlertDialog from
 * the given Context, takes title, message and button labels from string resources, attaches button
 * handlers and shows it at once. Several handlers use StandardRouteFinderActivity.instance, so
 * that static reference must be set by the time a button is tapped. Some methods wrap their work
 * in a try that drops any exception; the others let exceptions reach the caller.
 */
package com.belrarix.drivingroutefinder.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.gpsdrivingdirection.R;

public class AlertDialogHelper {
    public AlertDialogHelper() {
    }

    /**
     * isSuccess picks the icon: true gives the success drawable, false the fail drawable, and null
     * leaves no icon. Any exception while building or showing is caught and ignored, so the caller
     * gets neither a dialog nor an error.
     */
    public void showStatusDialog(final Context context, String title, String message, Boolean isSuccess) {
        try {
            // create() builds the dialog first, so title, message, icon and button are set on the
            // AlertDialog itself rather than on the Builder.
            AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setTitle(title);
            alert.setMessage(message);
            if (isSuccess != null) {
                alert.setIcon(isSuccess ? R.drawable.success : R.drawable.fail);
            }
            // The OK handler is empty because an AlertDialog closes itself after any of its
            // buttons is tapped.
            alert.setButton(context.getResources().getString(R.string.text_AlertOption_Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * A null or false showIcon leaves the dialog without an icon. Nothing here is wrapped in a try, so
     * exceptions reach the caller.
     */
    public void showInfoDialog(final Context context, String title, String msg, Boolean showIcon) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        if (showIcon != null) {
            if (showIcon) {
                alertDialog.setIcon(R.drawable.tab_info_light);
            }
        }
        alertDialog.setButton(context.getResources().getString(R.string.text_AlertOption_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Offers three choices after a connection failure. Later cancels the dialog, Settings opens
     * the system settings screen, and Exit ends the process. Exceptions raised while building the
     * dialog are caught and dropped.
     */
    public void showInternetErrorDialog(final Context context) {
        try {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
            alertDialog.setIcon(R.drawable.warning);
            alertDialog.setTitle(context.getResources().getString(R.string.text_Title_Attention));
            alertDialog.setMessage(context.getResources().getString(R.string.text_Internet_Error));
            alertDialog.setNeutralButton(context.getResources().getString(R.string.text_AlertOption_Later), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.setPositiveButton(context.getResources().getString(R.string.text_AlertOption_Settings), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // The handler runs later, on a click, outside the surrounding try. It
                    // therefore needs StandardRouteFinderActivity.instance to be non-null when it
                    // sets isFollowingCamera to true.
                    context.startActivity(new Intent("android.settings.SETTINGS"));
                    StandardRouteFinderActivity.instance.isFollowingCamera = true;


                }
            });
            alertDialog.setNegativeButton(context.getResources().getString(R.string.text_AlertOption_Exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // cancel runs before System.exit(0), which ends the whole process and not just
                    // the current activity.
                    System.exit(0);
                }
            });
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Works like showInternetErrorDialog but has no Exit button. Later sits on the negative button
     * here rather than the neutral one, which changes where it appears in the button row.
     */
    public void showInternetErrorWithExitDialog(final Context context) {
        try {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
            alertDialog.setIcon(R.drawable.warning);
            alertDialog.setTitle(context.getResources().getString(R.string.text_Title_Attention));
            alertDialog.setMessage(context.getResources().getString(R.string.text_Internet_Error));
            alertDialog.setNegativeButton(context.getResources().getString(R.string.text_AlertOption_Later), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.setPositiveButton(context.getResources().getString(R.string.text_AlertOption_Settings), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent("android.settings.SETTINGS"));
                    StandardRouteFinderActivity.instance.isFollowingCamera = true;


                }
            });
            alertDialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * The dialog is not cancellable, so the back key does not close it. The user must pick Later,
     * Settings (which opens the location source settings screen) or Exit (which ends the process).
     * There is no try here, so exceptions reach the caller.
     */
    public void showLocationSettingsDialog(final Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setIcon(android.R.drawable.stat_sys_warning);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(context.getResources().getString(R.string.text_AlertOption_Later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setPositiveButton(context.getResources().getString(R.string.text_AlertOption_Settings), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.text_AlertOption_Exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                System.exit(0);
            }
        });
        alertDialog.show();
    }

    /**
     * The only button is Exit, which cancels the dialog and then ends the process with
     * System.exit(0). The title, message and fail icon come from resources, not from the caller.
     */
    public void showGoogleServiceUnavailableDialog(final Context context) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(context.getResources().getString(R.string.text_Title_Info));
        alert.setMessage(context.getResources().getString(R.string.text_Google_ServiceNotAvailable));
        alert.setIcon(R.drawable.fail);
        alert.setButton(context.getResources().getString(R.string.text_AlertOption_Exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                System.exit(0);
            }
        });
        alert.show();
    }

    /**
     * No only cancels the dialog. Yes resets the route state on the activity's static instance
     * before cancelling. The isSuccess icon rule is the same as in showStatusDialog, and no title
     * is set.
     */
    public void showConfirmDialog(final Context context, String message, Boolean isSuccess) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        if (isSuccess != null) {
            alertDialog.setIcon(isSuccess ? R.drawable.success : R.drawable.fail);
        }
        alertDialog.setPositiveButton(context.getResources().getString(R.string.text_AlertOption_Yes), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {

                // This step turns off toll avoidance and waypoints and saves the waypoint flag as
                // false. resetWaypoints and refreshRouteOptions then run, so the options shown
                // match the cleared values.
                StandardRouteFinderActivity.instance.avoidTolls = false;
                StandardRouteFinderActivity.instance.hasWaypoints = false;
                PrefsHelper.setCheckWaypoint(context, StandardRouteFinderActivity.instance.hasWaypoints);
                StandardRouteFinderActivity.instance.resetWaypoints();
                StandardRouteFinderActivity.instance.refreshRouteOptions();
                // When a point was tapped, it becomes the new start. It is copied into
                // sourceLatLng, saved as a "lat,lng" string (for example 48.85 and 2.35 give
                // "48.85,2.35"), and then applied by updateSourceLocation. A failure here is
                // ignored, and the earlier resets still stand.
                if (StandardRouteFinderActivity.instance.tappedLatLng != null) {
                    try {
                        StandardRouteFinderActivity.instance.sourceLatLng = StandardRouteFinderActivity.instance.tappedLatLng;
                        PrefsHelper.setStartLocation(context, StandardRouteFinderActivity.instance.sourceLatLng.latitude + "," + StandardRouteFinderActivity.instance.sourceLatLng.longitude);
                        StandardRouteFinderActivity.instance.updateSourceLocation();
                    } catch (Exception e) {

                    }

                }
                dialog.cancel();


            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.text_AlertOption_No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Purchase calls launchPurchase on the activity's static instance and then cancels the dialog.
     * Later only cancels. This method has no exception handling.
     */
    public void showPurchaseDialog(final Context context, String title, String message) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        alertDialog.setIcon(R.drawable.tab_info_light);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.text_AlertOption_Purchase), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                StandardRouteFinderActivity.instance.launchPurchase();
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.text_AlertOption_Later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * The message is the appVersion text with the passed version appended and no separator added
     * here, followed by a newline and the update-needed text. Update opens the store page through
     * the activity instance. Exceptions while building are dropped.
     */
    public void showUpdateDialog(final Context context, String version) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);


            alertDialog.setTitle(context.getResources().getString(R.string.text_Title_UpdateAvailable));
            alertDialog.setMessage(context.getResources().getString(R.string.appVersion) + version + "\n" + context.getResources().getString(R.string.text_Update_NeedUpdate));
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.setPositiveButton(context.getResources().getString(R.string.text_AlertOption_Update), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    StandardRouteFinderActivity.instance.openStorePage();
                    dialog.cancel();
                }
            });
            alertDialog.setNegativeButton(context.getResources().getString(R.string.text_AlertOption_Later), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();
        } catch (Exception e) {
        }
    }
}
