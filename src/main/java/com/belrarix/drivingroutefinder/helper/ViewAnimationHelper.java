/*
 * Shows and hides views with alpha animations, optionally adding a vertical slide, and keeps View
 * visibility in step so a hidden view ends up GONE. Each show acts only on a GONE view and each
 * hide only on a VISIBLE one, and null views are ignored. During a hide the view is still VISIBLE
 * until the animation ends, so a show call made in that time is skipped and the view ends GONE.
 */
package com.belrarix.drivingroutefinder.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewAnimationHelper {

    /**
     * Alpha starts at 0, and translationY returns to 0, which undoes the offset left by
     * hideWithSlide. bringToFront lifts the view above its siblings before it appears.
     */
    public static void showWithSlide(final View v) {
        if (v != null) {
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
                v.bringToFront();
                v.setAlpha(0f);
                v.animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                v.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }
    }

    public static void hideWithSlide(final View v, boolean goUp) {
        if (v != null) {
            if (v.getVisibility() == View.VISIBLE) {
                // The view slides by half its height, and the division is integer before the value
                // is converted to float. For example, a height of 101 moves the view down by 50,
                // or by -50 when goUp is true.
                float moveY = v.getHeight()/2;
                if(goUp){
                    moveY = -(v.getHeight()/2);
                }
                v.animate()
                        .translationY(moveY)
                        .alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The view becomes GONE only when the animation ends. It keeps its
                                // offset and zero alpha until the next show resets them.
                                v.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Works like showWithSlide but never touches translationY, so a view hidden by hideWithSlide
     * stays shifted when faded back in.
     */
    public static void fadeIn(final View v) {
        if (v != null) {
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
                v.bringToFront();
                v.setAlpha(0f);
                v.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    public static void fadeOut(final View v) {
        if (v != null) {
            if (v.getVisibility() == View.VISIBLE) {
                v.animate()
                        .alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                v.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }
}
