/*
 * Central catalogue of the fixed strings the app uses as names: keys for stored preferences, keys
 * for values passed between screens, location and notification field names, task-detail change
 * types, custom-field types and labels, table-task states and analytics-style event names. The
 * only logic is the Setting enum, which pairs each setting key with a default value held as a
 * plain Object. Code that writes a value under one of these constants and code that reads it back
 * get the same string, so both sides only need to agree on the constant. Every field declared in
 * an interface is a compile-time constant, so the Java compiler copies its value into each class
 * that uses it.
 */
package com.driver.jugnoopros.appdata;

/**
 * An interface is used only as a namespace here; nothing implements it. Its nested interfaces are
 * implicitly public and static, and their fields implicitly public static final, so callers reach
 * them as Keys.Prefs.FLEET_ID and so on without any instance.
 */
public interface Keys {


    /**
     * Names under which values are saved in persistent key-value storage. Editing a string here,
     * rather than the constant's name, changes the key that is looked up, so values already stored
     * under the old string would no longer be found by code using the new one.
     */
    interface Prefs {
        String TOOKAN_USER_EMAIL = "tookan_user_email";
        String TOOKAN_USER_PASSWORD = "tookan_user_password";
        String TOOKAN_FLEET_STATUS = "tookan_fleet_online_status";
        String TOOKAN_LOCATION_MODE = "tookan_location_mode";
        String LATITUDE = "tookan_latitude";
        String LONGITUDE = "tookan_longitude";
        String ACCESS_TOKEN = "tookan_access_token";
        String FLEET_ID = "fleet_id";
        String DEVICE_TOKEN = "tookan_device_token";
        String IS_FLOATING_TUTORIAL_SHOWED = "is_floating_tutorial_showed";
        String APP_MODE = "tookan_app_mode";
        String CURRENT_DAY_SLOTS = "current_day_slots";
        String LOGIN_DATA = "login_data";
        String LOGIN_STATUS = "login_status";
        String GOOD_LATITUDE = "good_latitude";
        String GOOD_LONGITUDE = "good_longitude";
        String IS_ROUTING_ENABLED = "is_routing_enabled";
        String IS_SESSION_EXPIRED = "is_session_expired";
        String CANCEL_COUNT = "cancel_count";
        String IS_CACHING_ENABLED = "is_caching_enabled";
        /**
         * Keys are compared character for character, so the mixed-case value must be kept exactly
         * as written for stored data to be matched.
         */
        String IS_INVOICE_ENABLED = "is_inVoice_enabled";
        String IS_UDP_ENABLED = "is_udp_enabled";
        String PATH_SUMMARY_COUNTS = "path_summary_counts";
        String FILTERS = "filters";
        /**
         * Only the key name is defined here; what unit the stored timestamp uses is set by the
         * code that writes it, not by this constant.
         */
        String LAST_LOCATION_UPDATE_TIMESTAMP = "last_location_update_timestamp";
        String TRAFFIC_STATUS_ON_MAP = "traffic_status_on_map";
    }

    /**
     * Names for values placed in and read from the bundles that carry data between screens. Sender
     * and receiver must use the same constant; the value string, not the Java name, is what
     * identifies the entry.
     */
    interface Extras {
        String MANUAL_LOGOUT = "manual_logout";
        String TASKS_LIST = "tasks_list";
        String PARENT_TASKS_LIST = "parent_tasks_list";
        String QUEUED_TASKS = "queued_tasks";
        String COMPLETED_TASKS = "queued_tasks";
        String SELECTED_LATLNG = "selected_latlng";
        String SELECTED_ADDRESS = "selected_address";
        String RELOAD_TASKS_LIST = "reload_tasks_list";
        String EMAIL = "email";
        String CURRENT_FRAGMENT = "current_fragment";
        String TASK_DATE = "task_date";
        String REPEAT_JSON = "repeat_json";
        String REPEAT_AVAILABILITY_TEXT = "repeat_availability_text";
        String EVERY_WEEK_STATUS = "every_week_status";
        String UPDATE_ALL_DATA = "update_all_data";
        String RELOAD_AVAILABILITY = "reload_availability";
        String TEMPLATES_ARRAY = "templates_array";
        String IMAGE_URL_ARRAY = "image_url_array";
        String JOB_ID = "job_id";
        String ADDRESS_TYPE = "address_type";
        /**
         * This string equals Prefs.FILTERS, but the two constants belong to separate groups, and
         * each is only meaningful within the store its own group's callers use.
         */
        String FILTERS = "filters";
        String RELOAD_RELATED_TASKS = "reload_related_task";
        String START_NOW = "start_now";
        String CURRENT_DATE = "current_date";
        String IS_VIEW_SCHEDULE = "is_view_scheduled";
    }

    /**
     * Each constant carries a storage key and a fallback used when the setting has no saved value.
     * The defaults are of mixed types: TRAFFIC_ON_MAP is autoboxed to Boolean false,
     * NAVIGATION_APP to Integer 0, LANGUAGE is the String "en". A caller must therefore cast
     * getDefaultValue() to the type matching the setting it asked for.
     */
    enum Setting {
        TRAFFIC_ON_MAP("traffic_on_map", false),
        NAVIGATION_APP("navigation_app", 0),
        NOTIFICATIONS("notifications_enabled", true),
        NOTIFICATIONS_SOUND("notifications_sound_enabled", true),
        NOTIFICATIONS_VIBRATIONS("notifications_vibrations_enabled", true),
        POWER_SAVING("power_saving_enabled", true),
        ON_BOARDING("on_boarding_status", true),
        /**
         * The default here is null, so any caller that casts or dereferences this default must
         * handle a missing value.
         */
        NOTIFICATIONS_TONE("notifications_tone", null),
        NOTIFICATIONS_TONE_NAME("notification_tone_name", "default"),
        NOTIFICATIONS_VIBRATION_LEVEL("notifications_vibrations", 0),
        LANGUAGE("language", "en"),
        /**
         * Unlike the other keys, this one is camelCase; the key string, not the enum name, is what
         * any lookup uses.
         */
        MAP_STYLE("mapStyle", 1),
        REPEAT_NOTIFICATIONS("repeat_notifications", true);

        /**
         * The string used to store and find the setting; assigned once in the constructor and
         * never changed.
         */
        private final String key;
        /**
         * Declared as Object so one field can hold Boolean, Integer, String or null defaults; the
         * reference is final, so each constant keeps the same default for the life of the program.
         */
        private final Object defaultValue;

        /**
         * Enum constructors are implicitly private, so the thirteen constants listed above are the
         * only Setting instances that can ever exist.
         */
        Setting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Returns the storage key exactly as given in the constant's declaration, for example
         * "language" for LANGUAGE.
         */
        public String getKey() {
            return key;
        }

        /**
         * Returns the declared default without conversion, for example Integer 1 for MAP_STYLE or
         * null for NOTIFICATIONS_TONE.
         */
        public Object getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Field names for one location fix and the device state that goes with it: time, source, mock
     * flag, accuracy, altitude, speed, coordinates and battery level.
     */
    interface AppLocation {
        String TIMESTAMP = "location_timestamp";
        String NET = "location_internet";
        String GPS = "location_gps";
        String MOCK = "location_mock";
        String ACCURACY = "location_accuracy";
        String ALTITUDE = "location_altitude";
        String SPEED = "location_speed";
        String LATITUDE = "location_latitude";
        String LONGITUDE = "location_longitude";
        /**
         * Unlike its neighbours this key has no location prefix, yet it sits in the same group and
         * is used the same way.
         */
        String HIT_IN_PROGRESS = "hit_in_progress";
        String BATTERY_LEVEL = "battery_level";
    }

    /**
     * Field names for the parts of an incoming job notification: job data, addresses, times, the
     * accept button, a validity timer and two timestamps. Most values share one common prefix.
     */
    interface AppNotification {

        String IS_NOTIFICATION_AVAILABLE = "tookan_notification_available";
        /**
         * The constant's Java name and its string value describe different things; any lookup uses
         * the string value, so keep the two in mind separately when searching for usages.
         */
        String IS_USER_ONLINE = "tookan_notification_is_available";
        String PICK_NAME = "tookan_pick_name";
        String CUSTOMER_NAME = "tookan_customer_name";
        String MESSAGE = "tookan_notification_message";
        String ADDITIONAL_FIELDS = "tookan_notification_additional_fields";
        String VERTICAL = "vertical";
        String JOB_ID = "tookan_notification_job_id";
        String START_ADDRESS = "tookan_notification_start_address";
        String END_ADDRESS = "tookan_notification_end_address";
        String FLAG = "tookan_notification_flag";
        String START_TIME = "tookan_notification_start_time";
        String END_TIME = "tookan_notification_end_time";
        String JOB_TYPE = "tookan_notification_job_type";
        String ACCEPT_BUTTON = "tookan_notification_accept_button";
        /**
         * Only the key is defined here; the timer's unit and how it is counted down are decided by
         * the code that reads this field.
         */
        String VALIDITY_TIMER = "tookan_notification_validity_timer";
        String NOTIFICATION_CREATED_TIME_STAMP = "tookan_notification_created_time_stamp";
        String NOTIFICATION_ARRIVED_TIME_STAMP = "tookan_notification_arrived_time_stamp";
    }

    /**
     * Names of optional task fields and buttons. A value such as "arrived" or "cancel_btn" differs
     * from the Java name, so code compares against the string, not the identifier.
     */
    interface AppOptionalFields {
        String SIGNATURE = "signature";
        String NOTES = "notes";
        String BARCODE = "barcode";
        String IMAGES = "images";
        String ACCEPT = "accept";
        String ARRIVE = "arrived";
        String MASKING = "masking";
        String CONFIRM = "confirm";
        String CANCEL_BUTTON = "cancel_btn";
        String FAILED_BUTTON = "failed_btn";
        String SLIDER = "slider";
    }

    /**
     * Labels for kinds of change made on a task's detail view: state changes and adding, updating
     * or deleting images, text, barcodes, signatures and custom fields.
     */
    interface TaskDetailType {
        String STATE_CHANGED = "state_changed";
        String IMAGE_ADDED = "image_added";
        String IMAGE_AND_TEXT_ADDED = "image_and_text_added";
        String IMAGE_DELETED = "image_deleted";
        String IMAGE_UPDATED = "image_updated";
        /**
         * This value breaks the pattern of the others, being the single word "delete"; code
         * matching on these strings must use it exactly.
         */
        String CUSTOM_FIELD_IMAGE_DELETED = "delete";
        String TEXT_ADDED = "text_added";
        String TEXT_UPDATED = "text_updated";
        String TEXT_DELETED = "text_deleted";
        String BARCODE_ADDED = "barcode_added";
        String BARCODE_UPDATED = "barcode_updated";
        String BARCODE_DELETED = "barcode_deleted";
        String CUSTOM_FIELD_UPDATED = "custom_field_updated";
        String SIGNATURE_IMAGE_ADDED = "signature_image_added";
        String SIGNATURE_IMAGE_UPDATED = "signature_image_updated";
    }

    /**
     * Groups the constants that describe custom fields: their data types, whether they can be
     * edited, and label names for fare and destination values.
     */
    interface CustomField {

        /**
         * Type names in capitalised form. Spellings are inconsistent on purpose of matching exact
         * strings: DATETIME is "Date-Time" while DATETIME_FUTURE is "Datetime-Future", so a
         * comparison must use the constant rather than rebuild the string.
         */
        interface DataType {
            String TEXT = "Text";
            String NUMBER = "Number";
            String URL = "URL";
            String EMAIL = "Email";
            String DATE = "Date";
            String BARCODE = "Barcode";
            String TELEPHONE = "Telephone";
            String DATETIME = "Date-Time";
            String DATE_FUTURE = "Date-Future";
            String DATE_PAST = "Date-Past";
            String DATE_TODAY = "Date-Today";
            String DATETIME_FUTURE = "Datetime-Future";
            String DATETIME_PAST = "Datetime-Past";
            String DROP_DOWN = "Dropdown";
            String CHECKBOX = "Checkbox";
            String CHECKLIST = "Checklist";
            String IMAGE = "Image";
            String TABLE = "Table";
        }

        /**
         * Mixes two forms of the same idea: the digit strings "1" and "0" and the phrases "Read
         * Only" and "Allow Fleet Input". A field's editability can arrive in either form, and a
         * check against one form does not match the other.
         */
        interface EditableType {
            /**
             * Stored as the String "1", not an int, so it must be compared with equals against a
             * string value; comparing against the number 1 would not match.
             */
            String WRITABLE = "1";
            String READABLE = "0";
            String READ_ONLY = "Read Only";
            String ALLOW_FLEET_INPUT = "Allow Fleet Input";
        }

        /**
         * Label keys in camelCase. Several Java names differ from their values, for example
         * FIXED_FARE maps to "baseFare" and FREE_MINUTES to "thresholdTime", so search for the
         * string value when tracing where a label is read.
         */
        interface Label {
            String CURRENCY_SYMBOL = "currencySymbol";
            String DISTANCE_UNIT = "distanceUnit";
            String THRESHOLD_DISTANCE = "thresholdDistance";
            String DISTANCE_CONVERSION_FACTOR = "distanceConversionFactor";
            String MIN_PICK_UP_DISTANCE = "minPickupDistance";
            /**
             * The Java name says fixed fare while the string says base fare; lookups use
             * "baseFare".
             */
            String FIXED_FARE = "baseFare";
            String FARE_PER_MIN = "timeFare";
            String FREE_MINUTES = "thresholdTime";
            String FARE_PER_DISTANCE = "distanceFare";
            String SURGE_FACTOR = "surgeFactor";
            String DESTINATION_ADDRESS = "destinationAddress";
            String DESTINATION_LATITUDE = "destinationLatitude";
            String DESTINATION_LONGITUDE = "destinationLongitude";

        }
    }

    /**
     * Constants for tasks shown as tables: the state of each row's action button and the kinds of
     * cell data a row can hold.
     */
    interface TablesTask {
        /**
         * Button states as digit strings: "0" initial, "1" completed, "2" cancelled. Being
         * strings, they must be compared with equals, and a numeric 1 would not match COMPLETED.
         */
        interface ActionButtonUI {
            String INITIAL = "0";
            String COMPLETED = "1";
            String CANCELLED = "2";
        }

        /**
         * Lower-case type names for table cells, unlike the capitalised CustomField.DataType
         * names, so the two sets cannot be used in place of each other.
         */
        interface TableDataType {
            String TEXT = "text";
            String PHONE = "phone";
            String STATUS = "status";
            String NUMBER = "number";
            String LOCATION = "location";
        }

    }

    /**
     * Event names, one per user action or screen event, grouped loosely by screen through a shared
     * prefix such as task_list_, task_detail_view_, sched_ or setting_. Several constants share
     * the same string value, so an event name alone does not always tell which constant sent it.
     */
    interface FirebaseEvents {
        String PRESS_LOGO_AT_TOP = "logo_button_tap";
        String CREATE_NEW_TASK = "task_list_new_task";
        String FILTER = "task_list_filter_icon";
        String SEARCH = "task_list_search_icon";
        String APP_MENU = "task_list_action_icon";
        String OPEN_MESSAGE_APP = "task_detail_view_message";
        String OPEN_CALLER_FROM_TASK_DETAIL = "task_detail_view_call";
        String OPEN_PROFILE = "task_list_action_icon_profile";
        String CHANGE_JOB_STATUS = "task_detail_view_task_status";
        String OPEN_BARCODE_FRAGMENT = "task_detail_view_barcode_view";
        String OPEN_ADD_NOTES_FRAGMENT = "task_detail_view_add_notes";
        String OPEN_TASK_DESCRIPTION_FRAGMENT = "task_detail_view_task_description";
        String OPEN_SIGNATURE_FRAGMENT = "task_detail_view_add_signature";
        String OPEN_TASK_NAVIGATION_FRAGMENT = "task_detail_view_map_navigation";
        String ADD_SIGNATURE = "signature_done";
        String LOGOUT_YES = "task_list_action_icon_logout_yes";
        String LOGOUT_NO = "task_list_action_icon_logout_no";
        String BACK_FROM_SIGNUP = "signup_back";
        String REFRESH_TASK = "task_list_no_tasks_refresh";
        String LOGOUT_POPUP = "task_list_action_icon_logout";
        String APPLY_FILTER = "task_list_filter_by_apply_filter";
        String CLEAR_FILTER = "task_list_filter_by_clear_button";
        String CROSS_ICON_FROM_FILTER = "task_list_filter_by_close_button";
        String ADMIN_SIGNUP = "signup_completed";
        String BARCODE_DELETED = "barcode_delete";
        String NOTES_DELETED = "note_deleted";
        String TOGGLE_DUTY = "task_list_duty_toggle";
        String SCAN_BARCODE = "barcode_add_scan";
        String EDIT_NOTES = "note_edited";
        String ADD_IMAGE = "task_detail_view_add_image";
        String OPEN_VIBRATION_LEVEL_SELECTOR = "setting_notification_vibrations";
        String SELECTED_VIBRATION_LEVEL = "notification_vibration_selected";
        String OPEN_NOTIFICATION_SOUNDS_CHOOSER = "setting_notifications_tone";
        String CHANGE_MAP_TRAFFIC_MODE = "setting_map_show_traffic";
        String SHOW_CALENDAR = "task_list_calendar_icon";
        String SHOW_NOTIFICATIONS = "task_list_notification_icon";
        String FORGOT_PASSWORD = "sign_in_view_forgot_password";
        String OPEN_PROFILE_SCREEN = "task_list_action_icon_profile";
        String OPEN_SETTINGS = "task_list_action_icon_settings";
        String EDIT_BARCODE = "barcode_edit";
        String EMAIL_LOGIN = "sign_in_view_sign_in";
        String GO_TO_DELIVERY = "task_detail_view_go_to_delivery";
        String GO_TO_TODAY = "today_task_icon";

        /**
         * This value has a capital letter inside it; event names are case-sensitive, so it is
         * distinct from an all-lower-case spelling.
         */
        String VIEW_INVOICE = "task_detail_view_Invoice";
        String FORGOT_PASSWORD_SUBMIT_BUTTON = "sign_in_forgot_password_submit";
        String OWNER_LOGIN = "sign_in_view_login";
        String OWNER_REGISTER = "sign_in_view_register";
        String OPEN_TUTORIALS = "task_list_action_icon_tutorials";
        String SEND_EMAIL = "task_list_action_icon_support";
        String LANGUAGE_SELECTED = "setting_select_language_selected";
        String OPEN_LANGUAGE_SELECTOR = "setting_select_language";
        String DEFAULT_BACK_FROM_SETTINGS = "action_settings_android_back";
        String BACK_FROM_SETTINGS = "action_settings_back";
        String OPEN_REPEAT_DIALOG = "sched_repeat_on";
        String OPEN_NAVIGATION_APP_SELECTOR = "setting_select_navigation";
        String OPEN_MAP_STYLE_SELECTOR = "setting_select_map_style";
        String NAVIGATION_APP_SELECTED = "setting_navigation_selected";
        String MAP_STYLE_SELECTED = "setting_map_style_selected";
        String OPEN_FILTER_BY_TEMPLATE_FRAGMENT = "filter_click_template_tab";
        String OPEN_FILTER_STATUS_FRAGMENT = "filter_click_status_tab";
        String OPEN_FILTER_BY_SORTING_FRAGMENT = "filter_click_sorting_tab";
        String HARDWARE_BACK_FROM_FILTER = "task_list_filter_by_android_back";
        String HARDWARE_BACK_FROM_SIGNIN = "sign_in_view_android_back";
        String HARDWARE_BACK_FROM_TASK_MAP = "task_map_view_android_back";
        String TOGGLE_MAP_LIST_VIEW = "task_list_map_view_toggle";
        String BACK_PRESS_FROM_ADD_SIGNATURE = "signature_back";
        String HARDWARE_BACK_FROM_ADD_SIGNATURE_FRAGMENT = "android_back_from_signature";
        String BACK_PRESS_FROM_TASK_DETAILS = "task_detail_view_ui_back";
        String HARDWARE_BACK_FROM_TASK_DETAILS_FRAGMENT = "task_detail_view_android_back";
        String BACK_PRESS_FROM_TASK_LIST = "task_list_android_back";
        String BACK_PRESS_FROM_BARCODE = "task_barcode_view_back";
        String HARDWARE_BACK_FROM_BARCODE_FRAGMENT = "task_barcode_view_android_back";
        String BACK_PRESS_FROM_TASK_NAVIGATION = "task_detail_map_navigation_back";
        String HARDWARE_BACK_FROM_TASK_NAVIGATION_FRAGMENT = "task_navigation_android_back";
        String OPEN_TASK_FROM_MAP = "task_map_view_task_detail";
        String OPEN_TASK_FROM_LIST = "task_list_task_card";
        String CREATE_PICKUP_TASK = "task_list_add_task_create_pickup";
        String CREATE_DELIVERY_TASK = "task_list_create_task_delivery";
        String CREATE_BOTH_TASK = "task_list_add_task_create_both";
        String NOTES_MENU = "note_more_option";
        String BARCODE_MENU = "barcode_more_options";
        String ADD_NOTE = "note_added";
        String ADD_IMAGE_FROM_GALLERY = "task_detail_add_image_gallery";
        String ADD_IMAGE_USING_CAMERA = "task_detail_add_image_camera";
        String ADD_BARCODE = "barcode_add";
        String ADD_BARCODE_MANUAL = "barcode_add_manual";
        String OPEN_CHANGE_PASSWORD_SCREEN = "profile_change_password";
        String SAVE_PROFILE = "profile_edit_save";
        String OPEN_IMAGE_CHOOSER_FROM_PROFILE = "open_profile_image_choser_dialog";
        String SELECT_PROFILE_PIC_FROM_GALLERY = "profile_image_gallery";
        String SELECT_PROFILE_PIC_USING_CAMERA = "profile_image_camera";
        String CHANGE_TABLE_STATUS = "custom_field_table_status";
        String NAVIGATION_FROM_TABLE = "custom_field_table_navigation";
        String OPEN_CALL_DIALER_FROM_TABLE = "custom_field_table_call";
        String EDIT_TABLE = "custom_field_table_edit";
        String BACK_FROM_TABLE = "custom_field_table_back";
        /**
         * The constant name is spelled as it stands; callers must use it exactly, while the logged
         * value is the string on the right.
         */
        String OPEN_NAVIAGTION_APP = "task_detail_map_navigation_start";
        String VIEW_SCHEDULE = "view_schedule";
        String CALL_MASKING = "task_detail_masking_call";
        String EDIT_PROFILE = "profile_edit";
        String HIDE_PATH_SUMMARY = "hide_path_summary";
        String SHOW_PATH_SUMMARY = "show_path_summary";
        String CHANGE_PASSWORD = "change_password_submit";
        String FAB_I_AM_IN = "floating_widget_i_am_in";
        String FAB_NOT_NOW = "floating_widget_not_now";
        String FAB_GOT_IT = "floating_widget_got_it";
        String BACK_TO_APP_USING_FAB = "back_using_floating_widget";
        String SCHEDULE_REFRESH = "sched_refresh";
        String SCHEDULE_PLUS = "sched_plus";
        String SCHEDULE_OPEN_EDIT = "sched_date_selected";
        String SCHEDULE_EDIT_SAVE = "sched_available_save";
        String SCHEDULE_EDIT_RESET = "sched_available_reset";
        String REPEAT_ONCE = "sched_repeat_on_once";
        String REPEAT_FOREVER = "sched_repeat_on_forever";
        String SCHEDULE_CROSS = "sched_cross";
        String MARK_FULL_DAY_UNAVAILABLE = "sched_unavailable";
        String REFRESH_TASK_SWIPE = "task_list_refresh_task_list";
        String DONE_REPEAT_DIALOG = "sched_repeat_on_done";
        String DISSMISS_REPEAT_DIALOG = "sched_repeat_on_cross";
        String BACK_FROM_CALENDAR = "task_calendar_view_android_back";
        String REPEAT_DAY = "sched_repeat_on_day_click";
        String CHANGE_MONTH = "task_calendar_view_change_month";
        String CHANGE_POWER_SAVE_MODE = "setting_battery_power_saving";
        String CHANGE_REPEAT_NOTIFICATIONS_SETTING = "setting_notifications_repeat";
        String CLEAR_SIGNATURE_PAD = "signature_reset";
        String SWIPE_TASKS_ON_MAP = "task_map_view_task_swipe";
        String CREATE_TASK_NOW_BTN = "create_task_now_btn";
        String CREATE_LATER_TASK_BTN = "create_task_later_btn";
        String IMAGE_CHOOSER_FROM_CREATE_TASK = "create_task_image_picker";
        String CAMERA_IAMGE_CREATE_TASK = "create_task_camera_image";
        String GALLERY_IAMGE_CREATE_TASK = "create_task_gallery_image";
        String PRESS_CREATE_TASK_BUTTON = "press_create_task_button";
        String TASK_CREATED = "create_task_created";
        String CREATE_TASK_IMAGE_ADDED = "create_task_image_added";
        String BACK_FROM_CREATE_TASK = "create_task_back";
        String BACK_FROM_CREATE_TASK_DEFAULT_BTN = "android_back_create_task";
        /**
         * These two names describe the outcome of a request rather than a tap, unlike most events
         * in this group.
         */
        String API_SUCCESS = "api_success";
        String API_FAILURE = "api_failure";
        String ADD_FAILURE_CANCEL_REASON = "task_failed_reason_submitted";
        String DISCARD_FAILURE_CANCEL_REASON = "task_failed_reason_cancelled";
    }

}
