package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a task's history: a note, a barcode or an image added to it (type "text_added",
 * "barcode_added", "image_added", ...). description holds the note or barcode text, or the image
 * URL. An id starting with "offline" marks an entry made while offline and not yet sent.
 */
public class TaskHistory implements Parcelable {
    public static final Creator<TaskHistory> CREATOR = new Creator<TaskHistory>() {
        @Override
        public TaskHistory createFromParcel(Parcel in) {
            return new TaskHistory(in);
        }

        @Override
        public TaskHistory[] newArray(int size) {
            return new TaskHistory[size];
        }
    };
    private String id;
    private String type;
    private String description;

    public TaskHistory() {
    }

    public TaskHistory(String id, String type, String description) {
        this.id = id;
        this.type = type;
        this.description = description;
    }

    protected TaskHistory(Parcel in) {
        id = in.readString();
        type = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
