package com.driver.jugnoopros.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

/**
 * One location fix with the state of the device when it was taken. Its JSON keys are those of a
 * point of /update_fleet_location, so stored fixes can be sent as they are.
 */
public class AppLocation {
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lng")
    private double longitude;
    @SerializedName("tm_stmp")
    private long timestamp;
    @SerializedName("acc")
    private double accuracy;
    @SerializedName("alt")
    private double altitude;
    @SerializedName("spd")
    private double speed;
    @SerializedName("mock")
    private int isMock;
    @SerializedName("gps")
    private int isHighAccuracy;
    @SerializedName("net")
    private int isInternetAvailable;
    @SerializedName("bat_lvl")
    private int batteryLevel;

    public AppLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        timestamp = location.getTime();
        accuracy = location.getAccuracy();
        altitude = location.getAltitude();
        speed = location.getSpeed();
    }

    public void setIsMock(boolean isMock) {
        this.isMock = isMock ? 1 : 0;
    }

    public void setIsHighAccuracy(boolean isHighAccuracy) {
        this.isHighAccuracy = isHighAccuracy ? 1 : 0;
    }

    public void setIsInternetAvailable(boolean isInternetAvailable) {
        this.isInternetAvailable = isInternetAvailable ? 1 : 0;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
