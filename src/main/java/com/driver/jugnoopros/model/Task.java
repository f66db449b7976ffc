package com.driver.jugnoopros.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One task of the agent, as the server sends it (job_* keys) and as it is passed between screens.
 * job_time is the local time "yyyy-MM-dd HH:mm:ss".
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Task implements Parcelable {
    public static Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
    private String job_id;
    private int job_type;
    private int job_status;
    private String job_time;
    private String customer_username;
    private String job_address;
    private int vertical;
    private Fields fields;
    private ArrayList<TaskHistory> task_history;

    // Set by the screen that lays out linked tasks; it never comes from the server.
    private int linkedStatus;

    // Reads the fields in the order writeToParcel writes them.
    public Task(Parcel source) {
        job_id = source.readString();
        job_type = source.readInt();
        job_status = source.readInt();
        job_time = source.readString();
        customer_username = source.readString();
        job_address = source.readString();
        vertical = source.readInt();
        linkedStatus = source.readInt();
        fields = source.readParcelable(Fields.class.getClassLoader());
        task_history = source.createTypedArrayList(TaskHistory.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(job_id);
        dest.writeInt(job_type);
        dest.writeInt(job_status);
        dest.writeString(job_time);
        dest.writeString(customer_username);
        dest.writeString(job_address);
        dest.writeInt(vertical);
        dest.writeInt(linkedStatus);
        dest.writeParcelable(fields, flags);
        dest.writeTypedList(task_history);
    }

    public String getJob_id() {
        return job_id;
    }

    public Constants.TaskType getTaskType() {
        return Constants.TaskType.getTaskType(job_type);
    }

    public String getTaskTypeText(Context context) {
        return context.getString(getTaskType().resourceId);
    }

    public void setJob_status(int job_status) {
        this.job_status = job_status;
    }

    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.getTaskStatus(job_status);
    }

    /**
     * The status name in words, for example "Started" for STARTED.
     */
    public String getTaskStatusDescription() {
        String name = getTaskStatus().name().replace('_', ' ').toLowerCase(Locale.ENGLISH);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public String getTimeOfTask(Context context) {
        return formatTime(context, job_time, false);
    }

    public String getCustomerName() {
        return Utils.assign(customer_username);
    }

    public String getJobAddress() {
        return Utils.assign(job_address);
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    public void setLinkedStatus(int linkedStatus) {
        this.linkedStatus = linkedStatus;
    }

    /**
     * 1 marks a taxi-style ride, which opens the ride screen instead of the task details.
     */
    public int getVertical() {
        return vertical;
    }

    public boolean isInProgress() {
        return job_status == Constants.TaskStatus.STARTED.value
                || job_status == Constants.TaskStatus.ARRIVED.value;
    }

    /**
     * A task that has ended, well or not.
     */
    public boolean isCompleted() {
        return job_status == Constants.TaskStatus.SUCCESSFUL.value
                || job_status == Constants.TaskStatus.FAILED.value
                || job_status == Constants.TaskStatus.CANCELED.value
                || job_status == Constants.TaskStatus.DECLINED.value;
    }

    /**
     * Its fields can be filled in only while the task is under way.
     */
    public boolean isEditable() {
        return isInProgress();
    }

    public Fields getFields() {
        return fields;
    }

    public ArrayList<TaskHistory> getTask_history() {
        return task_history;
    }

    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" time as the device shows times (12 or 24 hours), followed by
     * the date when asked. A value that does not parse is returned as it is.
     */
    static String formatTime(Context context, String dateTime, boolean withDate) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateTime);
            String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
            return new SimpleDateFormat(withDate ? pattern + ", dd MMM" : pattern, Locale.getDefault()).format(date);
        } catch (ParseException | NullPointerException e) {
            return Utils.assign(dateTime);
        }
    }
}
