/*
 * Carries one row as public fields, filled once by the constructor and then read or changed
 * directly by callers. Each coordinate pair is folded into a LatLng, and the other values are
 * copied as given.
 */
package com.driver.jugnoopros.metering.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * One recorded path segment of DatabaseMM's table_current_path: from sLatLng to dLatLng, with the
 * state of the device when its end fix was taken. Rows with parentId -1 are top-level segments.
 */
public class CurrentPathItem {

    public long id;
    public long parentId;
    public LatLng sLatLng;
    public LatLng dLatLng;
    public int googlePath;
    public long colTimestamp;
    public int colIsMock;
    public double colAccuracy;
    public int colIsHighAccuracy;
    public double colSpeed;
    public double colAltitude;
    public int colInternetAvailable;
    public int colBatteryLevels;

    public CurrentPathItem(long id, long parentId, double sLat, double sLng, double dLat, double dLng, double disp,
                           int sectionIncomplete, int googlePath, int acknowledged, long timestamp, int isMock,
                           double accuracy, int isHighAccuracy, double speed, double altitude, int isInternetAvailable,
                           int batteryLevel) {
        this.id = id;
        this.parentId = parentId;
        // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so a stored
        // longitude of 190 reads back here as -170.
        this.sLatLng = new LatLng(sLat, sLng);
        this.dLatLng = new LatLng(dLat, dLng);
        this.googlePath = googlePath;
        this.colTimestamp = timestamp;
        this.colIsMock = isMock;
        this.colAccuracy = accuracy;
        this.colIsHighAccuracy = isHighAccuracy;
        this.colSpeed = speed;
        this.colAltitude = altitude;
        this.colInternetAvailable = isInternetAvailable;
        this.colBatteryLevels = batteryLevel;
    }
}
