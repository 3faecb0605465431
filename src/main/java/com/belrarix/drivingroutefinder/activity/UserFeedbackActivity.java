/*
 * Collects four required free-text feedback answers and posts them as JSON to a feedback server.
 * When the send menu item is chosen, onOptionsItemSelected reads and trims the fields. If all four
 * have text, it builds a JSON object that also carries the app name and version, then runs
 * SendFeedbackTask; otherwise it flags each empty field's TextInputLayout and shows an alert.
 * ErrorClearWatcher clears a field's error as soon as its text changes. SendFeedbackTask shows a
 * progress dialog, posts on a background thread and reports the server's status; onDestroy shares
 * the progressDialog field and dismisses it if it is still showing.
 */
package com.belrarix.drivingroutefinder.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.helper.LocaleHelper;
import com.belrarix.drivingroutefinder.util.AppFlavorConfig;
import com.belrarix.drivingroutefinder.data.HttpPoster;
import com.belrarix.gpsdrivingdirection.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedbackActivity extends AppCompatActivity {
    ActionBar actionBar;
    EditText etGoodThings;
    EditText etBadThings;
    EditText etImprovements;
    EditText etIssues;
    TextInputLayout tilGoodThings;
    TextInputLayout tilBadThings;
    TextInputLayout tilImprovements;
    TextInputLayout tilIssues;
    /**
     * Null until the first send; created in SendFeedbackTask.onPreExecute and dismissed in either
     * showResult or onDestroy.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);

        tilGoodThings = (TextInputLayout) findViewById(R.id.textInputLayout_feedback_good);
        tilBadThings = (TextInputLayout) findViewById(R.id.textInputLayout_feedback_bad);
        tilImprovements = (TextInputLayout) findViewById(R.id.textInputLayout_feedback_improvement);
        tilIssues = (TextInputLayout) findViewById(R.id.textInputLayout_feedback_issues);

        etGoodThings = (EditText) findViewById(R.id.etFeedback_good);
        etBadThings = (EditText) findViewById(R.id.etFeedback_bad);
        etImprovements = (EditText) findViewById(R.id.etFeedback_improvement);
        etIssues = (EditText) findViewById(R.id.etFeedback_issues);

        // Each watcher holds its own EditText, so afterTextChanged can pick the matching layout by
        // view id.
        etGoodThings.addTextChangedListener(new ErrorClearWatcher(etGoodThings));
        etBadThings.addTextChangedListener(new ErrorClearWatcher(etBadThings));
        etImprovements.addTextChangedListener(new ErrorClearWatcher(etImprovements));
        etIssues.addTextChangedListener(new ErrorClearWatcher(etIssues));

        // Runs after setContentView because the toolbar is looked up in the inflated layout.
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_feedback);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.text_Feedback_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String goodThingsText;
        String badThingsText;
        String improvementsText;
        String issuesText;
        JSONObject feedbackObj;

        switch (item.getItemId()) {
            // The up arrow enabled in setupToolbar just closes the screen without sending.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_feedback_send:
                // Trimming makes a field holding only spaces count as empty, e.g. "   " becomes ""
                // and fails the check below.
                goodThingsText = etGoodThings.getText().toString().trim();
                badThingsText = etBadThings.getText().toString().trim();
                improvementsText = etImprovements.getText().toString().trim();
                issuesText = etIssues.getText().toString().trim();

                // A single empty field is enough to block the send.
                if (!(goodThingsText.isEmpty()) && !(badThingsText.isEmpty()) && !(improvementsText.isEmpty()) && !(issuesText.isEmpty())) {
                    feedbackObj = new JSONObject();
                    try {
                        feedbackObj.put("goodthings", goodThingsText);
                        feedbackObj.put("badthings", badThingsText);
                        feedbackObj.put("improvements", improvementsText);
                        feedbackObj.put("issues", issuesText);
                        feedbackObj.put("appname", AppFlavorConfig.getAppName(this));
                        feedbackObj.put("appversion", getResources().getString(R.string.appVersionName));
                        // The task starts only after every put has succeeded; a JSONException
                        // skips the send and only prints the trace, with no message to the user.
                        new SendFeedbackTask().execute(feedbackObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    // Each empty field is flagged separately, so several errors can show at once;
                    // fields with text keep the state the watcher left them in.
                    if (goodThingsText.isEmpty()) {
                        tilGoodThings.setErrorEnabled(true);
                        tilGoodThings.setError(getResources().getString(R.string.text_Feedback_good_things_error));
                    }
                    if (badThingsText.isEmpty()) {
                        tilBadThings.setErrorEnabled(true);
                        tilBadThings.setError(getResources().getString(R.string.text_Feedback_bad_things_error));
                    }
                    if (improvementsText.isEmpty()) {
                        tilImprovements.setErrorEnabled(true);
                        tilImprovements.setError(getResources().getString(R.string.text_Feedback_improvements_things_error));
                    }
                    if (issuesText.isEmpty()) {
                        tilIssues.setErrorEnabled(true);
                        tilIssues.setError(getResources().getString(R.string.text_Feedback_issues_things_error));
                    }

                    // The OK button has a null listener, so it only closes the alert and the user
                    // stays on the form.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserFeedbackActivity.this);
                    alertDialog.setMessage(getResources().getString(R.string.text_Feedback_Alert_fields_missing));
                    alertDialog.setNeutralButton(getResources().getString(R.string.text_AlertOption_Ok), null);
                    alertDialog.show();
                }
                // True for both outcomes, so the menu event counts as handled either way.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closing a still-visible dialog here keeps it from outliving the activity's window if the
        // screen ends mid-send.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void attachBaseContext(Context newContext) {
        // A null saved preference falls back to the device language.
        String language = PrefsHelper.getLanguageCode(newContext);

        if (language == null) {
            language = PrefsHelper.getDeviceLanguageCode(newContext);
        }

        Locale newLocale = null;
        if (language.startsWith("zh")) { // splits language and region, e.g. zh-CN
            try {
                String[] localeComponents = language.split("-");
                // A plain "zh" has no hyphen, so localeComponents[1] throws; the catch then falls
                // back to Locale("zh").
                newLocale = new Locale(localeComponents[0], localeComponents[1]);
            } catch (Exception ex) {
                newLocale = new Locale(language);
            }
        } else {
            // Other codes, such as "de", become a language-only locale with no region.
            newLocale = new Locale(language);
        }
        // Wrapping the base context here makes every resource lookup in this activity, including
        // the toolbar title, use the chosen locale.
        super.attachBaseContext(LocaleHelper.wrap(newContext, newLocale));
    }

    private class ErrorClearWatcher implements TextWatcher {

        private View view;

        private ErrorClearWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
            // An id outside the four cases matches nothing and leaves every layout unchanged.
            switch (view.getId()) {
                case R.id.etFeedback_good:
                    // Clearing the message and then disabling the error also removes the space
                    // reserved for it.
                    tilGoodThings.setError(null);
                    tilGoodThings.setErrorEnabled(false);
                    break;
                case R.id.etFeedback_bad:
                    tilBadThings.setError(null);
                    tilBadThings.setErrorEnabled(false);
                    break;
                case R.id.etFeedback_improvement:
                    tilImprovements.setError(null);
                    tilImprovements.setErrorEnabled(false);
                    break;
                case R.id.etFeedback_issues:
                    tilIssues.setError(null);
                    tilIssues.setErrorEnabled(false);
                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public class SendFeedbackTask extends AsyncTask<JSONObject, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(UserFeedbackActivity.this);
            progressDialog.setMessage("Sending...");
            // Not cancelable, so the back key cannot dismiss it while the post is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(JSONObject... inputObj) {
            // postFeedback reads only inputObj[0], so any extra objects passed to execute are
            // ignored.
            return postFeedback(inputObj);
        }

        /**
         * onPostExecute runs on the UI thread, which lets showResult touch dialogs and toasts.
         */
        protected void onPostExecute(String response) {
            showResult(response);
        }

        protected void showResult(String response) {
            // Dismissed before any branch, so the progress dialog never remains once a result
            // arrives.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // A null response from the poster is reported with the same send-error toast.
                if (response == null) {
                    Toast.makeText(UserFeedbackActivity.this, getString(R.string.text_feedback_errorsend), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject feedbackResponse = new JSONObject(response);
                    // Only a "status" of exactly "SUCCESS" counts; a body that is not JSON or
                    // lacks "status" or "message" throws, and the catch below shows the same
                    // toast.
                    if (feedbackResponse.getString("status").equals("SUCCESS")) {
                        // A screen that was left or rotated meanwhile has no window to show it on.
                        if (isFinishing() || isChangingConfigurations()) {
                            return;
                        }
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserFeedbackActivity.this);
                        // The alert cannot be cancelled, so its only exit is OK, which also
                        // finishes the activity.
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(feedbackResponse.getString("message"));
                        alertDialog.setNeutralButton(getResources().getString(R.string.text_AlertOption_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        alertDialog.show();
                    } else {
                        Toast.makeText(UserFeedbackActivity.this, getString(R.string.text_feedback_errorsend), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(UserFeedbackActivity.this, getString(R.string.text_feedback_errorsend), Toast.LENGTH_SHORT).show();
            }
        }

        protected String postFeedback(JSONObject... inputObj) {
            HashMap<String, String> postData = new HashMap<String, String>();
            // The whole JSON object is serialized into a single "feedback" form field.
            postData.put("feedback", inputObj[0].toString());
            HttpPoster httpPoster = new HttpPoster();

            return httpPoster.post("https://feedback.example/iphone/drivingroutefinder/feedback.php", postData);
        }
    }
}
