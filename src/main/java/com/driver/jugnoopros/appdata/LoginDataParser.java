/*
 * Turns a login response into stored session settings and then opens the next screen.
 * parseLoginData saves the login flag, reads the first FleetInfo, stores the fleet id and access
 * token, and applies the location, routing, invoicing, caching and UDP settings to the AppManager
 * singleton. It then shows an update dialog through analyseUpdate, or goes straight to
 * enBundleAndPassData, which picks the destination activity from the registration status. Failures
 * reach the host Activity through OnLoginFailedListener as codes 801, 802 or 803.
 */
package com.driver.jugnoopros.appdata;

import android.app.Activity;
import android.os.Bundle;

import com.driver.jugnoopros.HomeActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.OTPActivity;
import com.driver.jugnoopros.activities.TaxiNewActivity;
import com.driver.jugnoopros.activities.VerificationActivity;
import com.driver.jugnoopros.dialog.AlertDialog;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.listener.OnLoginFailedListener;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.LoginData;
import com.driver.jugnoopros.model.Popup;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

public class LoginDataParser {

	private final String TAG = getClass().getSimpleName();

	private Activity activity;
	
	
	
	public LoginDataParser(Activity activity){
		this.activity = activity;
	}
	
	
	
	/**
	 * Extracts data required and sets to AppManager
	 * */
	public void parseLoginData(LoginData loginData) {
		AppManager manager = AppManager.getInstance();
		// Saved before the response is checked, so the flag is stored whichever branch follows.
		Prefs.with(activity).save("login_status", true);
		try {
			// Generic Data
			FleetInfo loginInfo = loginData.getFleetInfo().get(0);
			Popup popup = loginData.getPopup();
			// A popup with no title counts as no update, so the flow goes straight to
			// enBundleAndPassData.
			if (popup.getTitle() == null) {
				popup = null;
			}
			if (loginInfo == null) {
				throwLoginError(801,
						"FleetInfo = null.");
				return;
			} else {
				// A missing token reports 803 and stops before anything is saved or any screen is
				// opened.
				if (loginInfo.getAccess_token() == null) {
					throwLoginError(803,
							"Access token not found in FleetInfo");
				} else {
					// Common data
					Dependencies.saveFleetId(activity, loginInfo.getFleet_id());
					Dependencies.saveAccessToken(activity,
							loginInfo.getAccess_token());

					manager.setLocationMode(activity,
							loginInfo.getLocationModeType());
					// Background mode tracks from sign-in on, as the location-mode push (flag 14) does.
					if (manager.getLocationMode(activity) != Constants.LocationMode.FOREGROUND_MODE) {
						manager.restartLocationUpdateService(activity);
					}
					// The server sends these switches as ints and only 1 turns them on, so 0 or 2
					// both turn them off.
					manager.setRouting(activity,
							loginInfo.getRoutingStatus() == 1);
					manager.setInvoicingModule(activity,
							loginInfo.getInvoicingModuleStatus() == 1);
					manager.setCaching(activity, loginInfo.getApp_caching() == 1);
					manager.setUdpMode(activity, loginInfo.isUdpEnable());

					// If an update is available for app
					if (popup != null) {
						analyseUpdate(popup, loginInfo);
					} else {
						enBundleAndPassData(loginInfo);
					}

				}
			}
		} catch (Exception jEx) {
			jEx.printStackTrace();
			throwLoginError(802,
					"Failed to extract login data.");
		}
		Log.e(TAG, "LOGIN PHASE COMPLETED SUCCESSFULLY");
	}

	private void analyseUpdate(final Popup popup, final FleetInfo loginInfo) {
		final String title = popup.getTitle();
		final String message = popup.getText();
		final String app_url = popup.getApp_url();
		// Only the string "1" means a forced update, and a null is_force value throws here, which
		// the caller reports as 802.
		boolean isForceUpdate = popup.getIs_force().equals("1");
		if (isForceUpdate) {
			// showing force update alert
			new AlertDialog.Builder(activity)
					.purpose(604)
					.title(title).message(message)
					.button(R.string.update_text)
					.listener(new AlertDialog.Listener() {
						@Override
						public void performPostAlertAction(final int purpose, final Bundle backpack) {
							// The forced dialog's only action leaves for the update URL, so login
							// never reaches enBundleAndPassData on this path.
							Utils.redirectUserToUrl(activity, app_url);
						}
					}).build().show();
			return;
		} else {
			// showing normal update dialog
			new OptionsDialog.Builder(activity)
					.purpose(603)
					.title(title).message(message)
					.positiveButton(R.string.update_text)
					.negativeButton(R.string.cancel_text)
					.listener(new OptionsDialog.Listener() {

						@Override
						public void performPositiveAction(final int purpose,
								final Bundle backpack) {
							Utils.redirectUserToUrl(activity, app_url);
						}

						@Override
						public void performNegativeAction(final int purpose,
								final Bundle backpack) {
							// Cancelling the optional update continues the normal login navigation
							// with the same FleetInfo.
							enBundleAndPassData(loginInfo);
						}
					}).build().show();
		}

	}

	

	/**
	 * When the host Activity does not implement OnLoginFailedListener, the error is dropped
	 * without notice.
	 */
	private void throwLoginError(int code, String message) {
		if (activity instanceof OnLoginFailedListener) {
			((OnLoginFailedListener) activity).onLoginFailed(code, message);
		}
	}
	
	/**
	 * Status 1 opens TaxiNewActivity or HomeActivity, status 2 opens OTPActivity, and every other
	 * value opens VerificationActivity, each with a bundle keyed by the class name.
	 */
	public void enBundleAndPassData(FleetInfo info){
		switch (info.getRegistration_status()) {

            case 1:
                // is_available is converted to an int and only 1 marks the fleet available, which
                // the taxi check below reads back.
                AppManager.getInstance().setFleetStatus(activity, Utils.toInt(info.getIs_available()) == 1);
                // For example, status 1 with is_available "0" and a task in progress stores the
                // fleet as unavailable, so the code opens HomeActivity.
                if(info.isTaxiTask() && info.getTaxiTask().isInProgress() && AppManager.getInstance().getFleetStatus(activity)){
                    Bundle data = new Bundle();
                    data.putParcelable(Task.class.getName(), info.getTaxiTask());
				    Transition.transit(activity, TaxiNewActivity.class, data);
			    } else {
                    Bundle data = new Bundle();
                    data.putParcelable(FleetInfo.class.getName(), info);
                    Transition.transit(activity, HomeActivity.class, data);
                    }
                break;

            case 2:
                Bundle data = new Bundle();
                data.putParcelable(FleetInfo.class.getName(), info);
                Transition.transit(activity, OTPActivity.class, data);
                break;

            default:
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), info);
                Transition.transit(activity, VerificationActivity.class, bundle);
                break;
        }
	}
}
