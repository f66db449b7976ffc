package com.driver.jugnoopros.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives each GCM broadcast and hands it, under a wake lock, to GcmIntentService, which releases
 * the lock with completeWakefulIntent when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent keeps its action and extras, which GcmIntentService reads the message from.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
