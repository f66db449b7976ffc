package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A part of the task screen the admin turns on or off (label as in Keys.AppOptionalFields, such as
 * "notes" or "barcode"; value 1 = shown).
 */
public class AppOptionalField implements Parcelable {
    public static final Creator<AppOptionalField> CREATOR = new Creator<AppOptionalField>() {
        @Override
        public AppOptionalField createFromParcel(Parcel in) {
            return new AppOptionalField(in);
        }

        @Override
        public AppOptionalField[] newArray(int size) {
            return new AppOptionalField[size];
        }
    };
    private String label;
    private int value;

    protected AppOptionalField(Parcel in) {
        label = in.readString();
        value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
