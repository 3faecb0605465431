/*
 * Turns a list of FeedItems into RecyclerView rows; a null entry stands for a loading row. The
 * view type for each position depends on whether its entry is null, onCreateViewHolder inflates
 * the matching layout, and only real items are bound. The constructor keeps the caller's list
 * itself, so the caller adds or removes entries (such as a trailing null) and notifies the
 * adapter.
 */
package com.belrarix.drivingroutefinder.feed.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belrarix.drivingroutefinder.feed.holders.FeedItemHolder;
import com.belrarix.drivingroutefinder.feed.holders.ProgressHolder;
import com.belrarix.drivingroutefinder.feed.model.FeedItem;
import com.belrarix.gpsdrivingdirection.R;

import java.util.ArrayList;

/**
 * Feed rows: a FeedItemHolder for each item, and a ProgressHolder for a null entry.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0, TYPE_PROGRESS = 1;
    private Context context;
    private ArrayList<FeedItem> feedItems;

    public FeedAdapter(Context context, ArrayList<FeedItem> feedItems) {
        this.context = context;
        this.feedItems = feedItems;
    }

    @Override
    public int getItemViewType(int position) {
        // For the list [item, item, null], position 2 gives TYPE_PROGRESS and positions 0 and 1
        // give TYPE_ITEM.
        return feedItems.get(position) == null ? TYPE_PROGRESS : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_PROGRESS) {
            return new ProgressHolder(inflater.inflate(R.layout.layout_feed_progress, parent, false));
        }
        return new FeedItemHolder(inflater.inflate(R.layout.layout_feed_item, parent, false), context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // ProgressHolder shows no data, so only item rows are bound.
        if (holder instanceof FeedItemHolder) {
            ((FeedItemHolder) holder).bind(feedItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The count includes any null progress entry.
        return feedItems.size();
    }
}
