/*
 * Builds an about screen entirely in code and handles its links, sharing and a like-count lookup.
 * onCreate first reads the store flavour string and the display metrics, because buildLayout sizes
 * every view as a fraction of the screen and hides views according to that flavour. buildLayout
 * ends by seeding fbLikeCount with "0" and calling updateLikeCount. That starts a
 * FacebookLikeTask, which fetches the count on a background thread and shows it through
 * onPostExecute on the UI thread; the two threads share only the fbLikeCount field. Tapping the
 * like icon or the count opens showLikeRateDialog, and attachBaseContext applies the saved
 * language before onCreate runs.
 */
package com.belrarix.drivingroutefinder.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarix.drivingroutefinder.data.HttpGetter;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.helper.ActivityHelper;
import com.belrarix.drivingroutefinder.helper.AlertDialogHelper;
import com.belrarix.drivingroutefinder.helper.LocaleHelper;
import com.belrarix.drivingroutefinder.util.AppFlavorConfig;
import com.belrarix.gpsdrivingdirection.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutusActivity extends Activity{ 
	 
	/**
	 * Filled by buildLayout from the storeName branch and sent as EXTRA_TEXT by the share icon;
	 * for "slideme" or an unmatched storeName no branch assigns it, so it stays null.
	 */
	String shareText;
	/**
	 * Kept as a field, unlike most views, so updateLikeCount and the task's onPostExecute can show
	 * it and set its text after buildLayout has returned.
	 */
	TextView fbLikeCountView;
	/**
	 * Shown in onPreExecute and hidden after the fetch; it must already exist when updateLikeCount
	 * starts the task, which buildLayout ensures by creating it before that call.
	 */
	ProgressBar fbLikeProgressBar;
	/**
	 * Pixel sizes from the display metrics, set in onCreate before buildLayout; most sizes and
	 * margins are integer fractions of them, e.g. width 1080 gives icons of 1080/6 = 180 px and
	 * side margins of 1080/25 = 43 px.
	 */
	int screenWidth, screenHeight;
	ActivityHelper helper ;
	/**
	 * Set to the newest instance in onCreate and cleared when that instance is destroyed.
	 */
	public static AboutusActivity instance = null;
	String pendingText = null;
	/**
	 * Replaced in onCreate by a string resource; buildLayout and showLikeRateDialog compare it
	 * with equals against fixed literals to choose which store icons appear and which share text
	 * is used.
	 */
	String storeName= "allStore";
	/**
	 * "0" means no count is known yet. buildLayout sets it, doInBackground overwrites it from the
	 * response, and updateLikeCount and updateLikeView show it only when it differs from "0".
	 */
	String fbLikeCount = null,fontPath = "fonts/DigitalRegular.ttf";
	 boolean isReady = false;
	 public boolean isVisible = false;
	public Boolean enabled = false;
	AlertDialogHelper appHelper = new AlertDialogHelper();
	/**
	 * Pixels per dp; used to size the page icon, e.g. density 2.0 gives 42 * 2.0 = 84 px.
	 */
	float density = 0;
	/* Called when the activity is first created. */ 
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Published before the layout is built, so the static reference points at this instance
		// even while buildLayout runs.
		instance =this;
		// Must be read before buildLayout, because that method hides views and picks shareText
		// from it; until then it holds the "allStore" default.
		storeName = getResources().getString(R.string.storeName_text);
		// Metrics are captured before setContentView because buildLayout divides screenWidth and
		// screenHeight for nearly every size.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		density = displayMetrics.density;
		helper = new ActivityHelper(AboutusActivity.this);
		setContentView(buildLayout());
	} 
	
	/**
	 * Returns the root vertical layout with the app name and version fixed at the top and a
	 * ScrollView holding everything else. It also assigns fbLikeProgressBar, fbLikeCountView and
	 * shareText, and it starts the like-count fetch.
	 */
	public LinearLayout buildLayout()
	{
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setId(R.id.Aboutus_ll_linearLayout);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);
		rootLayout.setBackgroundResource(R.drawable.aboutbg);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		TextView appName = new TextView(this);
		appName.setId(R.id.Aboutus_tv_appname);
		appName.setText(AppFlavorConfig.getAppName(AboutusActivity.this));
		appName.setTextAppearance(AboutusActivity.this, R.style.style_tLarge);
		appName.setTextColor(this.getResources().getColor(R.color.text_aboutus));
		appName.setTypeface(Typeface.SERIF, Typeface.BOLD);
		appName.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams appNameParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Top gap of one twenty-fifth of the screen height, e.g. 1920 / 25 = 76 px; the same
		// fraction recurs for the other vertical gaps.
		appNameParam.setMargins(0, screenHeight/25, 0, 0);
		rootLayout.addView(appName, appNameParam);
		
		TextView appVersion = new TextView(this);
		appVersion.setId(R.id.Aboutus_tv_appversionName);
		// Joins two string resources with a space, so the label and version number stay separately
		// translatable.
		appVersion.setText(getResources().getString(R.string.appVersion) + " " +getResources().getString(R.string.appVersionName));
		appVersion.setTextAppearance(AboutusActivity.this, R.style.style_tSmall);
		appVersion.setTextColor(Color.parseColor("#FFFFFF"));
		appVersion.setTypeface(Typeface.SERIF);
		appVersion.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams versionParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rootLayout.addView(appVersion, versionParam);
		
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.setId(R.id.Aboutus_sv_scrollview);
		// FILL_PARENT height lets the scroll area take whatever room remains below the fixed name
		// and version lines.
		rootLayout.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setId(R.id.Aboutus_ll_scrollviewlinearlayout);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		//code for designedby
		TextView designedby = new TextView(this);
		designedby.setId(R.id.Aboutus_tv_developer);
		designedby.setText(getResources().getString(R.string.text_Developer_DesignDevelop));
		designedby.setTextAppearance(AboutusActivity.this, R.style.style_tMedium);
		designedby.setTextColor(this.getResources().getColor(R.color.text_aboutus));
		designedby.setTypeface(Typeface.SERIF);
		designedby.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams designbyParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		designbyParam.setMargins(0, screenHeight/25, 0, 0);
		contentLayout.addView(designedby, designbyParam);

		//code for developer logo
		ImageView developerLogo = new ImageView(this);
		developerLogo.setId(R.id.Aboutus_iv_developer);
		developerLogo.setImageResource(R.drawable.vmlogo);
		LinearLayout.LayoutParams vmLogoParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		vmLogoParam.gravity = Gravity.CENTER_HORIZONTAL;
		vmLogoParam.setMargins(0, screenHeight/25, 0, 0);
		contentLayout.addView(developerLogo, vmLogoParam);
		
		//thanks to text
		TextView thanksText = new TextView(this);
		thanksText.setId(R.id.Aboutus_tv_thanks);
		thanksText.setText(getResources().getString(R.string.text_Developer_Thanks));
		thanksText.setTextAppearance(AboutusActivity.this, R.style.style_tMedium);
		thanksText.setTextColor(this.getResources().getColor(R.color.text_aboutus));
		thanksText.setTypeface(Typeface.SERIF);
		thanksText.setGravity(Gravity.CENTER);
		// Padding of one percent of the height on every side, e.g. 1920 / 100 = 19 px.
		thanksText.setPadding(screenHeight/100,screenHeight/100,screenHeight/100,screenHeight/100);
		thanksText.setBackgroundResource(R.drawable.shape_help_layout);
		LinearLayout.LayoutParams thanksTextParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		thanksTextParam.setMargins(screenHeight/100, screenHeight/20, screenHeight/100, 0);
		contentLayout.addView(thanksText, thanksTextParam);
		
		//main layout for fbshare 
		RelativeLayout fbShareLayout = new RelativeLayout(this);
		fbShareLayout.setId(R.id.Aboutus_rl_fbsharelayout);
		LinearLayout.LayoutParams fbShareParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		fbShareParam.setMargins(0, screenHeight/25, 0, 0);
		contentLayout.addView(fbShareLayout, fbShareParam);

		//code for fblikeview
		ImageView fbLikeView =  new ImageView(this);
		fbLikeView.setId(R.id.Aboutus_iv_fblike);
		fbLikeView.setImageResource(R.drawable.like_rate);
		fbLikeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showLikeRateDialog();
				
			}
		});
		// Square icon a sixth of the screen width; the left margin keeps it off the screen edge.
		RelativeLayout.LayoutParams fbLikeViewParam = new RelativeLayout.LayoutParams(screenWidth/6, screenWidth/6);
		fbLikeViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fbLikeViewParam.setMargins(screenWidth/25, 0, 0, 0);
		fbShareLayout.addView(fbLikeView, fbLikeViewParam);

		fbLikeProgressBar = new ProgressBar(this);
		fbLikeProgressBar.setId(R.id.Aboutus_pb_fblikeprogressbar);
		fbLikeProgressBar.setIndeterminate(true);
		RelativeLayout.LayoutParams fbLikeProgressBarParam = new RelativeLayout.LayoutParams(screenWidth/10, screenWidth/10);
		// RIGHT_OF anchors on the id set on fbLikeView above; the count view uses the same rules,
		// so spinner and count occupy one spot and only their visibility decides which is seen.
		fbLikeProgressBarParam.addRule(RelativeLayout.RIGHT_OF, fbLikeView.getId());
		fbLikeProgressBarParam.addRule(RelativeLayout.CENTER_VERTICAL);
		fbLikeProgressBarParam.setMargins(screenWidth/25, 0, 0, 0);
		fbShareLayout.addView(fbLikeProgressBar, fbLikeProgressBarParam);

		fbLikeCountView= new TextView(this);
		fbLikeCountView.setId(R.id.Aboutus_tv_fblikecount);
		// Placeholder only; the view starts GONE and gets the like text once a non-"0" count is
		// known.
		fbLikeCountView.setText(getResources().getString(R.string.appVersion));
		fbLikeCountView.setTextAppearance(AboutusActivity.this, R.style.style_tMedium);
		fbLikeCountView.setTextColor(this.getResources().getColor(R.color.text_aboutus));
		fbLikeCountView.setTypeface(Typeface.SERIF);
		fbLikeCountView.setVisibility(View.GONE);
		fbLikeCountView.setGravity(Gravity.CENTER);
		fbLikeCountView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showLikeRateDialog();
				
			}
		});
		RelativeLayout.LayoutParams fbLikeCountViewParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fbLikeCountViewParam.addRule(RelativeLayout.RIGHT_OF, fbLikeView.getId());
		fbLikeCountViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
		fbLikeCountViewParam.setMargins(screenWidth/25, 0, 0, 0);
		fbShareLayout.addView(fbLikeCountView, fbLikeCountViewParam);
		

		ImageView emailIconImage =  new ImageView(this);
		emailIconImage.setId(R.id.Aboutus_iv_appshare);
		emailIconImage.setImageResource(R.drawable.emailicon);
		
		emailIconImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Plain-text share of shareText through the system chooser, so the user picks the
				// receiving app each time.
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(sharingIntent, 
						"Share " + AppFlavorConfig.getAppName(AboutusActivity.this) + " using"));
			}
		});
		RelativeLayout.LayoutParams emailIconImageParam = new RelativeLayout.LayoutParams(screenWidth/6, screenWidth/6);
		emailIconImageParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		emailIconImageParam.setMargins(0, 0, screenWidth/25, 0);
		fbShareLayout.addView(emailIconImage, emailIconImageParam);

		//code for downloadMoreTextView
		TextView downloadMoreText = new TextView(this);
		downloadMoreText.setId(R.id.Aboutus_tv_appstore);
		downloadMoreText.setText(getResources().getString(R.string.text_AppStore_DownloadMore));
		downloadMoreText.setTextAppearance(AboutusActivity.this, R.style.style_tMedium);
		downloadMoreText.setTextColor(this.getResources().getColor(R.color.text_aboutus));
		downloadMoreText.setTypeface(Typeface.SERIF);
		downloadMoreText.setGravity(Gravity.CENTER);
		downloadMoreText.setPadding(screenHeight/100,screenHeight/100,screenHeight/100,screenHeight/100);
		downloadMoreText.setBackgroundResource(R.drawable.shape_help_layout);
		LinearLayout.LayoutParams downloadMoreTextParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		downloadMoreTextParam.setMargins(screenHeight/100, screenHeight/25, screenHeight/100, 0);
		contentLayout.addView(downloadMoreText, downloadMoreTextParam);


		//code for app store layout
		LinearLayout appStoreLayout= new LinearLayout(this);
	    appStoreLayout.setId(R.id.Aboutus_ll_appstorelayout);
	    appStoreLayout.setOrientation(LinearLayout.HORIZONTAL);
	    appStoreLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams appStoreLayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		appStoreLayoutParam.setMargins(0, screenHeight/20, 0, 0);
		contentLayout.addView(appStoreLayout, appStoreLayoutParam);

		ImageView playStoreImage =  new ImageView(this);
		playStoreImage.setId(R.id.Aboutus_iv_playstore);
		playStoreImage.setImageResource(R.drawable.playstore);
		playStoreImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// startActivity throws when no installed app can handle the URI; the catch turns
				// that into a toast instead of a crash.
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.moreapp_play_text)));
					startActivity(intent);
				} catch(Exception error){
					Toast.makeText(AboutusActivity.this, getResources().getString(R.string.text_ErrorTryAnother), Toast.LENGTH_LONG).show();                 
				}
			}
		});
		LinearLayout.LayoutParams playStoreImageParam = new LinearLayout.LayoutParams(screenWidth/6, screenWidth/6);
		appStoreLayout.addView(playStoreImage, playStoreImageParam);


		ImageView samsungStoreImage =  new ImageView(this);
		samsungStoreImage.setId(R.id.Aboutus_iv_samsungstore);
		samsungStoreImage.setImageResource(R.drawable.samsungstore);
		samsungStoreImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try{
					Intent samsungIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.moreapp_samsung_text)));
					startActivity(samsungIntent);
				} catch(Exception error){
					Toast.makeText(AboutusActivity.this, getResources().getString(R.string.text_ErrorTryLater), Toast.LENGTH_LONG).show();                 
				}
			}
		});
		LinearLayout.LayoutParams samsungStoreImageParam = new LinearLayout.LayoutParams(screenWidth/6, screenWidth/6);
		// Side margins of a tenth of the width separate this icon from its neighbours, e.g. 108 px
		// on a 1080-wide screen.
		samsungStoreImageParam.setMargins(screenWidth/10, 0, screenWidth/10, 0);
		appStoreLayout.addView(samsungStoreImage, samsungStoreImageParam);
		
		TextView websiteLink = new TextView(this);
		websiteLink.setId(R.id.Aboutus_tv_website);
		// The resource is parsed as HTML first, and Linkify then makes web addresses, emails,
		// phone numbers and map addresses in the text clickable.
		websiteLink.setText(Html.fromHtml(getString(R.string.website_text)));
		Linkify.addLinks(websiteLink, Linkify.ALL);
		websiteLink.setTextAppearance(AboutusActivity.this, R.style.style_tMedium);
		websiteLink.setTextColor(this.getResources().getColor(R.color.text_aboutus));
		websiteLink.setTypeface(Typeface.SERIF);
		websiteLink.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams websiteLinkParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		websiteLinkParam.setMargins(0, screenHeight/20, 0, 0);
		contentLayout.addView(websiteLink, websiteLinkParam);
		
		//developer Facebook page text
		TextView facebookPageText = new TextView(this);
		facebookPageText.setId(R.id.Aboutus_tv_fbVirtualmazepage);
		facebookPageText.setText("SampleStudio");
		facebookPageText.setTextAppearance(AboutusActivity.this, R.style.style_tMedium);
		facebookPageText.setTextColor(this.getResources().getColor(R.color.text_aboutus));
		facebookPageText.setTypeface(Typeface.SERIF);
		facebookPageText.setGravity(Gravity.CENTER);
		
		Drawable imgDrawable = getResources().getDrawable(R.drawable.logo_fb_login);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
		// the icon gets no size; the height is 4 px less than the width, e.g. 84 by 80 at density
		// 2.0.
		int iconWidthHeight = (int) (42*density);
		imgDrawable.setBounds(0, 0, iconWidthHeight, iconWidthHeight - 4);
		facebookPageText.setCompoundDrawables(imgDrawable, null, null, null);
		facebookPageText.setBackgroundResource(R.drawable.shape_fb_login);
		
		LinearLayout.LayoutParams facebookPageTextParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		facebookPageTextParam.gravity = Gravity.CENTER_HORIZONTAL;
		// Bottom margin only, so this is the last element with a gap below it inside the scroll
		// area.
		facebookPageTextParam.setMargins(0, 0, 0, screenHeight/20);
		contentLayout.addView(facebookPageText, facebookPageTextParam);

		facebookPageText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The id-based page URI is tried first; if starting it throws, the name-based URI
				// is started instead.
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.fbPage_BelraRix_URL_ID_text)));
					startActivity(intent);
				}catch(Exception error){
					Intent pageNameIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.fbPage_BelraRix_URL_name_text)));
					startActivity(pageNameIntent);
				}
			}
		});
		// Flavour rules: "googlePlayApps" hides the other store icon, "samsungApps" hides the Play
		// icon, "amazonApps" hides both, and "slideme" hides sharing, the download text and the
		// store row. "allStore" and any unmatched value keep every view visible.
		if(storeName.equals("googlePlayApps")){
			samsungStoreImage.setVisibility(View.GONE);
			shareText = AppFlavorConfig.getPlayStoreText(AboutusActivity.this);
		}
		else if(storeName.equals("samsungApps")){
			playStoreImage.setVisibility(View.GONE);
			shareText = AppFlavorConfig.getShareSamsungText(AboutusActivity.this);
		}
		else if(storeName.equals("amazonApps")){
			playStoreImage.setVisibility(View.GONE);
			samsungStoreImage.setVisibility(View.GONE);
			shareText = getResources().getString(R.string.share_amazon_text);
		}
		else if(storeName.equals("slideme")){
			emailIconImage.setVisibility(View.GONE);
			downloadMoreText.setVisibility(View.GONE);
			appStoreLayout.setVisibility(View.GONE);
		}
		else if(storeName.equals("allStore")){
			shareText = AppFlavorConfig.getShareAllText(AboutusActivity.this);
		}
		// Seeding "0" makes updateLikeCount take its fetch branch, so each build of the layout
		// starts one background lookup.
		fbLikeCount = "0";
		updateLikeCount();
		return rootLayout;
	}
	/************************************Facebook like count********************************************/
	public void updateLikeCount() {
		// A known count is shown at once. Otherwise a new FacebookLikeTask starts and the count
		// view is hidden until updateLikeView shows it. Every call made while the value is "0"
		// starts another task.
		if(!fbLikeCount.equals("0") && fbLikeCount != null) {
			fbLikeCountView.setVisibility(View.VISIBLE);
			fbLikeCountView.setText(fbLikeCount + getResources().getString(R.string.text_Facebook_Likes));
		} else {
			Log.d(" getFaceBook_like ", "getFaceBook_like called");
			new FacebookLikeTask().execute();
			fbLikeCountView.setVisibility(View.GONE);
		}
	}

	/**
	 * Inner AsyncTask with Void result. onPreExecute and onPostExecute run on the UI thread and
	 * doInBackground on a worker thread; the count travels between them through the outer
	 * fbLikeCount field, not through the result.
	 */
	public class FacebookLikeTask extends AsyncTask<String, Void, Void> {
		
		/**
		 * Spinner appears before the request, in the spot the count view will later fill.
		 */
		protected void onPreExecute() {
			fbLikeProgressBar.setVisibility(View.VISIBLE);
		}

		protected Void doInBackground(String... params) {
			// Query for a page's link statistics; only the like_count column is read from the
			// reply.
			String likeCountUrl = "https://graph.facebook.com/fql?q=SELECT%20url,%20normalized_url,%20share_count,%20like_count,%20comment_count,%20total_count,%20commentsbox_count,%20comments_fbid,%20click_count%20FROM%20link_stat%20WHERE%20url=%27http://www.facebook.com/samplestudio%27";
			// A null reply leaves fbLikeCount unchanged, so the UI keeps treating the count as
			// unknown.
			String fbString = new HttpGetter(likeCountUrl).fetch();
			try {
				if(fbString!= null) {
					// Expects an object whose "data" array holds at least one row. An empty array
					// or a missing key throws, and the catch below leaves the previous value.
					// getString also returns a numeric field as text, e.g. 1234 becomes "1234".
					JSONObject response = new JSONObject(fbString);
					JSONArray rows = response.getJSONArray("data");
					JSONObject firstRow = rows.getJSONObject(0);
					fbLikeCount = firstRow.getString("like_count");
				}
				Log.i("Like Count" ,fbLikeCount);
			} catch (Exception e) {
				Log.w("Error get facebook count", "Message");
			    e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			// Delegates to updateLikeView; result is always null and the method reads the field
			// instead.
			updateLikeView(result);
		}
		protected void updateLikeView(Void result) {
			// INVISIBLE rather than GONE keeps the spinner's space in the row. The count view is
			// shown only for a value other than "0"; otherwise it stays GONE as updateLikeCount
			// left it.
			fbLikeProgressBar.setVisibility(View.INVISIBLE);
			if(!fbLikeCount.equals("0") && fbLikeCount != null) {
				Log.d(" setFaceBook_like ", "setFaceBook_like called");
				fbLikeCountView.setVisibility(View.VISIBLE);
				fbLikeCountView.setText(fbLikeCount + getResources().getString(R.string.text_Facebook_Likes));

			}
			 
		}
	}
	/********************************************show LikeRate Dialog********************************************/
	
	public void showLikeRateDialog() {

		// The "slideme" flavour skips the dialog and opens the page directly, with the same
		// id-then-name fallback as the page row. Every other flavour gets a dialog of store
		// buttons.
		if(storeName.equals("slideme")){
			try{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.fbPage_BelraRix_URL_ID_text))));
			}catch(Exception error){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.fbPage_BelraRix_URL_name_text))));
			}
		}
		else{
			// Full-screen translucent theme plus a transparent window background, so only
			// rootLayout's own colour covers the screen; setCancelable lets the back key dismiss
			// it.
			final Dialog dialog = new Dialog(AboutusActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setCancelable(true);
			
			
			LinearLayout rootLayout = new LinearLayout(this);
			rootLayout.setId(R.id.Aboutus_ll_likeratelayout);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setGravity(Gravity.CENTER);
			rootLayout.setBackgroundColor(Color.parseColor("#42361C"));
			// Content is attached before its children are added; views added afterwards still
			// appear because the dialog holds this same layout.
			dialog.setContentView(rootLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			TextView rateAppTextView = new TextView(this);
			rateAppTextView.setId(R.id.Aboutus_tv_likerateAppstore);
			rateAppTextView.setText(getResources().getString(R.string.apps_rate_text));
			rateAppTextView.setTextAppearance(AboutusActivity.this, R.style.style_tMedium);
			rateAppTextView.setTextColor(this.getResources().getColor(R.color.text_aboutus));
			rateAppTextView.setTypeface(Typeface.SERIF);
			rateAppTextView.setGravity(Gravity.CENTER);
			rateAppTextView.setPadding(screenHeight/100,screenHeight/100,screenHeight/100,screenHeight/100);
			rateAppTextView.setBackgroundResource(R.drawable.shape_help_layout);
			LinearLayout.LayoutParams rateAppTextViewParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rateAppTextViewParam.setMargins(screenHeight/100, 0,screenHeight/100, 0);
			rootLayout.addView(rateAppTextView, rateAppTextViewParam);

			
			LinearLayout rateAppsSubLayout = new LinearLayout(this);
			rateAppsSubLayout.setId(R.id.Aboutus_ll_likerateAppstoreLayout);
			rateAppsSubLayout.setOrientation(LinearLayout.VERTICAL);
			rateAppsSubLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams rateAppsSubLayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rateAppsSubLayoutParam.setMargins(0, screenHeight/15, 0, 0);
			rootLayout.addView(rateAppsSubLayout, rateAppsSubLayoutParam);
			
			
			
			ImageView rateAppPlayStoreImage =  new ImageView(this);
			rateAppPlayStoreImage.setId(R.id.Aboutus_iv_likeratePlaystore);
			rateAppPlayStoreImage.setImageResource(R.drawable.playstore);
			rateAppPlayStoreImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try{
						// The Play link comes from AppFlavorConfig, not a string resource as on
						// the main screen.
						String uriString = AppFlavorConfig.getPlayStoreText(AboutusActivity.this);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
						startActivity(intent);
						// The dialog closes only after startActivity succeeds; on failure it stays
						// open and a toast is shown.
						dialog.dismiss();
					} catch(Exception error){
						Toast.makeText(AboutusActivity.this, getResources().getString(R.string.text_ErrorTryLater), Toast.LENGTH_LONG).show();                 
					}
				}
			});
			// Dialog icons are sized from the height, not the width, e.g. 1920 / 8 = 240 px
			// squares.
			LinearLayout.LayoutParams rateAppPlayStoreImageParam = new LinearLayout.LayoutParams(screenHeight/8, screenHeight/8);
			rateAppsSubLayout.addView(rateAppPlayStoreImage, rateAppPlayStoreImageParam);
	
	
	
			ImageView rateAppSamsungStoreImage =  new ImageView(this);
			rateAppSamsungStoreImage.setId(R.id.Aboutus_iv_likerateSamsungstore);
			rateAppSamsungStoreImage.setImageResource(R.drawable.samsungstore);
			rateAppSamsungStoreImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try{
						String uriString = AppFlavorConfig.getSamsungAppText(AboutusActivity.this);
						Intent samsungIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
						startActivity(samsungIntent);
						dialog.dismiss();
					} catch(Exception error){
						Toast.makeText(AboutusActivity.this, getResources().getString(R.string.text_ErrorTryLater), Toast.LENGTH_LONG).show();                 
					}
				}
			});
			LinearLayout.LayoutParams rateAppSamsungStoreImageParam = new LinearLayout.LayoutParams(screenHeight/8, screenHeight/8);
			// Vertical margins of a twentieth of the height space this icon from the Play icon
			// above and the page row below.
			rateAppSamsungStoreImageParam.setMargins(0, screenHeight/20, 0, screenHeight/20);
			rateAppsSubLayout.addView(rateAppSamsungStoreImage, rateAppSamsungStoreImageParam);
			
			TextView rateAppfacebookPageText = new TextView(this);
			rateAppfacebookPageText.setId(R.id.Aboutus_tv_likeratefbBelrarixPage);
			rateAppfacebookPageText.setText("SampleStudio");
			rateAppfacebookPageText.setTextAppearance(AboutusActivity.this, R.style.style_tMedium);
			rateAppfacebookPageText.setTextColor(this.getResources().getColor(R.color.text_aboutus));
			rateAppfacebookPageText.setTypeface(Typeface.SERIF);
			rateAppfacebookPageText.setGravity(Gravity.CENTER);
			
			Drawable imgDrawable = getResources().getDrawable(R.drawable.logo_fb_login);
			int iconWidthHeight = (int) (42*density);
			imgDrawable.setBounds(0, 0, iconWidthHeight, iconWidthHeight - 4);
			rateAppfacebookPageText.setCompoundDrawables(imgDrawable, null, null, null);
			rateAppfacebookPageText.setBackgroundResource(R.drawable.shape_fb_login);

			LinearLayout.LayoutParams rateAppfacebookPageTextParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rateAppfacebookPageTextParam.gravity = Gravity.CENTER_HORIZONTAL;
			rateAppfacebookPageTextParam.setMargins(0, screenHeight/20, 0,  screenHeight/20);
			rateAppsSubLayout.addView(rateAppfacebookPageText, rateAppfacebookPageTextParam);
			
			// Same id-then-name fallback as the page row on the main screen; the dialog stays open
			// in both paths.
			rateAppfacebookPageText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try{
						String uriString = getResources().getString(R.string.fbPage_BelraRix_URL_ID_text);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
						startActivity(intent);
					}catch(Exception error){
						String pageNameUri = getResources().getString(R.string.fbPage_BelraRix_URL_name_text);
						Intent pageNameIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageNameUri));
						startActivity(pageNameIntent);
					}
				}
			});
			// Mirrors the buildLayout visibility rules without a "slideme" branch, since that
			// flavour never reaches here; the page row always stays visible.
			if(storeName.equals("googlePlayApps")){
				rateAppSamsungStoreImage.setVisibility(View.GONE);
			}
			else if(storeName.equals("samsungApps")){
				rateAppPlayStoreImage.setVisibility(View.GONE);
			}
			else if(storeName.equals("amazonApps")){
				rateAppPlayStoreImage.setVisibility(View.GONE);
				rateAppSamsungStoreImage.setVisibility(View.GONE);
			}
			dialog.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while this object is still the published one, so a newer instance created
		// before this one was destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Runs before onCreate. The stored language code wins and the device code is used when
		// none is stored, so every resource read in onCreate and buildLayout resolves in that
		// language.
		String localeCode = PrefsHelper.getLanguageCode(base);
		if (localeCode == null) {
			localeCode = PrefsHelper.getDeviceLanguageCode(base);
		}
		Locale locale;
		// Codes that do not start with "zh" are passed whole as the language, e.g. "fr" gives
		// Locale("fr").
		if (localeCode.startsWith("zh")) {
			try {
				// For "zh" codes only, the part after "-" becomes the country. For example,
				// "zh-TW" gives Locale("zh", "TW"). Plain "zh" has no languageParts[1], so the index
				// exception drops to Locale("zh").
				String[] languageParts = localeCode.split("-");
				locale = new Locale(languageParts[0], languageParts[1]);
			} catch (Exception e) {
				locale = new Locale(localeCode);
			}
		} else {
			locale = new Locale(localeCode);
		}
		// The context returned by LocaleHelper.wrap becomes this activity's base, so its
		// configuration decides which resources the activity loads.
		super.attachBaseContext(LocaleHelper.wrap(base, locale));
	}
}
