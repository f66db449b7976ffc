package com.driver.jugnoopros.metering;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.driver.jugnoopros.appdata.AppManager;

/**
 * Runs the ride's GpsDistanceCalculator while the meter is on (Meter starts and stops it), and
 * keeps the path upload alarm set meanwhile.
 */
public class MeteringService extends Service {

    private static GpsDistanceCalculator gpsDistanceCalculator;

    public static GpsDistanceCalculator gpsInstance(Context context) {
        if (gpsDistanceCalculator == null) {
            gpsDistanceCalculator = new GpsDistanceCalculator(context);
        }
        return gpsDistanceCalculator;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        gpsInstance(this).start();
        PathUploadReceiver.setUploadPathAlarm(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        gpsInstance(this).stop();
        // The background tracker's fixes still need the alarm; without it the alarm ends here.
        if (AppManager.getInstance().getLocationMode(this) == com.driver.jugnoopros.appdata.Constants.LocationMode.FOREGROUND_MODE) {
            PathUploadReceiver.cancelUploadPathAlarm(this);
        }
        super.onDestroy();
    }
}
