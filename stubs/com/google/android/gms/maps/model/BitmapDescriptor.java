// Stand-in for Google Play services' maps BitmapDescriptor (needs the Play services app on a
// device): the picture of a marker, a bitmap or a default pin's hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
