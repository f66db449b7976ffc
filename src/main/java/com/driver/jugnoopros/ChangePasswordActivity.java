/*
 * Lets the user change their password. Three masked fields are checked on the device, and then the
 * old and new values go, with the stored access token, to the change-password endpoint. On
 * success, the access token the server returns replaces the saved one, and an alert shows the
 * server's message. Acting on that alert leaves the screen. The back control, the system back key
 * and the alert all exit through performBackAction.
 */
package com.driver.jugnoopros;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.dialog.AlertDialog;
import com.driver.jugnoopros.model.UniversalPojo;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private final int iBack = R.id.rlBack;
    private EditText etCurrentPassword, etNewPassword, etConfirmPassword;

    @Override
    protected void init(int layoutResourceId) {
        // The layout id passed in is ignored; this screen always inflates its own layout.
        super.init(R.layout.activity_change_password);
        etCurrentPassword = (EditText) findViewById(R.id.etCurrentPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        Font.bind(this, Font.REGULAR, etCurrentPassword, etNewPassword, etConfirmPassword);
        // Each field gets its own transformation instance, so all three show dots instead of the
        // typed characters.
        etCurrentPassword.setTransformationMethod(new PasswordTransformationMethod());
        etNewPassword.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
        RelativeLayout rlSave = (RelativeLayout) findViewById(R.id.rlSave);
        rlSave.setOnClickListener(this);
        Font.bind(this, Font.REGULAR, (TextView) findViewById(R.id.tvTitle));
        findViewById(R.id.rlBack).setOnClickListener(this);
        Utils.bindFocusChangeListener(etCurrentPassword, etNewPassword, etConfirmPassword);
    }

    @Override
    public void onClick(View view) {
        // The back and save controls both route here because init registers this activity as their
        // click listener.
        switch (view.getId()) {
            case R.id.rlBack:
                performBackAction();
                break;
            case R.id.rlSave:
                // The event is logged before validation, so it counts every tap on save, including
                // taps that fail the checks below.
                AppManager.getInstance().logFirebaseEvent("change_password_submit");
                validateAndChange();
                break;
        }
    }

    /**
     * The rules run only when Utils.areEmpty reports that none of the fields is empty. The first
     * failing rule puts its error on one field and stops, so one tap shows at most one error. No
     * request is sent until all three rules pass.
     */
    private void validateAndChange() {
        if (!Utils.areEmpty(etCurrentPassword, etNewPassword, etConfirmPassword)) {
            String currentPasswordString = Utils.get(etCurrentPassword);
            String newPasswordString = Utils.get(etNewPassword);
            String confirmNewPasswordString = Utils.get(etConfirmPassword);
            // Only the new value is trimmed here. With a current password of "abc123", a new value
            // of " abc123 " trims to "abc123", matches, and is rejected.
            if (newPasswordString.trim().equals(currentPasswordString)) {
                Utils.setErrorOn(etNewPassword, getString(R.string.use_another_password));
            } else if (newPasswordString.length() < 6) {
                Utils.setErrorOn(etNewPassword, getString(R.string.password_too_short));
            } else if (!confirmNewPasswordString.trim().equals(newPasswordString.trim())) {
                Utils.setErrorOn(etConfirmPassword, getString(R.string.password_not_match));
            } else {
                // The values are sent untrimmed, exactly as typed.
                CommonParams commonParams = new CommonParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(this))
                        .add("old_password", currentPasswordString)
                        .add("new_password", newPasswordString).build();
                RestClient.getApiInterface(this).changePassword(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                        // The server returns a new access token along with the change, and saving
                        // it here means later requests use the new token.
                        Dependencies.saveAccessToken(ChangePasswordActivity.this, pojo.getAccessToken());
                        new AlertDialog.Builder(ChangePasswordActivity.this).message(commonResponse.getMessage())
                                .listener(new AlertDialog.Listener() {
                                    @Override
                                    public void performPostAlertAction(int purpose, Bundle bundle) {
                                        performBackAction();
                                    }
                                }).build().show();
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
            }
        }
    }

    /**
     * Every way out of this screen goes through here, so the exit transition is the same for each.
     */
    private void performBackAction() {
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }
}
