/*
 * Hosts the points-of-interest screen, switching one container between three fragments tagged
 * "grid_list", "full_list" and "poi_result". The static currentFragment records which tag was last
 * shown, and handleBack reads it so both the toolbar up button and the system back key return to
 * the grid, or close the screen when the grid is showing. The ToolbarCallback methods let callers
 * install a toolbar, show search results or return to the full list. An incoming intent either
 * starts a place search for a category near the current location or opens the full list, and
 * attachBaseContext chooses the locale the same way as the other screens.
 */
package com.belrarix.drivingroutefinder.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belrarix.drivingroutefinder.DrivingRouteFinderGoogleAnalytics;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.poi.tasks.PoiSearchTask;
import com.belrarix.drivingroutefinder.poiplaces.model.RouteSearchResult;
import com.belrarix.drivingroutefinder.poiplaces.FullListFragment;
import com.belrarix.drivingroutefinder.poiplaces.GridListFragment;
import com.belrarix.drivingroutefinder.poiplaces.PoiPlacesFragment;
import com.belrarix.drivingroutefinder.ui.listener.ToolbarCallback;
import com.belrarix.drivingroutefinder.helper.LocaleHelper;
import com.belrarix.gpsdrivingdirection.R;

import java.util.List;
import java.util.Locale;

public class POIPlacesActivity extends AppCompatActivity implements ToolbarCallback {
	/**
	 * Assigned in onCreate; getInstance returns null before the first screen is created.
	 */
	static POIPlacesActivity instance;
	/**
	 * Static, so it outlives a single screen: a new screen starts with the value the last one left
	 * until its own showGridList sets it again.
	 */
	public static String currentFragment = "grid_list";
	public Tracker tracker;
	public static POIPlacesActivity getInstance() { return instance; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poiplaces);
		// Published before the grid is shown and the intent handled; the grid goes in first so an
		// intent-driven fragment then replaces it.
		instance = this;

		//Load the Grid list UI
		showGridList();

		// handle intent.
		handleIntent(getIntent());

		// Get tracker.
		DrivingRouteFinderGoogleAnalytics application = (DrivingRouteFinderGoogleAnalytics) getApplication();
		tracker = application.getTracker(DrivingRouteFinderGoogleAnalytics.TrackerType.APP_TRACKER);
		// Set screen name.
		tracker.setScreenName("DRF POI Places Activity");
		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableExceptionReporting(true);
		// added exception handle, once: a crash is reported once however often screens open.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(
					tracker,
					Thread.getDefaultUncaughtExceptionHandler(),
					this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so the up button counts as handled; it moves within the screen through
		// handleBack instead of always finishing.
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				handleBack();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void setToolbar(Toolbar toolbar) {
		configureToolbar(toolbar);
	}

	@Override
	public void showRouteResults(List<RouteSearchResult> places, String category) {
		// Results handed in through the callback replace the current fragment, with the category
		// passed along.
		showPoiResults(places, category);
	}

	@Override
	public void dismiss() {
		// Dismissing results goes to the full list, not the grid.
		showFullList();
	}

	private void configureToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	private void handleBack() {
		// From "full_list" or "poi_result" back shows the grid; only from "grid_list" does it
		// finish, and any other value makes back do nothing.
		if(currentFragment.equals("grid_list")) {
			finish();
		} else if(currentFragment.equals("full_list")) {
			showGridList();
		} else if(currentFragment.equals("poi_result")) {
			showGridList();
		}
	}

	private void showFullList() {
		FullListFragment fullListFragment;
		FragmentTransaction fullListTransaction;
		// Any exception in the transaction is caught and dropped, and currentFragment then keeps
		// its previous value.
		try {
			// A first visit adds a new fragment under the tag; later visits look it up and put
			// that same instance back into the container with an open transition.
			// commitAllowingStateLoss lets the commit go through even after the activity has saved
			// its state, though such a change is not kept in that saved state.
			if (this.getFragmentManager().findFragmentByTag("full_list") == null) {
				fullListFragment = new FullListFragment();
				fullListTransaction = this.getFragmentManager().beginTransaction();
				fullListTransaction.add(R.id.fragment_layout, fullListFragment, "full_list");
				fullListTransaction.commitAllowingStateLoss();

				currentFragment = "full_list";
			} else {
				fullListFragment = (FullListFragment) this.getFragmentManager().findFragmentByTag("full_list");
				fullListTransaction = this.getFragmentManager().beginTransaction();
				fullListTransaction.replace(R.id.fragment_layout, fullListFragment, "full_list");
				fullListTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				fullListTransaction.commitAllowingStateLoss();

				currentFragment = "full_list";
			}
		} catch (Exception e) {
		}
	}

	private void showGridList() {
		GridListFragment gridListFragment;
		FragmentTransaction gridListTransaction;
		try {
			// Same add-or-replace scheme as showFullList, under the "grid_list" tag.
			if (this.getFragmentManager().findFragmentByTag("grid_list") == null) {
				gridListFragment = new GridListFragment();
				gridListTransaction = this.getFragmentManager().beginTransaction();
				gridListTransaction.add(R.id.fragment_layout, gridListFragment, "grid_list");
				gridListTransaction.commitAllowingStateLoss();

				currentFragment = "grid_list";
			} else {
				gridListFragment = (GridListFragment) this.getFragmentManager().findFragmentByTag("grid_list");
				gridListTransaction = this.getFragmentManager().beginTransaction();
				gridListTransaction.replace(R.id.fragment_layout, gridListFragment, "grid_list");
				gridListTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				gridListTransaction.commitAllowingStateLoss();

				currentFragment = "grid_list";
			}
		} catch (Exception e) {
		}
	}

	private void showPoiResults(List<RouteSearchResult> places, String category) {
		PoiPlacesFragment placesFragment;
		FragmentTransaction placesTransaction;
		try {
			if (this.getFragmentManager().findFragmentByTag("poi_result") == null) {
				placesFragment = new PoiPlacesFragment();
				placesTransaction = this.getFragmentManager().beginTransaction();
				placesTransaction.add(R.id.fragment_layout, placesFragment, "poi_result");
				// Places and category are handed to the fragment before the commit, so it already
				// holds them when the transaction runs.
				placesFragment.setPlaces(places);
				placesFragment.setCategory(category);
				placesTransaction.commitAllowingStateLoss();

				currentFragment = "poi_result";
			} else {
				placesFragment = (PoiPlacesFragment) this.getFragmentManager().findFragmentByTag("poi_result");
				placesTransaction = this.getFragmentManager().beginTransaction();
				placesTransaction.replace(R.id.fragment_layout, placesFragment, "poi_result");
				placesFragment.setPlaces(places);
				placesFragment.setCategory(category);
				placesTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				// Only this branch, a repeat display of results, puts the transaction on the back
				// stack; onBackPressed never calls super, so the back key does not pop it.
				placesTransaction.addToBackStack(null);
				placesTransaction.commitAllowingStateLoss();

				currentFragment = "poi_result";
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Skipping super means the system back key never finishes the screen directly; handleBack
		// alone decides.
		handleBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Runtime.getRuntime().gc();
		System.gc();
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// The category takes priority: when both extras are present, "All" is ignored.
		String category = intent.getStringExtra("PoiCategoryName");
		String allList = intent.getStringExtra("All");
		if(category != null) {
			// Spaces become underscores and letters are lowercased, e.g. "Gas Station" becomes
			// "gas_station" before it goes to the search task.
			String placeType = category.replace(" ","_").toLowerCase();
			// A search needs the location held by the route finder screen; without it only a toast
			// is shown and nothing is searched.
			if(StandardRouteFinderActivity.getInstance().currentLatLng != null) {
				PoiSearchTask poiSearchTask = new PoiSearchTask(this,
						placeType,this);
				// An empty argument array is passed because the place type already travels through
				// the constructor.
				poiSearchTask.execute(new String[0]);
				// Clearing the extras of getIntent() keeps a later read of that intent from
				// starting the same search again.
				getIntent().replaceExtras((Bundle) null);
			} else {
				Toast.makeText(POIPlacesActivity.this,
						getResources().getString(R.string.text_MyLocationNotAvailable),
						Toast.LENGTH_SHORT).show();
			}
		} else if(allList != null) {
			// Only the value "all", in any letter case, opens the full list.
			if (allList.equalsIgnoreCase("all")) {
				showFullList();
			}
		}
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// Stored language code first, device code as fallback; only codes starting with "zh" are
		// split into language and region.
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
