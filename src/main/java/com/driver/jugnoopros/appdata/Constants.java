/*
 * Gathers the app's enums for screens, login states, request failures, tasks, the schedule and
 * settings choices, each pairing a server or stored code with string, drawable or colour
 * resources. Every lookup by code scans values() in declaration order and returns the first match.
 * When nothing matches it falls back to a fixed default instead of null, so an unknown code never
 * fails but is shown as that default. Message getters take a Context to resolve resource ids, and
 * only StatusDescription checks for a null one.
 */
package com.driver.jugnoopros.appdata;

import android.content.Context;

import com.driver.jugnoopros.R;

/**
 * The app's enums: screens and states of the launch flow, task and availability states, and the
 * choices offered in settings. Each value keeps the server code and the resources it is shown with.
 */
public class Constants {

    public enum LaunchScreen {
        SPLASH, ON_BOARDING, LOGIN, FORGOT_PASSWORD
    }

    public enum LoginMode {
        NONE, ACCESS_TOKEN, CREDENTIALS
    }

    /**
     * What stands between the app and a login request. SUCCESS has no message, so nothing is shown.
     */
    public enum LoginStatus {
        /**
         * The 0 here is not a resource id: getMessage treats 0 as "no message" and returns an
         * empty string without touching the context.
         */
        SUCCESS(0),
        IN_PROGRESS(R.string.login_status_in_progress_text),
        FAILED(R.string.error_login_request_unsuccessful_text),
        NO_INTERNET(R.string.no_internet_text),
        PLAY_SERVICES_UNAVAILABLE(R.string.login_status_play_services_text),
        NO_DEVICE_TOKEN(R.string.login_status_device_token_text),
        GPS_DISABLED(R.string.login_status_gps_disabled_text),
        WAITING_FOR_LOCATIONS(R.string.login_status_waiting_for_location_text);

        private final int messageResourceId;

        LoginStatus(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public String getMessage(Context context) {
            // Android never assigns 0 as a resource id, which is why 0 can mark "no message"; any
            // other value must be a real string resource.
            return messageResourceId == 0 ? "" : context.getString(messageResourceId);
        }
    }

    /**
     * Describes a failed request. Without a context (the screen is gone) there is no message.
     */
    public enum StatusDescription {
        /**
         * Several failures share one message, e.g. both timeouts read the timed-out text, and a
         * refused connection and an early end of stream both read the unreachable text.
         */
        NO_INTERNET(R.string.no_internet_text),
        PARSING_ERROR(R.string.error_parsing_text),
        SOCKET_TIMED_OUT(R.string.error_timed_out_text),
        CONNECTION_TIMED_OUT(R.string.error_timed_out_text),
        SSL_HANDSHAKE_FAILED(R.string.error_secure_connection_text),
        CONNECTION_REFUSED(R.string.error_server_unreachable_text),
        CONNECTION_RESET_BY_PEER(R.string.error_secure_connection_text),
        UNEXPECTED_END_OF_STREAM(R.string.error_server_unreachable_text),
        UNKNOWN_ERROR_OCCURRED(R.string.error_unknown_text);

        private final int messageResourceId;

        StatusDescription(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public String getMessage(Context context) {
            // Returns null, not an empty string, when there is no context, so callers must check
            // before showing the message.
            return context == null ? null : context.getString(messageResourceId);
        }
    }

    /**
     * The splash art. Only the plain theme exists.
     */
    public enum FestivalTheme {
        NONE(R.drawable.splash_logo, R.drawable.splash_overlay);

        public final int splash_logo;
        public final int overlay;

        FestivalTheme(int splash_logo, int overlay) {
            this.splash_logo = splash_logo;
            this.overlay = overlay;
        }

        /**
         * Always NONE, the only value, so the splash always uses the plain logo and overlay.
         */
        public static FestivalTheme getTheme() {
            return NONE;
        }
    }

    /**
     * One value a page of the onboarding and tutorial pager.
     */
    public enum OnBoarding {
        TASKS(R.drawable.on_boarding_tasks, R.string.on_boarding_tasks_title, R.string.on_boarding_tasks_text),
        NAVIGATION(R.drawable.on_boarding_navigation, R.string.on_boarding_navigation_title, R.string.on_boarding_navigation_text),
        SCHEDULE(R.drawable.on_boarding_schedule, R.string.on_boarding_schedule_title, R.string.on_boarding_schedule_text);

        public final int imageResourceId;
        public final int titleResourceId;
        public final int textResourceId;

        OnBoarding(int imageResourceId, int titleResourceId, int textResourceId) {
            this.imageResourceId = imageResourceId;
            this.titleResourceId = titleResourceId;
            this.textResourceId = textResourceId;
        }
    }

    public enum AppStatus {
        IN_FOREGROUND, IN_BACKGROUND
    }

    /**
     * How the agent's location is tracked (FleetInfo.battery_usage). In FOREGROUND_MODE the app
     * reads the location only while it is open; in BACKGROUND_MODE LocationUpdateService tracks it.
     */
    public enum LocationMode {
        /**
         * The codes are the values stored in FleetInfo.battery_usage.
         */
        BACKGROUND_MODE(0),
        FOREGROUND_MODE(1);

        public final int code;

        LocationMode(int code) {
            this.code = code;
        }

        /**
         * Unknown codes fall back to FOREGROUND_MODE, e.g. 2 or -1 gives FOREGROUND_MODE, so
         * tracking stays app-only unless the code is exactly 0.
         */
        public static LocationMode getLocationMode(int code) {
            for (LocationMode mode : values()) {
                if (mode.code == code) return mode;
            }
            return FOREGROUND_MODE;
        }
    }

    public enum StateChange {
        GPS_STATE_CHANGED
    }

    /**
     * Files the app writes under its folder on the storage.
     */
    public enum FileType {
        /**
         * A log file lives under a "logs" directory and ends in ".txt".
         */
        LOG_FILE("logs", ".txt");

        public final String directory;
        public final String extension;

        FileType(String directory, String extension) {
            this.directory = directory;
            this.extension = extension;
        }
    }

    /**
     * Where a task stands in a chain of linked tasks (pick-up and its deliveries).
     */
    public enum TASK_LINKING_STATUS {
        NOT_LINKED(0),
        ONLY_TASK(1),
        FIRST_TASK(2),
        MIDDLE_TASK(3),
        LAST_TASK(4);

        public final int status;

        TASK_LINKING_STATUS(int status) {
            this.status = status;
        }

        /**
         * Any status outside 0 to 4, e.g. 7, gives NOT_LINKED, so the task is treated as standing
         * alone.
         */
        public static TASK_LINKING_STATUS getLinkingSatusByValue(int status) {
            for (TASK_LINKING_STATUS linkingStatus : values()) {
                if (linkingStatus.status == status) return linkingStatus;
            }
            return NOT_LINKED;
        }
    }

    /**
     * The server's job_type, with the label it is shown with.
     */
    public enum TaskType {
        PICK_UP(0, R.string.pick_up_text),
        DELIVERY(1, R.string.delivery_text),
        APPOINTMENT(2, R.string.appointment_text),
        FIELD_WORKFORCE(3, R.string.field_workforce_text),
        TAXI(4, R.string.taxi_text);

        public final int value;
        public final int resourceId;

        TaskType(int value, int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        /**
         * There is no code 5; it and any other unknown value, e.g. 9, map to PICK_UP.
         */
        public static TaskType getTaskType(int value) {
            for (TaskType taskType : values()) {
                if (taskType.value == value) return taskType;
            }
            return PICK_UP;
        }
    }

    /**
     * The server's job_status. Each value has its name, the label of the action that leads to it
     * and the colour it is shown in. ACKNOWLEDGED, ACCEPTED and OK are one status offered under
     * three labels.
     */
    public enum TaskStatus {
        /**
         * The codes skip 5, so a job_status of 5 has no value of its own and getTaskStatus turns
         * it into ASSIGNED.
         */
        ASSIGNED(0, R.string.status_assigned_text, R.string.action_assign_text, R.color.status_assigned),
        STARTED(1, R.string.status_started_text, R.string.action_start_text, R.color.status_started),
        SUCCESSFUL(2, R.string.status_successful_text, R.string.action_complete_text, R.color.status_successful),
        FAILED(3, R.string.status_failed_text, R.string.action_fail_text, R.color.status_failed),
        /**
         * ARRIVED shares STARTED's colour; UNASSIGNED and the three code-7 values share ASSIGNED's
         * colour.
         */
        ARRIVED(4, R.string.status_arrived_text, R.string.action_arrive_text, R.color.status_started),
        UNASSIGNED(6, R.string.status_unassigned_text, R.string.action_assign_text, R.color.status_assigned),
        /**
         * ACCEPTED, ACKNOWLEDGED and OK all carry code 7 and differ only in the action label.
         */
        ACCEPTED(7, R.string.status_accepted_text, R.string.action_accept_text, R.color.status_assigned),
        ACKNOWLEDGED(7, R.string.status_accepted_text, R.string.action_acknowledge_text, R.color.status_assigned),
        OK(7, R.string.status_accepted_text, R.string.action_ok_text, R.color.status_assigned),
        DECLINED(8, R.string.status_declined_text, R.string.action_decline_text, R.color.status_failed),
        CANCELED(9, R.string.status_canceled_text, R.string.action_cancel_text, R.color.status_failed),
        /**
         * DELETED reuses the cancel action label and the failed colour.
         */
        DELETED(10, R.string.status_deleted_text, R.string.action_cancel_text, R.color.status_failed);

        /**
         * Not unique: three values hold 7, so the code alone cannot tell them apart.
         */
        public final int value;
        public final int descriptionResourceId;
        public final int activeResourceId;
        public final int colorResourceId;

        TaskStatus(int value, int descriptionResourceId, int activeResourceId, int colorResourceId) {
            this.value = value;
            this.descriptionResourceId = descriptionResourceId;
            this.activeResourceId = activeResourceId;
            this.colorResourceId = colorResourceId;
        }

        /**
         * Needs a non-null context; unlike StatusDescription there is no null check here.
         */
        public String getActive(Context context) {
            return context.getString(activeResourceId);
        }

        public String getDescription(Context context) {
            return context.getString(descriptionResourceId);
        }

        /**
         * Returns the first match in declaration order, so 7 always yields ACCEPTED and never
         * ACKNOWLEDGED or OK. Unknown codes such as 5 or 11 yield ASSIGNED.
         */
        public static TaskStatus getTaskStatus(int value) {
            for (TaskStatus taskStatus : values()) {
                if (taskStatus.value == value) return taskStatus;
            }
            return ASSIGNED;
        }
    }

    /**
     * The state of one change (an upload, an update, a delete) that the user started.
     */
    public enum ActionEvent {
        /**
         * Messages are fixed English text, not resources. NONE, LOADING and SUCCESSFUL carry an
         * empty message, so nothing is shown for them.
         */
        NONE(""),
        LOADING(""),
        UPLOADING("Uploading..."),
        UPDATING("Updating..."),
        DELETING("Deleting..."),
        SUCCESSFUL(""),
        SUCCESSFULLY_UPLOADED("Uploaded"),
        SUCCESSFULLY_DELETED("Deleted"),
        FAILED("Failed"),
        FAILED_TO_DELETE("Failed to delete");

        private final String message;

        ActionEvent(String message) {
            this.message = message;
        }

        /**
         * Only the three in-flight states count as processing. LOADING, FAILED and the success
         * values are all idle.
         */
        public boolean isProcessing() {
            return this == UPLOADING || this == UPDATING || this == DELETING;
        }

        public boolean isIdle() {
            return !isProcessing();
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A 15-minute slot of the schedule. The *_SELECTED values exist only while a day is edited.
     */
    public enum AvailableStatus {
        /**
         * The codes run 0 to 4. A selected value keeps the centre image of its unselected value
         * and changes only the background.
         */
        AVAILABLE(0, R.drawable.slot_available, R.drawable.slot_available_centre),
        UNAVAILABLE(1, R.drawable.slot_unavailable, R.drawable.slot_unavailable_centre),
        BUSY(2, R.drawable.slot_busy, R.drawable.slot_busy_centre),
        AVAILABLE_SELECTED(3, R.drawable.slot_available_selected, R.drawable.slot_available_centre),
        UNAVAILABLE_SELECTED(4, R.drawable.slot_unavailable_selected, R.drawable.slot_unavailable_centre);

        public final int status;
        public final int background;
        public final int centreImageBackground;

        AvailableStatus(int status, int background, int centreImageBackground) {
            this.status = status;
            this.background = background;
            this.centreImageBackground = centreImageBackground;
        }

        /**
         * An unknown code, e.g. 9, is shown as AVAILABLE.
         */
        public static AvailableStatus getStatusByCode(int status) {
            for (AvailableStatus availableStatus : values()) {
                if (availableStatus.status == status) return availableStatus;
            }
            return AVAILABLE;
        }

        /**
         * Gives the same int as the status field; the argument must not be null.
         */
        public static int getStatus(AvailableStatus availableStatus) {
            return availableStatus.status;
        }
    }

    public enum TransportType {
        /**
         * SELECT, code 0, is the "choose a vehicle" placeholder and borrows FOOT's icon; unknown
         * codes, e.g. 7, also map to SELECT.
         */
        SELECT(0, R.drawable.ic_vehicle_foot, R.string.select_vehicle_text),
        FOOT(1, R.drawable.ic_vehicle_foot, R.string.foot_text),
        BICYCLE(2, R.drawable.ic_vehicle_bicycle, R.string.bicycle_text),
        SCOOTER(3, R.drawable.ic_vehicle_scooter, R.string.scooter_text),
        BIKE(4, R.drawable.ic_vehicle_bike, R.string.bike_text),
        CAR(5, R.drawable.ic_vehicle_car, R.string.car_text),
        TRUCK(6, R.drawable.ic_vehicle_truck, R.string.truck_text);

        public final int code;
        public final int smallIconResourceId;
        public final int textResourceId;

        TransportType(int code, int smallIconResourceId, int textResourceId) {
            this.code = code;
            this.smallIconResourceId = smallIconResourceId;
            this.textResourceId = textResourceId;
        }

        public static TransportType getTransportTypeByCode(int code) {
            for (TransportType transportType : values()) {
                if (transportType.code == code) return transportType;
            }
            return SELECT;
        }
    }

    public enum AppLanguage {
        ENGLISH("English", "en"),
        SPANISH("Español", "es"),
        FRENCH("Français", "fr");

        /**
         * This field is not Enum.name(): SPANISH.name is "Español" while SPANISH.name() is
         * "SPANISH".
         */
        public final String name;
        public final String code;

        AppLanguage(String name, String code) {
            this.name = name;
            this.code = code;
        }

        /**
         * The match is case-sensitive, so "ES" falls back to ENGLISH, as does null, because
         * "en".equals(null) is false.
         */
        public static AppLanguage getLanguageByCode(String code) {
            for (AppLanguage appLanguage : values()) {
                if (appLanguage.code.equals(code)) return appLanguage;
            }
            return ENGLISH;
        }
    }

    public enum NavigationApps {
        GOOGLE_MAPS(0, "Google Maps"),
        WAZE(1, "Waze");

        public final int code;
        public final String name;

        NavigationApps(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Unknown codes give GOOGLE_MAPS.
         */
        public static NavigationApps getNavigationApp(int code) {
            for (NavigationApps navigationApp : values()) {
                if (navigationApp.code == code) return navigationApp;
            }
            return GOOGLE_MAPS;
        }
    }

    public enum MapStyleApps {
        LIGHT(0, "Light"),
        DARK(1, "Dark");

        public final int code;
        public final String name;

        MapStyleApps(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public static MapStyleApps getMapStyleApp(int code) {
            for (MapStyleApps mapStyleApp : values()) {
                if (mapStyleApp.code == code) return mapStyleApp;
            }
            // Unknown codes give DARK, not LIGHT, even though LIGHT holds code 0.
            return DARK;
        }
    }

    /**
     * Index 0 is the long vibration, index 1 the system's default.
     */
    public enum VibrationLevel {
        /**
         * The order fixes the index: LONG is ordinal 0 and SYSTEM ordinal 1, so reordering changes
         * which level a stored index selects.
         */
        LONG(R.string.vibration_long_text),
        SYSTEM(R.string.vibration_system_text);

        private final int messageResourceId;

        VibrationLevel(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public String getMessage(Context context) {
            return context.getString(messageResourceId);
        }
    }
}
