/*
 * Keeps received notifications in a local SQLite table, one Gson-serialised AppNotification per
 * row under an auto-incremented id. save opens its own helper, inserts one row and closes it, so
 * callers need no instance; reading and clearing go through an instance. Raising DATABASE_VERSION
 * drops and recreates the table, so every saved row is lost.
 */
package com.driver.jugnoopros.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.driver.jugnoopros.model.AppNotification;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The notifications inbox: the saved push messages, each kept as its JSON in one row, in arrival
 * order.
 */
public class NotificationOperations extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notifications_database";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NOTIFICATIONS = "table_notifications";
    private static final String ID = "id";
    private static final String NOTIFICATION = "notification";

    public NotificationOperations(Context context) {
        // The application context keeps the helper from holding on to an Activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void save(Context context, AppNotification appNotification) {
        NotificationOperations operations = new NotificationOperations(context);
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION, new Gson().toJson(appNotification));
        operations.getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
        operations.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATIONS + " (" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NOTIFICATION + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    /**
     * Oldest first.
     */
    public ArrayList<AppNotification> getAllNotifications() {
        ArrayList<AppNotification> notifications = new ArrayList<>();
        Gson gson = new Gson();
        // AUTOINCREMENT ids grow with each insert, so ascending id order is arrival order; an
        // empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE_NOTIFICATIONS, new String[]{NOTIFICATION},
                null, null, null, null, ID + " ASC");
        while (cursor.moveToNext()) {
            notifications.add(gson.fromJson(cursor.getString(0), AppNotification.class));
        }
        cursor.close();
        return notifications;
    }

    public void deleteAllNotifications() {
        getWritableDatabase().delete(TABLE_NOTIFICATIONS, null, null);
    }
}
