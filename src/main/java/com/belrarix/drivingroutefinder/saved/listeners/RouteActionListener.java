/*
 * Lets the host of a saved-route list act on a row's SavedRoute: share it, delete it, or show its
 * options.
 */
package com.belrarix.drivingroutefinder.saved.listeners;

import com.belrarix.drivingroutefinder.data.model.SavedRoute;

/**
 * Row actions of a saved route list (SavedRouteListAdapter).
 */
public interface RouteActionListener {
    void onShareRoute(SavedRoute route);

    void onDeleteRoute(SavedRoute route);

    void onShowRouteOptions(SavedRoute route);
}
