/*
 * Lists saved locations from DatabaseHelper in a ListView and carries out the row actions
 * LocationListAdapter reports through the listener interface it implements. onCreateView builds
 * the helper before loadLocations, which every rebinding needs. Changes that touch the database
 * also refresh the main screen's markers via StandardRouteFinderActivity.getInstance(). Map
 * choices hand the place to that activity and close this one, and each call checks for a null
 * instance first.
 */
package com.belrarix.drivingroutefinder.favourites.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.drivingroutefinder.adapters.LocationListAdapter;
import com.belrarix.drivingroutefinder.data.model.SavedLocation;
import com.belrarix.drivingroutefinder.helper.DatabaseHelper;
import com.belrarix.drivingroutefinder.helper.MarkerOptionsDialog;
import com.belrarix.drivingroutefinder.listener.LocationListener2;
import com.belrarix.gpsdrivingdirection.R;

import java.util.List;

/**
 * Locations tab of LocationActivity: the saved locations of DatabaseHelper, with the row actions
 * of LocationListAdapter.
 */
public class LocationActionListener extends Fragment
        implements com.belrarix.drivingroutefinder.saved.listeners.LocationActionListener {

    private ListView listView;
    /**
     * Passed to the adapter; a rename changes an entry here and then calls notifyDataSetChanged
     * instead of reloading.
     */
    private List<SavedLocation> locations;
    private LocationListAdapter adapter;
    private DatabaseHelper databaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_locations, container, false);
        listView = (ListView) view.findViewById(R.id.lv_savedLocations);
        listView.setEmptyView(view.findViewById(R.id.tv_emptyLocations));
        // Created before loadLocations, which reads through it.
        databaseHelper = new DatabaseHelper(getActivity());
        loadLocations();
        return view;
    }

    // Reads the rows again and rebinds the list.
    private void loadLocations() {
        locations = databaseHelper.getLocations();
        // A new adapter on each reload, so the field always points at the one bound to the list.
        adapter = new LocationListAdapter(getActivity(), locations, this);
        listView.setAdapter(adapter);
    }

    /**
     * Trims the stored text before parsing, so stray spaces around a coordinate are accepted.
     */
    private LatLng toLatLng(SavedLocation location) {
        return new LatLng(Double.parseDouble(location.getLat().trim()), Double.parseDouble(location.getLon().trim()));
    }

    // Shows the place on the main screen's map and closes the saved places screen.
    @Override
    public void onLocationClick(SavedLocation location) {
        if (StandardRouteFinderActivity.getInstance() != null) {
            StandardRouteFinderActivity.getInstance().zoomToLocation(toLatLng(location));
            // Closes only when the main screen exists to show the place; otherwise the tap does
            // nothing.
            getActivity().finish();
        }
    }

    @Override
    public void onEditLocationName(final SavedLocation location, final int position) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_location_rename, null);
        final EditText nameText = (EditText) dialogView.findViewById(R.id.et_locationName);
        nameText.setText(location.getName());
        // Puts the cursor after the current name.
        nameText.setSelection(nameText.getText().length());

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.text_saved_rename_title))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.text_AlertOption_Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a name of only spaces counts as blank.
                        String name = nameText.getText().toString().trim();
                        // A blank name keeps the old one.
                        if (name.length() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.text_search_name_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Writes the database first, then updates the cached entry at position in
                        // place instead of reloading, so position must still index the loaded
                        // list.
                        databaseHelper.updateLocationName(name, String.valueOf(location.getId()));
                        locations.get(position).setName(name);
                        adapter.notifyDataSetChanged();
                        // Rebuilds the main map's saved markers so they reflect the rename.
                        if (StandardRouteFinderActivity.getInstance() != null) {
                            StandardRouteFinderActivity.getInstance().addSavedLocationMarkers();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.text_saved_cancel), null)
                .show();
    }

    // Sends the name and the coordinates as plain text.
    @Override
    public void onShareLocation(SavedLocation location) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, location.getName());
        // Example: a place named Home at lat 51.5 and lon -0.12 is sent as Home, a line break,
        // then 51.5,-0.12.
        intent.putExtra(Intent.EXTRA_TEXT, location.getName() + "\n" + location.getLat().trim() + "," + location.getLon().trim());
        startActivity(Intent.createChooser(intent, getString(R.string.text_saved_share_title)));
    }

    @Override
    public void onDeleteLocation(SavedLocation location) {
        databaseHelper.deleteLocation(location.getId());
        // Reloads rather than removing one entry, so the list matches the table after the delete.
        loadLocations();
        if (StandardRouteFinderActivity.getInstance() != null) {
            StandardRouteFinderActivity.getInstance().addSavedLocationMarkers();
        }
    }

    /**
     * Offers the place as start, destination, waypoint or to save, acted on by the main screen.
     * Destination and waypoint need a start point or a device position (flag 3). A map choice
     * closes this screen so the main screen shows it; a save refreshes the list.
     */
    @Override
    public void onShowRouteOptions(SavedLocation location) {
        final StandardRouteFinderActivity main = StandardRouteFinderActivity.getInstance();
        // Without the main screen there is nowhere to act on a choice, so no dialog is shown.
        if (main == null) {
            return;
        }
        // Example: no start point and no device position gives 2; either one present keeps 3.
        int flag = 3;
        if (main.sourceLatLng == null && main.currentLatLng == null) {
            flag = 2;
        }
        // Passes the trimmed, parsed coordinates and the saved name to the dialog, whose choices
        // come back through the callbacks below.
        new MarkerOptionsDialog().showMarkerOptions(getActivity(), toLatLng(location), location.getName(), flag, new LocationListener2() {
            @Override
            public void onStartSelected(LatLng latLng, String name) {
                main.onStartSelected(latLng, name);
                getActivity().finish();
            }

            @Override
            public void onSaveSelected(LatLng latLng, String name, View view) {
                main.onSaveSelected(latLng, name, view);
                // Saving may add a row, so the list is read again; this screen stays open.
                loadLocations();
            }

            @Override
            public void onDestinationSelected(LatLng latLng, String name) {
                main.onDestinationSelected(latLng, name);
                getActivity().finish();
            }

            @Override
            public void onWaypointSelected(LatLng latLng, String name) {
                main.onWaypointSelected(latLng, name);
                getActivity().finish();
            }

            @Override
            public void onLocationAdded(LatLng latLng, String name) {
                // Only passes the place on; unlike the map choices it neither closes the screen
                // nor reloads.
                main.onLocationAdded(latLng, name);
            }
        });
    }
}
