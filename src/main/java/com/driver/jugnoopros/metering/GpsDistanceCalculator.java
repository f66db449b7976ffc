package com.driver.jugnoopros.metering;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.metering.utils.MapUtils;
import com.driver.jugnoopros.utility.NetworkUtils;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

/**
 * Measures a metered ride. While started it asks for fused fixes, delivered as broadcasts to
 * FusedLocationReceiverBackgroundHigh, which hands each one to gpsLocationUpdate. Every fix is
 * stored in DatabaseMM as a path segment from the last saved point (uploaded later by
 * PathUploadReceiver), and the segment's length is added to the total distance there.
 */
public class GpsDistanceCalculator implements GoogleApiClient.ConnectionCallbacks {

    private static final String TRACKING = "tracking";
    private static final int LOCATION_PI_ID = 6981;

    /**
     * Takes the fixes while the calculator runs; null while the meter is stopped.
     */
    public static GpsLocationUpdate gpsLocationUpdate;

    private final Context context;
    private GoogleApiClient locationClient;
    private PendingIntent locationIntent;
    private final GpsLocationUpdate locationUpdate = new GpsLocationUpdate() {
        @Override
        public void onGPSLocationChanged(Location location) {
            addFix(location);
        }
    };

    GpsDistanceCalculator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Tracking 1: the next fix carries on from the last saved point. Tracking 0: the next fix
     * starts a new ride, whose distance starts again from 0.
     */
    public static void saveTrackingToSP(Context context, int tracking) {
        Prefs.with(context).save(TRACKING, tracking);
        if (tracking == 0) {
            DatabaseMM.getInstance(context).updateTotalDistance(0);
        }
    }

    void start() {
        stop();
        gpsLocationUpdate = locationUpdate;
        locationClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        locationClient.connect();
    }

    public void stop() {
        gpsLocationUpdate = null;
        if (locationClient != null) {
            if (locationClient.isConnected() && locationIntent != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, locationIntent);
                locationIntent.cancel();
            }
            locationClient.disconnect();
            locationClient = null;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(2000)
                .setFastestInterval(1000);
        locationIntent = PendingIntent.getBroadcast(context, LOCATION_PI_ID,
                new Intent(context, FusedLocationReceiverBackgroundHigh.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Without the location permission no fixes can be asked for, and the distance stays.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, request, locationIntent);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        start();
    }

    private void addFix(Location location) {
        Prefs prefs = Prefs.with(context);
        LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng last = current;
        if (prefs.getInt(TRACKING, 0) == 1) {
            last = new LatLng(Double.longBitsToDouble(prefs.getLong(Constants.LAST_SAVED_LATITUDE, 0L)),
                    Double.longBitsToDouble(prefs.getLong(Constants.LAST_SAVED_LONGITUDE, 0L)));
        }
        double displacement = MapUtils.distance(last, current);

        DatabaseMM database = DatabaseMM.getInstance(context);
        database.insertCurrentPathItem(-1, last.latitude, last.longitude, current.latitude, current.longitude,
                displacement, 0, 0, location.getTime(),
                LocationUtils.isMockLocation(context, location) ? 1 : 0, location.getAccuracy(),
                LocationUtils.isGPSEnabled(context) ? 1 : 0, location.getSpeed(), location.getAltitude(),
                NetworkUtils.isDeviceOnline(context) ? 1 : 0,
                Utils.getBatteryLevel(context));
        database.updateTotalDistance(database.getTotalDistance() + displacement);

        prefs.save(Constants.LAST_SAVED_LATITUDE, Double.doubleToRawLongBits(current.latitude));
        prefs.save(Constants.LAST_SAVED_LONGITUDE, Double.doubleToRawLongBits(current.longitude));
        saveTrackingToSP(context, 1);
    }

    public interface GpsLocationUpdate {
        void onGPSLocationChanged(Location location);
    }
}
