/*
 * Callbacks for the row actions of a saved-location list.
 */
package com.belrarix.drivingroutefinder.saved.listeners;

import com.belrarix.drivingroutefinder.data.model.SavedLocation;

/**
 * Row actions of a saved location list (LocationListAdapter).
 */
public interface LocationActionListener {
    void onLocationClick(SavedLocation location);

    /**
     * Also passes the row index, unlike the other callbacks, which get only the location.
     */
    void onEditLocationName(SavedLocation location, int position);

    void onShareLocation(SavedLocation location);

    void onDeleteLocation(SavedLocation location);

    void onShowRouteOptions(SavedLocation location);
}
