/*
 * Groups a task's custom fields, optional app fields, reference image names and extras, and passes
 * them between Android components as a Parcel. The only constructor reads from a Parcel, so
 * instances come from CREATOR or from deserialization that bypasses constructors.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Fields implements Parcelable {

    private ArrayList<String> ref_images;
    private ArrayList<AppOptionalField> app_optional_fields;
    private ArrayList<CustomField> custom_field;
    private Extras extras;


    /**
     * Reads custom fields, optional fields, image list, then extras: the same order writeToParcel
     * writes, which both sides must keep. Each CustomField is rebuilt through its own Parcel
     * constructor.
     */
    protected Fields(Parcel in) {
        custom_field = in.createTypedArrayList(CustomField.CREATOR);
        app_optional_fields = in.createTypedArrayList(AppOptionalField.CREATOR);
        ref_images = in.createStringArrayList();
        extras = in.readParcelable(Extras.class.getClassLoader());
    }

    public ArrayList<String> getRef_images() {
        return ref_images;
    }

    public ArrayList<AppOptionalField> getApp_optional_fields() {
        return app_optional_fields;
    }

    public void setApp_optional_fields(ArrayList<AppOptionalField> app_optional_fields) {
        this.app_optional_fields = app_optional_fields;
    }

    public ArrayList<CustomField> getCustom_field() {
        return custom_field;
    }

    public void setCustom_field(ArrayList<CustomField> custom_field) {
        this.custom_field = custom_field;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    /**
     * Extras is the only member with a presence check here; the list getters return null if their
     * lists were never set.
     */
    public boolean hasExtras() {
        return extras != null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(custom_field);
        dest.writeTypedList(app_optional_fields);
        dest.writeStringList(ref_images);
        // The flags are passed through so the Extras object can write itself under the same parcel
        // flags.
        dest.writeParcelable(extras, flags);
    }

    public static final Creator<Fields> CREATOR = new Creator<Fields>() {
        @Override
        public Fields createFromParcel(Parcel in) {
            return new Fields(in);
        }

        @Override
        public Fields[] newArray(int size) {
            return new Fields[size];
        }
    };
}
