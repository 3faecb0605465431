/*
 * Lists every POI category name in a ListView. A tap sends the Places type at the same index to
 * GridListFragment.searchCategory. The host activity must implement ToolbarCallback, which
 * receives the toolbar and the search results.
 */
package com.belrarix.drivingroutefinder.poiplaces;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrarix.drivingroutefinder.ui.listener.ToolbarCallback;
import com.belrarix.drivingroutefinder.util.PlaceTypes;
import com.belrarix.gpsdrivingdirection.R;

/**
 * Every POI category of R.array.Places_API_List; a tap searches the Places type at the same
 * index of PlaceTypes.TYPES.
 */
public class FullListFragment extends Fragment {
    /**
     * Set from the host activity in onCreateView and used by the click handler.
     */
    ToolbarCallback toolbarCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_poi_full_list, container, false);
        // Throws ClassCastException if the host activity does not implement ToolbarCallback.
        toolbarCallback = (ToolbarCallback) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_fullList);
        toolbar.setTitle(R.string.text_poi_allCategories);
        toolbarCallback.setToolbar(toolbar);

        ListView listView = (ListView) view.findViewById(R.id.lv_poiCategories);
        // Positions in this name array must line up with PlaceTypes.TYPES; a name without a type
        // at its index throws ArrayIndexOutOfBoundsException on tap.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_poi_category_item,
                getResources().getStringArray(R.array.Places_API_List)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // searchCategory also turns spaces into underscores and lower-cases the type
                // before searching.
                GridListFragment.searchCategory(getActivity(), PlaceTypes.TYPES[position], toolbarCallback);
            }
        });
        return view;
    }
}
