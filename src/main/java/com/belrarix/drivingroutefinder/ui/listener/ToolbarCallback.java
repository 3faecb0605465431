package com.belrarix.drivingroutefinder.ui.listener;

import android.support.v7.widget.Toolbar;

import com.belrarix.drivingroutefinder.poiplaces.model.RouteSearchResult;

import java.util.List;

public interface ToolbarCallback {
    public void dismiss();

    public void setToolbar(Toolbar toolbar);

    /**
     * Delivers the places found and the category they were searched for in one call.
     */
    public void showRouteResults(List<RouteSearchResult> places, String category);
}
