// Stand-in for Google Play services' maps UiSettings (needs the Play services app on a device):
// which map controls are on; the stand-in draws no controls, it keeps the choices.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControlsEnabled;
    /**
     * This starts off false here, unlike the real UiSettings, where the compass is on by default.
     */
    boolean compassEnabled;
    boolean mapToolbarEnabled = true;
    boolean myLocationButtonEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
