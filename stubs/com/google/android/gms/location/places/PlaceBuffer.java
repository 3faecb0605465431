// Stand-in for Google Play services' places PlaceBuffer (needs the Play services app on a
// device): the places of one details request and its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer {

    private final Status status;
    private List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }

    /** Empties the buffer. */
    public void release() {
        places = new ArrayList<>();
    }
}
