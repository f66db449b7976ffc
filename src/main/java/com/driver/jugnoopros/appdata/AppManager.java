/*
 * Keeps app-wide state behind one instance. resume and pause record the activity in front and
 * whether the app is in the foreground, and stop or start the floating bubble service. Push and
 * GPS events are passed to that activity on its UI thread. Settings and session flags go through
 * Prefs under fixed keys or Keys entries, so they outlive the process. Fleet info, new-task data
 * and the notification listener live only in memory, and invalidateSession clears them. The
 * caching decisions combine the stored caching flag with the network state or with a failed
 * request's status code.
 */
package com.driver.jugnoopros.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;

import com.driver.jugnoopros.LauncherActivity;
import com.driver.jugnoopros.dialog.TaskNotificationDialog;
import com.driver.jugnoopros.location.LocationUpdateService;
import com.driver.jugnoopros.metering.PathUploadReceiver;
import com.driver.jugnoopros.model.AppNotification;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.NewTaskData;
import com.driver.jugnoopros.services.GeanieView;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.NetworkUtils;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Utils;

import java.util.Locale;

/**
 * The app's shared state: the screen in front, the session's flags and the settings, kept in
 * Prefs, and the in-memory copies screens hand to each other.
 */
public class AppManager {
    private static final String TAG = AppManager.class.getSimpleName();

    private static final String USER_EMAIL = "user_email";
    private static final String FLEET_STATUS = "fleet_online_status";
    private static final String LOCATION_MODE = "location_mode";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppManager appManager;

    /**
     * The activity recorded by the last resume. pause does not clear it, so it can point at a
     * screen that is now in the background.
     */
    private Activity activity;
    /**
     * The application context, kept so invalidateSession still has a context when it is called
     * without an activity.
     */
    private Context context;
    private Constants.AppStatus appStatus;
    private FleetInfo fleetInfo;
    private NewTaskData globalNewTaskData;
    /**
     * Set by registerTaskNotificationListener and cleared when the screen that registered it
     * pauses.
     */
    private TaskNotificationDialog.Listener taskNotificationListener;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (appManager == null) {
            appManager = new AppManager();
        }
        return appManager;
    }

    /**
     * Analytics: the event is written to the log.
     */
    public void logFirebaseEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public void logFirebaseEvent(String event, Bundle bundle) {
        Log.i(TAG, "event: " + event + " " + bundle);
    }

    public void resume(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        appStatus = Constants.AppStatus.IN_FOREGROUND;
        // The bubble is stopped only where overlays are allowed, the only case in which pause
        // starts it.
        if (canDrawOverlays(context)) context.stopService(new Intent(context, GeanieView.class));
    }

    /**
     * A paused screen no longer gets task notifications; the next screen registers its own. On
     * duty, where overlays are allowed, the floating bubble leads back to the paused screen.
     */
    public void pause(Activity activity) {
        // A pause from a screen other than the one recorded by resume is ignored, so it cannot
        // clear a newer screen's listener or status.
        if (this.activity == activity) {
            taskNotificationListener = null;
            appStatus = Constants.AppStatus.IN_BACKGROUND;
            // The bubble starts only on duty (the fleet status flag is true) and only where
            // overlays are allowed.
            if (getFleetStatus(activity) && canDrawOverlays(activity)) activity.startService(new Intent(activity, GeanieView.class));
        }
    }

    /** Overlays (the bubble) are allowed: before API 23 by the manifest, then by the user's setting. */
    private static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public Activity getActivity() {
        return activity;
    }

    public Constants.AppStatus getAppStatus() {
        return appStatus;
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission is held; otherwise they are asked for with requestCode, and the
     * rationale is shown where the user refused them before.
     */
    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String rationale, int requestCode) {
        // Every permission is checked, and the rationale flag is ORed over the missing ones. With
        // two permissions, one held and one refused before, granted ends false and the rationale
        // shows. The request still lists every permission passed in.
        boolean showRationale = false;
        boolean granted = true;
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                granted = false;
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) return true;
        if (showRationale) Utils.snackBar(activity, rationale, 0);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    public void saveCredentials(Context context, String email) {
        Prefs.with(context).save(USER_EMAIL, email);
    }

    public void loadCredentials(Activity activity, EditText etEmail) {
        // Shows an empty field when no email was saved.
        etEmail.setText(Prefs.with(activity).getString(USER_EMAIL, ""));
        Utils.adjustCursor(etEmail);
    }

    public void setLocationMode(Context context, int mode) {
        Prefs.with(context).save(LOCATION_MODE, mode);
    }

    public Constants.LocationMode getLocationMode(Context context) {
        // With nothing saved, the code of FOREGROUND_MODE is used.
        return Constants.LocationMode.getLocationMode(Prefs.with(context).getInt(LOCATION_MODE, Constants.LocationMode.FOREGROUND_MODE.code));
    }

    public void setRouting(Context context, boolean isRoutingEnabled) {
        Prefs.with(context).save(Keys.Prefs.IS_ROUTING_ENABLED, isRoutingEnabled);
    }

    public void setInvoicingModule(Context context, boolean isInvoiceEnabled) {
        Prefs.with(context).save(Keys.Prefs.IS_INVOICE_ENABLED, isInvoiceEnabled);
    }

    public void setCaching(Context context, boolean isCachingEnabled) {
        Prefs.with(context).save(Keys.Prefs.IS_CACHING_ENABLED, isCachingEnabled);
    }

    public boolean isCachingEnable(Context context) {
        // Caching is off until it is saved as on.
        return Prefs.with(context).getBoolean(Keys.Prefs.IS_CACHING_ENABLED, false);
    }

    /**
     * Work goes to the local store instead of the server when caching is on and there is no network.
     */
    public boolean isCachingRequired(Context context) {
        return isCachingEnable(context) && !NetworkUtils.isDeviceOnline(context);
    }

    /**
     * After a failed request: caching is on and the request failed for want of a network.
     */
    public boolean isCachingRequired(Context context, int statusCode) {
        return isCachingEnable(context) && Codes.StatusCode.get(statusCode) == Codes.StatusCode.NETWORK_ERROR;
    }

    public void setUdpMode(Context context, boolean isUdpEnabled) {
        Prefs.with(context).save(Keys.Prefs.IS_UDP_ENABLED, isUdpEnabled);
    }

    public boolean isUdpEnable(Context context) {
        // UDP is off until it is saved as on.
        return Prefs.with(context).getBoolean(Keys.Prefs.IS_UDP_ENABLED, false);
    }

    public void setFleetStatus(Context context, boolean isOnline) {
        Prefs.with(context).save(FLEET_STATUS, isOnline);
    }

    public boolean getFleetStatus(Context context) {
        // Off duty until it is saved as on; pause also reads this flag to decide whether to show
        // the bubble.
        return Prefs.with(context).getBoolean(FLEET_STATUS, false);
    }

    public void setFleetInfo(FleetInfo fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public FleetInfo getFleetInfo() {
        return fleetInfo;
    }

    public void setGlobalNewTaskData(NewTaskData globalNewTaskData) {
        this.globalNewTaskData = globalNewTaskData;
    }

    public NewTaskData getGlobalNewTaskData() {
        return globalNewTaskData;
    }

    /**
     * Tracking also sets the alarm that sends the stored fixes (alarms do not outlive a reboot).
     */
    public void restartLocationUpdateService(Context context) {
        // Stopping first means the service starts again and the upload alarm is set anew.
        stopFleetTracker(context);
        context.startService(new Intent(context, LocationUpdateService.class));
        PathUploadReceiver.setUploadPathAlarm(context);
    }

    public void stopFleetTracker(Context context) {
        context.stopService(new Intent(context, LocationUpdateService.class));
        PathUploadReceiver.cancelUploadPathAlarm(context);
    }

    /**
     * Ends the session: the token, the login data and the tracking go, and sign-in opens. The
     * screen may already be gone (a late answer), so the last known context is used then.
     */
    public void invalidateSession(Activity activity, boolean isExpired) {
        Context context = activity != null ? activity : this.context;
        // With neither an activity nor a recorded context, nothing is cleared.
        if (context == null) return;
        Log.e(TAG, "invalidateSession: expired " + isExpired);
        stopFleetTracker(context);
        // Saves an empty token in place of the old one.
        Dependencies.saveAccessToken(context, "");
        Prefs.with(context).remove(Keys.Prefs.LOGIN_DATA);
        Prefs.with(context).save(Keys.Prefs.LOGIN_STATUS, false);
        fleetInfo = null;
        globalNewTaskData = null;
        // On the sign-in screen the state is cleared, but that screen is not started again.
        if (activity instanceof LauncherActivity) return;

        Intent intent = new Intent(context, LauncherActivity.class);
        intent.putExtra(Keys.Extras.MANUAL_LOGOUT, true);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to a signed-in
        // screen. NEW_TASK also allows the start from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (activity != null) activity.finish();
    }

    public void registerTaskNotificationListener(TaskNotificationDialog.Listener listener) {
        taskNotificationListener = listener;
    }

    /**
     * Shows a task push over the screen in front. Called from the push service's worker thread.
     */
    public void showNotification(final AppNotification appNotification) {
        // Read once, so the runnable uses the same activity even if the field changes. The
        // listener, by contrast, is read when the runnable runs.
        final Activity activity = this.activity;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TaskNotificationDialog.Builder(activity)
                        .notification(appNotification)
                        .listener(taskNotificationListener)
                        .build().show();
            }
        });
    }

    /**
     * Tells the screen in front, if it listens, that a device state (GPS) changed.
     */
    public void notifyStateChange(final Constants.StateChange stateChange, final boolean state) {
        final Activity activity = this.activity;
        // instanceof is false for null, so with no screen in front nothing happens.
        if (!(activity instanceof OnStateChangeListener)) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((OnStateChangeListener) activity).onStateChanged(stateChange, state);
            }
        });
    }

    public interface OnStateChangeListener {
        void onStateChanged(Constants.StateChange stateChange, boolean state);
    }

    public boolean getSetting(Context context, Keys.Setting setting) {
        // The setting's default is cast to Boolean, so it must be a Boolean for this call to work.
        return Prefs.with(context).getBoolean(setting.getKey(), (Boolean) setting.getDefaultValue());
    }

    public void saveSetting(Context context, Keys.Setting setting, boolean value) {
        Prefs.with(context).save(setting.getKey(), value);
    }

    public int getNotificationVibration(Context context) {
        return getIntSetting(context, Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL);
    }

    public void setNotificationVibration(Context context, int level) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL.getKey(), level);
    }

    public String getNotificationTone(Context context) {
        // With nothing saved, the setting's default string is used.
        return Prefs.with(context).getString(Keys.Setting.NOTIFICATIONS_TONE.getKey(), (String) Keys.Setting.NOTIFICATIONS_TONE.getDefaultValue());
    }

    public void setNotificationTone(Context context, String tone) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_TONE.getKey(), tone);
    }

    public String getNotificationToneName(Context context) {
        return Prefs.with(context).getString(Keys.Setting.NOTIFICATIONS_TONE_NAME.getKey(), (String) Keys.Setting.NOTIFICATIONS_TONE_NAME.getDefaultValue());
    }

    public void setNotificationToneName(Context context, String toneName) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_TONE_NAME.getKey(), toneName);
    }

    public String getLanguage(Context context) {
        return Prefs.with(context).getString(Keys.Setting.LANGUAGE.getKey(), (String) Keys.Setting.LANGUAGE.getDefaultValue());
    }

    public void setLanguage(Context context, String language) {
        Prefs.with(context).save(Keys.Setting.LANGUAGE.getKey(), language);
    }

    /**
     * Applies the stored language to a screen's resources; called before the screen makes its views.
     */
    public void applyLanguage(Context context) {
        // A copy of the current configuration gets the stored language as its locale and is
        // written back to the context's resources.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.locale = new Locale(getLanguage(context));
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public int getNavigationApp(Context context) {
        return getIntSetting(context, Keys.Setting.NAVIGATION_APP);
    }

    public void setNavigationApp(Context context, int navigationApp) {
        Prefs.with(context).save(Keys.Setting.NAVIGATION_APP.getKey(), navigationApp);
    }

    public int getMapStyleApp(Context context) {
        return getIntSetting(context, Keys.Setting.MAP_STYLE);
    }

    public void setMapStyleApp(Context context, int mapStyle) {
        Prefs.with(context).save(Keys.Setting.MAP_STYLE.getKey(), mapStyle);
    }

    private int getIntSetting(Context context, Keys.Setting setting) {
        // Shared by the integer settings; the setting's default value must be an Integer.
        return Prefs.with(context).getInt(setting.getKey(), (Integer) setting.getDefaultValue());
    }
}
