// Stand-in for Google Play services' maps Marker (needs the Play services app on a device): a
// marker kept by a GoogleMap stand-in, with its tag and whether its info window is shown.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map that keeps the marker: told when it is removed or its info window opens or closes. */
    public interface Owner {
        void onRemove(Marker marker);

        void onInfoWindow(Marker marker, boolean shown);
    }

    private final Owner owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, Owner owner) {
        this.owner = owner;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        owner.onInfoWindow(this, true);
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            owner.onInfoWindow(this, false);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        hideInfoWindow();
        owner.onRemove(this);
    }
}
