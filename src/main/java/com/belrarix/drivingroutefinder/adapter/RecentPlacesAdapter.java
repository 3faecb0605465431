/*
 * Binds RecentPlace entries to a ListView through ArrayAdapter: getView inflates recent_place_item
 * only for a new row, keeps its two TextViews in a RecentViewHolder stored as the row's tag, and
 * on every call writes the name and address of the entry at the given position.
 */
package com.belrarix.drivingroutefinder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrarix.drivingroutefinder.waypoints.RecentPlace;
import com.belrarix.gpsdrivingdirection.R;

import java.util.ArrayList;

/**
 * Shows recent places, newest first as DatabaseHelper returns them: name and address per row.
 */
public class RecentPlacesAdapter extends ArrayAdapter<RecentPlace> {
    /**
     * The list given to super, so the count ArrayAdapter reports and the rows getView reads come
     * from one list.
     */
    private ArrayList<RecentPlace> places;
    private LayoutInflater inflater;

    public RecentPlacesAdapter(Context context, ArrayList<RecentPlace> places) {
        super(context, R.layout.recent_place_item, places);
        this.places = places;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RecentViewHolder viewHolder;
        // Recycled rows keep their holder as the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.recent_place_item, parent, false);
            viewHolder = new RecentViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.tv_recentPlaceName);
            viewHolder.address = (TextView) view.findViewById(R.id.tv_recentPlaceAddress);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RecentViewHolder) view.getTag();
        }

        viewHolder.name.setText(places.get(position).getName());
        viewHolder.address.setText(places.get(position).getAddress());
        return view;
    }

    /**
     * Holds the looked-up views so a recycled row skips findViewById.
     */
    static class RecentViewHolder {
        TextView name;
        TextView address;
    }
}
