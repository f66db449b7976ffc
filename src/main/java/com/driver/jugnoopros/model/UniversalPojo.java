/*
 * Holds a response payload that may carry fleet info, a job id, an access token, image references,
 * registration and calendar statuses, and an inserted id. Unlike in FleetInfo, the calendar
 * statuses here are plain ints.
 */
package com.driver.jugnoopros.model;

@SuppressWarnings("WeakerAccess")
public class UniversalPojo {
    private FleetInfo fleet_info;
    private long job_id;
    private String access_token;
    private String fleetImage;
    private int registration_status;
    private String ref_image;
    private int fleet_calendar__edit_status;
    private int fleet_calendar__view_status;
    private int insertedID;

    /**
     * Turns the numeric id into text by concatenation, so an unset id gives "0".
     */
    public String getJob_id() {
        return "" + job_id;
    }

    public int getFleet_calendar__edit_status() {
        return fleet_calendar__edit_status;
    }

    public int getFleet_calendar__view_status() {
        return fleet_calendar__view_status;
    }

    /**
     * Converts the int to text the same way, so 0 becomes "0".
     */
    public String getInsertedID() {
        return "" + insertedID;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getFleetImage() {
        return fleetImage;
    }

    /**
     * Returns the ref_image field.
     */
    public String getImageUrl() {
        return ref_image;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(int registration_status) {
        this.registration_status = registration_status;
    }


    public FleetInfo getFleet_info() {
        return fleet_info;
    }

    public void setFleet_info(FleetInfo fleet_info) {
        this.fleet_info = fleet_info;
    }
}
