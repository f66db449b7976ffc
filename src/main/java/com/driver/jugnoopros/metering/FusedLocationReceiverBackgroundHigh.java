/*
 * Receives fused location updates delivered as a broadcast, stores each non-null location through
 * LocationUtils and forwards it to the GpsDistanceCalculator listener when one is registered.
 */
package com.driver.jugnoopros.metering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.driver.jugnoopros.location.LocationUtils;
import com.google.android.gms.location.FusedLocationProviderApi;

public class FusedLocationReceiverBackgroundHigh extends BroadcastReceiver {

    private static final String TAG = FusedLocationReceiverBackgroundHigh.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String key = FusedLocationProviderApi.KEY_LOCATION_CHANGED;
        Location location = (Location) extras.get(key);
        // Broadcasts without a location under the changed key are ignored.
        if (location != null) {
            LocationUtils.saveLocation(context, location);
            // The listener is a static field, so updates are only stored, not forwarded, while
            // nothing is registered.
            if (GpsDistanceCalculator.gpsLocationUpdate != null) {
                GpsDistanceCalculator.gpsLocationUpdate.onGPSLocationChanged(location);
            }
        }
    }
}
