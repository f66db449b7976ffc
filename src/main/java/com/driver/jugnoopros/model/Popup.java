/*
 * Holds a popup's title and text, a current version, an app URL and a force flag, all as strings,
 * and passes them between components as a Parcelable. The only declared constructor reads from a
 * Parcel. It reads the five fields in the same order writeToParcel writes them, so the two must
 * change together.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Popup implements Parcelable {
    /**
     * The Android framework calls this to rebuild Popup objects and arrays of them from a Parcel.
     */
    public static Parcelable.Creator<Popup> CREATOR = new Parcelable.Creator<Popup>() {
        @Override
        public Popup createFromParcel(Parcel source) {
            return new Popup(source);
        }

        @Override
        public Popup[] newArray(int size) {
            return new Popup[size];
        }
    };
    private String title;
    private String text;
    private String cur_version;
    private String app_url;
    private String is_force;

    public Popup(Parcel source) {
        this.title = source.readString();
        this.text = source.readString();
        this.cur_version = source.readString();
        this.app_url = source.readString();
        this.is_force = source.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCur_version() {
        return cur_version;
    }

    public void setCur_version(String cur_version) {
        this.cur_version = cur_version;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getIs_force() {
        return is_force;
    }

    public void setIs_force(String is_force) {
        this.is_force = is_force;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes title, text, cur_version, app_url and is_force, which is the exact order the parcel
     * constructor reads them in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(cur_version);
        dest.writeString(app_url);
        dest.writeString(is_force);
    }
}
