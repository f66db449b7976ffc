/*
 * Parses the common response envelope and converts its loosely typed data and polylines into model
 * classes by re-serializing them with Gson.
 */
package com.driver.jugnoopros.retrofit2;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for every API response. data and polylines arrive as Gson's generic trees.
 */
public class CommonResponse {
    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("data")
    private Object data;

    @Expose
    @SerializedName("polylines")
    private Object polylines;

    @Expose
    @SerializedName("app_id")
    private String appId;

    public String getMessage() {
        return message;
    }

    /**
     * Serializes data back to JSON and parses that into clazz. For example, {"id":7} fills a class
     * with an id field, and null data yields null.
     */
    public <T> T toResponseModel(Class<T> clazz) {
        return new Gson().fromJson(new Gson().toJson(data), clazz);
    }

    public <T> T toResponsePolyline(Class<T> clazz) {
        return new Gson().fromJson(new Gson().toJson(polylines), clazz);
    }

    @Override
    public String toString() {
        return status + " " + message + "\n" + data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns null when data is an array, null or otherwise not a JSON object, because JSONObject
     * throws in those cases.
     */
    public JSONObject getJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new Gson().toJson(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getData() {
        // Needs non-null data. The result is the parsed value's toString, such as {id=7.0} for a
        // map, which is not JSON.
        return data.toString();
    }

    public String getAppId() {
        // A missing app_id yields an empty string rather than null.
        return (appId == null || appId.isEmpty()) ? "" : appId;
    }
}
