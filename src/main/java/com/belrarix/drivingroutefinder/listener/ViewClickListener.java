/*
 * A single callback that receives the clicked view.
 */
package com.belrarix.drivingroutefinder.listener;

import android.view.View;

public interface ViewClickListener {
    void onViewClick(View view);
}
