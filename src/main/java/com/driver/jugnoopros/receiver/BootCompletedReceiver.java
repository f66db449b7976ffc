/*
 * On each broadcast it receives, restarts the location update service through AppManager, but only
 * when a non-blank access token is stored.
 */
package com.driver.jugnoopros.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.utility.Log;

public class BootCompletedReceiver extends BroadcastReceiver {

    static final String TAG = "BootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG, "====starting service...");

        try {
            String access_token = Dependencies.getAccessToken(context);

            // A blank token skips the restart. A null token throws on trim, and the catch below
            // swallows that, so the restart is skipped as well.
            if(!access_token.trim().isEmpty()) {
                AppManager.getInstance().restartLocationUpdateService(context);
                Log.w(TAG, "==== service started");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
