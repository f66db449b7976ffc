package com.driver.jugnoopros.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Hands fused location fixes to its listener, every requestInterval ms at the given priority,
 * together with that priority. The constructor starts the updates; destroy() stops them and
 * connect() starts them again.
 */
public class LocationFetcher implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * The fused request priority for each fetcher priority: 0 low power, 1 balanced, 2 high
	 * accuracy (GPS).
	 */
	private static final int[] REQUEST_PRIORITIES = {LocationRequest.PRIORITY_LOW_POWER,
			LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, LocationRequest.PRIORITY_HIGH_ACCURACY};

	private Context context;
	private OnLocationChangedListener listener;
	private long requestInterval;
	private int priority;
	private GoogleApiClient locationClient;

	public LocationFetcher(Context context, long requestInterval, int priority) {
		// The context must implement OnLocationChangedListener, or this cast throws ClassCastException.
		this.context = context;
		this.listener = (OnLocationChangedListener) context;
		this.requestInterval = requestInterval; // in milli seconds
		this.priority = priority;
		connect();
	}

	public void connect() {
		// Any previous client is torn down first, so only one client ever requests updates.
		destroy();

		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
			locationClient = new GoogleApiClient.Builder(context)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
			locationClient.connect();
		}
	}

	public void destroy() {
		if (locationClient != null) {
			if (locationClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
			}
			locationClient.disconnect();
			locationClient = null;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(REQUEST_PRIORITIES[priority]);
		locationRequest.setInterval(requestInterval);
		locationRequest.setFastestInterval(requestInterval);
		LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);

		// The last known fix, if any, goes out at once, so the listener need not wait for a new one.
		Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
		if (lastLocation != null) {
			onLocationChanged(lastLocation);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		listener.onLocationChanged(location, priority);
	}

	/**
	 * Rebuilds the client from scratch. Connection failure below is handled the same way.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		connect();
	}

	public interface OnLocationChangedListener {
		void onLocationChanged(Location location, int priority);
	}
}
