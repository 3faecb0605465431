/*
 * Decodes the encoded polyline text format into a list of LatLng points. Each point is stored as a
 * latitude delta and then a longitude delta from the previous point. Each delta is sign-folded and
 * split into 5-bit groups, least significant group first.
 */
package com.belrarix.drivingroutefinder.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class PolylineDecoder {

    public static ArrayList<LatLng> decode(String encodedPolyline) {

        ArrayList<LatLng> points = new ArrayList<LatLng>();

        int index = 0, len = encodedPolyline.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Characters are offset by 63. A value of 0x20 or more means another 5-bit group
                // follows.
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign. Result 3 becomes ~1 = -2, and result 4 becomes 2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Totals are kept in units of 1E-5 degrees, so 3850000 becomes 38.5.
            points.add(new LatLng((double) lat / 1E5, (double) lng / 1E5));
        }

        return points;
    }
}
