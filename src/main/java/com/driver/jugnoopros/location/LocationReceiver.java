/*
 * Receives fused location broadcasts and falls back to the last known location when the intent
 * carries none. Each fix is recorded twice: once through LocationUtils, and once as an AppLocation
 * with mock, GPS, connectivity and battery values, stored through LocationOperations.
 */
package com.driver.jugnoopros.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.database.LocationOperations;
import com.driver.jugnoopros.model.AppLocation;
import com.driver.jugnoopros.utility.NetworkUtils;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Utils;

public class LocationReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of each onReceive so the helper methods use that broadcast's context.
	 */
	private Context context;
	private final String TAG = "LocationReceiver";

	private boolean isInProgress;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		// The fused provider puts the fix in the extras under this key.
		Location location = (Location) intent.getExtras().get("com.google.android.location.LOCATION");

		Log.e(TAG, "Received a Location BroadCast: " + location);



		if (location == null) {
			location = LocationUtils.getLastLocation(context);
		}

		resolveAction(location);
	}

	private void resolveAction(Location location) {

		LocationUtils.saveLocation(context, location);

		AppLocation appLocation = new AppLocation(location);

		boolean isMockLocation = LocationUtils.isMockLocation(context, location);

		appLocation.setIsMock(isMockLocation);

		// High accuracy here means only that GPS is switched on, not the accuracy of this fix.
		appLocation.setIsHighAccuracy(LocationUtils.isGPSEnabled(context));

		appLocation.setIsInternetAvailable(NetworkUtils.isDeviceOnline(context));

		appLocation.setBatteryLevel(Utils.getBatteryLevel(context));

		LocationOperations locationOperations = new LocationOperations(context);
		locationOperations.saveLocation(appLocation);

		long currentTimeStamp = System.currentTimeMillis();

		// Seconds since the time that setTimeStamp stores; when nothing is stored,
		// getLastTimeStamp returns 0.
		long diff = (currentTimeStamp - getLastTimeStamp()) / 1000;

		if (diff >= 30) {
		}

	}

	private void setTimeStamp() {
		Prefs preferences = Prefs.with(context);
		preferences.save("last_location_update_timestamp", System.currentTimeMillis());
	}

	private long getLastTimeStamp() {
		Prefs preferences = Prefs.with(context);
		return preferences.getLong("last_location_update_timestamp", 0);
	}

	private void stopLocationUpdateService() {
		AppManager.getInstance().stopFleetTracker(context);
	}

}
