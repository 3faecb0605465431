/*
 * Inflates the marker info-window layout, fills in its place name, address and icon, and returns
 * the view for the caller to display.
 */
package com.belrarix.drivingroutefinder.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrarix.gpsdrivingdirection.R;

public class MarkerInfoWindowFactory {

    public View createInfoWindow(Context context, int iconResId, String placeName, String placeAddress) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_marker_infowindow, null, false);
        TextView tv_placeName = (TextView) view.findViewById(R.id.tv_placeName);
        TextView tv_placeAddress = (TextView) view.findViewById(R.id.tv_placeAddress);
        ImageView iv_direction = (ImageView) view.findViewById(R.id.iv_direction);
        // A resource id of 0 means no icon. The image view is set to GONE so it takes no space,
        // instead of showing an empty background.
        if (iconResId != 0) {
            iv_direction.setBackgroundResource(iconResId);
        } else {
            iv_direction.setVisibility(View.GONE);
        }
        tv_placeName.setText(placeName);
        tv_placeAddress.setText(placeAddress);
        return view;
    }
}
