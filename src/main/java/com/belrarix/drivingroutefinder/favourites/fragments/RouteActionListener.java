/*
 * Shows the saved routes from a DatabaseHelper in a ListView and handles the row actions of that
 * list. onCreateView builds the view and the helper, then loadRoutes fills the list and passes
 * this fragment to the adapter as its listener. Deleting writes to the database and reloads the
 * list. Sharing builds a text intent. Showing a route passes its points to the main route-finder
 * screen through its static instance, then closes the host activity. The fields are set in
 * onCreateView, so every action callback depends on that method having run first.
 */
package com.belrarix.drivingroutefinder.favourites.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.drivingroutefinder.adapters.SavedRouteListAdapter;
import com.belrarix.drivingroutefinder.data.model.SavedRoute;
import com.belrarix.drivingroutefinder.data.model.Waypoint;
import com.belrarix.drivingroutefinder.helper.DatabaseHelper;
import com.belrarix.gpsdrivingdirection.R;

import java.util.List;

/**
 * Routes tab of LocationActivity: the saved routes of DatabaseHelper, with the row actions of
 * SavedRouteListAdapter.
 */
public class RouteActionListener extends Fragment
        implements com.belrarix.drivingroutefinder.saved.listeners.RouteActionListener {

    /**
     * Its empty view appears whenever the adapter has no rows, including after the last route is
     * deleted.
     */
    private ListView listView;
    /**
     * Replaced on each loadRoutes call; the current adapter holds this same list.
     */
    private List<SavedRoute> routes;
    /**
     * Created once per view creation, with the host activity as its context.
     */
    private DatabaseHelper databaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_routes, container, false);
        listView = (ListView) view.findViewById(R.id.lv_savedRoutes);
        listView.setEmptyView(view.findViewById(R.id.tv_emptyRoutes));
        // Must be created before loadRoutes, which reads from it on the next line.
        databaseHelper = new DatabaseHelper(getActivity());
        loadRoutes();
        return view;
    }

    // Reads the rows again and rebinds the list.
    private void loadRoutes() {
        routes = databaseHelper.getSavedRoutes();
        // A fresh adapter is set instead of notifying the old one, so the rows always match the
        // database read just above.
        listView.setAdapter(new SavedRouteListAdapter(getActivity(), routes, this));
    }

    // Sends the route's places in order (start, waypoints, destination) as plain text.
    @Override
    public void onShareRoute(SavedRoute route) {
        StringBuilder text = new StringBuilder();
        text.append(route.getRouteName()).append("\n")
                .append(getString(R.string.text_saved_share_from)).append(" ").append(route.getSourceName())
                .append(" (").append(route.getSourceLat()).append(",").append(route.getSourceLng()).append(")\n");
        // A route without waypoints gives only the name, from and to lines; the last line has no
        // trailing newline.
        for (Waypoint waypoint : route.getWaypoints()) {
            text.append(getString(R.string.text_saved_share_via)).append(" ").append(waypoint.getName())
                    .append(" (").append(waypoint.getLat()).append(",").append(waypoint.getLng()).append(")\n");
        }
        text.append(getString(R.string.text_saved_share_to)).append(" ").append(route.getDestName())
                .append(" (").append(route.getDestLat()).append(",").append(route.getDestLng()).append(")");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, route.getRouteName());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The chooser lets the user pick a receiving app under the given title.
        startActivity(Intent.createChooser(intent, getString(R.string.text_saved_share_title)));
    }

    @Override
    public void onDeleteRoute(SavedRoute route) {
        // The delete comes first and the reload second, so the deleted row disappears from the
        // list.
        databaseHelper.deleteSavedRoute(route.getRouteId());
        loadRoutes();
    }

    /**
     * Puts the route's start, waypoints and destination on the main screen, which finds the route,
     * and closes the saved places screen.
     */
    @Override
    public void onShowRouteOptions(SavedRoute route) {
        StandardRouteFinderActivity main = StandardRouteFinderActivity.getInstance();
        // When there is no main screen, nothing is cleared and this screen stays open.
        if (main == null) {
            return;
        }
        // clearRoute drops the shown route, destination and waypoints; the start is set anew.
        main.clearRoute();
        // Coordinates are stored as text and parsed here; text that is not a number throws
        // NumberFormatException after clearRoute has already run.
        main.setStartMarker(new LatLng(Double.parseDouble(route.getSourceLat()), Double.parseDouble(route.getSourceLng())), route.getSourceName());
        for (Waypoint waypoint : route.getWaypoints()) {
            // Waypoints are added in their stored order, which is the order they are driven.
            main.addWaypointMarker(new LatLng(Double.parseDouble(waypoint.getLat()), Double.parseDouble(waypoint.getLng())), waypoint.getName());
        }
        // Sets the destination with its name and finds the route.
        main.onDestinationSelected(new LatLng(Double.parseDouble(route.getDestLat()), Double.parseDouble(route.getDestLng())), route.getDestName());
        // Finishes the host activity, not only this fragment.
        getActivity().finish();
    }
}
