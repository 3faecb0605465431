/*
 * Drives the error report and feedback screens from the main screen's menu, checking field flags,
 * the JSON each form posts and the toast shown when sending fails. Each test opens a form through
 * a menu item and follows the activity the main screen starts, then fills its EditText fields.
 * Sending is wrapped in a Runnable, so one validation helper serves both the report's button and
 * the feedback's menu item. Posted bodies are read from WebStandIn's lists at the size taken
 * before sending. The refusal test switches refusal on and changes the API base property, and
 * tearDown puts both back.
 */
package com.belrarix.drivingroutefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.belrarix.drivingroutefinder.TestDevice;
import com.belrarix.gpsdrivingdirection.R;
import com.belrarix.standin.web.WebStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** The error report and feedback forms, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * A new main screen is launched before each test, and both forms are opened from its menu.
     */
    private StandardRouteFinderActivity main;
    private String base;

    @Before
    public void setUp() throws Exception {
        main = TestDevice.launch();
        // Saved so tearDown can restore the base that the refusal test points at a closed port.
        base = System.getProperty("drf.api.base");
    }

    @After
    public void tearDown() {
        // Reset after every test, so a refusal test that stops early leaves no later test refused.
        WebStandIn.setRefusing(false);
        System.setProperty("drf.api.base", base);
    }

    @Test
    public void errorReportFlagsEachMissingFieldThenPostsAndThanks() throws Exception {
        final Activity report = open(R.id.action_main_report_error);
        // The report sends from a button and the feedback from a menu item, so sending is passed
        // to the helper as a Runnable.
        Runnable send = () -> report.findViewById(R.id.button_sendError).performClick();
        // Three rounds, one per field. Each round sets its field to a lone space, so a space-only
        // value must count as missing.
        assertEachMissingFieldFlagged(report, send,
                new int[]{R.id.etErrorReport_Name, R.id.etErrorReport_MobileModel, R.id.etErrorReport_Error_Description},
                new int[]{R.id.textInputLayout_ErrorReport_Name, R.id.textInputLayout_ErrorReport_CountryName,
                        R.id.textInputLayout_ErrorReport_Error_Description},
                "Please enter your name", "Please enter your device model", "Please describe the error");

        // This send's post lands at this index, after any posts from earlier rounds or tests.
        int before = WebStandIn.getErrorReports().size();
        set(report, R.id.etErrorReport_Name, "Ann");
        set(report, R.id.etErrorReport_MobileModel, "Pixel");
        set(report, R.id.etErrorReport_Error_Description, "Route missing");
        send.run();
        // The list is read only after the thank-you alert, so it already holds this post.
        AlertDialog thanks = TestDevice.awaitAlert();
        assertEquals("Thank you. Your error report has been received.", shadowOf(thanks).getMessage());
        JSONObject posted = new JSONObject(WebStandIn.getErrorReports().get(before));
        assertEquals("Ann", posted.getString("username"));
        assertEquals("Pixel", posted.getString("mobilemodel"));
        assertEquals("Route missing", posted.getString("errormessage"));
        // The neutral button closes the form, and the idle lets the main looper run the finish.
        thanks.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestDevice.idle(100);
        assertTrue(report.isFinishing());
    }

    @Test
    public void feedbackFlagsEachMissingFieldThenPostsAndThanks() throws Exception {
        final Activity feedback = open(R.id.action_main_feedback);
        Runnable send = () -> shadowOf(feedback).clickMenuItem(R.id.action_feedback_send);
        assertEachMissingFieldFlagged(feedback, send,
                new int[]{R.id.etFeedback_good, R.id.etFeedback_bad, R.id.etFeedback_improvement, R.id.etFeedback_issues},
                new int[]{R.id.textInputLayout_feedback_good, R.id.textInputLayout_feedback_bad,
                        R.id.textInputLayout_feedback_improvement, R.id.textInputLayout_feedback_issues},
                "Please tell us what you like", "Please tell us what you dislike",
                "Please tell us what we could improve", "Please tell us about any issues");
        // The feedback form also alerts about blank fields. The alert is from the last round and
        // is dismissed before the valid send.
        assertEquals("Please fill in all the fields.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        set(feedback, R.id.etFeedback_issues, " None "); // typing clears the field's flag
        assertNull(error(feedback, R.id.textInputLayout_feedback_issues));

        // The other three fields still hold "filled" from the last round, so only the issues field
        // needed text. " None " is expected to be posted as "None", trimmed.
        int before = WebStandIn.getFeedbacks().size();
        send.run();
        AlertDialog thanks = TestDevice.awaitAlert();
        assertEquals("Thank you for your feedback.", shadowOf(thanks).getMessage());
        JSONObject posted = new JSONObject(WebStandIn.getFeedbacks().get(before));
        assertEquals("filled", posted.getString("goodthings"));
        assertEquals("None", posted.getString("issues"));
        thanks.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestDevice.idle(100);
        assertTrue(feedback.isFinishing());

        // Sent again as the screen closes: the answer shows no dialog on its closed window
        int sent = WebStandIn.getFeedbacks().size();
        // The form is already finishing, but the post must still go out, which the wait below
        // proves.
        send.run();
        TestDevice.waitFor(() -> WebStandIn.getFeedbacks().size() > sent);
        // Gives the reply time to come back and be handled on the main looper after the post is
        // counted.
        Thread.sleep(300);
        TestDevice.idle(100);
        // The latest alert is the thank-you dismissed above; the late reply must not show it
        // again.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void refusalOrNoAnswerShowsTheFailureToast() throws Exception {
        Activity report = open(R.id.action_main_report_error);
        set(report, R.id.etErrorReport_Name, "Ann");
        set(report, R.id.etErrorReport_Error_Description, "Route missing");
        // Both forms stay open at once, so each can be sent twice, first against a refusal and
        // then against no answer.
        Activity feedback = open(R.id.action_main_feedback);
        for (int field : new int[]{R.id.etFeedback_good, R.id.etFeedback_bad, R.id.etFeedback_improvement, R.id.etFeedback_issues}) {
            set(feedback, field, "x");
        }
        String reportFailed = "The report could not be sent. Please try again later.";
        String feedbackFailed = "The feedback could not be sent. Please try again later.";

        // Clears toasts left from launching, so awaitToast waits for this send's toast.
        ShadowToast.reset();
        // With refusal on, both forms must show their own failure toast.
        WebStandIn.setRefusing(true);
        report.findViewById(R.id.button_sendError).performClick();
        assertEquals(reportFailed, awaitToast());
        shadowOf(feedback).clickMenuItem(R.id.action_feedback_send);
        assertEquals(feedbackFailed, awaitToast());
        WebStandIn.setRefusing(false);

        // Port 0 lets the system pick a free port, and closing the socket at the end of the block
        // leaves nothing listening. The posts then fail to connect instead of being refused.
        try (ServerSocket closed = new ServerSocket(0)) { // a port nobody answers on
            System.setProperty("drf.api.base", "http://127.0.0.1:" + closed.getLocalPort());
        }
        report.findViewById(R.id.button_sendError).performClick();
        assertEquals(reportFailed, awaitToast());
        shadowOf(feedback).clickMenuItem(R.id.action_feedback_send);
        assertEquals(feedbackFailed, awaitToast());
    }

    /** Each required field left blank in turn (the others filled): it is flagged and nothing is sent. */
    private static void assertEachMissingFieldFlagged(Activity form, Runnable send, int[] fields, int[] layouts,
                                                      String... errors) {
        // Outer index picks the one blank field, and the inner loop refills every field each
        // round, so an earlier round's blank never carries over.
        for (int blank = 0; blank < fields.length; blank++) {
            for (int i = 0; i < fields.length; i++) {
                set(form, fields[i], i == blank ? " " : "filled");
            }
            send.run();
            assertEquals(errors[blank], error(form, layouts[blank]));
            // No progress dialog shows that this round started no send.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
    }

    private Activity open(int menuItem) throws Exception {
        shadowOf(main).clickMenuItem(menuItem);
        return TestDevice.follow(main);
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        // Returns null rather than "null" when no flag is shown, so assertNull works on the
        // result.
        return error == null ? null : error.toString();
    }

    private static String awaitToast() throws Exception {
        TestDevice.waitFor(() -> ShadowToast.shownToastCount() > 0);
        String text = ShadowToast.getTextOfLatestToast();
        // Reset so the next call waits for a new toast instead of returning this one again.
        ShadowToast.reset();
        return text;
    }
}
