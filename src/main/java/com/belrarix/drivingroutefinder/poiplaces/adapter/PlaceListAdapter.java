/*
 * Binds a list of RouteSearchResult objects to RecyclerView rows that show a name and an address.
 * The list is held by reference, not copied. The listener is optional and set after construction;
 * taps are ignored while it is null.
 */
package com.belrarix.drivingroutefinder.poiplaces.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrarix.drivingroutefinder.listener.ItemListener;
import com.belrarix.drivingroutefinder.poiplaces.model.RouteSearchResult;
import com.belrarix.gpsdrivingdirection.R;

import java.util.List;

/**
 * POI result rows (name and address). A row tap calls onItemIndexClick(place, position); the
 * options icon calls onItemViewClick(place, icon) with the row index as the icon's tag.
 */
public class PlaceListAdapter extends RecyclerView.Adapter<PlaceListAdapter.PlaceViewHolder> {
    private Context context;
    private List<RouteSearchResult> places;
    /**
     * May stay null; both click handlers check it before calling.
     */
    private ItemListener itemListener;

    public PlaceListAdapter(Context context, List<RouteSearchResult> places) {
        this.context = context;
        this.places = places;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated without attaching it, as RecyclerView requires.
        return new PlaceViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_poi_place_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, final int position) {
        // The place and position are captured when the row is bound. Both handlers are set again
        // on every bind, so a recycled row reports its new data.
        final RouteSearchResult place = places.get(position);
        holder.name.setText(place.getName());
        holder.address.setText(place.getAddress());
        // Stored as an Integer so that whoever gets the icon in onItemViewClick can read the row
        // index from its tag.
        holder.optionsIcon.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // Reports the position from the last bind of this row.
                    itemListener.onItemIndexClick(place, position);
                }
            }
        });
        holder.optionsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemViewClick(place, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view again.
     */
    static class PlaceViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address;
        ImageView optionsIcon;

        PlaceViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_poiPlaceName);
            address = (TextView) view.findViewById(R.id.tv_poiPlaceAddress);
            optionsIcon = (ImageView) view.findViewById(R.id.iv_poiPlaceOptions);
        }
    }
}
