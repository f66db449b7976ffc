/*
 * Carries one image reference between Android components as a Parcelable: CREATOR rebuilds it
 * through the Parcel constructor, which reads back the single string that writeToParcel writes.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image the customer acknowledged for a job.
 */
public class AcknowledgedImage implements Parcelable {
    public static final Creator<AcknowledgedImage> CREATOR = new Creator<AcknowledgedImage>() {
        @Override
        public AcknowledgedImage createFromParcel(Parcel in) {
            return new AcknowledgedImage(in);
        }

        @Override
        public AcknowledgedImage[] newArray(int size) {
            return new AcknowledgedImage[size];
        }
    };
    private String image;

    /**
     * Reads the one string writeToParcel wrote, so a null image written there comes back as null.
     */
    protected AcknowledgedImage(Parcel in) {
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
