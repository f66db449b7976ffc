/*
 * Moves a label and its filled-in value between Android components as a Parcelable; CREATOR calls
 * the Parcel constructor, which must read the two strings in the order writeToParcel writes them.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A detail the agent filled in for an appointment job.
 */
public class AppointmentDetails implements Parcelable {
    public static final Creator<AppointmentDetails> CREATOR = new Creator<AppointmentDetails>() {
        @Override
        public AppointmentDetails createFromParcel(Parcel in) {
            return new AppointmentDetails(in);
        }

        @Override
        public AppointmentDetails[] newArray(int size) {
            return new AppointmentDetails[size];
        }
    };
    private String label;
    private String data;

    /**
     * A Parcel keeps no field names, so reading data before label would swap the two values.
     */
    protected AppointmentDetails(Parcel in) {
        label = in.readString();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
