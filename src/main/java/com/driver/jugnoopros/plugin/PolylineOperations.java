/*
 * Decodes an encoded polyline string into LatLng points. It reads a latitude delta and then a
 * longitude delta for each point and adds them to running totals. An empty string yields an empty
 * list, and a string that ends partway through a value makes charAt throw.
 */
package com.driver.jugnoopros.plugin;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOperations {

    public static List<LatLng> decode(String encoded) {

        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 holds five data bits, with 0x20 as the continue flag.
                // For example, 'A' gives 2, which has no continue flag, so the result is 2.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit is the sign: result 2 gives +1, and result 1 gives ~0, which is -1.
            int dlat = (result & 1) == 0 ? (result >> 1) : ~(result >> 1);
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (result & 1) == 0 ? (result >> 1) : ~(result >> 1);
            lng += dlng;

            // Totals are divided by 1E6, so the input must be encoded at six-decimal precision.
            LatLng pLatLng = new LatLng((lat / 1E6), (lng / 1E6));
            poly.add(pLatLng);

        }
        return poly;
    }

}
