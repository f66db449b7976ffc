/*
 * Takes the code either typed by the agent or pulled from an incoming SMS through onSmsCatch, and
 * sends it with the stored access token. On success the LoginData in the answer is saved and
 * handed to LoginDataParser. resendOTP asks the server for a new code, clears the field and shows
 * the server's message. The starting intent must carry a FleetInfo, whose sign-up message is shown
 * above the field.
 */
package com.driver.jugnoopros.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.appdata.LoginDataParser;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.LoginData;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.smsReciever.OnSmsCatchListener;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Verifies the sign-up code sent to the agent's phone, typed or taken from the SMS, then goes on
 * as sign-in does with the login data the server answers.
 */
public class OTPActivity extends BaseActivity implements View.OnClickListener, OnSmsCatchListener<String> {
    /**
     * The match is greedy, so a run of digits is taken whole. In "code 12, use 345678" the 12 is
     * too short, and 345678 is the code.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("\\d{4,}");
    private EditText etOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // Read only for its message, but the intent must carry it.
        FleetInfo fleetInfo = getIntent().getExtras().getParcelable(FleetInfo.class.getName());
        ((TextView) findViewById(R.id.tvOtpMessage)).setText(fleetInfo.getFleet_signup_otp_message());
        etOTP = (EditText) findViewById(R.id.etOTP);
        Utils.setOnClickListener(this, findViewById(R.id.btnVerify), findViewById(R.id.tvResendOTP));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVerify:
                verifyOTP();
                break;

            case R.id.tvResendOTP:
                resendOTP();
                break;
        }
    }

    private void verifyOTP() {
        // Stops while the field is empty; the text passed here is Utils.isEmpty's message for that
        // case.
        if (Utils.isEmpty(etOTP, getString(R.string.otp_please_enter_text))) {
            return;
        }
        Utils.hideSoftKeyboard(this);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("otp", Utils.get(etOTP))
                .build();
        RestClient.getApiInterface(this).verifyOTP(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        LoginData loginData = commonResponse.toResponseModel(LoginData.class);
                        // Saved first, then parsed the same way a sign-in answer is.
                        Dependencies.saveLoginData(OTPActivity.this, loginData);
                        new LoginDataParser(OTPActivity.this).parseLoginData(loginData);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    private void resendOTP() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).resendOTP(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // Cleared so that a code from before the resend is not sent.
                        etOTP.setText("");
                        Utils.snackBar(OTPActivity.this, commonResponse.getMessage(), 1);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * The code is the first run of four or more digits in the message.
     */
    @Override
    public void onSmsCatch(String message) {
        Matcher matcher = OTP_PATTERN.matcher(message);
        // Without a match the field is left as it was.
        if (matcher.find()) {
            etOTP.setText(matcher.group());
            Utils.adjustCursor(etOTP);
        }
    }
}
