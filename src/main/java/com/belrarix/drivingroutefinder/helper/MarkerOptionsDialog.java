/*
 * Builds and shows a new bottom sheet on each call, with no state kept between calls. Each row
 * hands the same latLng and name to the matching LocationListener2 method. The flag decides which
 * rows are shown.
 */
package com.belrarix.drivingroutefinder.helper;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belrarix.drivingroutefinder.listener.LocationListener2;
import com.belrarix.gpsdrivingdirection.R;

/**
 * Bottom sheet of the choices for one place: start (onStartSelected), destination
 * (onDestinationSelected), waypoint (onWaypointSelected) and save (onSaveSelected, which gets the
 * save row to hide). Flag 2 leaves out destination and waypoint, which need a start point; any other
 * flag offers all four.
 */
public class MarkerOptionsDialog {

    public void showMarkerOptions(Activity activity, final LatLng latLng, final String name, int flag,
                                  final LocationListener2 listener) {
        // A new dialog for each call; the click handlers below close this instance.
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        // Inflated without a parent because setContentView attaches the view to the sheet.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_marker_options, null);
        dialog.setContentView(dialogView);

        TextView placeName = (TextView) dialogView.findViewById(R.id.tv_markerOptionsName);
        TextView startOption = (TextView) dialogView.findViewById(R.id.tv_optionStart);
        TextView destinationOption = (TextView) dialogView.findViewById(R.id.tv_optionDestination);
        TextView waypointOption = (TextView) dialogView.findViewById(R.id.tv_optionWaypoint);
        // Final so the save handler can pass this row to the listener.
        final TextView saveOption = (TextView) dialogView.findViewById(R.id.tv_optionSave);

        placeName.setText(name);
        // Hidden rows keep their click handlers but cannot be tapped.
        if (flag == 2) {
            destinationOption.setVisibility(View.GONE);
            waypointOption.setVisibility(View.GONE);
        }

        startOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the listener runs, so it is already closing when
                // the chosen action starts.
                dialog.dismiss();
                listener.onStartSelected(latLng, name);
            }
        });

        destinationOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDestinationSelected(latLng, name);
            }
        });

        waypointOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onWaypointSelected(latLng, name);
            }
        });

        // The sheet stays open; the listener hides the save row once the place is stored.
        saveOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is not dismissed here, unlike the other three rows.
                listener.onSaveSelected(latLng, name, saveOption);
            }
        });

        // Nothing appears until show is called, after all the handlers are set.
        dialog.show();
    }
}
