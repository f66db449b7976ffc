/*
 * Lets a user request a password reset by email: the submit button or the keyboard's done action
 * checks the typed address, then posts it to the forgot-password endpoint. While the request runs,
 * the submit button shows a waiting label and stops taking clicks. A failure restores the button.
 * A success shows the server's message in a dialog whose listener leaves the screen.
 */
package com.driver.jugnoopros.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.dialog.AlertDialog;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener,
	TextView.OnEditorActionListener {

	private final int iSubmit = R.id.btnSubmit;
	private Button btnSubmit;
	private EditText etEmail;

	@Override
	protected void init(int layoutResourceId) {
		// The layout passed in by the caller is ignored; this screen always inflates its own
		// layout.
		super.init(R.layout.activity_forgot_password);
		TextView tvInformationText = (TextView) findViewById(R.id.tvInformationText);
		TextView tvForgotPasswordText = (TextView) findViewById(R.id.tvForgotPasswordText);
		Font.bind(this, Font.LIGHT, tvForgotPasswordText, tvInformationText);

		etEmail = (EditText) findViewById(R.id.etEmail);
		etEmail.setTypeface(Font.getLight(this));
		etEmail.setOnEditorActionListener(this);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setTypeface(Font.getRegular(this));

		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.rlBack:
				performBackAction();
				break;

			case R.id.btnSubmit:
				sendRequestToResetPassword();
				break;
		}
	}

	private void sendRequestToResetPassword() {
		final String email = Utils.get(etEmail);
		// An invalid address never reaches the network; the error is shown on the field instead.
		if (Utils.isEmailValid(email)) {
			performResetPasswordAction();
		} else {
			Utils.setErrorOn(etEmail, getString(R.string.please_enter_valid_email_text));
		}
	}

	private void performResetPasswordAction() {
		// Locking first makes the button unclickable, which also stops onEditorAction from sending
		// a second request while this one is pending.
		lockVisibilityAccess(true);
		ResponseResolver<CommonResponse> resolver = new ResponseResolver<CommonResponse>(this, false, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				new AlertDialog.Builder(ForgotPasswordActivity.this)
					.message(commonResponse.getMessage())
					.listener(new AlertDialog.Listener() {
						@Override
						public void performPostAlertAction(int purpose, Bundle backpack) {
							performBackAction();
						}
					}).build().show();
				// On success the button is not unlocked, so it stays unclickable with the done
				// label until the dialog's listener exits the screen.
				btnSubmit.setText(R.string.done_capital_text);
			}
			@Override
			public void failure(APIError error) {
				// Only failure releases the lock, so the user can edit the address and submit
				// again.
				lockVisibilityAccess(false);
			}
		};
		CommonParams commonParams = new CommonParams.Builder()
			.add("email", Utils.get(etEmail))
			.build();
		RestClient.getApiInterface(this).usersForgotPasswordFromEmail(commonParams.getMap()).enqueue(resolver);
	}

	private void lockVisibilityAccess(boolean isLocked) {
		btnSubmit.setText(isLocked ? R.string.please_wait_text : R.string.submit);
		btnSubmit.setClickable(!isLocked);
	}

	private void performBackAction() {
		Transition.exit(this);
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}

	/**
	 * Perform on-editor action for this Activity.
	 *
	 * @param textView  TextView
	 * @param actionId  Enter Action of keyboard.
	 * @param keyEvent  KeyEvent
	 *
	 * @return false.
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Checking isClickable keeps the done key from submitting while a request is pending.
		// Returning false leaves the keyboard's default handling of the action in place.
		if (actionId == EditorInfo.IME_ACTION_DONE && btnSubmit.isClickable())
			btnSubmit.performClick();
		return false;
	}
}
