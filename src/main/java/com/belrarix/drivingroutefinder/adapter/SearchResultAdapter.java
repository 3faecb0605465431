/*
 * Feeds PlacePrediction rows to a RecyclerView and can reorder them in place. onCreateViewHolder
 * inflates search_result_item and caches its two TextViews, and onBindViewHolder fills them.
 * Binding also attaches a click handler that reads the listener field only when tapped, so
 * setItemListener may be called before or after binding. sortBy sorts the shared list and redraws
 * every row; for distance it reads the current position from StandardRouteFinderActivity.instance.
 */
package com.belrarix.drivingroutefinder.adapter;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.drivingroutefinder.listener.ItemListener;
import com.belrarix.drivingroutefinder.model.PlacePrediction;
import com.belrarix.gpsdrivingdirection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Autocomplete predictions, primary text over secondary text. A row tap hands its prediction to
 * the listener's onItemClick.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {
    private ArrayList<PlacePrediction> predictions;
    private LayoutInflater inflater;
    /**
     * Null until setItemListener; taps are ignored while it is null.
     */
    private ItemListener listener;

    public SearchResultAdapter(Context context, ArrayList<PlacePrediction> predictions) {
        this.predictions = predictions;
        inflater = LayoutInflater.from(context);
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultViewHolder(inflater.inflate(R.layout.search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // Final so the click handler keeps this row's prediction; the handler is replaced on each
        // bind, so a recycled view always reports the prediction it now shows.
        final PlacePrediction prediction = predictions.get(position);
        holder.primaryText.setText(prediction.getPrimaryText());
        holder.secondaryText.setText(prediction.getSecondaryText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(prediction);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    /**
     * 0 orders by primary text (ignoring case); 1 by distance from the main screen's current
     * position, predictions without coordinates last. Without a current position 1 keeps the order.
     */
    public void sortBy(int sortKey) {
        if (sortKey == 0) {
            Collections.sort(predictions, new Comparator<PlacePrediction>() {
                @Override
                public int compare(PlacePrediction a, PlacePrediction b) {
                    // String.valueOf turns a null primary text into the word null, so it sorts as
                    // that word rather than throwing.
                    return String.valueOf(a.getPrimaryText()).compareToIgnoreCase(String.valueOf(b.getPrimaryText()));
                }
            });
        } else if (sortKey == 1) {
            // Returning here also skips notifyDataSetChanged; the list is untouched.
            if (StandardRouteFinderActivity.instance == null || StandardRouteFinderActivity.instance.currentLatLng == null) {
                return;
            }
            final LatLng from = StandardRouteFinderActivity.instance.currentLatLng;
            Collections.sort(predictions, new Comparator<PlacePrediction>() {
                @Override
                public int compare(PlacePrediction a, PlacePrediction b) {
                    // Example: predictions 1200 m and 350 m away sort 350 first; two without
                    // coordinates both give Float.MAX_VALUE, compare equal and keep their order,
                    // since Collections.sort is stable.
                    return Float.compare(distanceTo(from, a), distanceTo(from, b));
                }
            });
        }
        // Any key other than 0 or 1 sorts nothing but still redraws all rows.
        notifyDataSetChanged();
    }

    // Metres from the position to the prediction, or the largest value when it has no coordinates.
    private float distanceTo(LatLng from, PlacePrediction prediction) {
        if (prediction.getLatitude() == null || prediction.getLongitude() == null) {
            return Float.MAX_VALUE;
        }
        // distanceBetween writes the distance into results[0]; a one-slot array is enough because
        // only that value is read.
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude,
                Double.parseDouble(prediction.getLatitude()), Double.parseDouble(prediction.getLongitude()), results);
        return results[0];
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView primaryText;
        TextView secondaryText;

        ResultViewHolder(View view) {
            super(view);
            primaryText = (TextView) view.findViewById(R.id.tv_primaryText);
            secondaryText = (TextView) view.findViewById(R.id.tv_secondaryText);
        }
    }
}
