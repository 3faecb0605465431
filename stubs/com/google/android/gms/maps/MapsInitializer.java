// Stand-in for Google Play services' MapsInitializer (needs the Play services app on a device):
// the stand-in map needs no setting up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
