/*
 * Runs the app once under Robolectric through TestDevice.launch and dumps the main screen to
 * standard output. It prints a header with the activity class and the drf.api.base property, then
 * the action bar title and the current position, then an indented tree of the visible views.
 * Nothing is asserted, so it fails only if launching or printing throws.
 */
package com.belrarix.drivingroutefinder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app in Robolectric from its splash screen, follows it
 * to the main screen and prints what that screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandardRouteFinderActivity main = TestDevice.launch();
        System.out.println("== " + main.getClass().getSimpleName() + " (drf.api.base="
                + System.getProperty("drf.api.base") + ")");
        System.out.println("title: " + main.getSupportActionBar().getTitle());
        System.out.println("current position: " + main.currentLatLng);
        print(main.getWindow().getDecorView(), "");
    }

    /**
     * Depth-first walk. An invisible view is skipped with its whole subtree. A visible view prints
     * a line only if it has an id or is a TextView, but its children are still visited, two spaces
     * deeper, so unnamed containers add indent without a line of their own.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids of 0 or below (View.NO_ID is -1) are treated as no id, so getResourceEntryName is
        // never asked for them.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView that has a hint prints the hint. Any other TextView prints its
            // text in quotes, so an empty field with no hint prints "".
            text = textView.length() > 0 || textView.getHint() == null ? " \"" + textView.getText() + "\""
                    : " (hint \"" + textView.getHint() + "\")";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
