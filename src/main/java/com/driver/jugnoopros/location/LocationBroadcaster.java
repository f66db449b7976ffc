/*
 * Requests high-accuracy fused location updates from Google Play services and has them delivered
 * as broadcasts to LocationReceiver. connect() tears down any previous client, builds a
 * GoogleApiClient and waits for onConnected, which creates the request and its PendingIntent.
 * destroy() removes the updates and disconnects. Suspension or failure triggers a fresh connect(),
 * and missing permission marks the fleet unavailable instead of requesting updates.
 */
package com.driver.jugnoopros.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.driver.jugnoopros.appdata.AppManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationBroadcaster implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	/**
	 * A fixed request code, so with FLAG_UPDATE_CURRENT each reconnect reuses the same broadcast
	 * PendingIntent.
	 */
	private static final int LOCATION_PI_ID = 6980;

	private LocationRequest locationrequest;
	private GoogleApiClient locationClient;
	private PendingIntent locationIntent;
	private Context context;
	private long requestInterval;
	private long fastestInterval;

	/**
	 * Both intervals are in milliseconds: requestInterval is the preferred rate, and
	 * fastestInterval caps how often updates may arrive.
	 */
	public LocationBroadcaster(Context context, long requestInterval,long fastestInterval) {
		this.context = context;
		this.requestInterval = requestInterval; // in milli seconds
		this.fastestInterval = fastestInterval; // in milli seconds
	}

	/**
	 * Location counts as on when either GPS or the network provider is enabled; an exception from
	 * the lookup yields false.
	 */
	public boolean isLocationEnabled(Context mContext) {
		boolean enabled = false;
		try {
			ContentResolver contentResolver = mContext.getContentResolver();
			boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
			boolean netStatus = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER);
			if (gpsStatus || netStatus) {
				enabled = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return enabled;
	}

	public void connect() {
		// Calling destroy first stops an earlier client from staying connected. When Play services
		// are unavailable, no client is built and no updates are requested.
		destroy();

		int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (resp == ConnectionResult.SUCCESS) {
			locationClient = new GoogleApiClient.Builder(context)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
			locationClient.connect();
		}
	}

	public void destroy() {
		try {
			if (locationClient != null) {
				// Updates are removed and the PendingIntent is cancelled only on a connected
				// client; a client that is still connecting is just disconnected. Exceptions are
				// swallowed.
				if (locationClient.isConnected()) {
					LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, locationIntent);
					locationIntent.cancel();
					locationClient.disconnect();
				} else if(locationClient.isConnecting()) {
					locationClient.disconnect();
				}
			}
		} catch(Exception ignored) {
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		locationrequest = LocationRequest.create();
		locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationrequest.setInterval(requestInterval);
		locationrequest.setFastestInterval(fastestInterval);

		Intent intent = new Intent(context, LocationReceiver.class);
		locationIntent = PendingIntent.getBroadcast(context, LOCATION_PI_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Updates need both the permissions and a still-connected client; otherwise AppManager
		// marks the fleet unavailable.
		if(isLocationPermissionGranted(context) && locationClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationrequest, locationIntent);
		} else {
			AppManager.getInstance().setFleetStatus(context,false);
		}
	}

	public boolean isLocationPermissionGranted(Context context) {
		// check that both coarse and fine location permissions are granted
		boolean isPermissionGranted = true;
		String [] permissionsRequired = {
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION };
		// Stops at the first permission that is not granted, so the result is true only when both
		// are granted.
		for (String permission: permissionsRequired) {
			int state = ContextCompat.checkSelfPermission(context, permission);
			if(state != PackageManager.PERMISSION_GRANTED) {
				isPermissionGranted = false;
				break;
			}
		}

		return isPermissionGranted;
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects with a newly built client rather than resuming the old one.
		destroy();
		connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		destroy();
		connect();
	}
}
