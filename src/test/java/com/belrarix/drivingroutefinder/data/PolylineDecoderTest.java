/*
 * Decodes one encoded polyline whose latitude and longitude deltas go both up and down, and checks
 * each of its four points to 1e-9. That tolerance is far finer than the format's 1e-5 step, so
 * both signs and the running sums from point to point must come out exact. An empty text must give
 * an empty list rather than fail.
 */
package com.belrarix.drivingroutefinder.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.List;

public class PolylineDecoderTest {

    @Test
    public void decodesDeltasOfMixedSignsAndEmptyText() {
        // the format's published example, (38.5, -120.2), (40.7, -120.95), (43.252, -126.453),
        // and back to the first point
        List<LatLng> points = PolylineDecoder.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@~b_\\ghde@");
        assertEquals(4, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-9);
        assertEquals(-120.2, points.get(0).longitude, 1e-9);
        assertEquals(40.7, points.get(1).latitude, 1e-9);
        assertEquals(-120.95, points.get(1).longitude, 1e-9);
        assertEquals(43.252, points.get(2).latitude, 1e-9);
        assertEquals(-126.453, points.get(2).longitude, 1e-9);
        assertEquals(38.5, points.get(3).latitude, 1e-9);
        assertEquals(-120.2, points.get(3).longitude, 1e-9);
        assertTrue(PolylineDecoder.decode("").isEmpty());
    }
}
