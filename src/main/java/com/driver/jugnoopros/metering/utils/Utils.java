package com.driver.jugnoopros.metering.utils;

import android.content.Context;

import java.io.File;

/**
 * Housekeeping for the meter.
 */
public class Utils {

    /**
     * Empties the app's cache folder, sub-folders included. The folder itself stays.
     */
    public static void deleteCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
