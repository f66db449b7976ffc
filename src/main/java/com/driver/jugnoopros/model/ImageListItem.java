/*
 * Tracks one image in a list, together with its upload event and a server URL, and can be passed
 * through a Parcel. Only position, imageUrl and event are written to the parcel, so serverUrl is
 * null on an instance read back from one.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.driver.jugnoopros.appdata.Constants;

public class ImageListItem implements Parcelable {
    public static final Creator<ImageListItem> CREATOR = new Creator<ImageListItem>() {
        @Override
        public ImageListItem createFromParcel(Parcel in) {
            return new ImageListItem(in);
        }

        @Override
        public ImageListItem[] newArray(int size) {
            return new ImageListItem[size];
        }
    };
    private int position;
    private String imageUrl;
    private Constants.ActionEvent event;
    private String serverUrl;

    /**
     * A new item starts as SUCCESSFULLY_UPLOADED, with position 0 and no server URL.
     */
    public ImageListItem(String imageUrl) {
        this.imageUrl = imageUrl;
        this.event = Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    protected ImageListItem(Parcel in) {
        position = in.readInt();
        imageUrl = in.readString();
        // The enum is parcelled as a Serializable, so the cast returns it to
        // Constants.ActionEvent. This read must stay third to match writeToParcel.
        event = (Constants.ActionEvent) in.readSerializable();
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the parcel constructor.
        dest.writeInt(position);
        dest.writeString(imageUrl);
        dest.writeSerializable(event);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
