package com.driver.jugnoopros.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Keys;
import com.driver.jugnoopros.database.NotificationOperations;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Utils;
import com.google.gson.Gson;

/**
 * A push message, parsed from the JSON of its "message" extra. flag tells what it is about (for
 * example 2 task updated, 4 task deleted, 7 duty status, 14 location mode, 15 registration
 * status). arrived_at is stamped by the app when it arrives.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AppNotification implements Parcelable {
    public static final Creator<AppNotification> CREATOR = new Creator<AppNotification>() {
        @Override
        public AppNotification createFromParcel(Parcel in) {
            return new AppNotification(in);
        }

        @Override
        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };
    private int flag;
    private String message;
    private String job_id;
    private int job_type;
    private String date;
    private String time;
    private String cust_name;
    private String address;
    private int battery_usage;
    private int is_available;
    private int registration_status;
    private String admin_action_message;
    private String arrived_at;

    // Reads the fields in the order writeToParcel writes them.
    protected AppNotification(Parcel in) {
        flag = in.readInt();
        message = in.readString();
        job_id = in.readString();
        job_type = in.readInt();
        date = in.readString();
        time = in.readString();
        cust_name = in.readString();
        address = in.readString();
        battery_usage = in.readInt();
        is_available = in.readInt();
        registration_status = in.readInt();
        admin_action_message = in.readString();
        arrived_at = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flag);
        dest.writeString(message);
        dest.writeString(job_id);
        dest.writeInt(job_type);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(cust_name);
        dest.writeString(address);
        dest.writeInt(battery_usage);
        dest.writeInt(is_available);
        dest.writeInt(registration_status);
        dest.writeString(admin_action_message);
        dest.writeString(arrived_at);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public Constants.TaskType getJob_type() {
        return Constants.TaskType.getTaskType(job_type);
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCust_name() {
        return Utils.assign(cust_name);
    }

    public String getAddress() {
        return Utils.assign(address);
    }

    public int getBattery_usage() {
        return battery_usage;
    }

    public int getIs_available() {
        return is_available;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public String getAdmin_action_message() {
        return admin_action_message;
    }

    public void setArrived_at(String arrived_at) {
        this.arrived_at = arrived_at;
    }

    /**
     * Keeps the notification in the inbox.
     */
    public void saveToDatabase(Context context) {
        NotificationOperations.save(context, this);
    }

    /**
     * Keeps this notification, as JSON, as the last one that arrived, so it can be shown when the
     * app is opened from the status bar.
     */
    public void saveToSharedPreferences(Context context) {
        Prefs.with(context).save(Keys.AppNotification.MESSAGE, new Gson().toJson(this));
        Prefs.with(context).save(Keys.AppNotification.IS_NOTIFICATION_AVAILABLE, true);
    }
}
