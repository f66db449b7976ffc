/*
 * Holds one dropdown choice as a single string that survives Parcel round trips through CREATOR,
 * writeToParcel and the Parcel constructor, and that shows as itself wherever items are labelled
 * through toString.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a dropdown custom field.
 */
public class CustomFieldDropDownItem implements Parcelable {
    public static final Creator<CustomFieldDropDownItem> CREATOR = new Creator<CustomFieldDropDownItem>() {
        @Override
        public CustomFieldDropDownItem createFromParcel(Parcel in) {
            return new CustomFieldDropDownItem(in);
        }

        @Override
        public CustomFieldDropDownItem[] newArray(int size) {
            return new CustomFieldDropDownItem[size];
        }
    };
    private String value;

    protected CustomFieldDropDownItem(Parcel in) {
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the value itself, so a choice "Small" is displayed as Small instead of the default
     * class name and hash.
     */
    @Override
    public String toString() {
        return value;
    }
}
