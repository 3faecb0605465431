/*
 * Shows an error-report form and posts the filled-in report to a web service. onCreate pre-fills
 * the device model, and the send button checks that name, model and description are not blank
 * before packing all five fields plus the app version and app name into a JSON object.
 * SendReportTask then shows a blocking progress dialog, posts the JSON as a single form field off
 * the main thread, and on completion reads the reply's "status" and "message": success shows a
 * dialog whose button closes the screen, and any other outcome shows a failure toast.
 * attachBaseContext sets the locale the same way as the other screens.
 */
package com.belrarix.drivingroutefinder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

public class ReportErrorActivity extends AppCompatActivity {

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_error);
        // The input layouts only carry validation messages; the values are read from the EditTexts
        // below.
        final TextInputLayout textInputLayout_Name = (TextInputLayout) findViewById(R.id.textInputLayout_ErrorReport_Name);
        final TextInputLayout textInputLayout_CountryName = (TextInputLayout) findViewById(R.id.textInputLayout_ErrorReport_CountryName);
        final TextInputLayout textInputLayout_Desc = (TextInputLayout) findViewById(R.id.textInputLayout_ErrorReport_Error_Description);

        final EditText etName = (EditText)findViewById(R.id.etErrorReport_Name);
        final EditText etCountryName = (EditText)findViewById(R.id.etErrorReport_CountryName);
        final EditText etMobileModel = (EditText)findViewById(R.id.etErrorReport_MobileModel);
        final EditText etDesc = (EditText)findViewById(R.id.etErrorReport_Error_Description);
        final EditText etEmail = (EditText)findViewById(R.id.etErrorReport_email);

        // Pre-filled from the build constants, e.g. manufacturer "maker" and model "M1" give
        // "maker, M1"; the user can still edit it before sending.
        etMobileModel.setText(getDeviceModel());

        Button button_sendError = (Button) findViewById(R.id.button_sendError);
        assert button_sendError != null;
        button_sendError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                String countryName = etCountryName.getText().toString();
                String mobileModel = etMobileModel.getText().toString();
                String errorDesc = etDesc.getText().toString();
                String email = etEmail.getText().toString();
                // Country name and email may be empty; name, model and description must each
                // contain something other than whitespace, so a field holding only "  " fails the
                // check.
                if(name != null && name.trim().length() != 0 && mobileModel != null && mobileModel.trim().length() != 0
                        && errorDesc != null && errorDesc.trim().length() != 0) {
                    JSONObject errorReport = new JSONObject();
                    try {
                        errorReport.put("username", name);
                        errorReport.put("countryname", countryName);
                        errorReport.put("mobilemodel", mobileModel);
                        errorReport.put("errormessage", errorDesc);
                        errorReport.put("email", email);
                        // The version comes from the installed package and the app name from the
                        // flavor config, so the user cannot edit either.
                        errorReport.put("version",getAppVersion(ReportErrorActivity.this));
                        errorReport.put("appname", AppFlavorConfig.getAppName(ReportErrorActivity.this));
                        // The array is passed as the whole varargs argument, so doInBackground
                        // receives an Object[] whose runtime type is JSONObject[] and its cast
                        // succeeds.
                        new SendReportTask().execute(new JSONObject[]{errorReport});
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Each blank required field gets its own error message, so several can show at
                    // once.
                    if(name == null || name.trim().length() == 0) {
                        textInputLayout_Name.setError(getResources().getString(R.string.text_ErrorReport_Name_errorMsg));
                    }
                    if(mobileModel == null || mobileModel.trim().length() == 0) {
                        textInputLayout_CountryName.setError(getResources().getString(R.string.text_ErrorReport_CountryName_errorMsg));
                    }
                    if(errorDesc == null || errorDesc.trim().length() == 0) {
                        textInputLayout_Desc.setError(getResources().getString(R.string.text_ErrorReport_Desc_errorMsg));
                    }
                }
            }
        });

        setupActionBar();
    }
    private void setupActionBar() {
        Toolbar toolbar  = (Toolbar) findViewById(R.id.toolbar_ReportError);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.text_LeftPanel_ReportError));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    /**
     * Plain concatenation with a comma and a space, used only to pre-fill the model field.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        return manufacturer + ", " + model;
    }

    /**
     * Reads versionName for this package with flags 0; if the package manager cannot find the
     * package, the appVersionName string resource is returned instead.
     */
    public static String getAppVersion(Activity context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        String version;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = context.getResources().getString(R.string.appVersionName);
        }
        return version;
    }

    /**
     * Raw AsyncTask: onPreExecute runs on the main thread, doInBackground on a worker thread, then
     * onPostExecute back on the main thread with the worker's return value.
     */
    public class SendReportTask extends AsyncTask {

        /**
         * Created in onPreExecute and dismissed first in showResult, so it stays up for the whole
         * request.
         */
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // Returns whatever HttpPoster.post yields, and showResult treats null as a failed
            // send.
            return sendReport((JSONObject[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        protected void showResult(String result) {
            // Dismissed before any branch, so every outcome, including a parse error, removes it.
            progressDialog.dismiss();
            try {
                if(result==null) {
                    Toast.makeText(ReportErrorActivity.this,
                            getResources().getString(R.string.text_reportsendFailed),
                            Toast.LENGTH_LONG).show();
                } else {
                    // The reply must be a JSON object with a "status" string; a body that is not
                    // JSON, or a missing key, throws JSONException and ends in the failure toast.
                    JSONObject mainObject = new JSONObject(result);
                    String status = mainObject.getString("status");
                    // Only the exact, case-sensitive "SUCCESS" counts; "success" falls through to
                    // the failure toast.
                    if (status.equals("SUCCESS")) {
                        // A screen that was left or rotated meanwhile has no window to show it on.
                        if (isFinishing() || isChangingConfigurations()) {
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReportErrorActivity.this);
                        // Not cancelable, so the only way out is the button, which closes the
                        // screen.
                        builder.setCancelable(false);
                        // The text shown is the server's own "message" field; if it is missing,
                        // getString throws before the dialog is shown and the failure toast
                        // appears instead.
                        builder.setMessage(mainObject.getString("message"));
                        builder.setNeutralButton(getResources().getString(R.string.text_AlertOption_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(ReportErrorActivity.this,
                                getResources().getString(R.string.text_reportsendFailed),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ReportErrorActivity.this,
                        getResources().getString(R.string.text_reportsendFailed),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ReportErrorActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.text_ProgressBar_Processing));
            // Not cancelable, so the form cannot be sent again while a report is in flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        protected String sendReport(JSONObject... jsonObjects) {
            Log.i("Json report details : ",jsonObjects[0].toString());
            HttpPoster httpPoster = new HttpPoster();
            HashMap<String, String> params = new HashMap<String, String>();
            // The whole report goes in one form parameter, "errorreport", as JSON text; only the
            // first object passed in is sent.
            params.put("errorreport", jsonObjects[0].toString());
            String serviceUrl = "https://api.example/user/errorreport.php";
            return httpPoster.post(serviceUrl, params);
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Stored language code first, device code as fallback; a region part is split off only for
        // codes starting with "zh".
        String language = PrefsHelper.getLanguageCode(newBase);
        if(language == null) {
            language = PrefsHelper.getDeviceLanguageCode(newBase);
        }
        Locale newLocale;
        // Chinese language codes carry a region part after '-'
        if (language.startsWith("zh")){
            try {
                String[] tokens = language.split("-");
                String lang = tokens[0];
                String country = tokens[1];
                newLocale = new Locale(lang,country);
            } catch (Exception e) {
                newLocale = new Locale(language);
            }
        } else {
            newLocale = new Locale(language);
        }
        super.attachBaseContext(LocaleHelper.wrap(newBase, newLocale));
    }
}
