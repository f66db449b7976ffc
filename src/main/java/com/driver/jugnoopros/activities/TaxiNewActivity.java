/*
 * Runs one task's ride on screen. init loads the task, preferring the copy in the offline store,
 * and binds the views. render restores the status, the meter and the clock. Each press of the ride
 * button goes through the path upload, whose callback changeTaskStatus picks the next status and
 * hands it to sendTaskStatus or the offline store. Both paths end in onStatusChanged. The status
 * field is the state that the button labels, the Fail button and the meter and clock branches all
 * read. The ride's start time is kept in Prefs so the clock can be rebuilt when the screen opens
 * again.
 */
package com.driver.jugnoopros.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.driver.jugnoopros.HomeActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Codes;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.database.RealmOperations;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.metering.DatabaseMM;
import com.driver.jugnoopros.metering.Meter;
import com.driver.jugnoopros.metering.PathUploadReceiver;
import com.driver.jugnoopros.model.FareStructure;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.plugin.PausableChronometer;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

/**
 * The screen of a taxi-style task. Starting the ride turns the meter on and runs the clock; the
 * fare follows the task's FareStructure from the metered distance and the ride time. Each status
 * change first sends the recorded path (PathUploadReceiver.retrievePaths), which calls back
 * changeTaskStatus. A ride in progress carries on when the screen is opened again. Changes made
 * while caching is required go to the offline store (RealmOperations), sent the next time this
 * screen opens online.
 */
public class TaxiNewActivity extends BaseActivity implements View.OnClickListener, PausableChronometer.Listener {

    /**
     * Prefs key for the wall-clock millis at which the ride started. onStatusChanged writes it
     * when a ride starts and removes it when the ride ends, and render reads it to rebuild the
     * elapsed time.
     */
    private static final String RIDE_START_TIME = "ride_start_time";

    private Task task;
    /**
     * Set in render and onStatusChanged. isRideInProgress and isRideOver read it, and so does
     * every UI decision that depends on them.
     */
    private Constants.TaskStatus status;
    private Meter meter;
    private FareStructure fareStructure;

    private PausableChronometer chronometer;
    private TextView tvDistance, tvFare;
    private Button btnRide, btnFailRide;

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_taxi_new);
        TextView tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
        chronometer = (PausableChronometer) findViewById(R.id.chronometer);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvFare = (TextView) findViewById(R.id.tvFare);
        btnRide = (Button) findViewById(R.id.btnRide);
        btnFailRide = (Button) findViewById(R.id.btnFailRide);
        Font.bind(this, Font.REGULAR, tvCustomerName, tvAddress, chronometer, tvDistance, tvFare);
        Utils.setOnClickListener(this, btnRide, btnFailRide);

        // The intent's extras must carry a Task under its class name; with no extras at all
        // getExtras() returns null and this line throws.
        task = getIntent().getExtras().getParcelable(Task.class.getName());
        // Changes made offline and not sent yet are newer than the list's copy.
        Task cachedTask = RealmOperations.getTask(this, task.getJob_id());
        if (cachedTask != null) {
            task = cachedTask;
        }
        tvCustomerName.setText(task.getCustomerName());
        tvAddress.setText(task.getJobAddress());
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        // A first open takes the status from the task. After a recreation, the value stored by
        // onSaveInstanceState is used instead.
        status = savedInstanceState == null ? task.getTaskStatus()
                : (Constants.TaskStatus) savedInstanceState.getSerializable(Constants.TaskStatus.class.getName());
        // A task with no fields passes null to FareStructure.
        fareStructure = new FareStructure(task.getFields() == null ? null : task.getFields().getCustom_field());
        meter = new Meter(this);
        chronometer.setListener(this);

        // A ride already running when the screen opens resumes the meter rather than starting it
        // anew. The clock is rebuilt from the stored start: started at 10:00:00 and reopened at
        // 10:05:30, elapsedTime is 330000 ms. If no start time was stored (0), the clock runs from
        // zero.
        if (isRideInProgress()) {
            meter.resume();
            long startTime = Prefs.with(this).getLong(RIDE_START_TIME, 0);
            chronometer.elapsedTime = startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
            chronometer.start();
        }
        // This runs for every status, so a finished ride still shows its final distance, its fare
        // and the done label.
        updateFare();
        updateButton();

        // Offline changes are sent only when caching is not required, which means caching is off
        // or the device is online, and only if something is pending.
        if (!AppManager.getInstance().isCachingRequired(this) && RealmOperations.isPending(this)) {
            RealmOperations.syncPendingTask(this, true, "taxi");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum is stored under the same key that render reads back.
        outState.putSerializable(Constants.TaskStatus.class.getName(), status);
    }

    @Override
    public void onClick(View view) {
        // Fail asks for a reason through TaskDetailsActivity. On a finished ride the main button
        // only leads home. Otherwise the path upload runs first, and its callback changeTaskStatus
        // makes the change.
        if (view.getId() == R.id.btnFailRide) {
            TaskDetailsActivity.askReasonAndFail(this);
        } else if (isRideOver()) {
            goHome();
        } else {
            PathUploadReceiver.retrievePaths(this, true, null);
        }
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    /**
     * Called by PathUploadReceiver once the path is sent, from any thread. A positive change starts
     * a ride that has not started and ends one in progress; a negative one fails it with the reason.
     */
    public void changeTaskStatus(final boolean isPositive, final String reason, final boolean isError) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A negative result always means FAILED. A positive one means SUCCESSFUL if the
                // status is STARTED or ARRIVED, and STARTED for any status that is not in
                // progress.
                Constants.TaskStatus intendedStatus = !isPositive ? Constants.TaskStatus.FAILED
                        : isRideInProgress() ? Constants.TaskStatus.SUCCESSFUL : Constants.TaskStatus.STARTED;
                // An upload error with caching off only shows a connectivity message, and the
                // status stays. An error with caching on, or no network while caching is on,
                // stores the change offline. Anything else goes to the server.
                if (isError && !AppManager.getInstance().isCachingEnable(TaxiNewActivity.this)) {
                    Utils.snackBar(TaxiNewActivity.this, getString(R.string.internet_connectivity_issue_text), 0);
                } else if (isError || AppManager.getInstance().isCachingRequired(TaxiNewActivity.this)) {
                    changeTaskStatusOffline(intendedStatus, reason);
                } else {
                    sendTaskStatus(intendedStatus, reason);
                }
            }
        });
    }

    private void sendTaskStatus(final Constants.TaskStatus intendedStatus, final String reason) {
        // Besides the task and the status, the request carries the device's last known position.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_status", intendedStatus.value)
                .add("job_id", task.getJob_id())
                .add("reason", reason)
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();

        RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // A deleted task moves the screen to DELETED, which counts as over, so the
                        // button then leads home. The stored task's status is not changed in this
                        // branch.
                        if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                            Utils.snackBar(TaxiNewActivity.this, commonResponse.getMessage(), 0);
                            onStatusChanged(Constants.TaskStatus.DELETED);
                        } else {
                            // The in-memory task and any stored copy get the new status before the
                            // screen reacts to it.
                            task.setJob_status(intendedStatus.value);
                            RealmOperations.updateTaskIfExist(TaxiNewActivity.this, task);
                            onStatusChanged(intendedStatus);
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        Log.e(TAG, error.getStatusCode() + "\t" + error.getMessage());
                        // Only a network error with caching on falls back to the offline store.
                        // Any other failure leaves the screen's status as it was.
                        if (AppManager.getInstance().isCachingRequired(TaxiNewActivity.this, error.getStatusCode())) {
                            changeTaskStatusOffline(intendedStatus, reason);
                        }
                    }
                });
    }

    /**
     * The new status is kept on the stored task, the reason in an offline history entry.
     */
    private void changeTaskStatusOffline(Constants.TaskStatus intendedStatus, String reason) {
        RealmOperations.changeTaskStatusOffline(this, task, intendedStatus, reason);
        onStatusChanged(intendedStatus);
    }

    private void onStatusChanged(Constants.TaskStatus newStatus) {
        // Comparing the before and after states tells a start from an end. A new in-progress
        // status stores the start time, starts the meter and restarts the clock from zero. Leaving
        // progress stops the meter and clock, drops the key and draws the final fare. A change
        // between two statuses that are not in progress only updates the button.
        boolean wasInProgress = isRideInProgress();
        status = newStatus;
        if (isRideInProgress()) {
            Prefs.with(this).save(RIDE_START_TIME, System.currentTimeMillis());
            meter.start();
            chronometer.restart();
        } else if (wasInProgress) {
            meter.stop();
            chronometer.stop();
            Prefs.with(this).remove(RIDE_START_TIME);
            updateFare();
        }
        updateButton();
    }

    /**
     * The fare for the metered distance and the ride time so far.
     */
    @Override
    public void updateFare() {
        // The total distance is divided by 1000 to give km, and the clock's milliseconds by
        // 60000.0 to give minutes, so 750000 ms is 12.5 min.
        double distanceInKm = DatabaseMM.getInstance(this).getTotalDistance() / 1000;
        double timeInMin = chronometer.elapsedTime / 60000.0;
        tvDistance.setText(getString(R.string.track_distance_text, distanceInKm));
        tvFare.setText(getString(R.string.track_fare_text, fareStructure.calculateFare(distanceInKm, timeInMin)));
    }

    private void updateButton() {
        // A finished ride shows done, a ride in progress shows end ride, and anything else shows
        // start ride. The Fail button is visible only while the ride runs.
        btnRide.setText(isRideOver() ? R.string.done_text
                : isRideInProgress() ? R.string.track_end_ride_text : R.string.track_start_ride_text);
        btnFailRide.setVisibility(isRideInProgress() ? View.VISIBLE : View.GONE);
    }

    private boolean isRideInProgress() {
        // ARRIVED counts as in progress, the same as STARTED.
        return status == Constants.TaskStatus.STARTED || status == Constants.TaskStatus.ARRIVED;
    }

    private boolean isRideOver() {
        // DELETED is included, so a task removed on the server ends this screen's flow.
        return status == Constants.TaskStatus.SUCCESSFUL || status == Constants.TaskStatus.FAILED
                || status == Constants.TaskStatus.CANCELED || status == Constants.TaskStatus.DECLINED
                || status == Constants.TaskStatus.DELETED;
    }

    /**
     * The list this screen was opened from was closed, so home opens again.
     */
    private void goHome() {
        Bundle data = new Bundle();
        // Home receives the fleet info under its class name.
        data.putParcelable(FleetInfo.class.getName(), Dependencies.getFleetInfo(this));
        Transition.transit(this, HomeActivity.class, data);
    }
}
