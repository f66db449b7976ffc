/*
 * Static helpers for session and device data. The access token, device token, fleet id and login
 * object are saved and read through Prefs under fixed keys. Device name, OS version, device id,
 * app version, country and timezone offset come from the platform. getFleetInfo needs
 * saveLoginData to have run first, since it reads the first fleet entry of the stored LoginData.
 */
package com.driver.jugnoopros.appdata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.LoginData;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Various getters and setters to be used anywhere in the app
 */

public class Dependencies {

	/**
	 * Fallbacks returned by getAppVersionCode and getAppVersionName when the package lookup fails.
	 */
	public static final int STORE_VERSION = 218;
	public static final String STORE_VERSION_NAME = "2.1.8";
	public static final int ANDROID = 214;

	public static String getAccessToken(Context context) {
		// Empty string when no token has been saved.
		return Prefs.with(context).getString("tookan_access_token", "");
	}

	public static String getDeviceToken(Context context) {
		return Prefs.with(context).getString("tookan_device_token", "");
	}

	public static String getDeviceName() {
		// Only the manufacturer goes through capitaliseWords; the model is appended as reported.
		return Utils.capitaliseWords(Build.MANUFACTURER + "") + " " + Build.MODEL;
	}

	public static String getDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceId(Activity activity) {
		String deviceId = "";
		// Without READ_PHONE_STATE the literal text "Permission not granted" is returned in place
		// of an id.
		if (AppManager.getInstance().isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE))
			deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		else deviceId = "Permission not granted";
		return deviceId;
	}

	public static long getAppVersionCode(Context context) {
		long versionCode = STORE_VERSION;
		try {
			// Flag 0 asks for no extra package data; only the version fields are read.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getAppVersionName(Context context) {
		String versionName = STORE_VERSION_NAME;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getCountryCode(Context context) {
		// Returns the locale country's full display name, rendered in the default locale's
		// language, rather than a short code.
		return context.getApplicationContext().getResources().getConfiguration().locale
				.getDisplayCountry(Locale.getDefault());
	}

	public static long getTimeZoneInMinutes() {
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		// Offset at the current instant, so daylight saving is included; e.g. UTC+5:30 gives
		// 19800000 ms, divided by 60000 is 330 minutes, and zones west of UTC give negative
		// values.
		long offsetInMillis = tz.getOffset(cal.getTimeInMillis());
		return offsetInMillis / (1000 * 60);
	}

	public static void saveAccessToken(Context context, String accessToken) {
		Prefs.with(context).save("tookan_access_token", accessToken);
	}

	public static void saveDeviceToken(Context context, String deviceToken) {
		Prefs.with(context).save("tookan_device_token", deviceToken);
	}

	public static FleetInfo getFleetInfo(Context context) {
		// Takes only the first fleet entry, so saved login data must exist and hold at least one
		// fleet.
		return getLoginData(context).getFleetInfo().get(0);
	}

	public static void saveFleetId(Context context, String fleetId) {
		Prefs.with(context).save("fleet_id", fleetId);
	}

	public static String getFleetId(Context context) {
		// Returns null, unlike the token getters' empty string, when no fleet id is saved.
		return Prefs.with(context).getString("fleet_id", null);
	}

	public static void saveLoginData(Context context, LoginData loginData) {
		// Stores the whole LoginData object; getLoginData reads it back by class under the same
		// key.
		Prefs.with(context).save("login_data", loginData);
	}

	public static LoginData getLoginData(Context context) {
		return Prefs.with(context).getObject("login_data", LoginData.class);
	}

}
