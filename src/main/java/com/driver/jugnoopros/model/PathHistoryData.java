/*
 * Holds a path history summary whose fields are mapped from JSON keys by Gson annotations. It
 * converts raw seconds and metres into hours and into kilometres or miles for display.
 */
package com.driver.jugnoopros.model;

import android.content.Context;

import com.driver.jugnoopros.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PathHistoryData {
    @SerializedName("distance_in_metres")
    @Expose
    private String distanceInMetres;
    @SerializedName("distance_in")
    @Expose
    private String distanceUnit;

    @SerializedName("time_in_sec")
    @Expose
    private Integer timeInSec;

    @SerializedName("completed_tasks")
    @Expose
    private Integer completedTasks;
    @SerializedName("path_history")
    @Expose
    private List<PathHistory> pathHistory = new ArrayList<>();

    /**
     * Multiplies by about 1/3600, so 5400 seconds gives roughly 1.5 hours. timeInSec must be set,
     * because unboxing null throws.
     */
    public float getTimeInHour() {
        return timeInSec * 0.000277778f;
    }

    public void setTimeInSec(Integer timeInSec) {
        this.timeInSec = timeInSec;
    }

    /**
     * Any unit other than "KM" (case ignored) converts metres to miles, and a null unit falls back
     * to kilometres. The result is truncated, not rounded: "16093" in miles gives about 9.9996,
     * which becomes 9, and "2500" in km gives 2.
     */
    public int getDistance() {
        Double conversionFactor = (distanceUnit != null && !distanceUnit.equalsIgnoreCase("KM")) ? 0.000621371 : 0.001;
        return (int) (Double.valueOf(distanceInMetres) * conversionFactor);
    }

    public void setDistanceInMetres(String distanceInMetres) {
        this.distanceInMetres = distanceInMetres;
    }

    public Integer getCompletedTasks() {
        return completedTasks;
    }

    public void setCompletedTasks(Integer completedTasks) {
        this.completedTasks = completedTasks;
    }

    public List<PathHistory> getPathHistory() {
        return pathHistory;
    }

    public void setPathHistory(List<PathHistory> pathHistory) {
        this.pathHistory = pathHistory;
    }

    /**
     * Uses the same unit rule as getDistance, so the label always matches the number shown.
     */
    public String getDistanceUnit(Context context) {
        return (distanceUnit != null && !distanceUnit.equalsIgnoreCase("KM")) ? context.getString(R.string.miles_covered_text) : context.getString(R.string.km_covered_text);
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
}
