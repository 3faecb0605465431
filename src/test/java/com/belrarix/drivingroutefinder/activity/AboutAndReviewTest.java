/*
 * Two Robolectric tests, both driven from the main screen that TestDevice.launch opens. The first
 * sets WebStandIn's like count, waits for the about screen to show it, then clicks the share,
 * store and like buttons and checks each intent the shadow activity recorded. The second moves the
 * stored review date to either side of the three-day threshold, restarts the main screen to see
 * whether the prompt appears, and follows the rate and feedback answers. The helpers prompt and
 * answer find the review dialog by its message and step from one dialog to the next.
 */
package com.belrarix.drivingroutefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.gpsdrivingdirection.R;
import com.belrarix.standin.web.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The about screen and the app review prompt. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndReviewTest {

    /**
     * Milliseconds: DAY is 86 400 000 and MINUTE is 60 000. The 1000L makes both products long, so
     * 3 * DAY, 259 200 000, stays long too.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L, MINUTE = 60 * 1000L;

    @Test
    public void aboutShowsStoreLinksShareAndLikeCountAndOpensTheRateDialog() throws Exception {
        StandardRouteFinderActivity main = TestDevice.launch();
        // The previous count is restored in finally, so later tests see WebStandIn unchanged even
        // if an assertion here fails.
        int likes = WebStandIn.getLikeCount();
        WebStandIn.setLikeCount(4321);
        try {
            shadowOf(main).clickMenuItem(R.id.action_main_about);
            Activity about = TestDevice.follow(main);
            TextView likeCount = about.findViewById(R.id.Aboutus_tv_fblikecount);
            // The count view shows only after the like count arrives; if it never does, waitFor
            // gives up and the text assertion fails.
            TestDevice.waitFor(likeCount::isShown);
            assertEquals("4321 likes", likeCount.getText().toString());
        } finally {
            WebStandIn.setLikeCount(likes);
        }
        // Read from the static instance, since follow returns a plain Activity and the test needs
        // AboutusActivity's storeName field.
        AboutusActivity about = AboutusActivity.instance;
        assertTrue(about.findViewById(R.id.Aboutus_iv_playstore).isShown()); // "allStore": both stores
        assertTrue(about.findViewById(R.id.Aboutus_iv_samsungstore).isShown());

        about.findViewById(R.id.Aboutus_iv_appshare).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent being checked is the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(about.getString(R.string.GDD_share_all_text), share.getStringExtra(Intent.EXTRA_TEXT));
        about.findViewById(R.id.Aboutus_iv_samsungstore).performClick();
        assertEquals("samsungapps://SellerDetail/SampleStudio", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.Aboutus_iv_fblike).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The rate dialog's store button must both open the store page and dismiss the dialog; the
        // isShowing assertion below checks the dismissal.
        rate.findViewById(R.id.Aboutus_iv_likeratePlaystore).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.belrarix.gpsdrivingdirection", store.getDataString());
        assertFalse(rate.isShowing());

        // slideme opens the page: no app takes its id form, so the name form opens
        about.storeName = "slideme";
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(about.getString(R.string.fbPage_BelraRix_URL_name_text)));
        // A browser activity that resolves exactly the page intent built above.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(page, browser);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no registered activity resolves, so only the page form registered above can start. The
        // asserted data then shows which form the like button opened.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.Aboutus_iv_fblike).performClick();
        assertEquals(page.getData(), shadowOf(about).getNextStartedActivity().getData());
    }

    @Test
    public void reviewPromptComesAfterThreeDaysAndLeadsToRateOrFeedback() throws Exception {
        Context context = TestDevice.launch(); // the first start: the wait runs from now
        assertNull(prompt());
        // One minute short of three days: 3 * DAY - MINUTE = 259 140 000 ms ago, not yet due, so
        // the new main screen shows no prompt.
        PrefsHelper.setAppReviewScreenShownDate(context, System.currentTimeMillis() - 3 * DAY + MINUTE);
        // A fresh main activity rather than a relaunch from the splash screen, so the changed date
        // is read on its start.
        TestDevice.start(StandardRouteFinderActivity.class, new Intent());
        assertNull(prompt());

        // One minute past three days, 259 260 000 ms ago, so this start must show the prompt.
        PrefsHelper.setAppReviewScreenShownDate(context, System.currentTimeMillis() - 3 * DAY - MINUTE);
        StandardRouteFinderActivity main = TestDevice.start(StandardRouteFinderActivity.class, new Intent());
        // Yes to liking leads to the rate question, and Yes there opens the store page checked
        // below.
        assertEquals("Would you rate this app in the store?", answer(prompt(), DialogInterface.BUTTON_POSITIVE));
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.belrarix.gpsdrivingdirection", store.getDataString());
        // rated: no prompt however long ago the last one was
        PrefsHelper.setAppReviewScreenShownDate(context, 0);
        TestDevice.start(StandardRouteFinderActivity.class, new Intent());
        assertNull(prompt());

        // Clearing the review status brings the prompt back; the date is still 0, so it is due at
        // once.
        PrefsHelper.setAppReviewStatus(context, false);
        main = TestDevice.start(StandardRouteFinderActivity.class, new Intent());
        // No to liking leads to the feedback question, and Yes there starts UserFeedbackActivity.
        assertEquals("Would you tell us what we could do better?", answer(prompt(), DialogInterface.BUTTON_NEGATIVE));
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(UserFeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The "do you like this app" dialog if it shows. */
    private static AlertDialog prompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Matched on the English message text, so any other alert, such as a network error, is not
        // taken for the prompt.
        return dialog != null && dialog.isShowing()
                && "Do you like using this app?".equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
    }

    /** Clicks a button of the dialog; returns the message of the dialog that follows. */
    private static String answer(AlertDialog dialog, int button) {
        // The click runs the button's listener; 100 ms of looper time then lets the next dialog be
        // built and shown.
        dialog.getButton(button).performClick();
        TestDevice.idle(100);
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        // If no new dialog appeared, the latest is still the clicked one and null is returned.
        // String.valueOf turns a null message into the text "null".
        return next == dialog ? null : String.valueOf(shadowOf(next).getMessage());
    }
}
