// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi.
// The fused provider lives in the Play services host, which cannot run here, so requests hand on
// to android.location.LocationManager: PRIORITY_HIGH_ACCURACY asks the GPS provider and the network
// provider, the other priorities the network provider. A fix reaches a LocationListener through
// onLocationChanged, or a PendingIntent is sent with the fix under KEY_LOCATION_CHANGED.
// Under Robolectric a test feeds a fix as on a device: shadowOf(locationManager).simulateLocation.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    /** Extra under which a PendingIntent request receives its fix. */
    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    /** Provider registrations by the PendingIntent or LocationListener that asked for them. */
    private final Map<Object, List<android.location.LocationListener>> requests = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location last = null;
        for (String provider : providers(manager, LocationRequest.PRIORITY_HIGH_ACCURACY)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        start(client, request, listener, listener);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent callbackIntent) {
        final Context context = client.getContext();
        start(client, request, callbackIntent, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    callbackIntent.send(context, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled intent can take no more fixes: its request ends.
                    stop((LocationManager) context.getSystemService(Context.LOCATION_SERVICE), callbackIntent);
                }
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        stop(locationManager(client), listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        stop(locationManager(client), callbackIntent);
    }

    /** A new request from the same PendingIntent or listener replaces its earlier one. */
    private synchronized void start(GoogleApiClient client, LocationRequest request, Object key, LocationListener handOn) {
        LocationManager manager = locationManager(client);
        stop(manager, key);
        List<android.location.LocationListener> registered = new ArrayList<>();
        // LocationManager keeps one registration per listener, so each provider gets its own.
        for (String provider : providers(manager, request.priority)) {
            Relay relay = new Relay(handOn);
            manager.requestLocationUpdates(provider, request.minTime(), 0f, relay, Looper.getMainLooper());
            registered.add(relay);
        }
        requests.put(key, registered);
    }

    private synchronized void stop(LocationManager manager, Object key) {
        List<android.location.LocationListener> registered = requests.remove(key);
        if (registered != null) {
            for (android.location.LocationListener relay : registered) {
                manager.removeUpdates(relay);
            }
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationManager manager, int priority) {
        List<String> providers = new ArrayList<>();
        List<String> present = manager.getAllProviders();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && present.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (present.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    /**
     * Hands a provider's fix on. The status methods are written out for platforms before API 29,
     * where android.location.LocationListener declares them abstract.
     */
    private static final class Relay implements android.location.LocationListener {
        private final LocationListener handOn;

        Relay(LocationListener handOn) {
            this.handOn = handOn;
        }

        @Override
        public void onLocationChanged(Location location) {
            handOn.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
