/*
 * Picks the backend environment the app talks to. Each AppMode constant pairs a server base URL
 * with a dashboard name, and the chosen mode's name is kept in preferences under one key. The URL
 * getters both resolve through getCurrentAppMode, which also writes the mode back.
 */
package com.driver.jugnoopros.appdata;

import android.content.Context;

import com.driver.jugnoopros.utility.Prefs;

public class Config {
    public static boolean isWhiteLabel = true;
    public static boolean isSignUpAvailable = false;

    /**
     * Returns APP, so isRelease is true and getCurrentAppMode ignores any stored mode.
     */
    private static AppMode getDefaultAppMode() {

        return AppMode.APP;
    }

    public static boolean isRelease() {
        return (getDefaultAppMode() != AppMode.DEV);
    }

    public static AppMode getCurrentAppMode(Context context) {
        // Non-release builds read the stored name, falling back to the default when none is saved.
        AppMode appMode = isRelease() ? getDefaultAppMode() : getAppMode(context);
        // Writing back on every call keeps the stored name in step with the mode actually used.
        setAppMode(context, appMode.name());
        return appMode;
    }

    public static String getServerUrl(Context context) {
        return getCurrentAppMode(context).serverUrl;
    }

    public static String getDashboardServer(Context context) {
        return getCurrentAppMode(context).dashboardServer;
    }

    public static void setAppMode(Context context, String modeName) {
        Prefs.with(context).save("tookan_app_mode", modeName);
    }

    public static AppMode getAppMode(Context context) {
        // Enum.valueOf throws IllegalArgumentException if the stored text matches no constant name
        // exactly.
        return AppMode.valueOf(getCurrentAppModeName(context));
    }

    public static String getCurrentAppModeName(Context context) {
        return Prefs.with(context).getString("tookan_app_mode", getDefaultAppMode().name());
    }

    public static enum AppMode {

        APP("https://api.backend.example/", "app"),
        DEV("https://test.backend.example:8004/", "dev"),
        TEST("https://api2.backend.example:5555/", "test"),
        /**
         * BETA and TEMPORARY carry an empty dashboard name.
         */
        BETA("http://beta.backend.example:8888/", ""),
        TEMPORARY("https://test.backend.example:8080/", "");


        private final String serverUrl;
        private final String dashboardServer;

        AppMode(String serverUrl, String dashboardServer) {
            this.serverUrl = serverUrl;
            this.dashboardServer = dashboardServer;
        }
    }
}
