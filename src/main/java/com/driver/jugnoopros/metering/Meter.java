/*
 * Starts, resumes and stops ride metering by keeping the metering state in both DatabaseMM and
 * preferences and starting or stopping MeteringService to match. start and stop both clear cached
 * files and stored path segments before switching state, while resume reuses the saved meter_start
 * flag without clearing anything.
 */
package com.driver.jugnoopros.metering;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.driver.jugnoopros.metering.datastructure.GpsState;
import com.driver.jugnoopros.metering.utils.Utils;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Prefs;

public class Meter {

    private static final String TAG = Meter.class.getSimpleName();
    private Context context;

    public Meter(Context context) {
        this.context = context;
    }

    public void start(){
        initializeStartRideVariables(1);
    }

    public void resume(){
        // meter_start is saved as 1 after a successful start and 0 after a successful stop, so
        // resume restarts or stops the service to match.
        startMeteringService(Prefs.with(context).getInt("meter_start", 0));
    }

    public void stop(){
        displayFinalTotalDistance();
    }

    private void initializeStartRideVariables(int state) {
        // Clearing the cache and path rows and stopping the GPS instance before switching means
        // each call starts from an empty path table.
        Utils.deleteCache(context);
        DatabaseMM.getInstance(context).deleteAllCurrentPathItems();
        MeteringService.gpsInstance(context).stop();
        startMeteringService(state);
    }


    private void startMeteringService(int state) {

        Log.e(TAG, "startMeteringService: " + state);

        if (state == 1) {

            String meterState = DatabaseMM.getInstance(context).getMetringState();
            String meterStateSp = Prefs.with(context).getString("meteringstate", "off");
            // Tracking is reset to 0 only when neither store already says on, so calling this
            // while metering is on leaves it unchanged.
            if(!DatabaseMM.ON.equalsIgnoreCase(meterState) && !DatabaseMM.ON.equalsIgnoreCase(meterStateSp)){
                GpsDistanceCalculator.saveTrackingToSP(context, 0);
            }
            int rowsAffected = DatabaseMM.getInstance(context).updateMetringState(DatabaseMM.ON);
            Prefs.with(context).save("meteringstate", DatabaseMM.ON);

            // The service is started and meter_start is saved only when the database write
            // reported a row; otherwise a toast is shown and the service is left as it was.
            if (rowsAffected > 0) {
                context.startService(new Intent(context, MeteringService.class));
                Prefs.with(context).save("meter_start", 1);
            } else {
                Toast.makeText(context, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        } else {
            int rowsAffected = DatabaseMM.getInstance(context).updateMetringState(DatabaseMM.OFF);
            Prefs.with(context).save("meteringstate", DatabaseMM.OFF);
            if (rowsAffected > 0) {
                context.stopService(new Intent(context, MeteringService.class));
                Prefs.with(context).save("meter_start", 0);
            } else {
                Toast.makeText(context, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
            // gps_state is reset whether or not the state write succeeded.
            Prefs.with(context).save("gps_state", GpsState.ZERO_TWO.getOrdinal());
        }
    }


    private void displayFinalTotalDistance(){
       initializeStartRideVariables(0);
    }


}
