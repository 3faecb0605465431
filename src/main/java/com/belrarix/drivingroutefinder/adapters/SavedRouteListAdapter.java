/*
 * Fills a list of saved routes: each row shows the route name, the distance in miles and
 * kilometres, the stored duration text, and one small row per stop, from the source through the
 * waypoints to the destination. getView inflates and caches a RouteViewHolder only when no
 * recycled view is given, rebuilds the stop rows on every call, and forwards taps on share, delete
 * and options to the RouteActionListener with that row's route. addPlaceRow builds each stop row,
 * and formatDistance converts the stored distance text.
 */
package com.belrarix.drivingroutefinder.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belrarix.drivingroutefinder.places.Place;
import com.belrarix.drivingroutefinder.places.Place.PlaceOrigin;
import com.belrarix.drivingroutefinder.places.Place.PlaceRole;
import com.belrarix.drivingroutefinder.data.model.SavedRoute;
import com.belrarix.drivingroutefinder.data.model.Waypoint;
import com.belrarix.drivingroutefinder.saved.listeners.RouteActionListener;
import com.belrarix.gpsdrivingdirection.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SavedRouteListAdapter extends ArrayAdapter<SavedRoute> {

    private List<SavedRoute> routes;
    Context context;
    /**
     * Labels for waypoint rows, picked by waypoint index. There are ten of them, so an eleventh
     * waypoint (index 10) throws ArrayIndexOutOfBoundsException in addPlaceRow.
     */
    char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J'};
    Activity activity;
    RouteActionListener listener;
    private LayoutInflater inflater;

    public SavedRouteListAdapter(Activity context, List<SavedRoute> routes, RouteActionListener listener) {
        super(context, R.layout.savedroute_list, routes);
        this.context = context;
        this.activity = context;
        this.routes = routes;
        this.listener = listener;
        inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        RouteViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.savedroute_list, null);
            viewHolder = new RouteViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.tv_routeName);
            viewHolder.distance = (TextView) view.findViewById(R.id.tv_RouteDistance);
            viewHolder.duration = (TextView) view.findViewById(R.id.tv_RouteDuration);
            viewHolder.shareIcon = (ImageView) view.findViewById(R.id.iv_RouteShare);
            viewHolder.deleteIcon = (ImageView) view.findViewById(R.id.iv_RouteDelete);
            viewHolder.optionsIcon = (ImageView) view.findViewById(R.id.iv_routeOptions);
            viewHolder.detailsLayout = (LinearLayout) view.findViewById(R.id.ll_routeDetails);

            // The plain tag holds the holder; the else branch below casts it back, so it must be a
            // RouteViewHolder.
            view.setTag(viewHolder);
            view.setTag(R.id.tv_locationName, viewHolder.name);
            view.setTag(R.id.iv_LocationShare, viewHolder.shareIcon);
            view.setTag(R.id.iv_LocationDelete, viewHolder.deleteIcon);
            view.setTag(R.id.iv_routeOptions, viewHolder.optionsIcon);
            view.setTag(R.id.tv_RouteDistance, viewHolder.distance);
            view.setTag(R.id.tv_RouteDistance, viewHolder.distance);
            view.setTag(R.id.ll_routeDetails, viewHolder.detailsLayout);
        } else {
            viewHolder = (RouteViewHolder) view.getTag();
        }

        viewHolder.name.setText(routes.get(position).getRouteName());
        viewHolder.distance.setText(formatDistance(routes.get(position).getDistance()));
        viewHolder.duration.setText(routes.get(position).getDuration());

        List<Place> routePlaces = new ArrayList<>();

        int index = 0;
        // A recycled row still holds the stop rows of the route it showed before; clearing them
        // first keeps rows from piling up each time the view is reused.
        viewHolder.detailsLayout.removeAllViews();

        Place startPoint = new Place(routes.get(position).getSourceName(), PlaceOrigin.PLACE_USER_SELECTED, PlaceRole.PLACE_SOURCE);
        // Coordinates are stored as strings and parsed with Double.valueOf, so a non-numeric value
        // throws NumberFormatException while the row is being drawn.
        startPoint.setLatLng(new LatLng(Double.valueOf(routes.get(position).getSourceLat()), Double.valueOf(routes.get(position).getSourceLng())));
        routePlaces.add(startPoint);

        addPlaceRow(viewHolder.detailsLayout, routes.get(position).getSourceName(), 0, PlaceRole.PLACE_SOURCE);

        for (Waypoint savedWaypoint: routes.get(position).getWaypoints()) {
            Place waypoint = new Place(savedWaypoint.getName(), PlaceOrigin.PLACE_USER_SELECTED, PlaceRole.PLACE_WAYPOINT);
            waypoint.setLatLng(new LatLng(Double.valueOf(savedWaypoint.getLat()), Double.valueOf(savedWaypoint.getLng())));
            routePlaces.add(waypoint);

            // index counts waypoints from zero, so the first waypoint gets A. It is incremented
            // after the row is added, so the next waypoint gets the next letter.
            addPlaceRow(viewHolder.detailsLayout, savedWaypoint.getName(), index, PlaceRole.PLACE_WAYPOINT);
            index++;
        }

        Place endPoint = new Place(routes.get(position).getDestName(), PlaceOrigin.PLACE_USER_SELECTED, PlaceRole.PLACE_DESTINATION);
        endPoint.setLatLng(new LatLng(Double.valueOf(routes.get(position).getDestLat()), Double.valueOf(routes.get(position).getDestLng())));
        routePlaces.add(endPoint);

        // Source and destination rows hide the letter, so the position passed for them is never
        // shown. Example with two waypoints: pin row, A, B, then the flag row, which is passed
        // index + 1 = 3.
        addPlaceRow(viewHolder.detailsLayout, routes.get(position).getDestName(), index + 1, PlaceRole.PLACE_DESTINATION);

        viewHolder.shareIcon.setTag(routes.get(position).getRouteId());

        // These listeners capture the final position and read routes when tapped, not when the row
        // is bound.
        viewHolder.shareIcon.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onShareRoute(routes.get(position));
            }
        });

        viewHolder.deleteIcon.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onDeleteRoute(routes.get(position));
            }
        });

        viewHolder.optionsIcon.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onShowRouteOptions(routes.get(position));
            }
        });

        return view;
    }

    static class RouteViewHolder {
        TextView name;
        TextView distance;
        TextView duration;
        ImageView deleteIcon;
        ImageView shareIcon;
        ImageView optionsIcon;
        LinearLayout detailsLayout;
    }

    private void addPlaceRow(LinearLayout layout, String name, int position, PlaceRole placeRole) {
        View addedRow = LayoutInflater.from(context).inflate(R.layout.layout_saved_route_name, layout, false);

        TextView letterLabel = (TextView) addedRow.findViewById(R.id.tv_point_name);
        TextView tvName = (TextView) addedRow.findViewById(R.id.tv_place_name);
        ImageView ivType = (ImageView) addedRow.findViewById(R.id.iv_placeType);

        // The role picks the icon. Only the else branch, reached for waypoints and any other role,
        // shows a letter.
        if (placeRole == PlaceRole.PLACE_SOURCE) {
            letterLabel.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.ic_place_black_18dp);
        } else if (placeRole == PlaceRole.PLACE_DESTINATION) {
            letterLabel.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.ic_flag_white_18dp);
        } else { // waypoint, labelled with a letter
            letterLabel.setText("" + letters[position]);
            letterLabel.setVisibility(View.VISIBLE);
            ivType.setImageResource(R.drawable.ic_circle_white_18dp);
        }
        tvName.setText(name);
        layout.addView(addedRow);
    }

    // Shows the distance in miles and kilometres; a value with a unit part is scaled by 1000 first.
    private String formatDistance(String distance) {
        String distanceString;
        // The text is split on single spaces. Two parts, such as "12.5 km", are taken as
        // kilometres and scaled to 12500 metres; the unit word itself is not checked. A single
        // part, such as "850", is used as metres as it stands.
        String[] parts = distance.split(" ");
        if (parts.length == 2) {
            float meterVal = Float.valueOf(parts[0]);
            meterVal = meterVal * 1000;
            parts[0] = "" + meterVal;
        }

        float distanceVal = Float.valueOf(parts[0]);
        // Metres times 0.000621371 give miles and times 0.001 give kilometres, each with up to two
        // fraction digits. For example, 12500 gives 7.77 mi and 12.5 Km, and 850 gives 0.53 and
        // 0.85. The miles unit comes from a string resource, and the line break puts the
        // kilometres on a second line.
        distanceString = new DecimalFormat("##.##").format((float) (distanceVal * 0.000621371)) + " " + context.getString(R.string.text_unit_mi) + "  / \n" +
                         new DecimalFormat("##.##").format((float) (distanceVal * 0.001)) + " Km";

        return distanceString;
    }


}
