/*
 * Runs a driver's sign-up verification screen. It reads a FleetInfo from saved state or the
 * launching intent. render then shows one of six layouts for the registration status, or leaves
 * for the home screen when the status is 1. Starting or restarting verification builds input views
 * from the sign-up template. Uploading first checks each template field for completeness, then
 * posts label/data pairs and re-renders with the status the server returns. Camera, gallery,
 * permission and barcode results go to the template view at signupTemplatePosition, which
 * setCustomFieldPosition must set beforehand. Refresh logs in again with the access token, and
 * notifications change the status through updateRegistrationStatus.
 */
package com.driver.jugnoopros.activities;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.driver.jugnoopros.HomeActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.adapter.VerificationDocumentsAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.customview.SignupTemplateCheckbox;
import com.driver.jugnoopros.customview.SignupTemplateImageView;
import com.driver.jugnoopros.customview.SignupTemplateTextView;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.dialog.TaskMandatoryFieldsDialog;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.AppNotification;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.LoginData;
import com.driver.jugnoopros.model.UniversalPojo;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.ImageUtils;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerificationActivity extends BaseActivity implements View.OnClickListener{
    private AppManager appManager;
    /**
     * These are final ints set from R.id constants, which makes them compile-time constants, so
     * onClick can use them as case labels.
     */
    private final int iStartVerification = R.id.btnStartVerification, iUploadDocuments = R.id.btnUploadDocuments,
            iRestartVerification = R.id.btnRestartVerification,
            iAcknowledgeVerification = R.id.btnContinue, iRefresh = R.id.btnRefresh;
    private RecyclerView rvVerificationList;
    private View layoutEnterDetails, layoutStartVerification, layoutVerificationPending, layoutReVerification, layoutVerificationSuccessful, layoutVerificationFailed;
    private Button btnRefresh;
    private TextView tvPendingMessage, tvReVerificationReason, tvFailReason;

    /**
     * signupTemplatePosition is an index into fleetInfo's template list and picks which field's
     * view gets camera, gallery, permission and barcode results. barcodeRequestCode picks the
     * barcode branch, and only 525 is acted on.
     */
    private int signupTemplatePosition, barcodeRequestCode;
    /**
     * Holds the status, messages and template list that render and every submission read. A
     * refresh login replaces it wholesale.
     */
    private FleetInfo fleetInfo;
    /**
     * Created lazily on the first permission result.
     */
    private ImageUtils imageUtils;
    private LinearLayout llCustomFields;
    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        appManager = AppManager.getInstance();
        try{
            // After a configuration change the fleet info comes from the state that
            // onSaveInstanceState wrote. On first launch it comes from the intent extras.
            Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
            appManager.setFleetInfo(fleetInfo);
        }catch (Exception e){
            // Any failure, such as a launch with no extras leaving bundle null, falls back to the
            // fleet info that AppManager holds.
            fleetInfo = appManager.getFleetInfo();
        }
        rvVerificationList = (RecyclerView) findViewById(R.id.rvVerificationList);
        rvVerificationList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Nested scrolling is off so the list scrolls with its enclosing layout rather than on its
        // own.
        rvVerificationList.setNestedScrollingEnabled(false);
        ArrayList<CustomField> customFields = new ArrayList<>();
        // Only fields that are shown and not read-only are listed. For example, of five template
        // fields where one is hidden and one is read-only, the adapter gets three.
        for (CustomField customField :fleetInfo.getSignup_template_data()) {
            if (customField.isShow() && !customField.isReadOnly()) {
                customFields.add(customField);
            }
        }
        VerificationDocumentsAdapter verificationDocumentsAdapter = new VerificationDocumentsAdapter(this,customFields);
        rvVerificationList.setAdapter(verificationDocumentsAdapter);

        llCustomFields = (LinearLayout)findViewById(R.id.llCustomFields);
        layoutEnterDetails = findViewById(R.id.layoutEnterVerificationDetails);
        layoutStartVerification = findViewById(R.id.layoutStartVerification);
        layoutVerificationPending = findViewById(R.id.layoutVerificationPending);
        layoutReVerification = findViewById(R.id.layoutReVerification);
        layoutVerificationSuccessful = findViewById(R.id.layoutVerificationSuccessful);
        layoutVerificationFailed = findViewById(R.id.layoutVerificationFailed);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        tvPendingMessage = (TextView) findViewById(R.id.tvMessage);
        tvReVerificationReason = (TextView) findViewById(R.id.tvReVerificationReason);
        tvFailReason = (TextView) findViewById(R.id.tvFailReason);
        // One listener handles all five buttons, and onClick tells them apart by view id.
        Utils.setOnClickListener(this, findViewById(iStartVerification), findViewById(iUploadDocuments),
                findViewById(iRestartVerification), findViewById(iAcknowledgeVerification), btnRefresh);
        // Shows the layout for the status the screen was opened with.
        render();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the class-name key that onCreate reads back, so a recreated activity
        // restores the same status and template.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    private void render() {
        // All status layouts are hidden first so at most one is visible after the switch. A status
        // outside 1 and 3 to 7, such as 2, leaves none of them shown.
        Utils.setVisibility(View.GONE, layoutEnterDetails, layoutStartVerification, layoutVerificationPending, layoutReVerification, layoutVerificationSuccessful, layoutVerificationFailed);
        Log.i("fleetInfo.getRegistration_status()","=="+fleetInfo.getRegistration_status());
       switch (fleetInfo.getRegistration_status()){
           // Registered
           case 1: goToHome(); break;
           // Verification Required
           case 3 : layoutStartVerification.setVisibility(View.VISIBLE); break;
            // Verification Pending
           case 4: showPendingVerificationUI(); break;
            // Verification Failed
           case 5: layoutVerificationFailed.setVisibility(View.VISIBLE); break;
               // Re Verification
           case 6: layoutReVerification.setVisibility(View.VISIBLE); break;
                  // Verification Successful
           case 7: layoutVerificationSuccessful.setVisibility(View.VISIBLE); break;
       }
       // The three texts are set whatever the status, so they are ready when a later status change
       // shows their layout.
       tvPendingMessage.setText(fleetInfo.getFleet_signup_info());
       tvReVerificationReason.setText(fleetInfo.getAdmin_action_message());
       tvFailReason.setText(fleetInfo.getAdmin_action_message());
    }

    private void goToHome(){
        // is_available is turned into an int and only 1 counts as online. For example "1" gives
        // true, and "0" or any other value gives false.
        boolean isFleetOnline = (Utils.toInt(fleetInfo.getIs_available()) == 1);
        // Records the online flag in AppManager before the home screen opens.
        AppManager.getInstance().setFleetStatus(VerificationActivity.this, isFleetOnline);
        Bundle bundle = new Bundle();
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        // The fleet info is passed under the class-name key so the home screen gets the current
        // state.
        Transition.transit(VerificationActivity.this, HomeActivity.class, bundle);
    }

    private void showCustomFields() {
        // Old views are removed first so starting verification a second time does not stack a
        // second copy of the form.
        llCustomFields.removeAllViews();
        View view;
        for (CustomField customField : fleetInfo.getSignup_template_data()) {
            // Each field's entered value is cleared, hidden ones included, so each visit to the
            // form starts empty.
            customField.setFleet_data("");
            Log.e(TAG, customField.toString());
            if (customField.isShow()) {
                view = null;
                // Text-like, number, contact, barcode and date types share the text view.
                // Dropdown, Checklist and Table make no view and are not added.
                switch (customField.getData_type()) {
                    case "Text":
                    case "Number":
                    case "Telephone":
                    case "Email":
                    case "URL":
                    case "Barcode":
                    case "Date-Today":
                    case "Datetime-Future":
                    case "Date-Future":
                    case "Date-Time":
                    case "Datetime-Past":
                    case "Date-Past":
                    case "Date":
                        view = new SignupTemplateTextView(this).render(customField);
                        break;

                    case "Dropdown":
                        break;

                    case "Checklist":

                        break;

                    case "Checkbox":

                        view = new SignupTemplateCheckbox(this).render(customField);
                        break;

                    case "Table":

                        break;

                    case "Image":
                        view = new SignupTemplateImageView(this).render(customField);
                        break;

                    default:
                        // An unknown data type gets no view. Setting required to "0" keeps it from
                        // counting as a required field the driver has no way to fill.
                        customField.setRequired("0");
                }
                // view stays null when a type has no renderer, so nothing is added for it.
                if (view != null) {
                    llCustomFields.addView(view);
                }

            }
        }
    }

    public  void logout(View view) {
        askUserToLogout();
    }

    private void askUserToLogout(){
        // In the confirmation dialog, the positive button ends the session through AppManager and
        // the negative button only logs a Firebase event.
        new OptionsDialog.Builder(this)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        AppManager.getInstance().invalidateSession(VerificationActivity.this, false);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout_no");
                    }
                })
                .build().show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Start and restart open the same form, rebuilt fresh from the template.
            case iStartVerification:
            case iRestartVerification:
                showEnterDocumentsUI();
                break;

            case iUploadDocuments:
                // Submission goes out only when checkTaskForCompletion finds no incomplete field;
                // otherwise that method shows the missing fields.
                if (checkTaskForCompletion())
                submitTemplate();
                break;

            case iAcknowledgeVerification:
                acknowledgeVerification();
                break;

            case iRefresh:
                // Logs in again with the stored access token to learn whether the pending status
                // has changed.
                loginViaAccessToken();
                break;
        }
    }

    private void acknowledgeVerification(){
        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this));

        // On success the driver moves to the home screen. failure does nothing here, so the
        // acknowledgement layout stays up.
        RestClient.getApiInterface(this).acknowledgeSignupVerification(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse userData) {
                    goToHome();
            }

            @Override
            public void failure(APIError error) {}

        });
    }

    private void submitTemplate() {
        JSONArray jsonArray = new JSONArray();
        // Every template field is sent, hidden and read-only ones included. Each goes as a label
        // plus data that Utils.assign picks from the entered value and the field's own data.
        for (CustomField customField : fleetInfo.getSignup_template_data()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("label", customField.getLabel());
                jsonObject.put("data", Utils.assign(customField.getFleet_data(), customField.getData()));
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("fields", jsonArray.toString())
                .add("template_name", fleetInfo.getSignup_template_name());
        Log.i("fields","==="+jsonArray.toString());
        RestClient.getApiInterface(this).submitSignUpTemplate(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                // The server's returned status picks the next layout. For example, a returned 4
                // makes render play the pending layout's animation.
                fleetInfo.setRegistration_status(pojo.getRegistration_status());
                render();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private void showPendingVerificationUI(){
        // The pending layout slides in over 400 ms.
        YoYo.with(Techniques.SlideInUp).duration(400)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        layoutVerificationPending.setVisibility(View.VISIBLE);
                        layoutEnterDetails.setVisibility(View.GONE);
                        // Refresh stays hidden behind a spinner for 5000 ms, then the spinner
                        // hides and Refresh appears, so the driver cannot poll at once.
                        progressbar.setVisibility(View.VISIBLE);
                        btnRefresh.setVisibility(View.GONE);
                        // The Handler is created on the main thread inside the animation callback,
                        // so the delayed runnable also runs on the UI thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.GONE);
                                btnRefresh.setVisibility(View.VISIBLE);
                            }
                        },5000);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(layoutVerificationPending);
    }

    private void showEnterDocumentsUI(){
        // The form is rebuilt before the layout animates in, so it appears already filled with
        // views.
        showCustomFields();
        YoYo.with(Techniques.SlideInUp).duration(400)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Both entry points, start and re-verification, are hidden whichever one
                        // led here.
                        layoutEnterDetails.setVisibility(View.VISIBLE);
                        layoutStartVerification.setVisibility(View.GONE);
                        layoutReVerification.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(layoutEnterDetails);
    }



    public void callSupport(View view) {
        // Opens the dialer with the support number from string resources.
        Utils.openCallDialer(this, getString(R.string.support_phone));
    }

    public ArrayList<CustomField> getSignupTemplate() {
        // Gives out the fleet's template list, whose indices setCustomFieldPosition and the result
        // lookups use.
        return fleetInfo.getSignup_template_data();
    }

    public void setCustomFieldPosition(int position) {
        // Must be set before an image or barcode action so its result reaches the right field.
        signupTemplatePosition = position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        // Any result other than RESULT_OK is ignored, so a cancelled camera, gallery or scan does
        // nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 512:
                    // For a camera capture, the selected field's image view compresses and saves
                    // the image.
                    SignupTemplateImageView cameraImageView = getCustomFieldImageView();
                    if (cameraImageView != null) {
                        cameraImageView.compressAndSaveImageBitmap();
                    }
                    break;

                case 513:
                    SignupTemplateImageView galleryImageView = getCustomFieldImageView();
                    if (galleryImageView != null) {
                        try {
                            // The picked file is copied from its content Uri before compression. A
                            // read failure shows a snackbar and leaves the field unchanged.
                            galleryImageView.imageUtils.copyFileFromUri(data.getData());
                            galleryImageView.compressAndSaveImageBitmap();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Utils.snackBar(this, "Could not read from source, please try again later", 0);
                        }
                    }
                    break;

                // Barcode scanner result
                case IntentIntegrator.REQUEST_CODE:
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result != null) {
                        // Null contents means the scanner came back without a code.
                        if (result.getContents() == null) {
                            Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                        } else {
                            // Only barcodeRequestCode 525 sends the scanned text to the barcode
                            // field at signupTemplatePosition; any other code drops it.
                            switch (barcodeRequestCode) {
                                case 525:
                                    SignupTemplateTextView cfBarcode = getCustomFieldBarcode();
                                    if (cfBarcode != null) {
                                        cfBarcode.addBarcode(result.getContents());
                                    }
                                    break;
                            }
                        }
                    } else {
                        // A result that zxing does not recognise is passed on to the base class.
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    break;

            }
        }
    }

    private SignupTemplateImageView getCustomFieldImageView() {
        SignupTemplateImageView imageView = null;
        ArrayList<CustomField> customFieldsList = fleetInfo.getSignup_template_data();
        // A null or empty list yields null. Otherwise the view stored on the selected field is
        // returned only if it is an image view, so a Text field at that position gives null.
        if (customFieldsList != null && !customFieldsList.isEmpty()) {
            Object object = customFieldsList.get(signupTemplatePosition).getView();
            if (object instanceof SignupTemplateImageView) {
                imageView = (SignupTemplateImageView) object;
            }
        }
        return imageView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult" + requestCode);
        // ImageUtils is created on first use and then reused for later permission results.
        if (imageUtils == null) {
            imageUtils = new ImageUtils(this);
        }
        // Only the first permission in the request is checked. An empty result array, which
        // Android returns when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Codes 2 and 4 resume the camera or gallery launch that was waiting on
                // permission. Codes 3 and 5 resume saving the selected field's image.
                case 2:
                    imageUtils.startCamera();
                    break;

                case 4:
                    imageUtils.openGallery();
                    break;

                case 3:
                case 5:
                    getCustomFieldImageView().compressAndSaveImageBitmap();
                    break;
            }
        } else {
            Utils.snackBar(this, getString(R.string.permission_was_not_granted_text), getWindow().getDecorView().findViewById(android.R.id.content), 2);
        }
    }

    public void deleteCustomFieldImage(int position) {
        // Removes the image at position from the selected field's image view. If the selected
        // field is not an image field, nothing happens.
        SignupTemplateImageView imageView = getCustomFieldImageView();
        if (imageView != null) {
            imageView.deleteImage(position);
        }
    }

    public void updateRegistrationStatus(AppNotification appNotification){
        // render touches views, so the update is posted to the UI thread in case the notification
        // arrives on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fleetInfo.setRegistration_status(appNotification.getRegistration_status());
                fleetInfo.setAdmin_action_message(appNotification.getAdmin_action_message());
                render();

            }
        });

    }

    private void loginViaAccessToken() {
        // The spinner replaces Refresh until the response arrives, which blocks repeated taps.
        progressbar.setVisibility(View.VISIBLE);
        btnRefresh.setVisibility(View.GONE);
        CommonParams commonParams = new CommonParams.Builder()
                .add("device_type", Integer.toString(Dependencies.ANDROID))
                .add("access_token", Dependencies.getAccessToken(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("latitude", LocationUtils.LATITUDE)
                .add("longitude", LocationUtils.LONGITUDE)
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("device_os", Dependencies.getDeviceOSVersion())
                .add("device_desc", Dependencies.getDeviceName())
                .add("imei_number", Dependencies.getDeviceId(this))
                .add("store_version", Dependencies.getAppVersionName(this))
                .add("bat_lvl", Utils.getBatteryLevel(this))
                .add("version", "v2")
                .build();

        RestClient.getApiInterface(this).fleetAccessTokenLogin(commonParams.getMap()).enqueue(getResponseResolver());
    }

    private ResponseResolver<CommonResponse> getResponseResolver() {
        Log.e(TAG, "getResponseResolver");
        return new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                LoginData result = commonResponse.toResponseModel(LoginData.class);
                Dependencies.saveLoginData(VerificationActivity.this, result);
                // The first fleet in the login data replaces the current one, so later renders and
                // submissions use the fresh status and template.
                fleetInfo = result.getFleetInfo().get(0);
                // Status 4 means still pending. Skipping render then avoids hiding and replaying
                // the pending animation, so only the message and the Refresh button change.
                if (fleetInfo.getRegistration_status() != 4){
                    render();
                }
                tvPendingMessage.setText(fleetInfo.getFleet_signup_info());
                progressbar.setVisibility(View.GONE);
                // Refresh is restored on both success and failure so the driver can poll again.
                btnRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void failure(APIError error) {
                progressbar.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
            }
        };
    }

    public void setCustomFieldPosition(CustomField customField) {
        // indexOf matches through CustomField.equals. A field not in the list gives -1, so callers
        // must pass an item from getSignupTemplate.
        signupTemplatePosition = fleetInfo.getSignup_template_data().indexOf(customField);
        Log.i("signupTemplatePosition","=="+signupTemplatePosition);
    }

    public void setBarcodeRequestCode(int requestCode) {
        // Read when the scan result comes back, where 525 is the only code that reaches a field.
        this.barcodeRequestCode = requestCode;
    }

    public void scanBarcodePopup(String message) {
        // Hides the soft keyboard before the scan-or-type dialog opens.
        Utils.hideSoftKeyboard(this);
        new OptionsDialog.Builder(this)
                .message(message)
                .positiveButton(R.string.scan)
                .negativeButton(R.string.manually)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // Starts the zxing scanner with rotation allowed. Its result comes back to
                        // onActivityResult under IntentIntegrator.REQUEST_CODE.
                        IntentIntegrator intentIntegrator = new IntentIntegrator(VerificationActivity.this);
                        intentIntegrator.setOrientationLocked(false);
                        intentIntegrator.initiateScan();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        // Manual entry goes to the field at signupTemplatePosition only if that
                        // field's view is a text view.
                        SignupTemplateTextView cfBarcode = getCustomFieldBarcode();
                        Log.i("cfBarcode","=="+cfBarcode);
                        if (cfBarcode != null) {
                            cfBarcode.addBarcodeManually();
                        }
                    }
                })
                .build().show();
    }

    /**
     * Works like getCustomFieldImageView but accepts only a SignupTemplateTextView, and yields
     * null for any other view.
     */
    private SignupTemplateTextView getCustomFieldBarcode() {
        SignupTemplateTextView cfBarcode = null;
        ArrayList<CustomField> customFieldsList = fleetInfo.getSignup_template_data();
        if (customFieldsList != null && !customFieldsList.isEmpty()) {
            Object object = customFieldsList.get(signupTemplatePosition).getView();
            if (object instanceof SignupTemplateTextView) {
                cfBarcode = (SignupTemplateTextView) object;
            }
        }
        return cfBarcode;
    }

    private boolean checkTaskForCompletion() {
        boolean isCustomFieldPassed = true, overall;
        ArrayList<String> requiredCustomFields = new ArrayList<>();

        for (CustomField customField : fleetInfo.getSignup_template_data()) {
            // Each incomplete template field, whether shown or not, fails the check and is listed
            // by name.
            if (customField.isInComplete()) {
                isCustomFieldPassed = false;
                Constants.ActionEvent status = customField.getStatus();
                // A suffix is added only when the status is set and is neither NONE nor
                // SUCCESSFUL. For example, name "Licence" with a status whose message is
                // "Uploading" becomes "Licence (Uploading)", while a NONE status gives just
                // "Licence".
                String statusSuffix = status != null ? status != Constants.ActionEvent.NONE ? status != Constants.ActionEvent.SUCCESSFUL ? " (" + status.getMessage() + ")" : "" : "" : "";
                // Utils.assign picks between the field's display name and a generic label from
                // resources.
                String name = Utils.assign(customField.getDisplayName(), getString(R.string.custom_field_text));
                requiredCustomFields.add(name + statusSuffix);
            }
        }

        // overall only mirrors the custom-field result, because that is the only check made here.
        overall = isCustomFieldPassed;

        if (!overall) {
            TaskMandatoryFieldsDialog.Builder builder = new TaskMandatoryFieldsDialog.Builder(this);
            builder.message(getString(R.string.fields_mandatory_text));

            if (!isCustomFieldPassed) {
                // Missing fields appear as sub-items under one custom-fields heading, and tapping
                // the heading does nothing.
                builder.add(getString(R.string.custom_fields_text), requiredCustomFields.toArray(new String[requiredCustomFields.size()]), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            // Headings get '*' bullets and missing fields get '-'. The post-alert action is empty,
            // so closing the dialog leaves the form as it was.
            builder.itemBullet('*')
                    .subItemBullet('-')
                    .listener(new TaskMandatoryFieldsDialog.Listener() {
                        @Override
                        public void performPostAlertAction(Bundle backpack) {

                        }
                    })
                    .build().show();
        }
        // false stops onClick from calling submitTemplate.
        return overall;
    }

}
