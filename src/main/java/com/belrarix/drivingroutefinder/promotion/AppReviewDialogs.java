/*
 * Runs a three-step prompt asking the user to rate the app. maybeShowReviewDialog checks a stored
 * "reviewed" flag and a last-shown timestamp in PrefsHelper, then opens the "like this app"
 * dialog. Its answers lead either to the rate dialog, which opens a store page, or to the feedback
 * dialog, which opens UserFeedbackActivity. Accepting either follow-up sets the reviewed flag and
 * ends all future prompts; declining leaves it clear, so the prompt returns after the next wait.
 * The first dialog's display and each button except the two "no thanks" choices send an analytics
 * event through the passed Tracker.
 */
package com.belrarix.drivingroutefinder.promotion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belrarix.drivingroutefinder.activity.UserFeedbackActivity;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.util.AppFlavorConfig;
import com.belrarix.gpsdrivingdirection.BuildConfig;
import com.belrarix.gpsdrivingdirection.R;

import java.util.Calendar;

public class AppReviewDialogs {

    /**
     * Shows the prompt only when the reviewed flag is clear and strictly more than daysToWaitFor
     * days have passed since the stored timestamp. Example: daysToWaitFor = 3 gives waitInMillis =
     * 3 × 86,400,000 = 259,200,000, so a prompt last shown exactly 72 hours ago is still skipped.
     * The 24L literal makes the product a long, so large day counts do not wrap as int.
     */
    public static void maybeShowReviewDialog(final Context context, int daysToWaitFor, final Tracker mGaTracker) {

        boolean appReviewStatus = PrefsHelper.getAppReviewStatus( context );
        if(!appReviewStatus) {
        long lastShownTime = PrefsHelper.getAppReviewScreenShownDate( context );
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long diffInMillies = (currentTime-lastShownTime);// milliseconds
        long waitInMillis = daysToWaitFor * (24L*60*60*1000);

        if(diffInMillies > waitInMillis) {
            // The timestamp is stored before the build-type check, so debug builds still restart
            // the wait even though no dialog appears.
            PrefsHelper.setAppReviewScreenShownDate( context, Calendar.getInstance().getTimeInMillis() );
            if(!BuildConfig.BUILD_TYPE.equals("debug")) {
                // show() returns at once without waiting for an answer, so the event below records
                // that the dialog was displayed, not what the user chose.
                showLikeAppDialog(context, mGaTracker);
                mGaTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App promotion")
                        .setAction("App Review Dialog")
                        .setLabel("App review dialog shown")
                        .build());
            }
        }else{
            Log.e("Alert", "Sorry");

                 }
        }
    }

    /**
     * First dialog: "yes" leads to the rate dialog and "not really" to the feedback dialog;
     * neither button writes the reviewed flag itself, which is left to the follow-up dialogs.
     */
    public static void showLikeAppDialog(final Context context, final Tracker mGaTracker) {
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setMessage( context.getResources().getString( R.string.text_AlertMessage_LikeThisApp ) );

        builder.setPositiveButton( context.getResources().getString( R.string.text_AlertOption_rateYes ),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showRateAppDialog(context, mGaTracker);
                        mGaTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("App promotion")
                        .setAction("App Review Dialog")
                        .setLabel("App loving this app yes button")
                        .build());
                    }
                } );

        builder.setNegativeButton( context.getResources().getString( R.string.text_AlertOption_notReally ),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showFeedbackDialog(context, mGaTracker);
                        mGaTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("App promotion")
                                .setAction("App Review Dialog")
                                .setLabel("App loving this app not really button")
                                .build());
                    }
                } );

        builder.show();

    }

    public static void showRateAppDialog(final Context context, final Tracker mGaTracker) {
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setMessage( context.getResources().getString( R.string.text_AlertMessage_RateThisApp ) );

        builder.setPositiveButton( context.getResources().getString( R.string.text_AlertOption_okSure ),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The store address comes from AppFlavorConfig.getPlayStoreText, so each
                        // app flavor opens its own listing; if startActivity throws, the flag
                        // write and the event below are skipped.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppFlavorConfig.getPlayStoreText(context)));
                        context.startActivity(intent);
                        // Marks the prompt as answered, which makes maybeShowReviewDialog return
                        // immediately from now on.
                        PrefsHelper.setAppReviewStatus( context, true );
                        mGaTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("App promotion")
                                .setAction("App Review Dialog")
                                .setLabel("App rate this app ok button")
                                .build());
                    }
                } );

        builder.setNegativeButton( context.getResources().getString( R.string.text_AlertOption_noThanks ),
                new DialogInterface.OnClickListener() {
                    // Declining leaves the reviewed flag clear, so the whole sequence can reappear
                    // after the next wait period.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                } );

        builder.show();

    }

    public static void showFeedbackDialog(final Context context, final Tracker mGaTracker) {
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setMessage( context.getResources().getString( R.string.text_AlertMessage_FeedBack ) );

        builder.setPositiveButton( context.getResources().getString( R.string.text_AlertOption_okSure ),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent feedBackIntent = new Intent(context, UserFeedbackActivity.class);
                        context.startActivity(feedBackIntent);

                        // The flag is set as soon as the feedback screen is launched, not when
                        // feedback is actually sent.
                        PrefsHelper.setAppReviewStatus(context, true);
                        mGaTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("App promotion")
                                .setAction("App Review Dialog")
                                .setLabel("App feedback ok button")
                                .build());
                    }
                } );

        builder.setNegativeButton( context.getResources().getString( R.string.text_AlertOption_noThanks ),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                } );

        builder.show();

    }
}
