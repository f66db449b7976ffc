package com.driver.jugnoopros.model;

import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.utility.Utils;
import com.google.android.gms.maps.model.LatLng;

/**
 * A task the agent has filled in on the create-task screen. Its keys are those of a task of
 * /fleet_create_multiple_tasks, so the list can be sent as JSON; job_time is "yyyy-MM-dd HH:mm:ss".
 */
public class TaskCreated {
    private int job_type;
    private String job_time;
    private String customer_username;
    private String job_address;
    private String job_latitude;
    private String job_longitude;

    public TaskCreated(int job_type, String job_time, String customer_username, String job_address, LatLng latLng) {
        this.job_type = job_type;
        this.job_time = job_time;
        this.customer_username = customer_username;
        this.job_address = job_address;
        this.job_latitude = String.valueOf(latLng.latitude);
        this.job_longitude = String.valueOf(latLng.longitude);
    }

    public Constants.TaskType getTaskType() {
        return Constants.TaskType.getTaskType(job_type);
    }

    public String getDate() {
        return Utils.assign(job_time);
    }

    public String getName() {
        return Utils.assign(customer_username);
    }

    public String getAddress() {
        return Utils.assign(job_address);
    }

    public LatLng getLatLng() {
        return new LatLng(Double.parseDouble(job_latitude), Double.parseDouble(job_longitude));
    }
}
