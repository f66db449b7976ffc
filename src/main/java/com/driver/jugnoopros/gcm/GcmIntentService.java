/*
 * Processes GCM push messages on the IntentService worker thread. The "message" extra of each
 * regular message is parsed into an AppNotification, handled according to its numeric flag, and
 * then forwarded as a UDP datagram when UDP is enabled. Some flags change location tracking
 * directly. The rest are routed by the app's current status to an in-app overlay with a ringtone,
 * a status-bar notification, or a fleet availability update. Every status-bar notification uses
 * NOTIFICATION_ID, so a new one replaces the previous one, and cancelNotification removes it.
 */
package com.driver.jugnoopros.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.driver.jugnoopros.HomeActivity;
import com.driver.jugnoopros.LauncherActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.VerificationActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.appdata.Keys;
import com.driver.jugnoopros.model.AppNotification;
import com.driver.jugnoopros.utility.Log;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 11;

	public static final String TAG = "GcmIntentService";

	/**
	 * Last status read from AppManager while routing a message; static, so it is shared by all
	 * instances and keeps its value between intents.
	 */
	public static Constants.AppStatus appStatus;

	public GcmIntentService() {
		// The name passed to IntentService labels its worker thread.
		super(TAG);
	}

	/**
	 * Removes the single status-bar notification this service posts; it is static so any component
	 * with a context can call it.
	 */
	public static void cancelNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	@SuppressLint("LongLogTag")
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				/*
				 * Only regular messages are handled; any other message type is
				 * ignored.
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {

					// Both steps share one try, so if parsing or handling throws, the UDP forward
					// is skipped and the exception is only logged.
					try {
						resolvePushNotification(extras);
						informServerViaUDP(extras.getString("message"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.e(TAG, "Received a GCM: " + extras.toString());

				}
			}
			/*
			 * Release the wake lock provided by the WakefulBroadcastReceiver.
			 */
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private void informServerViaUDP(final String msg) {
		// Wraps the payload, parsed back into an object under data, with device_type, fleet_id and
		// a fixed flag of 1, and sends it as one datagram to a fixed host and port. If msg is not
		// valid JSON, nothing is sent and the exception is only logged; the socket is closed in
		// finally either way.
		if (AppManager.getInstance().isUdpEnable(GcmIntentService.this)) {
			DatagramSocket udpSocket = null;

			try {

				JSONObject jObjPacket = new JSONObject();

				jObjPacket.put("device_type", Dependencies.ANDROID);

				jObjPacket.put("fleet_id", Dependencies.getFleetId(getApplicationContext()));

				jObjPacket.put("flag", 1);

				jObjPacket.put("data", new JSONObject(msg));

				String message = jObjPacket.toString();
				udpSocket = new DatagramSocket();

				InetAddress IPAddress = InetAddress.getByName("udp.tracking.example");
				byte[] bytes = message.getBytes();
				DatagramPacket p = new DatagramPacket(bytes, bytes.length,
						IPAddress, 8015);
				udpSocket.send(p);
				Log.i("Message", "==" + message);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (udpSocket != null) {
					udpSocket.close();
				}
			}
		}
	}

	private void resolvePushNotification(Bundle extras) throws Exception {

		String message = extras.getString("message");
		Log.e(TAG, "Message: " + message);

		// Gson maps the payload's JSON fields onto AppNotification; the arrival time is then
		// stamped locally as epoch milliseconds in a string.
		AppNotification appNotification = (new Gson()).fromJson(message,
				AppNotification.class);

		appNotification.setArrived_at(Long.toString(System.currentTimeMillis()));

		int flag = appNotification.getFlag();

		Log.e(TAG, "flag: " + flag);

		switch (flag) {
			case 9:
				break;
			case 10:
				AppManager.getInstance().restartLocationUpdateService(
						getApplicationContext());
				break;
			case 14:

				AppManager appManager = AppManager.getInstance();
				// The battery_usage value both sets the stored mode and decides the restart: the
				// location service restarts only when it maps to a mode other than
				// FOREGROUND_MODE.
				appManager.setLocationMode(getApplicationContext(),
						appNotification.getBattery_usage());

				if (Constants.LocationMode.getLocationMode(
						appNotification.getBattery_usage()) != Constants.LocationMode.FOREGROUND_MODE) {
					appManager.restartLocationUpdateService(getApplicationContext());
				}

				break;
			case 15:

				// There is no break after this case, so flag 15 continues into the default
				// handling below.
				if (AppManager.getInstance().getActivity() instanceof VerificationActivity) {
					VerificationActivity currentActivity = (VerificationActivity) AppManager
							.getInstance().getActivity();
					currentActivity.updateRegistrationStatus(appNotification);
				}

			default:

				Log.e(TAG, "not return: " + flag);
				
				// Only these flags are stored in the database, and the badge is refreshed only
				// when HomeActivity is the current activity.
				if (flag == 2
						|| flag == 6
						|| flag == 4) {

					appNotification.saveToDatabase(getApplicationContext());

					if (AppManager.getInstance().getActivity() instanceof HomeActivity) {
						HomeActivity currentActivity = (HomeActivity) AppManager
								.getInstance().getActivity();
						currentActivity.manageNotificationBadge();
					}
				}

				appStatus = AppManager.getInstance().getAppStatus();

				// With no known app status, the flag alone decides the action. For example, flag 7
				// in the background first sets availability from is_available == 1 and then posts
				// a notification, while flag 8 reaches sendNotification and is dropped there.
				if (appStatus == null) {
					resolveNotificationAction(appNotification);
				} else {
					switch (appStatus) {
						case IN_FOREGROUND:
							analyseNotification(appNotification);
							break;
						case IN_BACKGROUND:
							if (flag == 7)
								AppManager.getInstance().setFleetStatus(getApplicationContext(), appNotification.getIs_available() == 1);
							sendNotification(appNotification);
							break;
						default:
							break;
					}
				}

				break;
		}
	}

	/**
	 * Method to analyse the notification in foreground. If foreground activity is
	 * launcher activity then notification will be sent to be displayed in
	 * notification bar else it will be shown in overlay
	 */
	private void analyseNotification(AppNotification appNotification) {

		AppManager appManager = AppManager.getInstance();
		Activity currentActivity = appManager.getActivity();

		// While LauncherActivity is in front, the message goes to the status bar instead of the
		// overlay.
		if (currentActivity instanceof LauncherActivity) {

			sendNotification(appNotification);

		} else {
			// Flag 7 sets availability here too, before the screen in front is told.
			if (appNotification.getFlag() == 7)
				appManager.setFleetStatus(getApplicationContext(), appNotification.getIs_available() == 1);
			if (appNotification.getFlag() != 8)
				ringtone();
			appManager.showNotification(appNotification);
		}

	}

	/**
	 * Method to resolve the action on the notification when the app status is unknown.
	 */
	private void resolveNotificationAction(AppNotification appNotification) {

		// Flag 7 only updates availability and flag 8 is ignored; neither posts a notification on
		// this path.
		switch (appNotification.getFlag()) {
			case 7:
				AppManager.getInstance().setFleetStatus(getApplicationContext(),
						appNotification.getIs_available() == 1);
				break;

			case 8:
				break;

			default:
				sendNotification(appNotification);
				break;
		}
	}

	/**
	 * Method to display notification in notification bar
	 */
	private void sendNotification(AppNotification appNotification) {
		int flag = appNotification.getFlag();

		if (flag != 8) {
			Context context = getApplicationContext();

			// Saved before the settings check, so the notification is kept even when notifications
			// are turned off.
			appNotification.saveToSharedPreferences(context);

			if (AppManager.getInstance().getSetting(context,
					Keys.Setting.NOTIFICATIONS)) {
				String message = appNotification.getMessage();
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Intent notificationIntent = new Intent(this,
						LauncherActivity.class);

				// MAIN with LAUNCHER matches the home-screen entry, so tapping the notification
				// opens the app the way its icon would.
				notificationIntent.setAction(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
						.setLargeIcon(
								BitmapFactory.decodeResource(context.getResources(),
										R.mipmap.ic_launcher))
						.setSmallIcon(R.mipmap.ic_notif)
						.setContentTitle(getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
						.setContentText(message);

				mBuilder.setContentIntent(contentIntent);

				// A value of 0 selects a custom pattern of no delay and then 3000 ms of vibration;
				// any other value uses the system default.
				int val = AppManager.getInstance().getNotificationVibration(context);

				if (val == 0) {
					mBuilder.setVibrate(new long[]{0, 3000});
				} else {
					mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
				}

				String tone = AppManager.getInstance().getNotificationTone(context);

				// Fallback URI to the app's own raw tone. ringtone() builds the same one.
				if (tone == null)
					tone = "android.resource://" + getPackageName()
							+ "/" + R.raw.notification_tone;

				mBuilder.setSound(Uri.parse(tone));
				Notification mNotification = mBuilder.build();
				// AUTO_CANCEL dismisses the notification when it is tapped. INSISTENT, added when
				// repeat is enabled, keeps the sound repeating until it is opened or cancelled.
				mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

				if (AppManager.getInstance().getSetting(context, Keys.Setting.REPEAT_NOTIFICATIONS)) {
					mNotification.flags |= Notification.FLAG_INSISTENT;
				}
				mNotification.defaults |= Notification.DEFAULT_LIGHTS;

				mNotificationManager.notify(NOTIFICATION_ID, mNotification);

			}
		}
	}

	public void ringtone() {
		try {
			// Posting to the main looper ties the player and its completion callback to the main
			// thread, not to the worker thread, which stops once the intent is handled.
			Handler mHandler = new Handler(getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Vibrator v = (Vibrator) getApplicationContext()
								.getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(1000);
						Log.v("Start play", "Play");
						String tone = AppManager.getInstance().getNotificationTone(
								getApplicationContext());

						if (tone == null)
							tone = "android.resource://"
									+ getPackageName() + "/" + R.raw.notification_tone;

						// If the player cannot be created or started, the exception is caught and
						// only logged; on normal completion the listener releases the player.
						MediaPlayer mp = MediaPlayer.create(
								GcmIntentService.this.getApplicationContext(), Uri.parse(tone));
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mp.start();
						Log.v("Play", "Play");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
