/*
 * Per-date task counts (total, incomplete, completed) that can travel between Android components
 * as a Parcel.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DateTasks implements Parcelable {
    private int total_tasks;
    private String date;
    private int incomplete_tasks;
    private int completed_tasks;

    /**
     * Reads date, incomplete, total, completed: the same order writeToParcel writes, which both
     * sides must keep.
     */
    protected DateTasks(Parcel in) {
        date = in.readString();
        incomplete_tasks = in.readInt();
        total_tasks = in.readInt();
        completed_tasks = in.readInt();
    }

    public DateTasks() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the count as text, for example 3 becomes "3"; the setter still takes an int.
     */
    public String getIncomplete_tasks() {
        return incomplete_tasks + "";
    }

    public void setIncomplete_tasks(int incomplete_tasks) {
        this.incomplete_tasks = incomplete_tasks;
    }

    /**
     * Same conversion to text as getIncomplete_tasks.
     */
    public String getTotal_tasks() {
        return total_tasks + "";
    }

    public void setTotal_tasks(int total_tasks) {
        this.total_tasks = total_tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeInt(incomplete_tasks);
        dest.writeInt(total_tasks);
        dest.writeInt(completed_tasks);
    }

    public static final Creator<DateTasks> CREATOR = new Creator<DateTasks>() {
        @Override
        public DateTasks createFromParcel(Parcel in) {
            return new DateTasks(in);
        }

        @Override
        public DateTasks[] newArray(int size) {
            return new DateTasks[size];
        }
    };

    @Override
    public String toString() {
        // For date "d" with 3 incomplete of 5 total this gives "d: 3(5)"; the completed count is
        // left out.
        return date + ": " + incomplete_tasks + "(" + total_tasks + ")";
    }

    public int getCompleted_tasks() {
        return completed_tasks;
    }

    public void setCompleted_tasks(int completed_tasks) {
        this.completed_tasks = completed_tasks;
    }
}
