/*
 * Robolectric tests sign in to the WithServer test server and open the profile, vehicle, password
 * and settings screens through real clicks. Each test then checks both the views and the agent
 * record the server holds. TestApp.next picks up the activity a click started. A finished screen's
 * FleetInfo is read with fleetInfo after onBackPressed. latestDialog waits past progress dialogs
 * so that assertions see the answer dialog. Tests that launch sign-in again first destroy the old
 * sign-in screen so its shared fragments can be shown once more.
 */
package com.driver.jugnoopros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.jugnoopros.activities.ForgotPasswordActivity;
import com.driver.jugnoopros.activities.ProfileActivity;
import com.driver.jugnoopros.activities.VehicleInfoActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.fragment.launcher.SplashFragment;
import com.driver.jugnoopros.model.FleetInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P1 to P7 and S1: the profile, the vehicle, the password and the settings, from the home screen.
 */
public class ProfileTest extends WithServer {
    @Test
    public void profileShowsTheAgentAndSavesANewNameAndPhone() {
        final ProfileActivity profile = openProfile();
        // The server's starting record for AGENT_EMAIL is expected to carry this name.
        assertEquals("Ava Agent", text(profile, R.id.metName));
        assertEquals(TestApp.AGENT_EMAIL, text(profile, R.id.metEmail));
        profile.findViewById(R.id.llEdit).performClick();
        TestApp.enter(profile, R.id.metName, "Ava Stone");
        TestApp.enter(profile, R.id.metPhone, "6502530000");
        // Ten typed digits are shown formatted, while the server later receives the bare digits.
        assertEquals("(650) 253-0000", text(profile, R.id.metPhone));
        profile.findViewById(R.id.btnDoneEditing).performClick();
        // Saving is asynchronous; the edit button shows again only once the request has finished.
        TestApp.waitFor(() -> profile.findViewById(R.id.llEdit).isShown());
        assertEquals("Ava Stone", text(profile, R.id.metName));
        assertEquals("Ava Stone", agent().get("name"));
        // The server splits the name, so "Ava Stone" leaves "Stone" as last_name.
        assertEquals("Stone", agent().get("last_name"));
        assertEquals("6502530000", agent().get("phone"));
        profile.onBackPressed();
        // Back finishes the profile with RESULT_OK and the edited FleetInfo, which fleetInfo reads
        // from the result intent.
        assertEquals("Ava Stone", fleetInfo(profile).getName());
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.llEdit).performClick();
        TestApp.enter(profile, R.id.metPassword, "not-my-password");
        TestApp.enter(profile, R.id.metNewPassword, "ava-new-1");
        TestApp.enter(profile, R.id.metRetypePassword, "ava-new-1");
        profile.findViewById(R.id.btnDoneEditing).performClick();
        AlertDialog failed = latestDialog();
        assertTrue(TestApp.texts(failed).toString(), TestApp.texts(failed).toString().contains("incorrect"));
        // A refused change must leave the stored password as it was.
        assertEquals(TestApp.AGENT_PASSWORD, agent().get("password"));
    }

    @Test
    public void cameraPictureIsUploadedAndHandedBack() throws Exception {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.profileRl).performClick();
        // Item 0 of the picture-source list is the camera, as the next assertion on the intent's
        // action confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs under Robolectric, so a 32 by 24 JPEG is written where the app reads the
        // picture before the result is delivered.
        File picture = new File(profile.getCacheDir(), "images/picked_image.jpg");
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // Kept so the wait below can tell when the server's image value has changed.
        final Object before = agent().get("fleet_image");
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload is done only when the server holds a new image and the spinner has gone;
        // checking just one of the two could pass too early.
        TestApp.waitFor(() -> !before.equals(agent().get("fleet_image")) && !profile.findViewById(R.id.loading_spinner).isShown());
        profile.onBackPressed();
        assertEquals(agent().get("fleet_image"), fleetInfo(profile).getFleet_image());
    }

    @Test
    public void logoutEndsAtSignIn() {
        ProfileActivity profile = openProfile();
        // Done before logout so the sign-in screen that logout starts can show the launch
        // fragments again.
        destroyFinishedSignIn();
        profile.findViewById(R.id.tvLogout).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final LauncherActivity launcher = TestApp.next(LauncherActivity.class);
        // 1100 ms carries the new launcher past its splash to the sign-in fields.
        TestApp.idleFor(1100);
        TestApp.waitFor(() -> launcher.findViewById(R.id.etEmail) != null && launcher.findViewById(R.id.etEmail).isShown());
        assertTrue(profile.isFinishing());
        // Logout clears the token in two places: locally it becomes an empty string, and on the
        // server it becomes null.
        assertEquals("", Dependencies.getAccessToken(launcher));
        assertEquals(null, agent().get("access_token"));
    }

    @Test
    public void vehicleTypeChosenByItsTileIsSavedAndHandedBack() {
        ProfileActivity profile = openProfile();
        VehicleInfoActivity vehicle = openVehicle(profile);
        assertEquals("Sedan", text(vehicle, R.id.etModel));
        vehicle.findViewById(R.id.imgCycle).performClick();
        // Switching to the cycle tile leaves the colour field holding Blue.
        assertEquals("Blue", text(vehicle, R.id.etColor));
        vehicle.findViewById(R.id.imgTruck).performClick();
        TestApp.enter(vehicle, R.id.etModel, "Hauler 9");
        vehicle.findViewById(R.id.rlSave).performClick();
        TestApp.waitFor(vehicle::isFinishing);
        assertEquals("Hauler 9", agent().get("transport_desc"));
        // Compared through String.valueOf so that a numeric value and a textual one both match
        // "6", the truck's code.
        assertEquals("6", String.valueOf(agent().get("transport_type")));
        // Passes the vehicle screen's result to the profile, so the next opening starts from the
        // saved values.
        TestApp.deliverResult(profile, vehicle);

        // Opened again, the screen shows what was handed back; on foot has no model, plate or colour.
        vehicle = openVehicle(profile);
        assertEquals("Hauler 9", text(vehicle, R.id.etModel));
        vehicle.findViewById(R.id.imgFoot).performClick();
        // The on-foot tile hides the model field.
        assertFalse(vehicle.findViewById(R.id.etModel).isShown());
        vehicle.findViewById(R.id.rlSave).performClick();
        TestApp.waitFor(vehicle::isFinishing);
        assertEquals("1", String.valueOf(agent().get("transport_type")));
        // The three values joined give "" only if each is an empty string; a null would add "null"
        // and fail.
        assertEquals("", agent().get("transport_desc") + "" + agent().get("license") + agent().get("color"));
        TestApp.deliverResult(profile, vehicle);
        profile.onBackPressed();
        // 1 is the on-foot type saved above.
        assertEquals("1", fleetInfo(profile).getTransport_type());
    }

    private static VehicleInfoActivity openVehicle(ProfileActivity profile) {
        profile.findViewById(R.id.tvVehicleInfo).performClick();
        // Returns the VehicleInfoActivity that the tap started.
        return TestApp.next(VehicleInfoActivity.class);
    }

    @Test
    public void changedPasswordKeepsTheNewTokenAndTheOldOneNoLongerSignsIn() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.tvChangePassword).performClick();
        ChangePasswordActivity change = TestApp.next(ChangePasswordActivity.class);
        TestApp.enter(change, R.id.etCurrentPassword, TestApp.AGENT_PASSWORD);
        TestApp.enter(change, R.id.etNewPassword, "ava-new-1");
        TestApp.enter(change, R.id.etConfirmPassword, "ava-new-1");
        change.findViewById(R.id.rlSave).performClick();
        // Confirms the success dialog, which lets the screen finish.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(change.isFinishing());
        assertEquals("ava-new-1", agent().get("password"));
        assertEquals(agent().get("access_token"), Dependencies.getAccessToken(change));
        // The change issues a new token, stored locally, so the old "token-ava" is no longer
        // current.
        assertNotEquals("token-ava", Dependencies.getAccessToken(change));

        // Putting the old token back and launching again checks that it no longer signs in: the
        // launcher ends with an empty token.
        Dependencies.saveAccessToken(change, "token-ava");
        destroyFinishedSignIn();
        final LauncherActivity launcher = TestApp.launch();
        TestApp.waitFor(() -> launcher.findViewById(R.id.etEmail) != null && launcher.findViewById(R.id.etEmail).isShown());
        assertEquals("", Dependencies.getAccessToken(launcher));
    }

    /** Nothing in the app starts this screen; it runs when started as it is (no extras). */
    @Test
    public void forgotPasswordScreenSendsTheResetMail() {
        // Built with no intent extras, the way the screen runs as it stands.
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        TestApp.enter(forgot, R.id.etEmail, "not-an-email");
        forgot.findViewById(R.id.btnSubmit).performClick();
        // An invalid address only sets an error on the field; the reset request is sent by the
        // second submit.
        assertNotNull(((EditText) forgot.findViewById(R.id.etEmail)).getError());
        TestApp.enter(forgot, R.id.etEmail, TestApp.AGENT_EMAIL);
        forgot.findViewById(R.id.btnSubmit).performClick();
        assertTrue(TestApp.texts(latestDialog()).toString().contains(TestApp.AGENT_EMAIL));
        // The server records that a reset mail was asked for.
        assertEquals(Boolean.TRUE, agent().get("password_reset_requested"));
    }

    @Test
    public void settingsAreKeptAcrossARestartOfTheScreen() {
        ContentValues tone = new ContentValues();
        tone.put(MediaStore.MediaColumns.TITLE, "Chime");
        tone.put("title_key", "chime");
        tone.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, 1);
        // Adds one internal ringtone titled Chime, so the tone list has a row to pick and a title
        // to show later.
        Uri chime = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, tone);
        HomeActivity home = TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        SettingsActivity settings = openSettings(home);
        assertEquals("Settings", text(settings, R.id.tvTitle));
        assertEquals(settings.getString(R.string.version_text) + " " + Dependencies.getAppVersionName(settings), text(settings, R.id.tvAppVersion));
        // The starting traffic state is kept so the reopened screen can be checked for the
        // opposite value.
        boolean traffic = ((SwitchCompat) settings.findViewById(R.id.chkToggleMapTraffic)).isChecked();
        settings.findViewById(R.id.rlToggleMapTraffic).performClick();
        choose(settings, R.id.rlToggleNotificationVibrations, R.id.rlSystemVibration);
        choose(settings, R.id.llSelectApp, R.id.rlWaze);
        choose(settings, R.id.llMapStyle, R.id.rlLightMap);
        settings.findViewById(R.id.llChangeLanguage).performClick();
        TestApp.idleFor(600);
        RecyclerView languages = settings.findViewById(R.id.rvLanguage);
        // Picks the last language in the list; after reopening, the title is expected in that
        // language as "Paramètres".
        languages.findViewHolderForAdapterPosition(languages.getAdapter().getItemCount() - 1).itemView.performClick();
        TestApp.idleFor(600);
        settings.findViewById(R.id.rlToggleNotificationSound).performClick();
        TestApp.idleFor(600);
        RecyclerView tones = settings.findViewById(R.id.rvRingtone);
        // Row 0 of the tone list is expected to be Chime, whose URI must then be the stored
        // notification tone.
        tones.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlRingtone).performClick();
        TestApp.idleFor(600);
        assertEquals(chime.toString(), AppManager.getInstance().getNotificationTone(settings));
        settings.findViewById(R.id.rlNavHelper).performClick();
        // The navigation helper row asks for the overlay permission through a started activity.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        // Reopening from home shows whether each choice was saved rather than only displayed.
        settings = openSettings(home);
        assertEquals(!traffic, ((SwitchCompat) settings.findViewById(R.id.chkToggleMapTraffic)).isChecked());
        // Index 1 of the vibration levels is the one the system-vibration row selects.
        assertEquals(Constants.VibrationLevel.values()[1].getMessage(settings), text(settings, R.id.tvNotificationVibrations));
        assertEquals(text(settings, R.id.tvWaze), text(settings, R.id.tvNavigationApp));
        assertEquals(text(settings, R.id.tvLightMap), text(settings, R.id.tvMapStyle));
        Constants.AppLanguage[] all = Constants.AppLanguage.values();
        assertEquals(all[all.length - 1].name, text(settings, R.id.tvChangeLanguage));
        assertEquals("Paramètres", text(settings, R.id.tvTitle));
        assertEquals("Chime", text(settings, R.id.tvNotificationsTone));
    }

    @Test
    public void vehiclePanelSavesTheChosenType() {
        HomeActivity home = TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        final SettingsActivity settings = openSettings(home);
        settings.findViewById(R.id.rlEditVehicle).performClick();
        TestApp.idleFor(600);
        // The truck row keeps its id as it stands; the server must then store the TRUCK code.
        settings.findViewById(R.id.rlTrucke).performClick();
        TestApp.enter(settings, R.id.etModel, "Box truck");
        settings.findViewById(R.id.btnSubmitVehicleType).performClick();
        TestApp.waitFor(() -> "Box truck".equals(agent().get("transport_desc")));
        assertEquals(String.valueOf(Constants.TransportType.TRUCK.code), String.valueOf(agent().get("transport_type")));
        TestApp.idleFor(600);
        // The header names the saved type.
        assertEquals(settings.getString(Constants.TransportType.TRUCK.textResourceId), text(settings, R.id.tvVehicleName));

        // A save the server cannot take, cancelled: the header shows the stored type and Back leaves.
        choose(settings, R.id.rlEditVehicle, R.id.rlBike);
        TestApp.enter(settings, R.id.etModel, "Duke 390");
        // With the server stopped, the save fails and a dialog appears; its negative button
        // cancels.
        server.stop();
        settings.findViewById(R.id.btnSubmitVehicleType).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idleFor(600);
        // After the cancel, the header still shows the stored truck type, not the bike chosen
        // before the failure.
        assertEquals(settings.getString(Constants.TransportType.TRUCK.textResourceId), text(settings, R.id.tvVehicleName));
        settings.onBackPressed();
        // The result handed back still carries the last saved description.
        assertEquals("Box truck", fleetInfo(settings).getTransport_desc());
    }

    private ProfileActivity openProfile() {
        // Each call signs in anew and opens the profile from the home screen.
        HomeActivity home = TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        home.findViewById(R.id.btnProfile).performClick();
        return TestApp.next(ProfileActivity.class);
    }

    private static SettingsActivity openSettings(HomeActivity home) {
        home.findViewById(R.id.btnSettings).performClick();
        return TestApp.next(SettingsActivity.class);
    }

    /** Opens a settings panel and taps one of its rows. */
    private static void choose(SettingsActivity settings, int row, int choice) {
        settings.findViewById(row).performClick();
        // 600 ms of looper time after each tap lets the panel and the choice settle before the
        // next step.
        TestApp.idleFor(600);
        settings.findViewById(choice).performClick();
        TestApp.idleFor(600);
    }

    /**
     * The system destroys the finished sign-in screen, which Robolectric leaves in place with the
     * app's single launch fragments still in it; a new sign-in screen shows them again.
     */
    private static void destroyFinishedSignIn() {
        // The sign-in screen is reached through the single splash fragment's activity.
        Activity launcher = SplashFragment.getInstance().getActivity();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Called in lifecycle order, pause then stop then destroy, as the system would end a
        // finished screen.
        instrumentation.callActivityOnPause(launcher);
        instrumentation.callActivityOnStop(launcher);
        instrumentation.callActivityOnDestroy(launcher);
    }

    private Map<String, Object> agent() {
        // Read anew on each call, so assertions see the record as it stands after the latest
        // request.
        return server.getAgent(TestApp.AGENT_EMAIL);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The FleetInfo a finished screen hands back. */
    private static FleetInfo fleetInfo(Activity finished) {
        // Fails here when the screen finished without RESULT_OK, rather than returning a FleetInfo
        // from a missing result.
        assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
        return shadowOf(finished).getResultIntent().getParcelableExtra(FleetInfo.class.getName());
    }

    private static AlertDialog latestDialog() {
        // A request's progress dialog is an AlertDialog too; the answer's dialog comes after it.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
