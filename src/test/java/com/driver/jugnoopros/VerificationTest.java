/*
 * Tests sign-up, the OTP screen and the verification panels against the server that WithServer
 * provides. Each test reaches its screen through TestApp.launch or signIn, then collects the next
 * screen with TestApp.next once the app starts it. Server answers arrive on the main looper, so
 * the private helpers wrap TestApp.waitFor to poll for a text, a shown view or changed data.
 * Pickers, chooser dialogs and camera or scan results are driven through Robolectric's dialog and
 * activity-result shadows, and SMS arrive as a raw PDU broadcast. tearDown puts back the static
 * sign-up flag that the first test turns on.
 */
package com.driver.jugnoopros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.driver.jugnoopros.activities.OTPActivity;
import com.driver.jugnoopros.activities.SignUpActivity;
import com.driver.jugnoopros.activities.VerificationActivity;
import com.driver.jugnoopros.appdata.Config;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.FleetInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * V1 and V2: sign-up, the OTP and the verification panels, against the stand-in server.
 */
public class VerificationTest extends WithServer {
    @After
    public void tearDown() {
        // Config.isSignUpAvailable is static and outlives a test in the same JVM, so it is reset
        // or later launches would offer sign-up.
        Config.isSignUpAvailable = false;
    }

    @Test
    public void signUpThenTheSmsCodeReachVerification() {
        // Set before launch, since the launcher must offer the sign-up link that is clicked below.
        Config.isSignUpAvailable = true;
        LauncherActivity launcher = TestApp.launch();
        launcher.findViewById(R.id.tvSignUp).performClick();
        SignUpActivity signUp = TestApp.next(SignUpActivity.class);

        TestApp.enter(signUp, R.id.metName, "Finn Ray");
        signUp.findViewById(R.id.btnSignUp).performClick();
        // With only the name filled in, the click must leave an error on the email field rather
        // than submit.
        assertNotNull(((EditText) signUp.findViewById(R.id.metEmail)).getError());
        TestApp.enter(signUp, R.id.metEmail, "finn@fleet");
        TestApp.enter(signUp, R.id.metPhone, "5550199");
        TestApp.enter(signUp, R.id.metPassword, "finn1234");
        TestApp.enter(signUp, R.id.metConfirmPassword, "finn1234");
        signUp.findViewById(R.id.btnSignUp).performClick();
        // An email with no text after the host label still fails the check; the null OTP shows
        // that no sign-up request reached the server.
        assertNotNull(((EditText) signUp.findViewById(R.id.metEmail)).getError());
        assertNull(server.getOtp("finn@fleet.test"));

        TestApp.enter(signUp, R.id.metEmail, "finn@fleet.test");
        signUp.findViewById(R.id.btnSignUp).performClick();
        OTPActivity otp = TestApp.next(OTPActivity.class);
        // The OTP screen must show the phone number that was entered on the form.
        assertTrue(TestApp.texts(otp).toString(), TestApp.texts(otp).toString().contains("5550199"));

        // Sends the server's current code inside an SMS; the next assertion checks that the app
        // copied it into the OTP field by itself.
        receiveSms("Your verification code is " + server.getOtp("finn@fleet.test"));
        assertEquals(server.getOtp("finn@fleet.test"), ((EditText) otp.findViewById(R.id.etOTP)).getText().toString());
        otp.findViewById(R.id.btnVerify).performClick();
        VerificationActivity verification = TestApp.next(VerificationActivity.class);
        assertTrue(verification.findViewById(R.id.btnStartVerification).isShown());
        // A null code after verifying shows the server used it up.
        assertNull(server.getOtp("finn@fleet.test"));
        // The token the app stores must be the one from the first fleet entry of the login data.
        assertEquals(Dependencies.getAccessToken(verification), Dependencies.getLoginData(verification).getFleetInfo().get(0).getAccess_token());
    }

    @Test
    public void templateFilledMovesToPendingAndAcknowledgedApprovalReachesHome() throws Exception {
        final VerificationActivity verification = TestApp.signIn("ben@fleet.test", "ben12345", VerificationActivity.class);
        verification.findViewById(R.id.btnStartVerification).performClick();
        TestApp.idle();
        ViewGroup fields = verification.findViewById(R.id.llCustomFields);
        // This agent's template has seven custom fields; the steps below fill indexes 0 to 6 by
        // position.
        assertEquals(7, fields.getChildCount());
        verification.findViewById(R.id.btnUploadDocuments).performClick();
        assertTrue(TestApp.texts(latestDialog()).toString().contains("Licence photo"));
        // Submitting with the photo missing shows a dialog naming it and leaves the server status
        // at 3.
        assertEquals(3L, ((Number) server.getAgent("ben@fleet.test").get("registration_status")).longValue());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) fields.getChildAt(0).findViewById(R.id.etCustomFieldValue)).setText("Ben Newman");
        fields.getChildAt(1).findViewById(R.id.etCustomFieldValue).performClick();
        TestApp.idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 4 shows as 5 in the expected text.
        datePicker.updateDate(2031, 4, 20);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("5/20/2031", ((EditText) fields.getChildAt(1).findViewById(R.id.etCustomFieldValue)).getText().toString());

        fields.getChildAt(2).findViewById(R.id.rlAddImages).performClick();
        // Item 1 of the chooser starts an activity for a result; the result handed back is the URI
        // of a 40 by 30 PNG written to the cache folder.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File photo = new File(verification.getCacheDir(), "licence.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(verification).receiveResult(shadowOf(verification).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo upload is finished once the field data holds a server path containing
        // "/uploads/".
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return verification.getSignupTemplate().get(2).getFleet_data().contains("/uploads/");
            }
        });
        fields.getChildAt(3).findViewById(R.id.etCustomFieldValue).performClick();
        // Confirming field 3's dialog starts an activity for a result, and the scan result
        // returned here is what index 3 is expected to store.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        shadowOf(verification).receiveResult(shadowOf(verification).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "VH-778").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        fields.getChildAt(5).findViewById(R.id.cbCustomField).performClick();
        fields.getChildAt(6).findViewById(R.id.etCustomFieldValue).performClick();
        TestApp.idleFor(3000);
        datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2031, 5, 1);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Choosing a date on field 6 opens a time picker next, so field 6 holds a date and time.
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(14, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Picks field 6 a second time; the stored value must be this second choice, 09:15 AM, not
        // the 14:30 chosen first.
        fields.getChildAt(6).findViewById(R.id.etCustomFieldValue).performClick();
        TestApp.idle();
        datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2031, 5, 2);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 15);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        verification.findViewById(R.id.btnUploadDocuments).performClick();
        // Submitting the filled template switches the screen to the pending panel once the server
        // answers.
        waitUntilShown(verification, R.id.layoutVerificationPending);
        TestApp.idleFor(5000);
        verification.findViewById(R.id.btnRefresh).performClick();
        waitUntilShown(verification, R.id.btnRefresh);
        FleetInfo kept = Dependencies.getLoginData(verification).getFleetInfo().get(0);
        // After the refresh, the login data saved on the device must have status 4 and the values
        // typed, scanned and ticked above.
        assertEquals(4, kept.getRegistration_status());
        assertEquals("Ben Newman", kept.getSignup_template_data().get(0).getFleet_data());
        assertEquals("VH-778", kept.getSignup_template_data().get(3).getFleet_data());
        assertEquals("true", kept.getSignup_template_data().get(5).getFleet_data());
        assertEquals("6/2/2031 09:15 AM", kept.getSignup_template_data().get(6).getFleet_data());

        // The server moves the agent to status 7; the next refresh must show the continue button.
        server.setRegistrationStatus("ben@fleet.test", 7, "Your documents are approved");
        verification.findViewById(R.id.btnRefresh).performClick();
        waitUntilShown(verification, R.id.btnContinue);
        verification.findViewById(R.id.btnContinue).performClick();
        assertNotNull(TestApp.next(HomeActivity.class));
        // Continuing from the approval leaves the server record at status 1.
        assertEquals(1L, ((Number) server.getAgent("ben@fleet.test").get("registration_status")).longValue());
    }

    @Test
    public void photoAddedWhileOneUploadsLeavesItsSlotWhenItFails() throws Exception {
        VerificationActivity verification = TestApp.signIn("ben@fleet.test", "ben12345", VerificationActivity.class);
        verification.findViewById(R.id.btnStartVerification).performClick();
        TestApp.idle();
        View add = ((ViewGroup) verification.findViewById(R.id.llCustomFields)).getChildAt(2).findViewById(R.id.rlAddImages);
        TaskDetailsTest.addImage(verification, add);
        // Gives the first upload real time to reach the server before the server is stopped, so
        // only the second upload fails.
        Thread.sleep(500);
        server.stop();
        TaskDetailsTest.addImage(verification, add);
        CustomField photos = verification.getSignupTemplate().get(2);
        // Polls until no slot holds "null", meaning the failed upload has settled.
        TestApp.waitFor(() -> !photos.getFleet_data().contains("null"));
        TestApp.idleFor(1000);
        // One remaining server path splits into two parts on "/uploads/", so the failed photo left
        // its slot and the first one stayed.
        assertEquals(2, photos.getFleet_data().split("/uploads/").length);
    }

    @Test
    public void verificationShowsItsPanelAgainAfterARotation() {
        VerificationActivity verification = TestApp.signIn("ben@fleet.test", "ben12345", VerificationActivity.class);
        // recreate builds a new instance from the old one's saved state, and the
        // start-verification panel must still be showing.
        assertTrue(TestApp.recreate(verification).findViewById(R.id.btnStartVerification).isShown());
    }

    @Test
    public void wrongCodeIsRefusedAndResendIssuesANewOne() {
        OTPActivity otp = TestApp.signIn("cara@fleet.test", "cara12345", OTPActivity.class);
        // "12345" differs from the server's code, which the assertion below shows is "1234".
        TestApp.enter(otp, R.id.etOTP, "12345");
        otp.findViewById(R.id.btnVerify).performClick();
        waitForText(otp, "The OTP is incorrect");
        // A refused code must start no other screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1234", server.getOtp("cara@fleet.test"));

        otp.findViewById(R.id.tvResendOTP).performClick();
        waitForText(otp, "A new OTP has been sent");
        assertNotEquals("1234", server.getOtp("cara@fleet.test"));
        // Resending must clear the code field as well as replace the server's code.
        assertEquals("", ((EditText) otp.findViewById(R.id.etOTP)).getText().toString());
    }

    @Test
    public void verificationScreenCallsSupportAndLogsOut() {
        VerificationActivity verification = TestApp.signIn("ben@fleet.test", "ben12345", VerificationActivity.class);
        tapButton(verification, R.string.verification_call_support_text);
        Intent dial = shadowOf(verification).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the support number from resources as a tel: URI.
        assertEquals("tel:" + verification.getString(R.string.support_phone), dial.getDataString());

        tapButton(verification, R.string.verification_logout_text);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(LauncherActivity.class.getName(), shadowOf(verification).getNextStartedActivity().getComponent().getClassName());
        // Confirming logout returns to the launch screen and stores an empty access token.
        assertEquals("", Dependencies.getAccessToken(verification));
    }

    /**
     * Clicks the first view whose text matches the resource string; it throws if no view matches.
     */
    private static void tapButton(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Polls, for at most 15 seconds, until the visible screen texts contain the given string.
     */
    private static void waitForText(final Activity activity, final String text) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.texts(activity).toString().contains(text);
            }
        });
    }

    /**
     * Polls until the view with the given id is shown, which also requires all of its parents to
     * be visible.
     */
    private static void waitUntilShown(final Activity activity, final int id) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).isShown();
            }
        });
    }

    /**
     * Returns the last alert dialog that was shown, which is the one the preceding click opened.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The SMS as the phone's radio hands it to the app: one SMS-DELIVER PDU in UCS-2.
     */
    private static void receiveSms(String body) {
        // UTF-16BE yields two bytes per character for this text, so the 30-character message with
        // a 4-digit code is 60 bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The header's final byte is the body's byte count; with the cast, the body must stay
        // within what one byte can count.
        byte[] head = {0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x05, 0x01, (byte) 0xF0, 0x00, 0x08,
                0x52, 0x21, (byte) 0x81, 0x00, 0x00, 0x00, 0x00, (byte) text.length};
        byte[] pdu = new byte[head.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        // The broadcast is limited to the app's own package and carries the PDU array and "3gpp"
        // format extras that SMS receivers read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        TestApp.idle();
    }
}
