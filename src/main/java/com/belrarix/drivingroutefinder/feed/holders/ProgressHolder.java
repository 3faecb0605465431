/*
 * Row holder that only exposes a ProgressBar, looked up once by id when it is constructed. It has
 * no bind logic of its own.
 */
package com.belrarix.drivingroutefinder.feed.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.belrarix.gpsdrivingdirection.R;

public class ProgressHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
    }
}
