package com.driver.jugnoopros.database;

import android.content.Context;

import com.driver.jugnoopros.metering.DatabaseMM;
import com.driver.jugnoopros.model.AppLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Stores the background tracker's fixes in the path table of DatabaseMM, where PathUploadReceiver
 * picks them up for /update_fleet_location and marks them sent.
 */
public class LocationOperations {

    private final Context context;

    public LocationOperations(Context context) {
        this.context = context;
    }

    /**
     * One fix becomes one top-level path point: a segment that starts and ends at the fix. The
     * values are read under the fix's upload keys (lat, lng, tm_stmp...).
     */
    public void saveLocation(AppLocation appLocation) {
        JsonObject point = new Gson().toJsonTree(appLocation).getAsJsonObject();
        double latitude = point.get("lat").getAsDouble();
        double longitude = point.get("lng").getAsDouble();
        DatabaseMM.getInstance(context).insertCurrentPathItem(-1, latitude, longitude, latitude, longitude,
                0, 0, 0, point.get("tm_stmp").getAsLong(), point.get("mock").getAsInt(),
                point.get("acc").getAsDouble(), point.get("gps").getAsInt(), point.get("spd").getAsDouble(),
                point.get("alt").getAsDouble(), point.get("net").getAsInt(), point.get("bat_lvl").getAsInt());
    }
}
