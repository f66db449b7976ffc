/*
 * Forwards each level to android.util.Log with the same tag and message.
 */
package com.driver.jugnoopros.utility;

/**
 * The app's log: android.util.Log under the same tag and message.
 */
public class Log {

    public static void d(String tag, String message) {
        // android.util.Log throws on a null message, so String.valueOf logs the text null instead;
        // every level below does the same.
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, String.valueOf(message));
    }
}
