/*
 * A Retrofit service declaration: each method POSTs to a path from ApiInventory and returns an
 * unexecuted Call<CommonResponse>, which the caller must execute or enqueue. Form methods send a
 * Map<String, String> as URL-encoded fields. Multipart methods send a HashMap<String, RequestBody>
 * with one part per entry, and each key names its part. Every path starts with a slash, so
 * Retrofit resolves it against the host root of the base URL.
 */
package com.driver.jugnoopros.retrofit2;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface ApiInterface {

    /**
     * Uses the same endpoint as editProfile, but sends multipart parts rather than form fields.
     */
    @Multipart
    @POST(ApiInventory.EDIT_PROFILE_INFORMATION)
    Call<CommonResponse> uploadProfilePic(@PartMap HashMap<String, RequestBody> params);

    /**
     * Retrofit rejects a null key or value in a FieldMap when it builds the request.
     */
    @FormUrlEncoded
    @POST(ApiInventory.EDIT_PROFILE_INFORMATION)
    Call<CommonResponse> editProfile(@FieldMap Map<String, String> params);

    /**
     * The two availability calls use paths that go on the wire exactly as spelled in ApiInventory.
     */
    @FormUrlEncoded
    @POST(ApiInventory.SET_DAY_AVAILABILITY)
    Call<CommonResponse> setDayAvailability(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST(ApiInventory.GET_WEEK_AVAILABILITY)
    Call<CommonResponse> getWeekAvailability(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_CHANGE_PASSWORD)
    Call<CommonResponse> changePassword(@FieldMap Map<String, String> params);

    /**
     * A Call can run only once, so clone it to retry.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASK_VIA_ID)
    Call<CommonResponse> viewTaskViaId(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.USERS_FORGOT_PASSWORD_FROM_EMAIL)
    Call<CommonResponse> usersForgotPasswordFromEmail(@FieldMap Map<String, String> params);

    /**
     * Location updates are sent as plain form fields.
     */
    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_FLEET_LOCATION)
    Call<CommonResponse> updateFleetLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_NEW_TASKS)
    Call<CommonResponse> getNewTasks(@FieldMap Map<String, String> params);

    /**
     * userLogin and fleetLogin post to different paths, /user_login and /fleet_login.
     */
    @FormUrlEncoded
    @POST(ApiInventory.USER_LOGIN)
    Call<CommonResponse> userLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_JOB_STATUS)
    Call<CommonResponse> changeJobStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_FLEET_STATUS)
    Call<CommonResponse> changeFleetStatus(@FieldMap Map<String, String> params);

    /**
     * The method name says one task, but the path is /fleet_create_multiple_tasks.
     */
    @FormUrlEncoded
    @POST(ApiInventory.FLEET_CREATE_TASK)
    Call<CommonResponse> createTask(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_EXTRAS)
    Call<CommonResponse> getExtras(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_RELATED_TASK)
    Call<CommonResponse> getRelatedTask(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_LOGOUT)
    Call<CommonResponse> fleetLogout(@FieldMap Map<String, String> params);

    /**
     * Named for a date, but it posts to GET_FLEET_HISTORY.
     */
    @FormUrlEncoded
    @POST(ApiInventory.GET_FLEET_HISTORY)
    Call<CommonResponse> getPathForDate(@FieldMap Map<String, String> params);

    /**
     * Multipart, so each task detail part can be any RequestBody, not only text.
     */
    @Multipart
    @POST(ApiInventory.UPDATE_TASK_DETAIL)
    Call<CommonResponse> updateTaskDetail(@PartMap HashMap<String, RequestBody> params);

    /**
     * Posts to VIEW_TASKS, while viewTaskForDate below posts to VIEW_TASKS_FOR_DATE.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASKS)
    Call<CommonResponse> viewTasksForMonth(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASKS_FOR_DATE)
    Call<CommonResponse> viewTaskForDate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_OTP)
    Call<CommonResponse> verifyOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.RESEND_OTP)
    Call<CommonResponse> resendOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_SIGNUP)
    Call<CommonResponse> fleetSignUp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_LOGIN)
    Call<CommonResponse> fleetLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_TASK_DETAIL)
    Call<CommonResponse> deleteTaskDetail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_ACCESS_TOKEN_LOGIN)
    Call<CommonResponse> fleetAccessTokenLogin(@FieldMap Map<String, String> params);

    /**
     * There are two forgot-password calls: this one uses the fleet path, and
     * usersForgotPasswordFromEmail uses the users path.
     */
    @FormUrlEncoded
    @POST(ApiInventory.FLEET_FORGOT_PASSWORD_FROM_EMAIL)
    Call<CommonResponse> fleetForgotPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_TEMPLATES)
    Call<CommonResponse> getTemplates(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.SUBMIT_SIGNUP_TEMPLATE)
    Call<CommonResponse> submitSignUpTemplate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.ACKNOWLEDGE_SIGNUP_VERIFICATION)
    Call<CommonResponse> acknowledgeSignupVerification(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.REGISTER)
    Call<CommonResponse> registerAdmin(@FieldMap Map<String, String> params);

    /**
     * Adding task details is multipart, unlike deleteTaskDetail, which sends form fields.
     */
    @Multipart
    @POST(ApiInventory.ADD_TASK_DETAILS)
    Call<CommonResponse> addTaskDetails(@PartMap HashMap<String, RequestBody> params);

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_OFFLINE_DATA)
    Call<CommonResponse> updateOfflineData(@FieldMap Map<String, String> params);

    /**
     * Table fields are sent as form fields, while updateCustomFields posts to a different path as
     * multipart.
     */
    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_TABLE_CUSTOM_FIELDS)
    Call<CommonResponse> updateTableFields(@FieldMap Map<String, String> params);

    @Multipart
    @POST(ApiInventory.UPDATE_CUSTOM_FIELDS)
    Call<CommonResponse> updateCustomFields(@PartMap HashMap<String, RequestBody> params);

    /**
     * Despite the name, this posts multipart data to UPLOAD_REFERENCE_IMAGES. Its reply is read
     * through CommonResponse like every other call.
     */
    @Multipart
    @POST(ApiInventory.UPLOAD_REFERENCE_IMAGES)
    Call<CommonResponse> getImageUrl(@PartMap HashMap<String, RequestBody> params);

    /**
     * Posts form fields to MASKING.
     */
    @FormUrlEncoded
    @POST(ApiInventory.MASKING)
    Call<CommonResponse> makeMaskCall(@FieldMap Map<String, String> param);

}
