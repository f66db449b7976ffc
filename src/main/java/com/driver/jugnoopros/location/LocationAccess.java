package com.driver.jugnoopros.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.driver.jugnoopros.R;

/**
 * Asks the user to turn on GPS. It runs as a translucent activity that the caller starts for
 * result (request code 502) and answers RESULT_OK once GPS is on, RESULT_CANCELED otherwise. The
 * system location settings always answer RESULT_CANCELED, so the answer is read from the GPS
 * provider when the user comes back from them.
 */
public class LocationAccess extends Activity {

	private static final int REQUEST_CODE_IMPROVE_ACCURACY = 502;
	private static final int REQUEST_CODE_LOCATION_SETTINGS = 1;

	public static void showImproveAccuracyDialog(Activity activity) {
		activity.startActivityForResult(new Intent(activity, LocationAccess.class), REQUEST_CODE_IMPROVE_ACCURACY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setMessage(R.string.turn_on_gps_text)
				.setPositiveButton(R.string.go_to_settings_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS);
					}
				})
				.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
			setResult(LocationUtils.isGPSEnabled(this) ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	}
}
