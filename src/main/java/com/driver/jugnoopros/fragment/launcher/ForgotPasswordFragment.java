/*
 * Shows a single email field for a password reset and sends that address to the
 * fleetForgotPassword endpoint when the user submits. An address passed in the arguments under
 * "email" is copied into the field after view state is restored, but only if Utils.isEmailValid
 * accepts it. A submit, from the button or the keyboard Done action, is checked first, and the
 * request then locks the button until a response comes back. On success an alert shows the
 * server's message, and its post-alert action returns to the sign-in screen. On failure the button
 * is unlocked for another try.
 */
package com.driver.jugnoopros.fragment.launcher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.jugnoopros.LauncherActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.dialog.AlertDialog;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseFragmentX;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Utils;

public class ForgotPasswordFragment extends BaseFragmentX implements View.OnClickListener, OptionsDialog.Listener, TextView.OnEditorActionListener {

	private static final String TAG = "ForgotPasswordFragment";

	private final int iSubmit = R.id.btnSubmit;

	/**
	 * One cached instance is handed out by getInstance. setInstance replaces it with the given
	 * fragment, which must be a ForgotPasswordFragment or the cast throws ClassCastException.
	 */
	private static ForgotPasswordFragment forgotPasswordFragment;
	private LauncherActivity activity;

	private EditText etEmail;
	private Button btnSubmit;

	/**
	 * Every call returns the same cached instance. Non-null args from a later call replace those
	 * of an earlier one, and null args keep whatever arguments were already set.
	 */
	public static ForgotPasswordFragment getInstance(Bundle args) {
		if(forgotPasswordFragment == null){
			forgotPasswordFragment = new ForgotPasswordFragment();
		}
		if(args != null) {
			forgotPasswordFragment.setArguments(args);
		}
		return forgotPasswordFragment;
	}

	public static void setInstance(Fragment instance) {
		forgotPasswordFragment = (ForgotPasswordFragment)instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forgot_password, container, false);
	}

	@Override
	public void onViewCreated(View parentView, @Nullable Bundle savedInstanceState) {
		init(parentView);
	}

	private void init(View parentView) {
		Log.e(TAG, "init");

		// Every later method uses activity, so the host must be a LauncherActivity and init must
		// run before any click or network callback.
		activity = (LauncherActivity) getActivity();

		TextView tvInformationText = (TextView)parentView.findViewById(R.id.tvInformationText);
		TextView tvForgotPasswordText = (TextView)parentView.findViewById(R.id.tvForgotPasswordText);

		etEmail = (EditText) parentView.findViewById(R.id.etEmail);
		etEmail.setTypeface(Font.getLight(activity));
		// The keyboard Done action on this field is routed to onEditorAction, which clicks Submit.
		etEmail.setOnEditorActionListener(this);

		btnSubmit = (Button) parentView.findViewById(R.id.btnSubmit);
		btnSubmit.setTypeface(Font.getRegular(activity));
		btnSubmit.setOnClickListener(this);

		Font.bind(activity, Font.LIGHT, tvInformationText);
		Font.bind(activity, Font.ULTRA_LIGHT, tvForgotPasswordText);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Arguments must already be set through getInstance. The field is filled once per view, after
		// its saved state, so what the user types stays when the app comes back to the front. Only a
		// string that passes Utils.isEmailValid is carried into the field; anything else starts the
		// field empty.
		String email = getArguments().getString("email", "");
		etEmail.setText(Utils.assign(Utils.isEmailValid(email)?email:""));
		Utils.adjustCursor(etEmail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnSubmit:
				AppManager.getInstance().logFirebaseEvent("sign_in_forgot_password_submit");
				sendRequestToResetPassword();
				break;
		}
	}

	private void sendRequestToResetPassword() {
		String email = Utils.get(etEmail);
		// An invalid address only puts an error on the field, and no request is sent.
		if(Utils.isEmailValid(email)){
			performResetPasswordAction();
		} else {
			Utils.setErrorOn(etEmail, activity.getString(R.string.please_enter_valid_email_text));
		}
	}

	private void performResetPasswordAction() {
		// Locking first shows the wait text and makes the button unclickable, which also stops
		// onEditorAction from sending a second request while this one is pending.
		lockVisibilityAccess(true);
		ResponseResolver<CommonResponse> resolver = new ResponseResolver<CommonResponse>(activity, false, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				new AlertDialog.Builder(activity)
						.message(commonResponse.getMessage()).listener(new AlertDialog.Listener() {
					@Override
					public void performPostAlertAction(int purpose, Bundle backpack) {
						performBackAction();
					}
				}).build().show();
				// Nothing on the success path calls lockVisibilityAccess(false), so the button
				// stays unclickable and only its label changes to the done text.
				btnSubmit.setText(R.string.done_capital_text);
			}

			@Override
			public void failure(APIError error) {
				lockVisibilityAccess(false);
			}
		};

		CommonParams commonParams = new CommonParams.Builder()
				.add("email", Utils.get(etEmail))
				.build();
		// enqueue returns at once, and the outcome is delivered later to the resolver built above.
		RestClient.getApiInterface(activity).fleetForgotPassword(commonParams.getMap()).enqueue(resolver);
	}

	/**
	 * true shows the wait text and blocks clicks, and false restores the submit label and makes
	 * the button clickable again.
	 */
	private void lockVisibilityAccess(boolean isLocked) {
		btnSubmit.setText(isLocked ? R.string.please_wait_text : R.string.submit);
		btnSubmit.setClickable(!isLocked);
	}

	private void performBackAction() {
		activity.showSignInScreen(this, false);
	}

	@Override
	public void performPositiveAction(int purpose, Bundle backpack) {
		switch (purpose){
			// Purpose 606 sends the request again with the current field text and skips the email
			// check in sendRequestToResetPassword.
			case 606:
				performResetPasswordAction();
				break;
		}
	}

	@Override
	public void performNegativeAction(int purpose, Bundle backpack) {

	}


	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// The isClickable check keeps Done from starting a request while one is pending or after a
		// success. Returning false leaves the event to default editor handling.
		if(actionId == EditorInfo.IME_ACTION_DONE && btnSubmit.isClickable()){
			btnSubmit.performClick();
		}
		return false;
	}
}
