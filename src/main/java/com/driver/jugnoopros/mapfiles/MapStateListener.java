/*
 * Turns camera changes and finger down/up events into four callbacks that subclasses implement.
 * Touches and camera changes unsettle the map. A release, or a camera change with no finger down,
 * restarts one delayed runnable on a Handler, and settleMap runs when it fires. The mapTouched and
 * mapSettled flags let each callback fire only on a change of state, so repeated events do not
 * repeat it. The constructor replaces the map's camera listener and the fragment's touch listener.
 */
package com.driver.jugnoopros.mapfiles;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Follows a map through touches and camera moves and tells when it is touched, released, moving
 * (unsettled) and at rest again (settled: released and no camera move for SETTLE_TIME ms).
 */
public abstract class MapStateListener {

    private static final int SETTLE_TIME = 500;

    private final Activity activity;
    /**
     * Bound to the looper of the thread that builds this object, so it must be built on a thread
     * with a Looper, normally the main thread.
     */
    private final Handler handler = new Handler();
    private boolean mapTouched = false;
    /**
     * Starts false, so onMapUnsettled cannot fire until the map has settled once.
     */
    private boolean mapSettled = false;

    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed run can come after the activity has begun finishing; the settle callback
            // is skipped then.
            if (!activity.isFinishing()) {
                settleMap();
            }
        }
    };

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        this.activity = activity;

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                unsettleMap();
                // While a finger is down, the timer is not started here; the release starts it, so
                // a drag never settles mid-gesture.
                if (!mapTouched) {
                    runSettleTimer();
                }
            }
        });

        touchableMapFragment.setTouchListener(new TouchableMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                touchMap();
                unsettleMap();
            }

            @Override
            public void onRelease() {
                releaseMap();
                runSettleTimer();
            }
        });
    }

    private void runSettleTimer() {
        // Removing first keeps only one pending run, so the settle falls SETTLE_TIME ms after the
        // latest event. For example, moves at 0 and 300 ms settle at 800 ms.
        handler.removeCallbacks(settleRunnable);
        handler.postDelayed(settleRunnable, SETTLE_TIME);
    }

    private void touchMap() {
        if (!mapTouched) {
            // Cancels any countdown in progress, so touching during it stops the map from
            // settling.
            handler.removeCallbacks(settleRunnable);
            mapTouched = true;
            onMapTouched();
        }
    }

    private void releaseMap() {
        if (mapTouched) {
            mapTouched = false;
            onMapReleased();
        }
    }

    private void unsettleMap() {
        if (mapSettled) {
            mapSettled = false;
            onMapUnsettled();
        }
    }

    private void settleMap() {
        if (!mapSettled) {
            mapSettled = true;
            onMapSettled();
        }
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
