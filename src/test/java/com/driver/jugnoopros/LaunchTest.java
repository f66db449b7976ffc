/*
 * Robolectric tests drive the launcher screen against the test server, moving the main looper
 * forward through TestApp helpers instead of waiting in real time. They check three things: the
 * splash gives way to sign-in after a delay, the onboarding pager leads to sign-in, and back
 * presses on sign-in behave as expected. Config.isWhiteLabel is a static flag that every test
 * shares.
 */
package com.driver.jugnoopros;

import android.view.View;

import com.driver.jugnoopros.appdata.Config;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * L1 and L6: the splash, then sign-in; the onboarding pager where the build is not white-label;
 * a second back within 2 s exits.
 */
public class LaunchTest extends WithServer {
    @After
    public void tearDown() {
        // Runs after every test because the flag is static. Without this, the false value set for
        // onboarding would carry into later tests in the same JVM.
        Config.isWhiteLabel = true;
    }

    @Test
    public void splashThenSignIn() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestApp.idle();
        assertTrue(activity.findViewById(R.id.imgSplashLogo).isShown());
        // Checked before the looper advances, so sign-in must not be showing yet while the splash
        // logo is up.
        assertFalse(TestApp.texts(activity).contains(activity.getString(R.string.sign_in)));

        // Moves the main looper on by 1100 ms, after which the email and password fields must be
        // visible.
        TestApp.idleFor(1100);
        assertTrue(activity.findViewById(R.id.etEmail).isShown());
        assertTrue(activity.findViewById(R.id.etPassword).isShown());
        assertTrue(TestApp.texts(activity).contains(activity.getString(R.string.sign_in)));
    }

    @Test
    public void onboardingLeadsToSignIn() {
        // Set before launch so the launcher takes the path that shows the tutorials pager.
        Config.isWhiteLabel = false;
        LauncherActivity activity = TestApp.launch();
        assertTrue(activity.findViewById(R.id.vpTutorials).isShown());

        activity.findViewById(R.id.tvAction).performClick();
        TestApp.idle();
        assertTrue(activity.findViewById(R.id.etEmail).isShown());
    }

    @Test
    public void backLeavesForgotPasswordThenASecondBackWithinTwoSecondsExits() {
        LauncherActivity activity = TestApp.launch();
        activity.findViewById(R.id.btnForgotPassword).performClick();
        TestApp.idle();
        assertTrue(activity.findViewById(R.id.btnSubmit).isShown());
        activity.onBackPressed();
        TestApp.idle();
        // The submit button may be gone from the hierarchy or only hidden, so both a null lookup
        // and a hidden view count as leaving.
        assertFalse(activity.findViewById(R.id.btnSubmit) != null && activity.findViewById(R.id.btnSubmit).isShown());
        assertTrue(activity.findViewById(R.id.btnSignIn).isShown());

        activity.onBackPressed();
        TestApp.idle();
        // The first back on sign-in only shows the tap-again message and keeps the activity alive.
        assertFalse(activity.isFinishing());
        assertTrue(TestApp.texts(activity).contains(activity.getString(R.string.tap_again_to_exit_text)));

        // 500 ms of looper time keeps the second press well inside the two-second window, so this
        // press must finish the activity.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
