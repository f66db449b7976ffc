/*
 * Carries a job's customer, delivery and pickup details as strings, plus two typed lists, and
 * passes between Android components as a Parcelable. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so an added field needs a matching write and read
 * at the same position. toString renders the object as JSON through Gson. No getters or setters
 * are declared here.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Job implements Parcelable {
    // The Android framework calls this to rebuild Job objects and arrays of them from a Parcel.
    public static Parcelable.Creator<Job> CREATOR = new Parcelable.Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel source) {
            return new Job(source);
        }

        @Override
        public Job[] newArray(int size) {
            return new Job[size];
        }
    };
    private String customer_email;
    private String customer_phone;
    private String customer_username;
    private String job_address;
    private String job_delivery_datetime;
    private String job_description;
    private String job_id;
    private String job_latitude;
    private String job_longitude;
    private String has_pickup;
    private String job_pickup_address;
    private String job_pickup_datetime;
    private String job_pickup_latitude;
    private String job_pickup_longitude;
    private String job_pickup_name;
    private String job_pickup_phone;
    private String job_status;
    private String job_time;
    private String job_type;
    private String session_id;
    private String pickup_delivery_relationship;
    private String has_field_input;

    private ArrayList<AppointmentDetails> job_details_by_fleet;
    private ArrayList<AcknowledgedImage> acknowledged_images;

    // Mirrors writeToParcel field for field: the 22 strings first, then the appointment details
    // list, then the acknowledged images list.
    public Job(Parcel source) {
        customer_email = source.readString();
        customer_phone = source.readString();
        customer_username = source.readString();
        job_address = source.readString();
        job_delivery_datetime = source.readString();
        job_description = source.readString();
        job_id = source.readString();
        job_latitude = source.readString();
        job_longitude = source.readString();
        has_pickup = source.readString();
        job_pickup_address = source.readString();
        job_pickup_datetime = source.readString();
        job_pickup_latitude = source.readString();
        job_pickup_longitude = source.readString();
        job_pickup_name = source.readString();
        job_pickup_phone = source.readString();
        job_status = source.readString();
        job_time = source.readString();
        job_type = source.readString();
        session_id = source.readString();
        pickup_delivery_relationship = source.readString();
        has_field_input = source.readString();

        // readTypedList fills an existing list, so each list is created just before it is read.
        // Both lists are therefore non-null after construction.
        job_details_by_fleet = new ArrayList<>();
        source.readTypedList(job_details_by_fleet, AppointmentDetails.CREATOR);

        acknowledged_images = new ArrayList<>();
        source.readTypedList(acknowledged_images, AcknowledgedImage.CREATOR);
    }

    // Serialises every non-null field with Gson, including the nested lists.
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Any field added here has to be read at the same position in the parcel constructor, or every
    // later field will be shifted.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customer_email);
        dest.writeString(customer_phone);
        dest.writeString(customer_username);
        dest.writeString(job_address);
        dest.writeString(job_delivery_datetime);
        dest.writeString(job_description);
        dest.writeString(job_id);
        dest.writeString(job_latitude);
        dest.writeString(job_longitude);
        dest.writeString(has_pickup);
        dest.writeString(job_pickup_address);
        dest.writeString(job_pickup_datetime);
        dest.writeString(job_pickup_latitude);
        dest.writeString(job_pickup_longitude);
        dest.writeString(job_pickup_name);
        dest.writeString(job_pickup_phone);
        dest.writeString(job_status);
        dest.writeString(job_time);
        dest.writeString(job_type);
        dest.writeString(session_id);
        dest.writeString(pickup_delivery_relationship);
        dest.writeString(has_field_input);

        dest.writeTypedList(job_details_by_fleet);
        dest.writeTypedList(acknowledged_images);
    }

}
