/*
 * Hosts the favourites screen: a toolbar with an up button and a tab strip bound to a ViewPager
 * whose pages are a locations list and a routes list. onCreate builds the view, records a screen
 * view with the application's analytics tracker, publishes itself through the static instance,
 * wires the tabs and then applies the launching intent, which can pick a page through its
 * "pagename" extra. attachBaseContext runs before onCreate and swaps in a base context whose
 * locale comes from the stored language code, or the device one when none is stored.
 */
package com.belrarix.drivingroutefinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belrarix.drivingroutefinder.DrivingRouteFinderGoogleAnalytics;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.adapters.TabPagerAdapter;
import com.belrarix.drivingroutefinder.favourites.fragments.LocationActionListener;
import com.belrarix.drivingroutefinder.favourites.fragments.RouteActionListener;
import com.belrarix.drivingroutefinder.helper.AlertDialogHelper;
import com.belrarix.drivingroutefinder.helper.DatabaseHelper;
import com.belrarix.drivingroutefinder.helper.LocaleHelper;
import com.belrarix.gpsdrivingdirection.R;

import java.util.Locale;

public class LocationActivity extends AppCompatActivity {
	/**
	 * Set by onCreate to the most recently created screen; getInstance returns null until that
	 * assignment has run.
	 */
	public static LocationActivity instance = null;
	public static LocationActivity getInstance() { return instance; }
	public DatabaseHelper databaseHelper;
	StandardRouteFinderActivity standardRouteFinder;
	AlertDialogHelper dialogHelper = new AlertDialogHelper();
	public Tracker tracker;
	
	private TabPagerAdapter pagerAdapter;

	private TabLayout tabLayout;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		databaseHelper = new DatabaseHelper(this);
		// Read once here, so this screen keeps whatever getInstance returned at creation,
		// including null.
		standardRouteFinder = StandardRouteFinderActivity.getInstance();
		
		setupActionBar();

		// Get tracker.
		DrivingRouteFinderGoogleAnalytics application = (DrivingRouteFinderGoogleAnalytics) getApplication();
		tracker = application.getTracker(DrivingRouteFinderGoogleAnalytics.TrackerType.APP_TRACKER);
		tracker.setScreenName("DRF_P_Saved Routes Activity");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableExceptionReporting(true);

		instance = this;

		tabLayout = (TabLayout) findViewById(R.id.favourite_tabs);
		viewPager = (ViewPager) findViewById(R.id.favourite_viewpager);
		// The adapter is set on the pager before setupWithViewPager, since the tabs are built from
		// the pager's adapter.
		setupViewPager(viewPager);
		tabLayout.setupWithViewPager(viewPager);

		// Runs after the pager is set up because handleIntent may change its current page.
		handleIntent(getIntent());
		// add exception handler, once: a crash is reported once however often screens open.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(
					tracker,
					Thread.getDefaultUncaughtExceptionHandler(),
					this));
		}

	}
	private void setupActionBar() {
		Toolbar toolbar  = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.text_my_favourite));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so the up button counts as handled once finish closes the screen; every
		// other item goes to the superclass.
		boolean onOptionItemSelected = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				onOptionItemSelected = super.onOptionsItemSelected(item);
				break;
		}
		return onOptionItemSelected;
	}

	private void setupViewPager(ViewPager viewPager) {
		// Page order follows the addFragment calls: index 0 is locations, index 1 is routes.
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(new LocationActionListener(), getString(R.string.text_favourite_title_locations));
		pagerAdapter.addFragment(new RouteActionListener(), getString(R.string.text_favourite_title_routes));
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// A missing extra yields null and leaves the page unchanged; the comparison ignores case,
		// so "SavedRoutes" matches too.
		String pageName = intent.getStringExtra("pagename");
		if(pageName != null) {
			if(pageName.equalsIgnoreCase("savedroutes")) {
				viewPager.setCurrentItem(2);
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The stored code wins and the device code is the fallback; the result must be non-null,
		// since startsWith is called on it.
		String language = PrefsHelper.getLanguageCode(newBase);
		if(language == null) {
			language = PrefsHelper.getDeviceLanguageCode(newBase);
		}
		Locale newLocale;
		// Chinese language codes carry a region part after '-'
		if (language.startsWith("zh")){
			try {
				// For "zh-TW" the split gives ["zh", "TW"] and Locale("zh", "TW"); a bare "zh" has
				// no second token, so tokens[1] throws and the catch builds Locale("zh").
				String[] tokens = language.split("-");
				String lang = tokens[0];
				String country = tokens[1];
				newLocale = new Locale(lang,country);
			} catch (Exception e) {
				newLocale = new Locale(language);
			}
		} else {
			// Any other code is used whole as the language, e.g. "en" gives Locale("en") with no
			// region.
			newLocale = new Locale(language);
		}
		super.attachBaseContext(LocaleHelper.wrap(newBase, newLocale));
	}
}
