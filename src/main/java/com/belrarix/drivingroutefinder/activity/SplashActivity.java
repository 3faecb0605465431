/*
 * Runs the launch sequence. After a one-second delay it checks fine location permission and asks
 * for it under request code 1 if it is missing. Once permission is granted, a further half-second
 * delay leads to a Google Play services check. When services are available it records the app
 * version, confirms the maps class loads and forwards this intent's extras to
 * StandardRouteFinderActivity before finishing; otherwise it shows an error dialog. A denied
 * permission closes the app, and Back presses are ignored throughout.
 */
package com.belrarix.drivingroutefinder.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belrarix.drivingroutefinder.DrivingRouteFinderGoogleAnalytics;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.helper.AlertDialogHelper;
import com.belrarix.gpsdrivingdirection.R;

import java.util.Calendar;

/**
 * Shows a splash screen while the application launches.
 */
public class SplashActivity extends Activity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int displayWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;

		LinearLayout splashLayout = (LinearLayout) findViewById(R.id.LinearLayout_splash);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.splash);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		// The splash image is sized from the screen: 1080x1920 pixels gives a 720x192 view, two
		// thirds of the width and a tenth of the height.
		splashLayout.addView(imageView, new LinearLayout.LayoutParams((int) (displayWidth / 1.50), (displayHeight / 10)));

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

                if (ContextCompat.checkSelfPermission(SplashActivity.this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    startAfterSplash();
                } else {
                    requestLocationPermission();
                }
			}
		}, 1000);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the one used by requestLocationPermission, is handled; any other
        // code falls through with no action.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAfterSplash();

                } else {
                    // Refusal ends the app: finishAffinity closes every activity in this task, and
                    // before Jelly Bean the code finishes and exits the process instead.
                    Toast.makeText(SplashActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    } else {
                        finish();
                        System.exit(0);
                    }
                }
                return;
            }


        }
    }

    public void startAfterSplash() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("check", "splash removed");
                try {
                    // Any status other than SUCCESS shows Play services' own error dialog with
                    // request code 10, and dismissing that dialog finishes the splash.
                    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
                    if (status != ConnectionResult.SUCCESS) {
                        Log.d("check", "maps v2 Status" + status);

                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, SplashActivity.this, 10);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });

                        dialog.show();
                    } else {
                        checkVersionUpgrade();
                        // Class.forName throws if the maps class is absent; the catch then shows
                        // the service-unavailable dialog instead of opening the map screen.
                        Class.forName("com.google.android.gms.maps.GoogleMap");
                        Intent intent = new Intent(SplashActivity.this, StandardRouteFinderActivity.class);
                        // putExtras copies this launch intent's extras onto the new intent so the
                        // map screen receives them.
                        intent.putExtras(getIntent());
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    new AlertDialogHelper().showGoogleServiceUnavailableDialog(
                            SplashActivity.this);
                    e.printStackTrace();
                }

            }
        }, 500);
    }

	public void checkVersionUpgrade() {
		DrivingRouteFinderGoogleAnalytics applicationClass = (DrivingRouteFinderGoogleAnalytics) getApplication();
		int lastVersionCode = applicationClass.getPreferences().getInt("currentVersionCode");
		int currentVersionCode = getVersionCode();
		// Example: with stored 0 and current 12, this saves 12, clears the review status and
		// stamps the date as now. The next branch then also matches and saves 12 again, and
		// refreshStaleSettings finds almost no elapsed time, so nothing more changes.
		if (lastVersionCode == 0) { // first start - persist actual version
			applicationClass.getPreferences().saveVersionCode(currentVersionCode);
			PrefsHelper.setAppReviewStatus(this, false);
			PrefsHelper.setAppReviewScreenShownDate(this, Calendar.getInstance().getTimeInMillis());
		}
		// With stored 11 and current 12, the new code is saved and refreshStaleSettings may reset
		// the review status; a stored code equal to or above the current one changes nothing.
		if (lastVersionCode >= 0 && (lastVersionCode < currentVersionCode)) { // upgrade occured
			applicationClass.getPreferences().saveVersionCode(currentVersionCode);
			refreshStaleSettings();
		}
	}

	public void refreshStaleSettings() {
		long dateInMillis = PrefsHelper.getAppReviewScreenShownDate(this);
		long diff = Calendar.getInstance().getTimeInMillis() - dateInMillis;
		// 1728000000 ms is 20 days; the review status is reset to false only when the last shown
		// date is older than that.
		if (diff > (1728000000)) {
			PrefsHelper.setAppReviewStatus(this, false);
		}
	}

	public int getVersionCode() {
		int versionCode = 0;
		try {
			// Returns 0 if the package lookup fails, and checkVersionUpgrade compares that like
			// any other code.
			versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Left empty so Back cannot interrupt the splash sequence.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

    String[] locationPermissions=new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    private void requestLocationPermission() {
        int locationPermission = ContextCompat.checkSelfPermission(SplashActivity.this, locationPermissions[0]);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {

            // Request code 1 ties the answer to the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(SplashActivity.this, locationPermissions, 1);
        }

    }


}
