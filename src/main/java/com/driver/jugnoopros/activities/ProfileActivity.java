/*
 * Shows a fleet member's profile and lets them edit name, phone, password and photo, log out, or
 * open the vehicle and change-password screens. render fills the fields from a FleetInfo taken
 * from saved state or the launching intent. That FleetInfo is the shared state: successful edits,
 * photo uploads and the vehicle screen's result all update it, and it is returned to the caller on
 * exit. Edit mode unlocks the fields; updateProfile validates them and sends one edit request,
 * while a picked photo is compressed, previewed and uploaded. isProfileUpdating is raised while a
 * request runs, and leaving the screen is refused until it clears.
 */
package com.driver.jugnoopros.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.driver.jugnoopros.ChangePasswordActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.appdata.Keys;
import com.driver.jugnoopros.database.RealmOperations;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.UniversalPojo;
import com.driver.jugnoopros.plugin.CircleTransform;
import com.driver.jugnoopros.plugin.MaterialEditText;
import com.driver.jugnoopros.plugin.PhoneNumberFormatter;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.MultipartParams;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.ImageUtils;
import com.driver.jugnoopros.utility.NetworkUtils;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Resource ids for the screen's controls; iBack is used to find the back control when click
     * listeners are registered.
     */
    private final int iBack = R.id.rlBack, iLogout = R.id.tvLogout, imetName = R.id.metName, imetEmail = R.id.metEmail,
            imetPassword = R.id.metPassword, imetPhone = R.id.metPhone, imetNewPassword = R.id.metNewPassword,
            imetRetypePassword = R.id.metRetypePassword, iDoneEditing = R.id.btnDoneEditing, illEdit = R.id.llEdit;

    /**
     * Views of the profile screen
     **/
    private LinearLayout llNewPassword, llPassword, llRetypePassword;
    /**
     * Name, phone and password fields are not focusable by touch until performEditAction unlocks
     * them; the email field is never unlocked here.
     */
    private MaterialEditText metName, metEmail, metPassword, metPhone, metNewPassword, metRetypePassword;
    private TextView tvLogout, tvAccountDetails, tvCancel;
    private Button btnDoneEditing;
    /**
     * Left icons switch drawables between locked and edit mode; the right lock icons are visible
     * only in locked mode.
     */
    private ImageView imgUserImage, imgLeftUser, imgLeftPassword, imgLeftPhone, imgRightLockName, imgRightLockPassword, imgRightLockPhone;
    /**
     * Visible only while a photo upload is in flight.
     */
    private ProgressBar loadingSpinner;
    private RelativeLayout profileRl;
    private ScrollView scrollProfile;
    private LinearLayout llEdit;

    /**
     * State used while viewing and updating the profile
     **/
    private ImageUtils imageUtils;
    /**
     * Set when an edit request or photo upload starts and cleared in each of its callbacks;
     * performBackAction will not leave while it is true.
     */
    private boolean isProfileUpdating;
    /**
     * The profile shown on screen, read in render, replaced by the vehicle screen's result,
     * patched after successful saves, saved across recreation and returned to the caller on back.
     */
    private FleetInfo fleetInfo;

    @Override
    protected void init(int layoutResourceId) {
        // The base init gets the profile layout before any of the view lookups below run.
        super.init(R.layout.activity_profile);

        // Bound to this activity so it can open the image chooser and later copy and compress the
        // chosen image.
        imageUtils = new ImageUtils(this);

        tvCancel = findViewById(R.id.tvCancel);
        imgUserImage = findViewById(R.id.profileImg);
        loadingSpinner = findViewById(R.id.loading_spinner);
        profileRl = findViewById(R.id.profileRl);
        tvLogout = findViewById(R.id.tvLogout);
        tvAccountDetails = findViewById(R.id.tvAccountDetails);

        llPassword = findViewById(R.id.llPassword);
        llNewPassword = findViewById(R.id.llNewPassword);
        llRetypePassword = findViewById(R.id.llRetypePassword);

        metName = findViewById(R.id.metName);
        metEmail = findViewById(R.id.metEmail);
        metPassword = findViewById(R.id.metPassword);
        metPhone = findViewById(R.id.metPhone);
        // Created only for its effect on metPhone and not kept; since the field can then hold
        // formatting characters, updateProfile strips them before validating.
        new PhoneNumberFormatter(metPhone);
        metNewPassword = findViewById(R.id.metNewPassword);
        metRetypePassword = findViewById(R.id.metRetypePassword);
        btnDoneEditing = findViewById(R.id.btnDoneEditing);
        llEdit = findViewById(R.id.llEdit);

        imgRightLockName = findViewById(R.id.imgRightLockUser);
        imgRightLockPassword = findViewById(R.id.imgRightLockPassword);
        imgRightLockPhone = findViewById(R.id.imgRightLockPhone);

        imgLeftPassword = findViewById(R.id.imgLeftPassword);
        imgLeftPhone = findViewById(R.id.imgLeftPhone);
        imgLeftUser = findViewById(R.id.imgLeftUser);
        scrollProfile = findViewById(R.id.scrollProfile);

        scrollProfile.setSmoothScrollingEnabled(true);
        // Pressing Done on the keyboard in the last password field goes to onEditorAction, which
        // clicks the Done button.
        metRetypePassword.setOnEditorActionListener(this);

        // One listener serves every tappable control; onClick tells them apart by view id.
        Utils.setOnClickListener(this, findViewById(iBack), tvLogout, profileRl, llEdit, btnDoneEditing, tvCancel,
                findViewById(R.id.tvVehicleInfo), findViewById(R.id.tvChangePassword));
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        // After recreation the saved state holds the latest FleetInfo written by
        // onSaveInstanceState; on first launch the intent extras are used. Both store it under the
        // class name as key.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        fleetInfo = bundle.getParcelable(FleetInfo.class.getName());

        // Without a FleetInfo the fields keep whatever the layout supplies.
        if (fleetInfo != null) {
            String fleetName = Utils.assign(fleetInfo.getName());
            metName.setText(fleetName);
            String fleetNumber = Utils.assign(fleetInfo.getPhone());
            metPhone.setText(fleetNumber);

            String fleetEmail = Utils.assign(fleetInfo.getEmail());
            // An empty email is replaced by the email label string so the field is not left blank.
            metEmail.setText(fleetEmail.isEmpty() ? getString(R.string.email) : fleetEmail);

            String profileImg = Utils.assign(this.fleetInfo.getFleet_image());
            // The image is requested only when a URL is present; the placeholder shows until the
            // circular-cropped image loads, and both callbacks ignore the outcome.
            if (profileImg != null && !profileImg.isEmpty()) {
                Picasso.with(this)
                        .load(profileImg)
                        .transform(new CircleTransform())
                        .placeholder(R.mipmap.profile_placeholder)
                        .into(imgUserImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlBack:
                performBackAction();
                break;
            case R.id.tvLogout:
                askUserToLogout();
                break;
            case R.id.profileRl:
                // The keyboard is hidden before the chooser opens; the chosen image comes back to
                // onActivityResult under 301 (camera) or 302 (gallery).
                AppManager.getInstance().logFirebaseEvent("open_profile_image_choser_dialog");
                Utils.hideSoftKeyboard(this);
                imageUtils.showImageChooser();
                break;
            case R.id.llEdit:
                performEditAction();
                break;
            case R.id.tvCancel:
                performCancelAction();
                break;
            case R.id.btnDoneEditing:
                updateProfile();
                break;
            case R.id.tvVehicleInfo:
                // The vehicle screen hands the FleetInfo back under 508, handled in onActivityResult.
                Bundle vehicle = new Bundle();
                vehicle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                Transition.transitForResult(this, VehicleInfoActivity.class, 508, vehicle);
                break;
            case R.id.tvChangePassword:
                // Started without a result, so nothing from the password screen flows back into
                // fleetInfo.
                AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.OPEN_CHANGE_PASSWORD_SCREEN);
                Transition.startActivity(this, ChangePasswordActivity.class);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard every time the screen pauses, including when another screen is opened
        // on top.
        Utils.hideSoftKeyboard(this);
        super.onPause();
    }


    /**
     * Switches to edit mode: lock icons hidden, fields made touch-focusable, new and retype
     * password rows shown, Done button shown, keyboard opened on the name field.
     */
    private void performEditAction() {
        tvCancel.setVisibility(View.VISIBLE);
        llEdit.setVisibility(View.GONE);
        imgRightLockPhone.setVisibility(View.GONE);
        imgRightLockPassword.setVisibility(View.GONE);
        imgRightLockName.setVisibility(View.GONE);
        metName.setFocusableInTouchMode(true);
        metPhone.setFocusableInTouchMode(true);
        metPassword.setFocusableInTouchMode(true);
        metName.requestFocus();
        metPassword.setHint(getString(R.string.current_password));
        // The sample text shown in locked mode is cleared along with the other two password
        // fields; updateProfile reads all three empty as no password change.
        metPassword.setText("");
        metNewPassword.setText("");
        metRetypePassword.setText("");

        llNewPassword.setVisibility(View.VISIBLE);
        tvAccountDetails.setText(R.string.edit);
        llRetypePassword.setVisibility(View.VISIBLE);
        btnDoneEditing.setVisibility(View.VISIBLE);
        tvAccountDetails.setText(R.string.edit_account_details);
        metName.requestFocus();
        Utils.showSoftKeyboard(this, metName);

        setEditIcons();
    }

    /**
     * Returns to locked mode and discards unsaved edits. Called from the Cancel button, after a
     * successful save, when Done is pressed with nothing changed, and when a failed save is
     * cancelled.
     */
    private void performCancelAction() {
        tvAccountDetails.setText(R.string.account_details);
        Utils.hideSoftKeyboard(this);
        setNormalIcons();
        llEdit.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.GONE);
        imgRightLockPhone.setVisibility(View.VISIBLE);
        imgRightLockPassword.setVisibility(View.VISIBLE);
        imgRightLockName.setVisibility(View.VISIBLE);

        metName.setFocusableInTouchMode(false);
        metPhone.setFocusableInTouchMode(false);
        metPassword.setFocusableInTouchMode(false);
        metPassword.setHint(getString(R.string.password_hint));
        // Locked mode shows a fixed sample string in the password field, never the real password.
        metPassword.setText(getString(R.string.sample_password));
        metName.clearFocus();
        metPhone.clearFocus();
        metPassword.clearFocus();

        llNewPassword.setVisibility(View.GONE);
        llRetypePassword.setVisibility(View.GONE);
        btnDoneEditing.setVisibility(View.GONE);

        // Name and phone are rewritten from fleetInfo so any typed but unsaved values are dropped.
        if (fleetInfo != null) {
            metName.setText(fleetInfo.getName());
            metPhone.setText(fleetInfo.getPhone());
        }

        // Scrolls back to the top, since edit mode may have left the view scrolled down to the
        // Done button.
        scrollProfile.smoothScrollTo(0, 0);
    }

    /**
     * Logout is refused with a no-internet message when AppManager reports that caching is
     * required; otherwise the user must confirm in a dialog.
     */
    private void askUserToLogout() {
        AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout");
        if (AppManager.getInstance().isCachingRequired(this)) {
            Utils.snackBar(this, getString(R.string.not_connected_to_internet_text), findViewById(R.id.rlParent), 0);
        } else {
            new OptionsDialog.Builder(this)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // When online with pending offline tasks, those are synced first, with
                            // "logout" passed as the purpose, and no logout request is sent from
                            // here; otherwise the logout request goes out directly.
                            if (NetworkUtils.isDeviceOnline(ProfileActivity.this) && RealmOperations.isPending(ProfileActivity.this)) {
                                RealmOperations.syncPendingTask(ProfileActivity.this, false, "logout");
                            } else {
                                AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout_yes");
                                performLogoutAction(ProfileActivity.this);
                            }
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                            AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout_no");
                        }
                    })
                    .build().show();
        }
    }

    /**
     * Sends the access token to the fleet logout endpoint; the local session is invalidated only
     * on success, and a failure leaves the user logged in because its callback does nothing.
     */
    public void performLogoutAction(final Activity activity) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        RestClient.getApiInterface(activity).fleetLogout(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        AppManager.getInstance().invalidateSession(activity, false);
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the current FleetInfo, including edits saved during this visit, so render can
        // restore it after recreation.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same in-progress guard as the on-screen back control.
        performBackAction();
    }

    private void performBackAction() {
        // While a save or upload is running the user gets a wait message and stays on the screen.
        if (isProfileUpdating) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), imgUserImage, 2);
        } else {
            Utils.hideSoftKeyboard(this);
            Bundle bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            // The caller receives the possibly updated FleetInfo as RESULT_OK, so name, phone and
            // image changes reach it without a reload.
            setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
            Transition.exit(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled camera, gallery or vehicle screens change
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // image taken with the camera
                case 301:
                    // Compresses the captured image held by imageUtils, then previews and uploads
                    // it.
                    compressAndSaveImageBitmap();
                    AppManager.getInstance().logFirebaseEvent("profile_image_camera");
                    break;

                // image picked from the gallery
                case 302:
                    try {
                        // The gallery Uri is first copied into imageUtils' working file; if that
                        // copy throws, the trace is printed and nothing is compressed or uploaded.
                        imageUtils.copyFileFromUri(data.getData());
                        compressAndSaveImageBitmap();
                        AppManager.getInstance().logFirebaseEvent("profile_image_gallery");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                // updated fleet info returned
                case 508:
                    // Replaces the whole FleetInfo with the copy returned by the vehicle screen.
                    fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                    break;
            }
        }
    }

    /**
     * Compresses the working image; a null path means it could not be read, so a snackbar is shown
     * and nothing is uploaded.
     */
    private void compressAndSaveImageBitmap() {
        String path = imageUtils.compressImage();
        if (path == null) {
            Utils.snackBar(this, getString(R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
        } else {
            // The local compressed file is shown at once as a circular preview while the upload
            // runs.
            Picasso.with(this)
                    .load(new File(path))
                    .transform(new CircleTransform())
                    .placeholder(R.mipmap.profile_placeholder)
                    .into(imgUserImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
            uploadProfilePic(path);
        }
    }

    /**
     * Sends a multipart request with token, timezone in minutes, device type and token, and the
     * file under fleet_image. The flag and spinner stay up until a callback fires.
     */
    private void uploadProfilePic(final String path) {
        isProfileUpdating = true;
        loadingSpinner.setVisibility(View.VISIBLE);

        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("timezone", Dependencies.getTimeZoneInMinutes())
                .add("device_type", Dependencies.ANDROID)
                .add("device_token", Dependencies.getDeviceToken(this))
                .addFile("fleet_image", new File(path))
                .build();

        RestClient.getApiInterface(this).uploadProfilePic(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        isProfileUpdating = false;
                        loadingSpinner.setVisibility(View.GONE);

                        UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                        // The server's image value is stored in fleetInfo, so the caller receives
                        // the new photo when this screen exits.
                        fleetInfo.setFleet_image(pojo.getFleetImage());
                    }

                    @Override
                    public void failure(APIError error) {
                        isProfileUpdating = false;
                        loadingSpinner.setVisibility(View.GONE);
                        // On failure the user may retry the same file path or cancel; cancelling
                        // keeps the local preview even though nothing was saved.
                        new OptionsDialog.Builder(ProfileActivity.this)
                                .message(getString(R.string.failed_to_save_profile_text) + error.getMessage())
                                .positiveButton(R.string.retry_text)
                                .negativeButton(R.string.cancel_text)
                                .listener(new OptionsDialog.Listener() {
                                    @Override
                                    public void performPositiveAction(int purpose, Bundle backpack) {
                                        uploadProfilePic(path);
                                    }

                                    @Override
                                    public void performNegativeAction(int purpose, Bundle backpack) {
                                        // nothing to do here
                                    }
                                })
                                .build().show();
                    }
                });
    }

    /**
     * Opens a mail app addressed to the support address. The subject carries the fleet id in
     * brackets, and the body lists that id, the app version, the last latitude and longitude from
     * LocationUtils and an ISSUE line to fill in. Any exception shows a no-app snackbar.
     */
    private void sendEmail() {
        try {
            AppManager.getInstance().logFirebaseEvent("task_list_action_icon_support");

            String supportEmail = getString(R.string.support_email);
            String agentID = fleetInfo.getFleet_id();
            String subject = "Support Request [" + agentID + "]";
            String message = "Agent ID: " + agentID + "\nAndroid: " + Dependencies.getAppVersionName(this)
                    + "\nCurrent Location: " + LocationUtils.LATITUDE + ", " + LocationUtils.LONGITUDE
                    + "\n-------------------------------\n\nISSUE: ";

            Utils.openEmailApp(this, subject, new String[]{supportEmail}, message);
        } catch (Exception e) {
            Utils.snackBar(this, getString(R.string.no_app_found_to_open_the_link), findViewById(R.id.rlParent), 2);
        }
    }

    /**
     * This is the main method that handles the logic of editing and saving the profile
     */
    private void updateProfile() {
        // Runs from the Done button, the keyboard Done action, and a retry after a failed save, so
        // it always re-reads the current field contents.
        AppManager.getInstance().logFirebaseEvent("profile_edit_save");

        // Everything except digits and dots is removed, so "+1 (555) 123-4567" becomes
        // "15551234567"; that stripped value is both validated and sent.
        final String password, number = Utils.get(metPhone).replaceAll("[^\\d.]", "");

        // An invalid number only puts an error on the phone field; nothing is sent and edit mode
        // stays open.
        if (!Utils.isValidPhoneNumber(number))
            Utils.setErrorOn(metPhone, getString(R.string.invalid_phone_number));

        else {
            final String userName = Utils.get(metName);
            // The name field is checked with the "required" message, and the save continues only
            // when that check returns false.
            if (!Utils.isEmpty(metName, getString(R.string.required))) {
                // firstName is element 0 and lastName element 1 when present, otherwise empty;
                // both are sent along with the full username.
                String nameParts[] = Utils.splitViaFirstCharacter(userName, ' ');
                final String firstName = nameParts[0];
                final String lastName;
                if (nameParts.length > 1) {
                    lastName = nameParts[1];
                } else {
                    lastName = "";
                }

                final boolean isUserNameChanged, isContactChanged, arePasswordsEmpty;
                // Both comparisons use the values in fleetInfo, which are updated after each
                // successful save, so an unchanged field is not counted as a change.
                isUserNameChanged = !userName.equals(Utils.assign(fleetInfo.getName()));
                isContactChanged = !number.equals(Utils.assign(fleetInfo.getPhone()));
                // All three password fields empty means no password change is wanted.
                arePasswordsEmpty = metPassword.getText().toString().equals("") && metNewPassword.getText().toString().equals("") && metRetypePassword.getText().toString().equals("");

                final String newPassword;
                if (arePasswordsEmpty) {
                    password = null;
                    newPassword = null;
                    // With no password change and no name or phone change no request is made; edit
                    // mode is simply closed.
                    if (!isContactChanged && !isUserNameChanged) {
                        performCancelAction();
                        return;
                    }
                } else {
                    // When only some password fields are filled, the save stops here if areEmpty
                    // reports any of them empty.
                    if (Utils.areEmpty(metPassword, metNewPassword, metRetypePassword)) {
                        return;
                    }
                    password = Utils.get(metPassword);
                    newPassword = Utils.get(metNewPassword);
                    String retypePassword = Utils.get(metRetypePassword);

                    // Checks run in this order and each error goes on the retype field: new equal
                    // to current, new shorter than 6 characters, retype different after trimming.
                    // For example "abc12" fails the length check, and "abc123" retyped as "abc124"
                    // fails the match.
                    if (newPassword.trim().equals(password)) {
                        Utils.setErrorOn(metRetypePassword, getString(R.string.use_another_password));
                        return;
                    }
                    if (newPassword.length() < 6) {
                        Utils.setErrorOn(metRetypePassword, getString(R.string.password_too_short));
                        return;
                    }
                    if (!retypePassword.trim().equals(newPassword.trim())) {
                        Utils.setErrorOn(metRetypePassword, getString(R.string.password_not_match));
                        return;
                    }
                }

                // Set before the request is built so back navigation is held off; both callbacks
                // clear it.
                isProfileUpdating = true;
                CommonParams commonParams;

                // old_password and new_password are added only when a password change passed
                // validation; otherwise only name and phone are sent.
                if (password != null) {
                    commonParams = new CommonParams.Builder()
                            .add("access_token", Dependencies.getAccessToken(this))
                            .add("timezone", Dependencies.getTimeZoneInMinutes())
                            .add("device_type", Dependencies.ANDROID)
                            .add("device_token", Dependencies.getDeviceToken(this))
                            .add("username", userName)
                            .add("first_name", firstName)
                            .add("last_name", lastName)
                            .add("phone", number)
                            .add("old_password", password)
                            .add("new_password", newPassword)
                            .build();
                } else {
                    commonParams = new CommonParams.Builder()
                            .add("access_token", Dependencies.getAccessToken(this))
                            .add("timezone", Dependencies.getTimeZoneInMinutes())
                            .add("device_type", Dependencies.ANDROID)
                            .add("device_token", Dependencies.getDeviceToken(this))
                            .add("username", userName)
                            .add("first_name", firstName)
                            .add("last_name", lastName)
                            .add("phone", number)
                            .build();
                }

                // On success fleetInfo takes the new name and stripped phone, the fields are
                // rewritten from it and edit mode closes; passwords are not stored anywhere.
                RestClient.getApiInterface(this).editProfile(commonParams.getMap())
                        .enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        isProfileUpdating = false;
                        fleetInfo.setName(userName);
                        fleetInfo.setPhone(number);
                        metName.setText(fleetInfo.getName());
                        metPhone.setText(fleetInfo.getPhone());
                        performCancelAction();
                    }

                    @Override
                    public void failure(APIError error) {
                        Log.e("performSave: ", "hit fail");
                        isProfileUpdating = false;
                        // Retry calls updateProfile again with whatever the fields then hold;
                        // cancel discards the edits through performCancelAction.
                        new OptionsDialog.Builder(ProfileActivity.this)
                                .message(getString(R.string.failed_to_save_profile_text) + error.getMessage())
                                .positiveButton(R.string.retry_text)
                                .negativeButton(R.string.cancel_text)
                                .listener(new OptionsDialog.Listener() {
                                    @Override
                                    public void performPositiveAction(int purpose, Bundle backpack) {
                                        updateProfile();
                                    }

                                    @Override
                                    public void performNegativeAction(int purpose, Bundle backpack) {
                                        performCancelAction();
                                    }
                                })
                                .build().show();
                    }
                });
            }
        }
    }

    /**
     * Edit-mode icons; setNormalIcons restores the light versions when edit mode ends.
     */
    private void setEditIcons() {
        imgLeftPhone.setImageResource(R.drawable.ic_phone);
        imgLeftUser.setImageResource(R.drawable.ic_user);
        imgLeftPassword.setImageResource(R.drawable.ic_icon_lock_field);
    }

    private void setNormalIcons() {
        imgLeftPhone.setImageResource(R.drawable.ic_phone_light);
        imgLeftUser.setImageResource(R.drawable.ic_user_light);
        imgLeftPassword.setImageResource(R.drawable.ic_icon_lock_field_light);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard clicks the Done button and runs the same updateProfile path;
        // returning false leaves the event unconsumed, so the default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btnDoneEditing.performClick();
        }
        return false;
    }

}
