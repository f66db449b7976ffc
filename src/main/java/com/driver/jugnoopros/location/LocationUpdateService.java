/*
 * Keeps location tracking alive as a sticky started service. Each start releases any earlier wake
 * lock and LocationBroadcaster, takes a new partial wake lock, and connects a new broadcaster
 * asking for updates every 5 seconds and no faster than every 3. Removing the app's task schedules
 * a restart one second later. onDestroy releases the lock and tears down the broadcaster.
 */
package com.driver.jugnoopros.location;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

public class LocationUpdateService extends Service {
    private static final String TAG = LocationUpdateService.class.getSimpleName();

    /**
     * Keeps the CPU running while tracking; onStart releases any held lock first, so only one is
     * held at a time.
     */
    private PowerManager.WakeLock pWakeLock;

    private LocationBroadcaster locationBroadcaster;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

    }

    /**
     * Runs on every start request, because the default onStartCommand, which the override below
     * calls, forwards to onStart.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.e(TAG, "onStart: Started");

        // release a lock held from an earlier start before taking a new one
        if (pWakeLock != null && pWakeLock.isHeld()) {
            pWakeLock.release();
        }

        PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        pWakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TRACKER");
        pWakeLock.acquire();

        if (locationBroadcaster != null) {
            locationBroadcaster.destroy();
            locationBroadcaster = null;
        }

        locationBroadcaster = new LocationBroadcaster(this, 5000, 3000);
        locationBroadcaster.connect();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: Running -> " + isMyServiceRunning());
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Log.e(TAG, "onTaskRemoved: " + rootIntent);

        Intent restartService = new Intent(getApplicationContext(), this.getClass());
        restartService.setPackage(getPackageName());
        // A one-shot PendingIntent for this service, fired 1000 ms later by an ELAPSED_REALTIME
        // alarm, which does not wake a sleeping device.
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 511, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);

        Log.e(TAG, "onTaskRemoved: restartingService");
    }

    private boolean isMyServiceRunning() {
        Log.e(TAG, "isMyServiceRunning");
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Used only for the log above; returns true when this class appears among the running
        // services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LocationUpdateService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: Stopped");

        if (pWakeLock != null) {
            pWakeLock.release();
        }

        if (locationBroadcaster != null) {
            locationBroadcaster.destroy();
            locationBroadcaster = null;
        }
    }
}
