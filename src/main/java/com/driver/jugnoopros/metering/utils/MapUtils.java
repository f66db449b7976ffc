package com.driver.jugnoopros.metering.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geometry on map positions.
 */
public class MapUtils {

    /**
     * The distance in metres between two positions, along the earth's surface.
     */
    public static double distance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
