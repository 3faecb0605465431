/*
 * Shows a grid of the common POI categories plus a "more" cell. A category tap starts a
 * PoiSearchTask through searchCategory, which FullListFragment also uses. The "more" cell calls
 * ToolbarCallback.dismiss. Display names come from R.array.Places_API_List at the index of each
 * type in PlaceTypes.TYPES, so the two arrays must stay parallel.
 */
package com.belrarix.drivingroutefinder.poiplaces;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.drivingroutefinder.poi.tasks.PoiSearchTask;
import com.belrarix.drivingroutefinder.ui.listener.ToolbarCallback;
import com.belrarix.drivingroutefinder.util.PlaceTypes;
import com.belrarix.gpsdrivingdirection.R;

import java.util.Arrays;

/**
 * The common POI categories as a grid, named from R.array.Places_API_List, and a last "more"
 * entry that asks the activity (ToolbarCallback.dismiss) for the full list.
 */
public class GridListFragment extends Fragment {
    /** Places types of the grid; each must be in PlaceTypes.TYPES. */
    static final String[] COMMON_TYPES = {"gas_station", "restaurant", "parking", "atm", "hospital",
            "cafe", "lodging", "pharmacy"};
    /**
     * Set from the host activity in onCreateView and used by the grid's click handler.
     */
    ToolbarCallback toolbarCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_poi_grid_list, container, false);
        // Throws ClassCastException if the host activity does not implement ToolbarCallback.
        toolbarCallback = (ToolbarCallback) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_gridList);
        toolbar.setTitle(R.string.text_poi_nearbyPlaces);
        toolbarCallback.setToolbar(toolbar);

        String[] names = getResources().getStringArray(R.array.Places_API_List);
        // One more slot than COMMON_TYPES, used for the "more" cell.
        String[] items = new String[COMMON_TYPES.length + 1];
        for (int i = 0; i < COMMON_TYPES.length; i++) {
            // Finds the type's index in TYPES and uses the name at that index; a type missing from
            // TYPES gives -1 and throws ArrayIndexOutOfBoundsException.
            items[i] = names[Arrays.asList(PlaceTypes.TYPES).indexOf(COMMON_TYPES[i])];
        }
        items[COMMON_TYPES.length] = getResources().getString(R.string.text_poi_more);

        GridView gridView = (GridView) view.findViewById(R.id.gv_poiCategories);
        gridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_poi_category_item, items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 8 common types, positions 0 to 7 search and position 8 is "more".
                if (position == COMMON_TYPES.length) {
                    toolbarCallback.dismiss();
                } else {
                    searchCategory(getActivity(), COMMON_TYPES[position], toolbarCallback);
                }
            }
        });
        return view;
    }

    /**
     * Searches near the main screen's current position; without one only a toast is shown, as
     * POIPlacesActivity does. "Gas Station" style names become "gas_station".
     */
    static void searchCategory(Activity activity, String type, ToolbarCallback callback) {
        // getInstance() is used without a null check, so the main screen must exist when a
        // category is tapped.
        if (StandardRouteFinderActivity.getInstance().currentLatLng != null) {
            // The empty argument array is enough because doInBackground ignores its parameters.
            new PoiSearchTask(activity, type.replace(" ", "_").toLowerCase(), callback).execute(new String[0]);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.text_MyLocationNotAvailable),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
