/*
 * Builds a full-screen layout in code holding one centred transition message. It then immediately
 * starts StandardRouteFinderActivity and finishes itself, so this screen shows only until the next
 * one appears.
 */
package com.belrarix.drivingroutefinder.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrarix.gpsdrivingdirection.R;

/**
 * Shows a transition message and then opens the route finder screen.
 */

public class TransitionActivity extends Activity {
    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setBackgroundResource(R.drawable.shape_insdialog);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        TextView tv = new TextView(TransitionActivity.this);
        tv.setText(this.getResources().getString(R.string.text_TransitionMsg));
        tv.setTextAppearance(TransitionActivity.this, R.style.style_tLarge);
        // The colour is set after setTextAppearance, so it overrides any colour coming from the
        // style.
        tv.setTextColor(this.getResources().getColor(R.color.text_aboutus));
        tv.setTypeface(Typeface.SERIF, Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mainLayout.addView(tv,tvParams);

        setContentView(mainLayout);
        // The intent carries no extras, so the map screen starts without any launch data from
        // here.
        Intent intent = new Intent(this, StandardRouteFinderActivity.class);
        startActivity(intent);
        // Finishing right after startActivity keeps this screen off the back stack.
        this.finish();
    }

    /**
     * Empty so Back does nothing during the hand-off.
     */
    @Override
    public void onBackPressed() {

    }
}
