/*
 * Holds a driver's account and configuration record and passes it between Android components as a
 * Parcelable. The parcel constructor and writeToParcel must handle the same fields in the same
 * order and with the same types, so a new field needs a matching read and write at the same
 * position in both. Many flags are stored as strings, and accessors turn them into ints or
 * booleans through Utils.toInt, some with a fallback. equals compares a chosen subset of identity
 * and vehicle fields, and replicate copies every field equals checks plus a few more into a new
 * instance.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.driver.jugnoopros.utility.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

@SuppressWarnings({"unused", "WeakerAccess"})
public class FleetInfo implements Parcelable {
    // The Android framework calls this to rebuild single FleetInfo objects and arrays of them when
    // reading from a Parcel.
    public static Parcelable.Creator<FleetInfo> CREATOR = new Parcelable.Creator<FleetInfo>() {
        @Override
        public FleetInfo createFromParcel(Parcel source) {
            return new FleetInfo(source);
        }

        @Override
        public FleetInfo[] newArray(int size) {
            return new FleetInfo[size];
        }
    };
    private String fleet_id;
    private String email;
    private String access_token;
    private String password;
    private String phone;
    private String latitude;
    private String longitude;
    private String location_update_datetime;
    private String fleet_image;
    private String fleet_thumb_image;
    private String device_type;
    private String device_token;
    private String app_versioncode;
    private String verification_token;
    private int registration_status;
    private String transport_type;
    private String transport_desc;
    private String license;
    private String color;
    private String user_id;
    private String is_active;
    private String is_available;
    private String status;
    private String creation_datetime;
    private String last_login_datetime;
    private String timezone;
    private String name;
    private String battery_usage;
    private String has_routing;
    private String has_invoicing_module;
    private String app_caching;
    private String fleet_calendar__edit_status;
    private String fleet_calendar__view_status;
    private String layout_type;
    private String create_task;

    private ArrayList<Team> teams;
    private ArrayList<Task> taxi_rides;
    private String enable_UDP;
    private int availability_days_limit;

    private String signup_template_name;
    private ArrayList<CustomField> signup_template_data;
    private String fleet_signup_otp_message;
    private String fleet_signup_info;
    private String admin_action_message;

    // Reads fields in exactly the order writeToParcel writes them. registration_status and
    // availability_days_limit are read as ints and the rest as strings or lists, so a change in
    // order or type shifts every later field.
    public FleetInfo(Parcel source) {
        fleet_id = source.readString();
        email = source.readString();
        access_token = source.readString();
        password = source.readString();
        phone = source.readString();
        latitude = source.readString();
        longitude = source.readString();
        location_update_datetime = source.readString();
        fleet_image = source.readString();
        fleet_thumb_image = source.readString();
        device_type = source.readString();
        device_token = source.readString();
        app_versioncode = source.readString();
        verification_token = source.readString();
        registration_status = source.readInt();
        transport_type = source.readString();
        transport_desc = source.readString();
        license = source.readString();
        color = source.readString();
        user_id = source.readString();
        is_active = source.readString();
        is_available = source.readString();
        status = source.readString();
        creation_datetime = source.readString();
        last_login_datetime = source.readString();
        timezone = source.readString();
        name = source.readString();
        battery_usage = source.readString();
        has_routing = source.readString();
        has_invoicing_module = source.readString();
        app_caching = source.readString();
        fleet_calendar__edit_status = source.readString();
        fleet_calendar__view_status = source.readString();
        layout_type = source.readString();
        create_task = source.readString();

        // readTypedList fills a list it is given, so both lists are created first.
        // signup_template_data instead gets a new list from createTypedArrayList.
        teams = new ArrayList<>();
        taxi_rides = new ArrayList<>();
        source.readTypedList(teams, Team.CREATOR);
        source.readTypedList(taxi_rides, Task.CREATOR);
        enable_UDP = source.readString();
        availability_days_limit = source.readInt();

        signup_template_name = source.readString();
        signup_template_data = source.createTypedArrayList(CustomField.CREATOR);

        fleet_signup_otp_message = source.readString();
        fleet_signup_info = source.readString();
        admin_action_message = source.readString();
    }

    // Leaves every field at its Java default: null strings and lists, and zero ints. replicate
    // starts from this constructor.
    public FleetInfo() {
    }

    public String getFleet_id() {
        return fleet_id;
    }

    // Parses battery_usage as an int. If Utils.toInt yields -1, the mode falls back to 1, so "3"
    // gives 3 while a result of -1 gives 1.
    public int getLocationModeType() {
        int type = Utils.toInt(battery_usage);
        if (type == -1) type = 1;
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The order here defines the parcel layout that the constructor reads back. writeTypedList
    // writes each Team, Task or CustomField through that element's own writeToParcel.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fleet_id);
        dest.writeString(email);
        dest.writeString(access_token);
        dest.writeString(password);
        dest.writeString(phone);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(location_update_datetime);
        dest.writeString(fleet_image);
        dest.writeString(fleet_thumb_image);
        dest.writeString(device_type);
        dest.writeString(device_token);
        dest.writeString(app_versioncode);
        dest.writeString(verification_token);
        dest.writeInt(registration_status);
        dest.writeString(transport_type);
        dest.writeString(transport_desc);
        dest.writeString(license);
        dest.writeString(color);
        dest.writeString(user_id);
        dest.writeString(is_active);
        dest.writeString(is_available);
        dest.writeString(status);
        dest.writeString(creation_datetime);
        dest.writeString(last_login_datetime);
        dest.writeString(timezone);
        dest.writeString(name);
        dest.writeString(battery_usage);
        dest.writeString(has_routing);
        dest.writeString(has_invoicing_module);
        dest.writeString(app_caching);
        dest.writeString(fleet_calendar__edit_status);
        dest.writeString(fleet_calendar__view_status);
        dest.writeString(layout_type);
        dest.writeString(create_task);
        dest.writeTypedList(teams);
        dest.writeTypedList(taxi_rides);
        dest.writeString(enable_UDP);
        dest.writeInt(availability_days_limit);

        dest.writeString(signup_template_name);
        dest.writeTypedList(signup_template_data);

        dest.writeString(fleet_signup_otp_message);
        dest.writeString(fleet_signup_info);
        dest.writeString(admin_action_message);
    }

    // Serialises the whole object with Gson, so the output includes the token and password fields
    // whenever they are set.
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    // Two records match when fleet_id, email, phone, fleet_image, the transport fields, license,
    // color, name and teams are equal. Only fleet_id and email pass through Utils.assign before
    // comparison; the other strings are compared directly.
    @Override
    public boolean equals(Object obj) {
        return obj instanceof FleetInfo
                && Utils.assign(fleet_id).equals(Utils.assign(((FleetInfo) obj).fleet_id))
                && Utils.assign(email).equals(Utils.assign(((FleetInfo) obj).email))
                && phone.equals(((FleetInfo) obj).phone)
                && fleet_image.equals(((FleetInfo) obj).fleet_image)
                && transport_type.equals(((FleetInfo) obj).transport_type)
                && transport_desc.equals(((FleetInfo) obj).transport_desc)
                && license.equals(((FleetInfo) obj).license)
                && color.equals(((FleetInfo) obj).color)
                && name.equals(((FleetInfo) obj).name)
                && teams.equals(((FleetInfo) obj).teams);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getFleet_image() {
        return fleet_image;
    }

    public void setFleet_image(String fleet_image) {
        this.fleet_image = fleet_image;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(int registration_status) {
        this.registration_status = registration_status;
    }

    public String getTransport_type() {
        return transport_type;
    }

    public void setTransport_type(String transport_type) {
        this.transport_type = transport_type;
    }

    public String getTransport_desc() {
        return transport_desc;
    }

    public void setTransport_desc(String transport_desc) {
        this.transport_desc = transport_desc;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIs_available() {
        return is_available;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Team> getTeams() {
        return teams;
    }

    // Builds a partial copy. Strings are copied by reference, and teams gets a new list holding
    // the same Team objects. Adding to or removing from one list leaves the other alone, but the
    // elements stay shared. Tokens, location and the configuration flags stay at their defaults.
    public FleetInfo replicate() {
        FleetInfo fleetInfo = new FleetInfo();
        fleetInfo.fleet_id = this.fleet_id;
        fleetInfo.email = this.email;
        fleetInfo.phone = this.phone;
        fleetInfo.fleet_image = this.fleet_image;
        fleetInfo.fleet_thumb_image = this.fleet_thumb_image;
        fleetInfo.transport_type = this.transport_type;
        fleetInfo.transport_desc = this.transport_desc;
        fleetInfo.license = this.license;
        fleetInfo.color = this.color;
        fleetInfo.user_id = this.user_id;
        fleetInfo.is_active = this.is_active;
        fleetInfo.is_available = this.is_available;
        fleetInfo.name = this.name;
        fleetInfo.teams = new ArrayList<>();
        // this.teams must be non-null here, because addAll reads from it.
        fleetInfo.teams.addAll(this.teams);
        return fleetInfo;
    }

    // The routing status is the int that Utils.toInt returns for has_routing, without any
    // fallback.
    public int getRoutingStatus() {
        return Utils.toInt(has_routing);
    }

    public int getInvoicingModuleStatus() {
        return Utils.toInt(has_invoicing_module);
    }

    public int getApp_caching() {
        return Utils.toInt(app_caching);
    }

    // True only when the string is present and parses to 1. The null check runs before Utils.toInt
    // is called.
    public boolean isEditAvailability() {
        return fleet_calendar__edit_status != null && Utils.toInt(fleet_calendar__edit_status) == 1;
    }

    public void setFleet_calendar__edit_status(String fleet_calendar__edit_status) {
        this.fleet_calendar__edit_status = fleet_calendar__edit_status;
    }

    public boolean isViewSchedule() {
        return fleet_calendar__view_status != null && Utils.toInt(fleet_calendar__view_status) == 1;
    }


    public void setFleet_calendar__view_status(String fleet_calendar__view_status) {
        this.fleet_calendar__view_status = fleet_calendar__view_status;
    }

    public int getLayoutType() {
        return Utils.toInt(layout_type);
    }

    public void setLayoutType(String layout_type) {
        this.layout_type = layout_type;
    }

    public boolean isCreateTaskEnable() {
        return create_task != null && Utils.toInt(create_task) == 1;
    }

    // True when at least one taxi ride is held. getTaxiTask depends on this being true.
    public boolean isTaxiTask() {
        return taxi_rides != null && taxi_rides.size() > 0;
    }

    public boolean isUdpEnable() {
        return Utils.toInt(enable_UDP) == 1;
    }

    // Returns the first taxi ride. taxi_rides must be non-empty, as isTaxiTask checks, or get(0)
    // throws.
    public Task getTaxiTask() {
        return taxi_rides.get(0);
    }

    // Zero, which is the field's value when it is never set, is treated as 7 days. Any other
    // value, including a negative one, is returned unchanged.
    public int getAvailability_days_limit() {
        return availability_days_limit == 0 ? 7 : availability_days_limit;
    }

    public void setAvailability_days_limit(int availability_days_limit) {
        this.availability_days_limit = availability_days_limit;
    }

    public ArrayList<CustomField> getSignup_template_data() {
        return signup_template_data;
    }

    public void setSignup_template_data(ArrayList<CustomField> signup_template_data) {
        this.signup_template_data = signup_template_data;
    }

    // This getter and the other two message getters pass the stored text through Utils.assign,
    // while getSignup_template_name returns its field raw.
    public String getFleet_signup_otp_message() {
        return Utils.assign(fleet_signup_otp_message);
    }

    public void setFleet_signup_otp_message(String fleet_signup_otp_message) {
        this.fleet_signup_otp_message = fleet_signup_otp_message;
    }

    public String getFleet_signup_info() {
        return Utils.assign(fleet_signup_info);
    }

    public void setFleet_signup_info(String fleet_signup_info) {
        this.fleet_signup_info = fleet_signup_info;
    }

    public String getAdmin_action_message() {
        return Utils.assign(admin_action_message);
    }

    public void setAdmin_action_message(String admin_action_message) {
        this.admin_action_message = admin_action_message;
    }

    public String getSignup_template_name() {
        return signup_template_name;
    }

    public void setSignup_template_name(String signup_template_name) {
        this.signup_template_name = signup_template_name;
    }
}
