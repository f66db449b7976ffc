/*
 * Holds the endpoint paths that ApiInterface posts to. They are compile-time String constants,
 * which annotation values such as @POST must be, and each starts with a slash.
 */
package com.driver.jugnoopros.retrofit2;

public interface ApiInventory {

    String USER_LOGIN = "/user_login";
    String VERIFY_OTP = "/verify_fleet_signup_otp";
    String USERS_FORGOT_PASSWORD_FROM_EMAIL = "/users_forgot_password_from_email";
    String REGISTER = "/register";
    String CHANGE_JOB_STATUS = "/change_job_status";
    String FLEET_LOGIN = "/fleet_login";
    String FLEET_SIGNUP = "/fleet_signup";
    String RESEND_OTP = "/resend_signup_otp";
    String GET_NEW_TASKS = "/get_new_tasks";
    String FLEET_FORGOT_PASSWORD_FROM_EMAIL = "/fleet_forgot_password_from_email";
    String FLEET_LOGOUT = "/fleet_logout";
    /**
     * The path ends in 2 and serves both the multipart picture upload and the form profile edit.
     */
    String EDIT_PROFILE_INFORMATION = "/edit_profile_information2";
    String VIEW_TASKS = "/view_tasks";
    String VIEW_TASKS_FOR_DATE = "/view_tasks_for_date";
    String UPDATE_TASK_DETAIL = "/update_task_detail";
    String GET_FLEET_HISTORY = "/get_fleet_history";
    String UPDATE_FLEET_LOCATION = "/update_fleet_location";
    String VIEW_TASK_VIA_ID = "/view_task_via_id";
    String FLEET_CHANGE_PASSWORD = "/fleet_change_password";
    /**
     * The constant name and the path differ here, as they do for FLEET_CREATE_TASK and
     * UPDATE_TABLE_CUSTOM_FIELDS, so look up a request by its path when tracing it.
     */
    String GET_RELATED_TASK = "/get_related_tasks_fleet";
    String GET_EXTRAS = "/get_extras";
    String FLEET_CREATE_TASK = "/fleet_create_multiple_tasks";
    String CHANGE_FLEET_STATUS = "/change_fleet_status";
    String FLEET_ACCESS_TOKEN_LOGIN = "/fleet_access_token_login";
    String DELETE_TASK_DETAIL = "/delete_task_detail";
    /**
     * Paths are sent exactly as spelled, so editing a string changes the URL that is requested.
     */
    String SET_DAY_AVAILABILITY = "/set_day_availablilty";
    String GET_WEEK_AVAILABILITY = "/get_week_availablilty";
    String GET_TEMPLATES = "/get_templates";
    String SUBMIT_SIGNUP_TEMPLATE = "/submit_signup_template";
    String ACKNOWLEDGE_SIGNUP_VERIFICATION = "/acknowledge_signup_verification";
    String ADD_TASK_DETAILS = "/add_task_details";
    String UPDATE_OFFLINE_DATA = "/update_offline_data";
    String UPDATE_TABLE_CUSTOM_FIELDS = "/update_tb_custom_field";
    String UPDATE_CUSTOM_FIELDS = "/update_custom_fields";
    String UPLOAD_REFERENCE_IMAGES = "/upload_reference_images";
    String MASKING = "/masking";
}
