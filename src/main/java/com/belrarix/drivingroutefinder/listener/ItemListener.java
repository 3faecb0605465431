/*
 * Callbacks for a clicked item, with variants that also pass the clicked view or the item's
 * position.
 */
package com.belrarix.drivingroutefinder.listener;

import android.view.View;

public interface ItemListener {
    void onItemClick(Object object);

    void onItemViewClick(Object object, View view);

    void onItemIndexClick(Object object, int position);
}
