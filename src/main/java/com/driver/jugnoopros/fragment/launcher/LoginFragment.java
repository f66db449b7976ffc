/*
 * Builds the sign-in screen with email and password fields, sign-in and forgot-password buttons, a
 * sign-up link that depends on a config flag, and a server switcher shown only outside release
 * builds. onClick routes clicks by view id. Sign-in checks that both fields are non-empty, locks
 * the controls and hands the credentials to LauncherActivity.loginViaEmailPassword. Forgot
 * password passes the current email text to ForgotPasswordFragment through its arguments.
 * loginViaEmail and manageVisibilityAccess are public, so the controls can be unlocked or a login
 * repeated from outside this class.
 */
package com.driver.jugnoopros.fragment.launcher;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.driver.jugnoopros.activities.SignUpActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Config;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.structure.BaseFragmentX;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

public class LoginFragment extends BaseFragmentX implements View.OnClickListener, OptionsDialog.Listener, TextView.OnEditorActionListener {

	private final String TAG = LoginFragment.class.getSimpleName();

	/**
	 * These view ids serve as the switch labels in onClick. The server label gets its listener
	 * separately in init.
	 */
	private final int iSignIn = R.id.btnSignIn;
	private final int iServer = R.id.tvServerName;
	private final int iForgotPassword = R.id.btnForgotPassword;
	private final int iSignUp = R.id.tvSignUp;


	/**
	 * One cached instance is handed out by getInstance. setInstance swaps it, and it throws
	 * ClassCastException for any fragment that is not a LoginFragment.
	 */
	private static LoginFragment loginFragment;
	private LauncherActivity activity;

	private Button btnSignIn, btnForgotPassword;
	private EditText etEmail, etPassword;
	private TextView tvSignUp, tvServer;
	private AlertDialog changeServerDialog;

	public static LoginFragment getInstance() {
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
		}
		return loginFragment;
	}

	public static void setInstance(Fragment instance) {
		loginFragment = (LoginFragment)instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_login, container, false);
		init(parentView);
		return parentView;
	}

	/**
	 * This override has an empty body, so the superclass's onSaveInstanceState is never reached
	 * from here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private void init(View parentView) {
		activity = (LauncherActivity) getActivity();

		TextView tvSignInText = (TextView) parentView.findViewById(R.id.tvSignInText);
		etEmail = (EditText) parentView.findViewById(R.id.etEmail);
		etPassword = (EditText) parentView.findViewById(R.id.etPassword);
		etPassword.setOnEditorActionListener(this);
		Utils.bindFocusChangeListener(etEmail, etPassword);

		AppManager.getInstance().loadCredentials(activity, etEmail);
		btnSignIn = (Button) parentView.findViewById(R.id.btnSignIn);
		btnSignIn.setTypeface(Font.getRegular(activity));

		btnForgotPassword = (Button) parentView.findViewById(R.id.btnForgotPassword);
		btnForgotPassword.setTypeface(Font.getLight(activity));

		TextView tvAppVersionName = (TextView) parentView.findViewById(R.id.tvAppVersionName);
		tvAppVersionName.setText(activity.getString(R.string.version_text) + " " + Dependencies.getAppVersionName(activity));
		tvAppVersionName.setTypeface(Font.getLight(activity));
		// The version label is shown only in release builds and the server switcher only outside
		// them, so the two never appear together.
		tvAppVersionName.setVisibility(Config.isRelease() ? View.VISIBLE : View.GONE);

		tvServer = (TextView)parentView.findViewById(R.id.tvServerName);
		tvServer.setText(Config.getCurrentAppModeName(activity));
		tvServer.setOnClickListener(this);
		tvServer.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);

		tvSignUp = (TextView)parentView.findViewById(R.id.tvSignUp);
		tvSignUp.setVisibility(Config.isSignUpAvailable ? View.VISIBLE : View.GONE);
		// Two spans are appended so that the new-user text and the sign-up text can have different
		// colours in one TextView. The space lives inside the second string, so neither string is
		// empty, which getColoredString needs.
		tvSignUp.append(getColoredString(getString(R.string.new_user), ContextCompat.getColor(activity, R.color.black_30)));
		tvSignUp.append(getColoredString(" " + getString(R.string.sign_up), ContextCompat.getColor(activity, R.color.accent)));

		Font.bind(activity, Font.LIGHT, etEmail, etPassword, btnForgotPassword);
		Font.bind(activity, Font.REGULAR, btnSignIn);
		Font.bind(activity, Font.ULTRA_LIGHT, tvSignInText);

		// tvServer is left out here because it got its click listener above.
		Utils.setOnClickListener(this,btnSignIn, btnForgotPassword, tvSignUp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case iServer:
				openChangeServerDialog();
				break;

			case iForgotPassword:
				AppManager.getInstance().logFirebaseEvent("sign_in_view_forgot_password");
				gotoForgotPasswordScreen();
				break;

			case iSignIn:
				AppManager.getInstance().logFirebaseEvent("sign_in_view_sign_in");
				attemptLogin();
				break;

			case iSignUp:
				Transition.startActivity(activity, SignUpActivity.class);
				break;
		}
	}

	private void openChangeServerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Lists every AppMode by its enum name and preselects the one equal to the current mode
		// name. If no name matches, position 0 stays checked. For example, with three modes where
		// the current name equals values[1].name(), currentPosition ends at 1.
		Config.AppMode[] values = Config.AppMode.values();
		int appModesCount = values.length, currentPosition = 0;
		final String[] appModes = new String[appModesCount];
		String currentAppModeName = Config.getCurrentAppModeName(activity);
		for(int position = 0; position < appModesCount; position++){
			String appModeName = values[position].name();
			appModes[position] = appModeName;
			if(currentAppModeName.equals(appModeName)){
				currentPosition = position;
			}
		}

		builder.setSingleChoiceItems(appModes, currentPosition, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				// Picking a row updates the label, stores the mode by name and dismisses the
				// dialog. changeServerDialog is assigned below, before the dialog is shown and so
				// before any row can be picked.
				String appModeName = appModes[position];
				tvServer.setText(appModeName);
				Config.setAppMode(activity, appModeName);
				changeServerDialog.dismiss();
			}
		});
		changeServerDialog = builder.create();
		changeServerDialog.show();
	}

	private void gotoForgotPasswordScreen() {
		// The raw email text is passed even when it is empty or invalid. ForgotPasswordFragment
		// shows it only if it passes its own email check.
		if(activity.forgotPasswordClickable) {
			activity.delayClickable();
			Bundle args = new Bundle();
			args.putString("email", Utils.get(etEmail));
			activity.showForgotPasswordScreen(ForgotPasswordFragment.getInstance(args));
		}
	}

	private void attemptLogin() {
		// The password is checked only once the email passes, and loginViaEmail runs only when
		// both checks pass.
		if(!Utils.isEmpty(etEmail, activity.getString(R.string.please_enter_username_text))){
		if(!Utils.isEmpty(etPassword, activity.getString(R.string.please_enter_password_text))){
			loginViaEmail();
		}}
	}

	public void loginViaEmail() {
		// The controls are locked before the credentials go to the activity. Nothing in this class
		// calls manageVisibilityAccess(false), so the unlock after a login attempt has to come
		// from outside.
		Utils.hideSoftKeyboard(activity);
		manageVisibilityAccess(true);
		activity.loginViaEmailPassword(Utils.get(etEmail), Utils.get(etPassword));
	}

	/**
	 * Locking hides forgot password, blocks sign-in clicks, disables sign-up and shows the
	 * signing-in label. Unlocking reverses each of these.
	 */
	public void manageVisibilityAccess(boolean isLocked) {
		Utils.setVisibility(isLocked?View.GONE:View.VISIBLE, btnForgotPassword);
		btnSignIn.setClickable(!isLocked);
		tvSignUp.setEnabled(!isLocked);
		btnSignIn.setText(isLocked?R.string.signing_in_text:R.string.sign_in);
	}

	@Override
	public void performPositiveAction(int purpose, Bundle backpack) {
		switch (purpose){
			// Purpose 605 repeats the login with the current field values and skips the empty
			// checks done in attemptLogin.
			case 605:
				loginViaEmail();
				break;
		}
	}

	@Override
	public void performNegativeAction(int purpose, Bundle backpack) {

	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Done on the password field goes through the same onClick path as tapping sign in.
		// Returning false leaves the event to default handling.
		if(actionId == EditorInfo.IME_ACTION_DONE){
			btnSignIn.performClick();
		}
		return false;
	}
	/**
	 * The color span covers the whole string. text must not be empty, because SpannableString
	 * rejects a zero-length SPAN_EXCLUSIVE_EXCLUSIVE span.
	 */
	public static Spannable getColoredString(String text,int color) {
		Spannable spannable = new SpannableString(text);
		spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}


}
