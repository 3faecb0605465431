/*
 * Fills a list of saved locations: each row shows the name, the latitude and longitude as
 * decimals, and the same position in degrees, minutes and seconds. getView inflates a row only
 * when no recycled view is passed, caches the row's child views in a LocationViewHolder kept as
 * the view's tag, and reuses them on later calls. Taps on the name and on the edit, share, delete
 * and options icons are forwarded to the LocationActionListener with the location at that row; the
 * edit tap also passes the position.
 */
package com.belrarix.drivingroutefinder.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belrarix.drivingroutefinder.data.model.SavedLocation;
import com.belrarix.drivingroutefinder.saved.listeners.LocationActionListener;
import com.belrarix.gpsdrivingdirection.R;

import java.text.DecimalFormat;
import java.util.List;

public class LocationListAdapter extends ArrayAdapter<SavedLocation> {
    /**
     * The list passed to the superclass; getView indexes it directly by position, so every
     * position it is asked for must be below its size.
     */
    private List<SavedLocation> locations;
    Context context;
    LocationActionListener listener;
    private LayoutInflater inflater;

    /**
     * The Activity supplies the inflater, which is fetched once here and reused for every new row.
     */
    public LocationListAdapter(Activity context, List<SavedLocation> locations, LocationActionListener listener) {
        super(context, R.layout.locations_list, locations);
        this.context = context;
        this.locations = locations;
        this.listener = listener;
        inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LocationViewHolder viewHolder;
        // A null view means there is no row to recycle, so a new one is inflated and its children
        // are looked up once; otherwise the holder saved in the tag gives the same views without
        // another findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.locations_list, null);
            viewHolder = new LocationViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.tv_locationName);
            viewHolder.coordinates = (TextView) view.findViewById(R.id.tv_locationLatLngValues);
            viewHolder.degrees = (TextView) view.findViewById(R.id.tv_locationLatLngDegrees);
            viewHolder.editIcon = (ImageView) view.findViewById(R.id.iv_editLocationName);
            viewHolder.shareIcon = (ImageView) view.findViewById(R.id.iv_LocationShare);
            viewHolder.deleteIcon = (ImageView) view.findViewById(R.id.iv_LocationDelete);
            viewHolder.optionsIcon = (ImageView) view.findViewById(R.id.iv_routeOptions);

            // The plain tag holds the holder and is what the else branch casts back, so every row
            // this adapter creates must carry a LocationViewHolder there.
            view.setTag(viewHolder);
            view.setTag(R.id.tv_locationName, viewHolder.name);
            view.setTag(R.id.tv_locationLatLngValues, viewHolder.coordinates);
            view.setTag(R.id.tv_locationLatLngDegrees, viewHolder.degrees);
            view.setTag(R.id.iv_editLocationName, viewHolder.editIcon);
            view.setTag(R.id.iv_LocationShare, viewHolder.shareIcon);
            view.setTag(R.id.iv_LocationDelete, viewHolder.deleteIcon);
            view.setTag(R.id.iv_routeOptions, viewHolder.optionsIcon);
        } else {
            viewHolder = (LocationViewHolder) view.getTag();
        }

        viewHolder.name.setText(locations.get(position).getName());
        // Latitude and longitude are stored as strings, trimmed and parsed with Double.valueOf,
        // which throws NumberFormatException on text that is not a number. The format keeps up to
        // six fraction digits and drops trailing zeros, so "51.500000" shows as 51.5; separators
        // follow the default locale.
        viewHolder.coordinates.setText(new DecimalFormat("##.######").format(Double.valueOf(locations.get(position).getLat().trim())) + ", " + new DecimalFormat("##.######").format(Double.valueOf(locations.get(position).getLon().trim())));
        viewHolder.degrees.setText(formatCoordinates(new LatLng(Double.valueOf(locations.get(position).getLat().trim()), Double.valueOf(locations.get(position).getLon().trim()))));
        viewHolder.editIcon.setTag(locations.get(position).getId());
        viewHolder.shareIcon.setTag(locations.get(position).getId());

        // Each listener captures the final position and reads the list when tapped, so it passes
        // whatever item is at that index at click time.
        viewHolder.name.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onLocationClick(locations.get(position));
            }

        });

        viewHolder.editIcon.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onEditLocationName(locations.get(position), position);
            }

        });

        viewHolder.shareIcon.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onShareLocation(locations.get(position));
            }

        });

        viewHolder.deleteIcon.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onDeleteLocation(locations.get(position));
            }

        });


        viewHolder.optionsIcon.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onShowRouteOptions(locations.get(position));
            }

        });

        return view;
    }

    static class LocationViewHolder {
        TextView name;
        TextView coordinates;
        TextView degrees;
        ImageView editIcon;
        ImageView deleteIcon;
        ImageView shareIcon;
        ImageView optionsIcon;
    }

    // Formats a position as degrees, minutes and seconds with hemisphere letters.
    private String formatCoordinates(LatLng location) {

        String latLongData;

        double latitude = location.latitude;
        double longitude = location.longitude;

        // The int cast truncates toward zero, so the degree part keeps the value's sign. Minutes
        // and seconds are made positive below, and the degrees when written: S and W tell the sign.
        int latDegrees = (int) (latitude);
        // Example: latitude -33.8568 gives degrees -33, fraction -0.8568, minutes -51.408 so
        // minute -51, and seconds about -24.48; after the sign flips below, the text reads
        // 33°51'24.48" S. The fraction is narrowed to float, so the last digits of the seconds can
        // differ from exact arithmetic.
        float latFraction = (float) (latitude - latDegrees);
        double latMinutesExact = latFraction * 60.0;
        int latMinute = (int) latMinutesExact;
        double latMinuteFraction = latFraction * 60.0 - latMinute;
        float latSecs = (float) (latMinuteFraction * 60.0);

        if (latMinute < 0)
            latMinute = latMinute * (-1);

        if (latSecs < 0)
            latSecs = latSecs * (-1);

        int longDegrees = (int) (longitude);
        float longFraction = (float) (longitude - longDegrees);
        double longMinutesExact = longFraction * 60.0;
        int longMinute = (int) longMinutesExact;
        double longMinuteFraction = longFraction * 60.0 - longMinute;
        float longSecs = (float) (longMinuteFraction * 60.0);

        if (longMinute < 0)
            longMinute = longMinute * (-1);

        if (longSecs < 0)
            longSecs = longSecs * (-1);

        // The hemisphere comes from the raw value, not the truncated degrees, so -0.5 still gets S
        // and is shown as 0°30'0" S.
        String latHemisphere = ((latitude < 0) ? "S" : "N");
        String longHemisphere = ((longitude < 0) ? "W" : "E");

        DecimalFormat df = new DecimalFormat("###.###");

        latLongData = Math.abs(latDegrees) + "\u00B0" + latMinute + "'" + df.format(latSecs) + "\" " + latHemisphere +
                ",   " + Math.abs(longDegrees) + "\u00B0" + longMinute + "'" + df.format(longSecs) + "\" " + longHemisphere;

        return latLongData;
    }
}
