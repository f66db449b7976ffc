/*
 * Uploads stored driving-path points to the fleet location API. It is triggered either by a
 * repeating 30-second alarm delivered to this receiver or by a direct call from a task screen.
 * retrievePaths reads unsent path rows from DatabaseMM on a worker thread and turns each
 * non-Google item into a JSON point. It posts the points through RestClient and, on success, marks
 * the rows acknowledged. A shared "hit_in_progress" preference keeps one upload outstanding at a
 * time, and "last_location_update_timestamp" lets a stuck flag expire. Most endings report back
 * through changeTaskStatus to the calling activity, and non-release builds append battery and
 * upload logs to files.
 */
package com.driver.jugnoopros.metering;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.activities.TaxiNewActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Codes;
import com.driver.jugnoopros.appdata.Config;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.metering.datastructure.CurrentPathItem;
import com.driver.jugnoopros.metering.utils.MapUtils;
import com.driver.jugnoopros.model.FileData;
import com.driver.jugnoopros.plugin.FileWriterTask;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PathUploadReceiver extends BroadcastReceiver {
	private static final String TAG = PathUploadReceiver.class.getSimpleName();

	/**
	 * Reports status at once when AppManager says caching is required; otherwise it starts one
	 * upload if none is running. isPositive and reason are only passed through to
	 * changeTaskStatus.
	 */
	public static void retrievePaths(final Context context, final boolean isPositive, final String reason) {
		try {
			if (AppManager.getInstance().isCachingRequired(context)) {
				changeTaskStatus(context, isPositive, reason, false);
			} else {
				if (!Prefs.with(context).getBoolean("hit_in_progress", false)) {
					// The flag is set before the thread starts, so an alarm firing during the
					// upload finds it set and skips. The upload's result paths clear it again, and
					// the else branch below clears it once it has gone stale.
					Prefs.with(context).save("hit_in_progress", true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final ArrayList<CurrentPathItem> validCurrentPathItems = new ArrayList<>();

								// The rows go into a final list so the callback can later read the
								// same rows to acknowledge them.
								validCurrentPathItems.addAll(DatabaseMM.getInstance(context).getCurrentPathItemsToUpload());

								JSONArray locationDataArr = new JSONArray();

								Log.e(TAG, "Locations" + validCurrentPathItems.size());
								if (validCurrentPathItems.size() > 0) {
									LatLng sourceLatLng = null;

									for (int i = 0; i < validCurrentPathItems.size(); i++) {
										CurrentPathItem currentPathItem = validCurrentPathItems.get(i);

										LatLng newSourceLatLng = null;

										// items taken from a Google path are not sent
										if (1 != currentPathItem.googlePath) {
											try {

												// sourceLatLng is the current anchor point: the
												// first handled item's start, then newSourceLatLng
												// after each item that is added.
												if (sourceLatLng == null) {
													sourceLatLng = currentPathItem.sLatLng;
													newSourceLatLng = currentPathItem.sLatLng;
												}
												// A middle item whose end lies under 2 from the next
												// item's start moves the anchor to that end only
												// when the end is at least 50 from the anchor. For
												// example, with anchor A, an end 60 away becomes the
												// new anchor, while an end 30 away keeps A. A gap of
												// 2 or more jumps to the next item's start, and the
												// last item uses its own end.
												if (i < (validCurrentPathItems.size() - 1)) {
													if (MapUtils.distance(currentPathItem.dLatLng, validCurrentPathItems.get(i + 1).sLatLng) < 2) {
														if (MapUtils.distance(sourceLatLng, currentPathItem.dLatLng) < 50) {
															// within 50 m of the current source: no new source
														} else {
															newSourceLatLng = currentPathItem.dLatLng;
														}
													} else {
														newSourceLatLng = validCurrentPathItems.get(i + 1).sLatLng;
													}
												} else {
													newSourceLatLng = currentPathItem.dLatLng;
												}

												boolean addPath = true;
												if (addPath) {

													// Each point carries the segment's start coordinates
													// plus its recorded metadata, and d_acc is always 1.
													JSONObject locationData = new JSONObject();
													locationData.put("lat", currentPathItem.sLatLng.latitude);
													locationData.put("lng", currentPathItem.sLatLng.longitude);
													locationData.put("tm_stmp", currentPathItem.colTimestamp);
													locationData.put("acc", currentPathItem.colAccuracy);
													locationData.put("alt", currentPathItem.colAltitude);
													locationData.put("spd", currentPathItem.colSpeed);
													locationData.put("mock", currentPathItem.colIsMock);
													locationData.put("gps", currentPathItem.colIsHighAccuracy);
													locationData.put("net", currentPathItem.colInternetAvailable);
													locationData.put("bat_lvl", currentPathItem.colBatteryLevels);
													locationData.put("d_acc", 1);

													locationDataArr.put(locationData);

													sourceLatLng = newSourceLatLng;
												}
											} catch (Exception e) {
												// A failing item is left out of the array while the
												// loop goes on with the next one.
												e.printStackTrace();
											}
										}
									}

									Log.e(TAG, "Locations" + locationDataArr.toString());

									// The stamp is taken when the request is built, not when it
									// returns, and the stale-flag check below measures from this
									// moment.
									setLastLocationUpdated(context, System.currentTimeMillis());

									CommonParams commonParams = new CommonParams.Builder()
											.add("access_token", Dependencies.getAccessToken(context))
											.add("location", locationDataArr)
											.build();
									RestClient.getApiInterface(context).updateFleetLocation(commonParams.getMap())
											.enqueue(new Callback<CommonResponse>() {
												@Override
												public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
													try {
														// A null body throws here and falls into the catch,
														// which reports status with isError false and clears
														// the flag.
														CommonResponse commonResponse = response.body();
														int flag = commonResponse.getStatus();
														if (flag == Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
															// Ids of every fetched row are marked acknowledged
															// with 1, including Google path items that were not
															// sent.
															ArrayList<Long> ids = new ArrayList<>();
															for (CurrentPathItem c : validCurrentPathItems) {
																ids.add(c.id);
															}
															DatabaseMM.getInstance(context).updateCurrentPathItemAcknowledgedForArray(ids, 1);
															changeTaskStatus(context, isPositive, reason, false);
														} else if (flag == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
															// An invalid token stops fleet tracking and ends the
															// session without reporting task status; the flag is
															// still cleared after this chain.
															AppManager appManager = AppManager.getInstance();
															if (appManager != null) {
																appManager.stopFleetTracker(context);
																Activity activity = appManager.getActivity();
																if (activity != null) {
																	appManager.invalidateSession(activity, true);
																}
															}
														} else {
															logLocationAPIFail(context, "status:" + flag);
															changeTaskStatus(context, isPositive, reason, false);
														}
														Prefs.with(context).save("hit_in_progress", false);
													} catch (Exception e) {
														e.printStackTrace();
														changeTaskStatus(context, isPositive, reason, false);
														Prefs.with(context).save("hit_in_progress", false);
													}
												}

												@Override
												public void onFailure(Call<CommonResponse> call, Throwable t) {
													// A network failure reports with isError true,
													// unlike a non-success status, which reports false.
													changeTaskStatus(context, isPositive, reason, true);
													logLocationAPIFail(context, t.toString());
													Prefs.with(context).save("hit_in_progress", false);
												}
											});
									// Logged right after enqueue, so this entry can be written
									// before the response arrives.
									logLocationSend(context, locationDataArr);

								} else {
									// With no rows to send, status is reported without an error
									// and the flag is cleared.
									changeTaskStatus(context, isPositive, reason, false);
									Prefs.with(context).save("hit_in_progress", false);
								}
							} catch (Exception e) {
								e.printStackTrace();
								changeTaskStatus(context, isPositive, reason, true);
								Prefs.with(context).save("hit_in_progress", false);
							}
						}
					}).start();

				} else {
					// clear a stale in-progress flag
					long lastTime = getLastLocationUpdated(context);
					// Suppose the last upload was stamped at 100000 ms and now is 190000 ms. Since
					// 90000 > 80000, the flag is cleared; this call still sends nothing, and the
					// next call starts the upload. A missing stamp reads as 0, so the flag clears
					// at once.
					if (((System.currentTimeMillis() - lastTime) > 80000L))
						Prefs.with(context).save("hit_in_progress", false);
				}
			}

		} catch (Exception e) {
			// Clearing here keeps an exception before the thread starts from leaving the flag
			// stuck.
			Prefs.with(context).save("hit_in_progress", false);
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the result to whichever of the two task activities the context is; for any other
	 * context the call does nothing.
	 */
	static void changeTaskStatus(Context context, boolean isPositive, String reason, boolean isError) {
		if (context instanceof TaskDetailsActivity) {
			TaskDetailsActivity taskActivity = ((TaskDetailsActivity) context);
			taskActivity.changeTaskStatus(isPositive, reason, isError);
		} else if (context instanceof TaxiNewActivity) {
			TaxiNewActivity taxiAc = (TaxiNewActivity) context;
			taxiAc.changeTaskStatus(isPositive, reason, isError);
		}
	}


	public static void cancelUploadPathAlarm(Context context) {
		Intent uploadPathIntent = new Intent(context, PathUploadReceiver.class);
		uploadPathIntent.setAction("com.mapmeter.UPLOAD_PATH");
		// Request code 112 and the same action must match setUploadPathAlarm, so this
		// PendingIntent equals the scheduled one and the alarm is cancelled. Cancelling the
		// PendingIntent as well drops the stored token.
		PendingIntent intentToUploadPaths = PendingIntent.getBroadcast(context,
				112,
				uploadPathIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(intentToUploadPaths);
		intentToUploadPaths.cancel();
	}

	/**
	 * Sets the repeating alarm that cancelUploadPathAlarm cancels: every 30 s it sends the stored
	 * path to the server through onReceive.
	 */
	public static void setUploadPathAlarm(Context context) {
		Intent uploadPathIntent = new Intent(context, PathUploadReceiver.class);
		uploadPathIntent.setAction("com.mapmeter.UPLOAD_PATH");
		PendingIntent intentToUploadPaths = PendingIntent.getBroadcast(context, 112, uploadPathIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Elapsed realtime is unaffected by wall-clock changes, and WAKEUP lets the alarm fire
		// while the device sleeps.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30000L, 30000L, intentToUploadPaths);
	}

	public static void setLastLocationUpdated(Context context, long timestamp) {
		Prefs.with(context).save("last_location_update_timestamp", timestamp);
	}

	public static long getLastLocationUpdated(Context context) {
		// Returns 0 when no upload has been stamped yet.
		return Prefs.with(context).getLong("last_location_update_timestamp", 0);
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		logBattery(context);

		String action = intent.getAction();
		if ("com.mapmeter.UPLOAD_PATH".equals(action)) {
			// Alarm uploads pass false and null, which changeTaskStatus forwards only when the
			// context is one of the task activities.
			PathUploadReceiver.retrievePaths(context, false, null);
		}
	}

	private void logBattery(Context context) {
		// Writes at most once every 60 s, so with 30 s alarms about every second alarm adds a
		// line. The last-recorded stamp defaults to 0, so the first call always writes.
		if (!Config.isRelease()) {
			long timeStamp = System.currentTimeMillis();
			long startTime = Prefs.with(context).getLong("timestamp_battery_meter_started", timeStamp);
			long elapsedTime = timeStamp - startTime;
			long lastTimeStamp = Prefs.with(context).getLong("timestamp_last_battery_recorded", 0);

			long diff = timeStamp - lastTimeStamp;

			if (diff >= 60000L) {
				int batteryLevel = Utils.getBatteryLevel(context);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				Date resultdate = new Date(timeStamp);
				// The line holds the time, then the level, for example 14:05:30,87.
				String log = sdf.format(resultdate) + "," + batteryLevel;
				// The stamp is saved before the file task runs, so the 60 s spacing holds even if
				// that write is slow.
				Prefs.with(context).save("timestamp_last_battery_recorded", timeStamp);
				FileData fileData = new FileData();
				fileData.content = log;
				fileData.name = "log_battery";
				fileData.type = com.driver.jugnoopros.appdata.Constants.FileType.LOG_FILE;

				(new FileWriterTask()).execute(fileData);
			}
		}
	}

	/**
	 * In non-release builds this appends the sent array and the send time to log_location_send.
	 */
	private static void logLocationSend(Context context, JSONArray array) {
		if (!Config.isRelease()) {
			long timeStamp = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			Date resultdate = new Date(timeStamp);
			String lastTimeStamp = sdf.format(resultdate);
			String log = "Location array: " + array + " timestamp:" + lastTimeStamp + "\n";

			FileData fileData = new FileData();
			fileData.content = log;
			fileData.name = "log_location_send";
			fileData.type = com.driver.jugnoopros.appdata.Constants.FileType.LOG_FILE;

			(new FileWriterTask()).execute(fileData);
		}
	}


	/**
	 * Shares the log_location_send file with logLocationSend, so failures appear interleaved with
	 * send records in time order.
	 */
	private static void logLocationAPIFail(Context context, String error) {
		if (!Config.isRelease()) {
			long timeStamp = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			Date resultdate = new Date(timeStamp);
			String lastTimeStamp = sdf.format(resultdate);
			String log = "Location API fail at:" + lastTimeStamp + " Error: " + error + "\n";

			FileData fileData = new FileData();
			fileData.content = log;
			fileData.name = "log_location_send";
			fileData.type = com.driver.jugnoopros.appdata.Constants.FileType.LOG_FILE;

			(new FileWriterTask()).execute(fileData);
		}
	}

}
