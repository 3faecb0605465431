// Stand-in for Google Play services' maps OnMapReadyCallback (needs the Play services app on a
// device): told when a MapView's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
