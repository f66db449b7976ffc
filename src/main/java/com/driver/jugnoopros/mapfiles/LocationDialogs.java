package com.driver.jugnoopros.mapfiles;

import android.app.Activity;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.dialog.AlertDialog;
import com.driver.jugnoopros.location.LocationAccess;
import com.driver.jugnoopros.location.LocationUtils;

/**
 * The alerts a map screen shows when what it needs for the location is missing.
 */
public class LocationDialogs {

    /**
     * Google Play services, which the map needs, are missing or out of date.
     */
    public void showGooglePlayErrorAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .message(activity.getString(R.string.home_play_services_needed_for_map_text))
                .build().show();
    }

    /**
     * Asks to turn on the GPS when it is off; nothing is shown when it is on.
     */
    public void showLocationSettingsAlert(Activity activity) {
        if (!LocationUtils.isGPSEnabled(activity)) {
            LocationAccess.showImproveAccuracyDialog(activity);
        }
    }
}
