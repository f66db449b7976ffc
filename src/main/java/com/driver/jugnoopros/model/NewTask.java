package com.driver.jugnoopros.model;

import android.content.Context;

import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.utility.Utils;

/**
 * A task offered to the agent (get_new_tasks). Offers come in groups of linked tasks; the group is
 * answered through the job_id of its first task, which the screen keeps as the parent job id.
 * accept_button names the positive answer: 0 acknowledge, 1 accept (with decline), 2 OK.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class NewTask {
    private String job_id;
    private int job_type;
    private String job_time;
    private String customer_username;
    private String job_address;
    private long time_left_in_seconds;
    private int just_now;
    private String accept_button;

    // Set by the offers screen, never sent by the server.
    private int linkedStatus;
    private int parentJobID;
    private long parentJobTimer;
    private boolean timerExpired;

    public String getJob_id() {
        return job_id;
    }

    public Constants.TaskType getTaskType() {
        return Constants.TaskType.getTaskType(job_type);
    }

    public String getTaskTypeText(Context context) {
        return context.getString(getTaskType().resourceId);
    }

    public String getTimeAndDateOfTask(Context context) {
        return Task.formatTime(context, job_time, true);
    }

    public String getCustomerName() {
        return Utils.assign(customer_username);
    }

    public String getJobAddress() {
        return Utils.assign(job_address);
    }

    public long getTime_left_in_seconds() {
        return time_left_in_seconds;
    }

    public void setTime_left_in_seconds(long time_left_in_seconds) {
        this.time_left_in_seconds = time_left_in_seconds;
    }

    public int getJust_now() {
        return just_now;
    }

    public String getAccept_button() {
        return accept_button;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    public void setLinkedStatus(int linkedStatus) {
        this.linkedStatus = linkedStatus;
    }

    public int getParentJobID() {
        return parentJobID;
    }

    public void setParentJobID(int parentJobID) {
        this.parentJobID = parentJobID;
    }

    public long getParentJobTimer() {
        return parentJobTimer;
    }

    public void setParentJobTimer(long parentJobTimer) {
        this.parentJobTimer = parentJobTimer;
    }

    public boolean isTimerExpired() {
        return timerExpired;
    }

    public void setTimerExpired(boolean timerExpired) {
        this.timerExpired = timerExpired;
    }

    /**
     * The status the positive button sends. Acknowledge, accept and OK all lead to the accepted
     * status.
     */
    public int getNextPositiveStatusNotification() {
        switch (Utils.toInt(accept_button)) {
            case 1:
                return Constants.TaskStatus.ACCEPTED.value;
            case 2:
                return Constants.TaskStatus.OK.value;
            default:
                return Constants.TaskStatus.ACKNOWLEDGED.value;
        }
    }

    /**
     * Declining an offer cancels it, with the reason the agent gives.
     */
    public int getNextNegativeStatusNotification() {
        return Constants.TaskStatus.CANCELED.value;
    }
}
