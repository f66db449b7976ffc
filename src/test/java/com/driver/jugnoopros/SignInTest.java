/*
 * Robolectric tests of sign-in from LauncherActivity against the test server started by
 * WithServer. They cover a normal sign-in, field checks, turning on GPS first, recovery after a
 * failed offline attempt, a stored or refused token, the forgot-password form and update popups.
 * TestApp handles launching, typing, waiting and moving to the next activity, and Dependencies
 * exposes the stored session tokens that several tests check. The update tests share
 * signInAndWaitForPopup, which signs in with a given account and returns the first dialog shown
 * afterwards.
 */
package com.driver.jugnoopros;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.EditText;

import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.location.LocationAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * L2 to L5, L7, L8: sign-in against the stand-in server, from LauncherActivity.
 */
public class SignInTest extends WithServer {
    @Test
    public void signInReachesHomeAndKeepsTheSession() {
        HomeActivity home = TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        assertNotNull(home);
        // A successful sign-in stores the server's access token, a non-empty device token and the
        // login data, whose first fleet entry carries the signed-in email.
        assertEquals("token-ava", Dependencies.getAccessToken(home));
        assertFalse(Dependencies.getDeviceToken(home).isEmpty());
        assertEquals(TestApp.AGENT_EMAIL, Dependencies.getLoginData(home).getFleetInfo().get(0).getEmail());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        final LauncherActivity launcher = TestApp.launch();
        // With both fields empty, the click must put an error on the email field instead of
        // sending a request.
        launcher.findViewById(R.id.btnSignIn).performClick();
        assertNotNull(((EditText) launcher.findViewById(R.id.etEmail)).getError());

        TestApp.enter(launcher, R.id.etEmail, TestApp.AGENT_EMAIL);
        TestApp.enter(launcher, R.id.etPassword, "wrong-password");
        launcher.findViewById(R.id.btnSignIn).performClick();
        // The button stays unclickable while the request runs; it becomes clickable again once the
        // refusal comes back, and the test waits for that.
        assertFalse(launcher.findViewById(R.id.btnSignIn).isClickable());
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.findViewById(R.id.btnSignIn).isClickable();
            }
        });
        // The visible texts must mention "password", in any case, and no activity may start, so
        // the refusal keeps the user on the form.
        assertTrue(TestApp.texts(launcher).toString(), TestApp.texts(launcher).toString().toLowerCase().contains("password"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", Dependencies.getAccessToken(launcher));
    }

    @Test
    public void gpsOffIsTurnedOnBeforeSigningIn() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        LauncherActivity launcher = TestApp.launch();
        // GPS is turned off after launch, so the sign-in click, not the launch, must notice it and
        // open LocationAccess.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestApp.enter(launcher, R.id.etEmail, TestApp.AGENT_EMAIL);
        TestApp.enter(launcher, R.id.etPassword, TestApp.AGENT_PASSWORD);
        launcher.findViewById(R.id.btnSignIn).performClick();
        LocationAccess access = TestApp.next(LocationAccess.class);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent settings;
        do {
            // Other activities may have been started for a result too, so the queue is drained
            // until the location-settings intent appears.
            settings = shadowOf(access).getNextStartedActivityForResult().intent;
        } while (!Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction()));
        // GPS is turned on before the settings screen returns RESULT_CANCELED, so the flow has to
        // check the provider again rather than rely on the result code.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(access).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestApp.deliverResult(launcher, access);
        assertNotNull(TestApp.next(HomeActivity.class));
    }

    @Test
    public void signInFailedOfflineSucceedsAfterARotation() throws Exception {
        LauncherActivity launcher = TestApp.launch();
        TestApp.enter(launcher, R.id.etEmail, TestApp.AGENT_EMAIL);
        TestApp.enter(launcher, R.id.etPassword, TestApp.AGENT_PASSWORD);
        // The server is stopped before the click, so the request fails; the button becoming
        // clickable again marks the end of the failed attempt.
        server.stop();
        launcher.findViewById(R.id.btnSignIn).performClick();
        TestApp.waitFor(() -> launcher.findViewById(R.id.btnSignIn).isClickable());
        // Brings the stopped server back, so that recreating the launcher, as a rotation does, can
        // finish signing in.
        restartServerWith("^$", "");
        TestApp.recreate(launcher);
        assertNotNull(TestApp.next(HomeActivity.class));
    }

    @Test
    public void storedTokenSignsInSilently() {
        // A saved token must skip the form and reach the home screen.
        Dependencies.saveAccessToken(RuntimeEnvironment.getApplication(), "token-ava");
        TestApp.launch();
        assertNotNull(TestApp.next(HomeActivity.class));
    }

    @Test
    public void refusedTokenEndsTheSessionAtSignIn() {
        Dependencies.saveAccessToken(RuntimeEnvironment.getApplication(), "token-unknown");
        final LauncherActivity launcher = TestApp.launch();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form appears once the server refuses the token; the null check covers the
                // time before the form's layout is in place.
                return launcher.findViewById(R.id.etEmail) != null && launcher.findViewById(R.id.etEmail).isShown();
            }
        });
        // The refused token has to be cleared, so a restart will not try it again.
        assertEquals("", Dependencies.getAccessToken(launcher));
    }

    @Test
    public void forgotPasswordChecksTheEmailThenShowsTheServersAnswer() {
        ActivityController<LauncherActivity> controller = TestApp.launchController();
        LauncherActivity launcher = controller.get();
        // Each sign-in email is paired with what the forgot-password field must show: the two
        // valid addresses are carried over, and the malformed one leaves the field empty.
        String[] signInEmails = {"ben@fleet.test", TestApp.AGENT_EMAIL, "ben@fleet"};
        String[] carried = {"ben@fleet.test", TestApp.AGENT_EMAIL, ""};
        for (int i = 0; i < signInEmails.length; i++) {
            TestApp.enter(launcher, R.id.etEmail, signInEmails[i]);
            launcher.findViewById(R.id.btnForgotPassword).performClick();
            TestApp.idle();
            EditText field = forgotPasswordField(launcher);
            assertEquals(carried[i], field.getText().toString());
            field.setText("typed@fleet.test");
            // A full stop-and-restart cycle must keep what was typed in the forgot-password field.
            controller.pause().stop().restart().start().resume();
            assertEquals("typed@fleet.test", forgotPasswordField(launcher).getText().toString());
            // Back closes the forgot-password form, so the next pass opens it fresh.
            launcher.onBackPressed();
            TestApp.idle();
        }

        launcher.findViewById(R.id.btnForgotPassword).performClick();
        TestApp.idle();
        EditText forgotEmail = forgotPasswordField(launcher);
        forgotEmail.setText("not-an-email");
        // Submitting an invalid address must set a field error without sending a request.
        launcher.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(forgotEmail.getError());

        forgotEmail.setText(TestApp.AGENT_EMAIL);
        launcher.findViewById(R.id.btnSubmit).performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Any non-empty message is accepted, since the dialog shows whatever the server answered.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().isEmpty());
    }

    @Test
    public void optionalUpdateGoesOn() {
        // This account's sign-in answers with an optional update; its negative button dismisses
        // the popup and sign-in goes on to home.
        signInAndWaitForPopup("dan@fleet.test", "dan12345").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(TestApp.next(HomeActivity.class));
    }

    @Test
    public void forcedUpdateStops() {
        AlertDialog popup = signInAndWaitForPopup("eve@fleet.test", "eve12345");
        // A forced update offers no way past it: no negative button, no cancel, and no activity
        // started even after three seconds.
        assertFalse(popup.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(shadowOf(popup).isCancelable());
        TestApp.idleFor(3000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static AlertDialog signInAndWaitForPopup(String email, String password) {
        LauncherActivity launcher = TestApp.launch();
        TestApp.enter(launcher, R.id.etEmail, email);
        TestApp.enter(launcher, R.id.etPassword, password);
        launcher.findViewById(R.id.btnSignIn).performClick();
        return latestDialog();
    }

    private static AlertDialog latestDialog() {
        // Clearing the recorded dialogs first means only a dialog shown after this point can end
        // the wait.
        ShadowAlertDialog.reset();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText forgotPasswordField(LauncherActivity launcher) {
        android.view.View submit = launcher.findViewById(R.id.btnSubmit);
        // The forgot-password form reuses the etEmail id, so the search starts from the submit
        // button's parent to skip the sign-in field that has the same id.
        return (EditText) ((android.view.ViewGroup) submit.getParent()).findViewById(R.id.etEmail);
    }
}
