/*
 * Collects a name, email, phone, country dial code and password, checks them in order, and
 * registers the account with the server before moving to the OTP screen. A sign-up click runs
 * attemptSignUp, which stops at the first failing field. registerUserOnServer then asks
 * evaluateLoginStatus whether the device is online, Play Services work and a device token is
 * stored. When the token is missing, a DeviceTokenFetcher starts and registrationStatus stays
 * NO_DEVICE_TOKEN, so onDeviceTokenReceived can retry registration once a token arrives. The
 * sign-up button and sign-in link are locked while a request runs and restored on failure.
 */
package com.driver.jugnoopros.activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.UniversalPojo;
import com.driver.jugnoopros.plugin.DeviceTokenFetcher;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.NetworkUtils;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

/**
 * Provides Registration/Signup facility to user
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener, CountryPickerListener,
        DeviceTokenFetcher.Listener, TextView.OnEditorActionListener {
	private EditText metName, metEmail, metPhone, metPassword, metConfirmPassword;
	private TextView tvCountryCode, tvSignIn;
	private Button btnSignUp;
	private CountryPicker countryPicker;
	/**
	 * Result of the last evaluateLoginStatus call. onDeviceTokenReceived acts only when this is
	 * NO_DEVICE_TOKEN, which ties a pending token fetch to the registration that started it.
	 */
	private Constants.LoginStatus registrationStatus;

	private final int iSignIn = R.id.tvSignIn, iSignUP = R.id.btnSignUp, iCountryCode = R.id.rlCountryCode;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_signup);

		metName = (EditText) findViewById(R.id.metName);
		metEmail = (EditText) findViewById(R.id.metEmail);

		tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
		// The picker is built here so the dial code field starts with the code of the country the
		// picker detects for the user. onClick rebuilds it only if it is null.
		countryPicker = CountryPicker.newInstance("Select Country");
		countryPicker.setListener(SignUpActivity.this);
		Country country = countryPicker.getUserCountryInfo(SignUpActivity.this);
		tvCountryCode.setText(country.getDialCode());

		metPhone = (EditText) findViewById(R.id.metPhone);
		metPassword = (EditText) findViewById(R.id.metPassword);
		metConfirmPassword = (EditText) findViewById(R.id.metConfirmPassword);
		// Listens for the keyboard's Done action on the last field so the form can be submitted
		// from there; see onEditorAction.
		metConfirmPassword.setOnEditorActionListener(this);

		TextView tvTAndC = (TextView) findViewById(R.id.tvTAndC);
		// The terms line is two spans, a muted prompt and then an accent-colored label, joined by
		// a space. The whole TextView is clickable and opens the terms URL in onClick.
		tvTAndC.append(getColoredString(getString(R.string.read_and_accept), ContextCompat.getColor(this, R.color.black_30)));
		tvTAndC.append(" ");
		tvTAndC.append(getColoredString(getString(R.string.t_and_c), ContextCompat.getColor(this, R.color.accent)));

		tvSignIn = (TextView) findViewById(R.id.tvSignIn);
		tvSignIn.append(getColoredString(getString(R.string.have_an_account), ContextCompat.getColor(this, R.color.black_30)));
		tvSignIn.append(getColoredString(" " + getString(R.string.sign_in), ContextCompat.getColor(this, R.color.accent)));

		btnSignUp = (Button) findViewById(R.id.btnSignUp);

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
			((LinearLayout) findViewById(R.id.rlCountryCode)).setPadding(0, 8, 0, 0);
		}

		// The country code row itself is registered rather than tvCountryCode, so onClick matches
		// it on rlCountryCode.
		Utils.setOnClickListener(this, tvSignIn, btnSignUp, tvTAndC, findViewById(R.id.rlCountryCode));
	}

	/**
	 * Wraps the text in one span covering its full length. Despite its name, colorId receives a
	 * resolved color int from ContextCompat.getColor, not a resource id.
	 */
	public static Spannable getColoredString(String text, int colorId) {
		Spannable spannable = new SpannableString(text);
		spannable.setSpan(new ForegroundColorSpan(colorId), 0,
				spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rlCountryCode:
				Utils.hideSoftKeyboard(this, tvCountryCode);
				if (countryPicker == null) {
					countryPicker = CountryPicker.newInstance("Select Country");
					countryPicker.setListener(SignUpActivity.this);
				}
				// The tag names the picker fragment in the support fragment manager.
				// onSelectCountry dismisses it after a choice.
				countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
				break;

			case R.id.tvTAndC:
				Utils.redirectUserToUrl(this, getString(R.string.t_and_c_url));
				break;

			case R.id.btnSignUp:
				attemptSignUp();
				break;

			case R.id.tvSignIn:
				// The sign-in link leaves this screen the same way the back key does.
				performBackAction();
				break;
		}
	}


	/**
	 * Checks on all the Fields required for registration purpose.
	 */
	private void attemptSignUp() {
		// Checks run in a fixed order and stop at the first failure, so only one field gets an
		// error at a time. If any field is empty, this method does nothing more and shows no
		// message of its own.
		if (!Utils.areEmpty(metName, metEmail, metPhone, metPassword, metConfirmPassword)) {
			if (!Utils.isEmailValid(Utils.get(metEmail))) { // Invalid Email
				Utils.setErrorOn(metEmail, getString(R.string.please_enter_valid_email_text));
			} else {    // Valid Email
				boolean isValid = Utils.isValidPhoneNumber(metPhone.getText().toString());
				if (!isValid) {   // Invalid Phone Number
					Utils.setErrorOn(metPhone, getString(R.string.invalid_phone_number));
				} else { // Valid Phone Number
					// Six characters is the minimum. A five-letter password stops here, and the
					// confirmation is never compared.
					if (Utils.get(metPassword).length() < 6) {   // Invalid Password
						Utils.setErrorOn(metPassword, getString(R.string.password_too_short));
					} else {    // Valid Password
						if (!Utils.get(metPassword).equals(Utils.get(metConfirmPassword))) { // Passwords Mismatched
							Utils.setErrorOn(metConfirmPassword, getString(R.string.password_not_match));
						} else { // Passwords Matched
							registerUserOnServer();
						}
					}
				}
			}
		}
	}

	private void performBackAction() {
		Transition.exit(this);
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}

	/**
	 * Entered from three places: a valid form, the Retry button of the offline dialog, and
	 * onDeviceTokenReceived after a token arrives. Each call therefore re-runs the precondition
	 * checks before sending anything.
	 */
	private void registerUserOnServer() {
		Utils.hideSoftKeyboard(this);
		registrationStatus = evaluateLoginStatus();
		if (registrationStatus == Constants.LoginStatus.SUCCESS) {
			btnSignUp.setText(R.string.signing_up);
			// The button is made unclickable rather than disabled, and onEditorAction checks
			// exactly that, so Done on the keyboard cannot send a second request while this one
			// runs.
			btnSignUp.setClickable(false);
			tvSignIn.setEnabled(false);
			// The country code is whatever dial code the picker last put in the TextView. The
			// device token is read from storage, which evaluateLoginStatus has just found
			// non-blank.
			CommonParams commonParams = new CommonParams.Builder()
					.add("name", Utils.get(metName))
					.add("phone", Utils.get(metPhone))
					.add("email", Utils.get(metEmail))
					.add("device_type", Dependencies.ANDROID)
					.add("country_code", Utils.get(tvCountryCode))
					.add("password", Utils.get(metPassword))
					.add("device_token", Dependencies.getDeviceToken(this))
					.build();
			RestClient.getApiInterface(this).fleetSignUp(commonParams.getMap())
					.enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
						@Override
						public void success(final CommonResponse commonResponse) {
							// The reply is mapped to UniversalPojo. Its access token is stored,
							// the saved login flag marks the user as signed in, and its fleet info
							// is passed to the OTP screen.
							UniversalPojo universalPojo = commonResponse.toResponseModel(UniversalPojo.class);
							Dependencies.saveAccessToken(SignUpActivity.this, universalPojo.getAccessToken());
							Prefs.with(SignUpActivity.this).save("login_status", true);
							AppManager.getInstance().logFirebaseEvent("signup_completed");
							Bundle bundle = new Bundle();
							bundle.putParcelable(FleetInfo.class.getName(), universalPojo.getFleet_info());
							Transition.transit(SignUpActivity.this, OTPActivity.class, bundle);
							// finishAffinity closes this activity and those below it in the task,
							// so back from the OTP screen does not return to sign-up.
							finishAffinity();
						}

						@Override
						public void failure(final APIError error) {
							// Undoes the in-flight state set before the request so the user can
							// submit again.
							btnSignUp.setText(R.string.sign_up);
							btnSignUp.setClickable(true);
							tvSignIn.setEnabled(true);
						}
					});
		}
	}

	@Override
	public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
		tvCountryCode.setText(dialCode);
		Utils.hideSoftKeyboard(this, tvCountryCode);
		countryPicker.dismiss();
	}

	@Override
	public void onDeviceTokenReceived(String token) {
		Log.e(TAG, "onDeviceTokenReceived");
		// Case when device token was not received and now it has been and registrationStatus is waiting for it
		if (registrationStatus == Constants.LoginStatus.NO_DEVICE_TOKEN) {
			// A null token means the fetch produced nothing, so a new fetch starts and the status
			// stays NO_DEVICE_TOKEN. This repeats for as long as null tokens come back.
			if (token == null) { // If Device Token was not received , again try to fetch it
				String projectNumber = getResources().getString(R.string.google_project_number);
				new DeviceTokenFetcher(SignUpActivity.this).execute(projectNumber);
			} else { // Device Token was received
				// Storing the token first lets evaluateLoginStatus find a non-blank token and
				// return SUCCESS on this retry, provided the network and Play Services checks
				// still pass.
				Dependencies.saveDeviceToken(SignUpActivity.this, token);
				registerUserOnServer();
			}
		}
	}

	/**
	 * Checks Internet connectivity, Play Services and, if no device token is stored yet, starts fetching a
	 * {@code deviceToken}
	 *
	 * @return Current status of login request being processed. See the enum {@link Constants.LoginStatus} for more. If there is
	 * no device token, this method returns {@code LoginStatus.NO_DEVICE_TOKEN} and once device token is received, registration
	 * is retried
	 */
	private Constants.LoginStatus evaluateLoginStatus() {
		Log.e(TAG, "evaluateLoginStatus");
		if (!NetworkUtils.isDeviceOnline(this)) {  // If device is offline
			// Retry calls registerUserOnServer again, which repeats every check. Cancel leaves the
			// form as it is.
			new OptionsDialog.Builder(this)
					.message(Constants.StatusDescription.NO_INTERNET.getMessage(this))
					.positiveButton(R.string.retry_text)
					.negativeButton(R.string.cancel_text)
					.listener(new OptionsDialog.Listener() {
						@Override
						public void performPositiveAction(int purpose, Bundle backpack) {
							registerUserOnServer();
						}

						@Override
						public void performNegativeAction(int purpose, Bundle backpack) {

						}
					}).build().show();
			return Constants.LoginStatus.NO_INTERNET;
		}

		int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (playServicesStatus != ConnectionResult.SUCCESS) {  // If Play services are unavailable
			// Shows the dialog Play Services provides for the returned status code, and
			// registration stops until the user submits again.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(playServicesStatus, this, 501);
			dialog.show();
			return Constants.LoginStatus.PLAY_SERVICES_UNAVAILABLE;
		}

		// Retrieving deviceToken in case none is stored yet
		if (Dependencies.getDeviceToken(this).trim().isEmpty()) {
			// An empty or whitespace-only stored token starts an asynchronous fetch. Its result
			// comes back through onDeviceTokenReceived.
			String projectNumber = getString(R.string.google_project_number);
			new DeviceTokenFetcher(SignUpActivity.this).execute(projectNumber);
			return Constants.LoginStatus.NO_DEVICE_TOKEN;
		}
		return Constants.LoginStatus.SUCCESS;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Done clicks sign-up only while the button is clickable. Returning false leaves the
		// action unconsumed, so the system's default handling of Done still runs.
		if(actionId == EditorInfo.IME_ACTION_DONE && btnSignUp.isClickable()){
			btnSignUp.performClick();
		}
		return false;
	}
}
