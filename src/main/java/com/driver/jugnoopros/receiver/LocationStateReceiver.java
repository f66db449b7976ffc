/*
 * On each broadcast, reads the current GPS state and passes it to AppManager as a
 * GPS_STATE_CHANGED notification.
 */
package com.driver.jugnoopros.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.utility.Log;

public class LocationStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read. The state is queried fresh, so duplicate broadcasts simply
        // repeat the current value.
        boolean state = LocationUtils.isGPSEnabled(context);
        Log.e("GPS Online Status", "" + state);

        AppManager.getInstance().notifyStateChange(Constants.StateChange.GPS_STATE_CHANGED, state);
    }
}
