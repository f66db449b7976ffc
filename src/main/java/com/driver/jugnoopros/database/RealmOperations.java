package com.driver.jugnoopros.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.ProfileActivity;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.dialog.ProgressDialog;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.model.TaskHistory;
import com.driver.jugnoopros.retrofit2.ApiInterface;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.MultipartParams;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * The offline store, kept in SQLite (the name is historical). While caching is required the task
 * screens keep their changes here instead of sending them: each changed task as a whole (its
 * status, its history entries with "offline" ids, its custom fields marked needsSync) and, in
 * order, the calls that carry a file or a table cell. syncPendingTask later sends the calls
 * through the endpoints the screens use online, then the tasks through /update_offline_data, and
 * empties the store.
 */
public class RealmOperations extends SQLiteOpenHelper {
    private static final String TAG = RealmOperations.class.getSimpleName();
    private static final String DATABASE_NAME = "offline_database";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_TASKS = "table_tasks";
    private static final String JOB_ID = "job_id";
    private static final String TASK = "task";

    private static final String TABLE_ACTIONS = "table_actions";
    private static final String ID = "id";
    private static final String ACTION = "action";
    private static final String LABEL = "label";
    private static final String TYPE = "type";
    private static final String PATH = "path";
    private static final String DATA = "data";
    private static final String ROW = "row";
    private static final String COL = "col";

    private static final String INSERT_IMAGE = "insert_image";
    private static final String DELETE_IMAGE = "delete_image";
    private static final String SUB_TASK = "sub_task";

    private RealmOperations(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TASKS + " (" + JOB_ID + " TEXT PRIMARY KEY, " + TASK + " TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACTIONS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + JOB_ID + " TEXT, " + ACTION + " TEXT, " + LABEL + " TEXT, " + TYPE + " TEXT, " + PATH + " TEXT, "
                + DATA + " TEXT, " + ROW + " TEXT, " + COL + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIONS);
        onCreate(db);
    }

    /**
     * Keeps the task, changed offline, to be sent later.
     */
    public static void updateRealmDatabase(Context context, Task task) {
        RealmOperations operations = new RealmOperations(context);
        ContentValues values = new ContentValues();
        values.put(JOB_ID, task.getJob_id());
        values.put(TASK, new Gson().toJson(task));
        operations.getWritableDatabase().insertWithOnConflict(TABLE_TASKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        operations.close();
    }

    /**
     * A status change made offline: the new status on the task, the reason in an offline history
     * entry, kept to be sent later.
     */
    public static void changeTaskStatusOffline(Context context, Task task, Constants.TaskStatus status, String reason) {
        task.setJob_status(status.value);
        task.getTask_history().add(new TaskHistory("offline" + System.currentTimeMillis(),
                "state_changed", Utils.assign(reason)));
        updateRealmDatabase(context, task);
    }

    /**
     * After a change reached the server: a task still waiting with offline changes takes it too.
     */
    public static void updateTaskIfExist(Context context, Task task) {
        RealmOperations operations = new RealmOperations(context);
        ContentValues values = new ContentValues();
        values.put(TASK, new Gson().toJson(task));
        operations.getWritableDatabase().update(TABLE_TASKS, values, JOB_ID + "=?", new String[]{task.getJob_id()});
        operations.close();
    }

    /**
     * The task as changed offline, or null when it has no changes waiting.
     */
    public static Task getTask(Context context, String jobId) {
        RealmOperations operations = new RealmOperations(context);
        Cursor cursor = operations.getReadableDatabase().query(TABLE_TASKS, new String[]{TASK},
                JOB_ID + "=?", new String[]{jobId}, null, null, null);
        Task task = cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), Task.class) : null;
        cursor.close();
        operations.close();
        return task;
    }

    /**
     * Queues an image upload: to the custom field labelled label, or, with an empty label, to the
     * task's images (type "image_added", id its offline history id).
     */
    public static void insertImage(Context context, String label, String type, String jobId, String path, String id) {
        ContentValues values = new ContentValues();
        values.put(ACTION, INSERT_IMAGE);
        values.put(LABEL, label);
        values.put(TYPE, type);
        values.put(JOB_ID, jobId);
        values.put(PATH, path);
        values.put(DATA, id);
        insertAction(context, values);
    }

    /**
     * Queues an image deletion (type "delete" for a custom field image, "image_deleted" for a
     * task image, id the URL or history id the server knows). An image whose upload is still
     * queued never reached the server, so its upload is dropped instead.
     */
    public static void deleteImage(Context context, String path, String label, String type, String jobId, String id) {
        RealmOperations operations = new RealmOperations(context);
        int dropped = operations.getWritableDatabase().delete(TABLE_ACTIONS,
                ACTION + "=? AND " + JOB_ID + "=? AND " + PATH + "=?", new String[]{INSERT_IMAGE, jobId, path});
        operations.close();
        if (dropped == 0) {
            ContentValues values = new ContentValues();
            values.put(ACTION, DELETE_IMAGE);
            values.put(LABEL, label);
            values.put(TYPE, type);
            values.put(JOB_ID, jobId);
            values.put(PATH, path);
            values.put(DATA, id);
            insertAction(context, values);
        }
    }

    /**
     * Queues a table field change: one status cell (row and col given) or the whole body (both
     * empty).
     */
    public static void updateSubTask(Context context, String label, String jobId, String data, String row, String col) {
        ContentValues values = new ContentValues();
        values.put(ACTION, SUB_TASK);
        values.put(LABEL, label);
        values.put(JOB_ID, jobId);
        values.put(DATA, data);
        values.put(ROW, row);
        values.put(COL, col);
        insertAction(context, values);
    }

    private static void insertAction(Context context, ContentValues values) {
        RealmOperations operations = new RealmOperations(context);
        operations.getWritableDatabase().insert(TABLE_ACTIONS, null, values);
        operations.close();
    }

    public static boolean isPending(Context context) {
        RealmOperations operations = new RealmOperations(context);
        SQLiteDatabase db = operations.getReadableDatabase();
        boolean pending = android.database.DatabaseUtils.queryNumEntries(db, TABLE_TASKS)
                + android.database.DatabaseUtils.queryNumEntries(db, TABLE_ACTIONS) > 0;
        operations.close();
        return pending;
    }

    /**
     * Sends everything waiting, off the main thread. Once all is sent, the screen goes on with
     * purpose: "logout" logs the profile screen out; the task screen reloads its task. What
     * could not be sent stays for the next try.
     */
    public static void syncPendingTask(final Activity activity, final boolean showLoading, final String purpose) {
        if (showLoading) {
            ProgressDialog.show(activity);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean synced = sendPendingData(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showLoading) {
                            ProgressDialog.dismiss();
                        }
                        if (!synced) {
                            Utils.snackBar(activity, activity.getString(R.string.internet_connectivity_issue_text), 0);
                        } else if ("logout".equals(purpose) && activity instanceof ProfileActivity) {
                            ((ProfileActivity) activity).performLogoutAction(activity);
                        } else if (activity instanceof TaskDetailsActivity) {
                            ((TaskDetailsActivity) activity).refreshTask();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The queued calls in order, each removed once the server answered it, then the tasks.
     * Stops at the first call that does not get through.
     */
    private static boolean sendPendingData(Context context) {
        RealmOperations operations = new RealmOperations(context);
        SQLiteDatabase db = operations.getWritableDatabase();
        ApiInterface apiInterface = RestClient.getApiInterface(context);
        try {
            Cursor cursor = db.query(TABLE_ACTIONS, null, null, null, null, null, ID + " ASC");
            try {
                while (cursor.moveToNext()) {
                    if (!toCall(context, apiInterface, cursor).execute().isSuccessful()) {
                        return false;
                    }
                    db.delete(TABLE_ACTIONS, ID + "=?", new String[]{cursor.getString(cursor.getColumnIndex(ID))});
                }
            } finally {
                cursor.close();
            }

            ArrayList<Task> tasks = new ArrayList<>();
            Gson gson = new Gson();
            Cursor taskCursor = db.query(TABLE_TASKS, new String[]{TASK}, null, null, null, null, null);
            while (taskCursor.moveToNext()) {
                tasks.add(gson.fromJson(taskCursor.getString(0), Task.class));
            }
            taskCursor.close();
            if (!tasks.isEmpty()) {
                CommonParams params = new CommonParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(context))
                        .add("data", gson.toJson(tasks))
                        .build();
                if (!apiInterface.updateOfflineData(params.getMap()).execute().isSuccessful()) {
                    return false;
                }
                db.delete(TABLE_TASKS, null, null);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "sync stopped: " + e.getMessage());
            return false;
        } finally {
            operations.close();
        }
    }

    /**
     * The call a queued row stands for, with the params the screens send online.
     */
    private static Call<CommonResponse> toCall(Context context, ApiInterface apiInterface, Cursor cursor) {
        String action = cursor.getString(cursor.getColumnIndex(ACTION));
        String label = cursor.getString(cursor.getColumnIndex(LABEL));
        String type = cursor.getString(cursor.getColumnIndex(TYPE));
        String jobId = cursor.getString(cursor.getColumnIndex(JOB_ID));
        String path = cursor.getString(cursor.getColumnIndex(PATH));
        String data = cursor.getString(cursor.getColumnIndex(DATA));
        String accessToken = Dependencies.getAccessToken(context);
        String lat = LocationUtils.getLATITUDE(context);
        String lng = LocationUtils.getLONGITUDE(context);

        if (INSERT_IMAGE.equals(action) && label.isEmpty()) {
            return apiInterface.updateTaskDetail(new MultipartParams.Builder()
                    .add("access_token", accessToken).add("type", type).add("job_id", jobId)
                    .addFile("image", new File(path)).add("lat", lat).add("lng", lng)
                    .build().getMap());
        } else if (INSERT_IMAGE.equals(action)) {
            return apiInterface.updateCustomFields(new MultipartParams.Builder()
                    .add("access_token", accessToken).add("custom_field_label", label).add("job_id", jobId)
                    .addFile("custom_image", new File(path)).add("lat", lat).add("lng", lng)
                    .build().getMap());
        } else if (DELETE_IMAGE.equals(action) && label.isEmpty()) {
            return apiInterface.deleteTaskDetail(new CommonParams.Builder()
                    .add("access_token", accessToken).add("type", type).add("job_id", jobId)
                    .add("id", data).add("lat", lat).add("lng", lng)
                    .build().getMap());
        } else if (DELETE_IMAGE.equals(action)) {
            return apiInterface.updateCustomFields(new MultipartParams.Builder()
                    .add("access_token", accessToken).add("custom_field_label", label).add("data", data)
                    .add("job_id", jobId).add("status", type).add("lat", lat).add("lng", lng)
                    .build().getMap());
        }
        String row = cursor.getString(cursor.getColumnIndex(ROW));
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", accessToken).add("custom_field_label", label)
                .add("data", data).add("job_id", jobId).add("lat", lat).add("lng", lng);
        if (row.isEmpty()) {
            builder.add("flag", 1);
        } else {
            builder.add("row", row).add("col", cursor.getString(cursor.getColumnIndex(COL)));
        }
        return apiInterface.updateTableFields(builder.build().getMap());
    }
}
