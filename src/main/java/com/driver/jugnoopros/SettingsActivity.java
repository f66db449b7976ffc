/*
 * Lets a driver change app preferences and edit the vehicle record shown on a settings screen.
 * initData reads the stored values through AppManager, init binds the views and draws those
 * values, and render fills the vehicle form from a FleetInfo taken from the launch extras or saved
 * state. Toggles save at once; other options open a slide-up panel over a dim overlay, and picking
 * an entry saves it, logs an analytics event and slides the panel away. Vehicle edits stay in the
 * form until submit, when changed fields go to editProfile and, on success, into fleetInfo, which
 * leaving returns as the result.
 */
package com.driver.jugnoopros;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.driver.jugnoopros.adapter.LanguageAdapter;
import com.driver.jugnoopros.adapter.RingtoneAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.appdata.Keys;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

/**
 * The language and ringtone adapters are built with this activity and report a pick back through
 * onLanguageSelected and closeNotificationSoundChooser.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, LanguageAdapter.LanguageSelected, RingtoneAdapter.RingtoneSelected {

    /**
     * Option rows and their marker images inside the vibration, map-style and navigation panels;
     * the chosen row's image is the blue triangle and the other row's the black one.
     */
    private ImageView imageLong, imageSystem, imageDarkMap, imageLightMap, imageGoogleMap, imageWaze;
    private TextView tvLongVibration, tvSystemVibration, tvLightMap, tvDarkMap, tvGoogleMap, tvWaze, tvChooseMapStyle,
            tvChooseNavigationMap;
    private RelativeLayout rlLongVibration, rlSystemVibration, rlDarkMap, rlLightMap, rlGoogleMap, rlWaze;
    /**
     * Slide-up panels; performBackAction and closeOverlayLayout decide which one is open from its
     * visibility alone.
     */
    private View layoutNavigationAppSetting, layoutMapStyleSetting;
    private TextInputLayout textInputLayoutModel, textInputLayoutColor, textInputLayoutLicensePlate;

    /**
     * Localized vibration labels indexed by the stored vibration code, built in initData in the
     * order of Constants.VibrationLevel.values().
     */
    private String[] vibrationLevels;
    private String notificationTone;
    /**
     * Stored choices as codes: 0 means long vibration, Google Maps and the light map style; any
     * other value means the second option (system, Waze, dark), matching the rows handled in
     * onClick.
     */
    private int vibrationLevel, navigationAppCode, mapStyleCode;
    private Constants.AppLanguage language;
    private Constants.NavigationApps navigationApp;
    private Constants.MapStyleApps mapStyleApp;
    /**
     * Mirrors of the stored switches; onClick flips one and changeSetting writes it back.
     */
    private boolean mapTraffic, powerSaving, repeatNotifications, isProfileUpdating;
    private View layoutVibrationSetting, layoutLanguageSetting, layoutRingtoneSetting, layoutVehicleSetting, vOverlay, vVehicleIcon;
    private SwitchCompat chkToggleMapTraffic, chkTogglePowerSaver, chkRepeatNotifications, chkNavHelper;
    /**
     * Pending vehicle choice written by manageIconUI; saveVehicleInfo compares selectedVehicleType
     * with fleetInfo to decide whether anything is sent, and closeVehicleInfo shows
     * selectedVehicleIcon in the summary row.
     */
    private int languagePosition, selectedVehicleType, selectedVehicleIcon;
    private RelativeLayout rlBike, rlCar, rlScooter, rlCycle, rlFoot, rlTrucke;
    private ImageView imgFoot, imgCycle, imgScooter, imgBike, imgCar, imgTruck;
    private TextView tvChooseVibrationStyle, tvVehicleName, tvLicenceNumber;
    private AppManager appManager;
    private RecyclerView rvLanguageList, rvRingtoneList;
    private TextView tvChooseLanguage, tvChooseRingtone, tvNavigationApp, tvMapStyleApp;
    private RingtoneAdapter mRingtoneAdapter;
    private TextView tvNotificationsTone, tvNotificationVibrations, tvChangeLanguage, tvVehicleTitle;
    private long lastBackPressed;
    /**
     * Label for the pending vehicle type, set together with the type in manageIconUI and shown by
     * closeVehicleInfo.
     */
    private String selectedVehicleName;
    private Button btnSubmitVehicleType;
    private EditText etModel, etColor, etLicensePlate;
    /**
     * True from the moment a changed vehicle is sent until onVehicleInfoChange clears it; while
     * set, performBackAction refuses to leave the screen.
     */
    private boolean isVehicleInfoSaving;
    /**
     * The vehicle record received at launch or restored from saved state; it is changed only after
     * editProfile succeeds and is handed back as the activity result.
     */
    private FleetInfo fleetInfo;
    /**
     * View ids held in final fields set from R.id constants so they can serve as case labels in
     * onClick, next to the plain R.id labels used there.
     */
    private final int iBack = R.id.rlBack, iToggleMapTraffic = R.id.rlToggleMapTraffic, iChangeNavigationApp = R.id.llSelectApp,
            iToggleNotificationSound = R.id.rlToggleNotificationSound, iToggleNotificationVibrations = R.id.rlToggleNotificationVibrations,
            iChangeLanguage = R.id.llChangeLanguage, iTogglePowerSaver = R.id.rlTogglePowerSaver, iRepeatNotifications = R.id.rlRepeatNotifications,
            iNavHelper = R.id.rlNavHelper, iChangeMapStyle = R.id.llMapStyle, irlGoogleMap = R.id.rlGoogleMap, irlWaze = R.id.rlWaze,
            iLongVibration = R.id.tvLongVibration, iSystemVibration = R.id.tvSystemVibration;

    /**
     * Binds every view, styles and wires them, and draws the stored settings. The layoutResourceId
     * argument is not used; the settings layout is always what gets passed to super.init.
     */
    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_settings);
        // initData has to run before the setText calls below, which read navigationApp,
        // mapStyleApp, notificationTone, vibrationLevels and language from the fields it fills.
        initData();
        rlLongVibration = findViewById(R.id.rlLongVibration);
        rlSystemVibration = findViewById(R.id.rlSystemVibration);
        tvChooseNavigationMap = findViewById(R.id.tvChooseNavigationApp);
        tvChooseMapStyle = findViewById(R.id.tvChooseMapStyle);
        layoutMapStyleSetting = findViewById(R.id.layout_settings_map_style);
        layoutNavigationAppSetting = findViewById(R.id.layout_settings_navigation);
        rlGoogleMap = findViewById(R.id.rlGoogleMap);
        rlWaze = findViewById(R.id.rlWaze);
        imageLightMap = findViewById(R.id.imageLightMap);
        imageDarkMap = findViewById(R.id.imageDarkMap);
        imageGoogleMap = findViewById(R.id.imageGoogleMap);
        imageWaze = findViewById(R.id.imageWaze);
        tvLightMap = findViewById(R.id.tvLightMap);
        tvDarkMap = findViewById(R.id.tvDarkMap);
        tvGoogleMap = findViewById(R.id.tvGoogleMap);
        tvWaze = findViewById(R.id.tvWaze);
        rlDarkMap = findViewById(R.id.rlDarkMap);
        rlLightMap = findViewById(R.id.rlLightMap);
        textInputLayoutModel = findViewById(R.id.textInputLayoutModel);
        textInputLayoutColor = findViewById(R.id.textInputLayoutColor);
        textInputLayoutLicensePlate = findViewById(R.id.textInputLayoutLicensePlate);
        mRingtoneAdapter = new RingtoneAdapter(this);
        tvVehicleTitle = findViewById(R.id.tvVehicleTitle);
        imgFoot = findViewById(R.id.imgFoot);
        imgCycle = findViewById(R.id.imgCycle);
        imgScooter = findViewById(R.id.imgScooter);
        imgBike = findViewById(R.id.imgBike);
        imgCar = findViewById(R.id.imgCar);
        imgTruck = findViewById(R.id.imgTruck);
        etModel = findViewById(R.id.etModel);
        etLicensePlate = findViewById(R.id.etLicensePlate);
        etColor = findViewById(R.id.etColor);
        rlFoot = findViewById(R.id.rlFoot);
        rlCycle = findViewById(R.id.rlCycle);
        rlScooter = findViewById(R.id.rlScooter);
        rlBike = findViewById(R.id.rlBike);
        rlCar = findViewById(R.id.rlCar);
        rlTrucke = findViewById(R.id.rlTrucke);
        tvChooseLanguage = findViewById(R.id.tvChooseLanguage);
        rvLanguageList = findViewById(R.id.rvLanguage);
        rvRingtoneList = findViewById(R.id.rvRingtone);
        btnSubmitVehicleType = findViewById(R.id.btnSubmitVehicleType);
        tvChooseRingtone = findViewById(R.id.tvChooseRingtone);
        imageLong = findViewById(R.id.imageLong);
        imageSystem = findViewById(R.id.imageSystem);
        tvChooseVibrationStyle = findViewById(R.id.tvChooseVibrationStyle);
        tvLongVibration = findViewById(R.id.tvLongVibration);
        tvSystemVibration = findViewById(R.id.tvSystemVibration);
        layoutVibrationSetting = findViewById(R.id.layout_settings_vibration);
        layoutLanguageSetting = findViewById(R.id.layout_settings_language);
        layoutVehicleSetting = findViewById(R.id.layout_settings_vehicle);
        layoutRingtoneSetting = findViewById(R.id.layout_settings_ringtone);
        vOverlay = findViewById(R.id.vOverlay);
        TextView tvVehicle = findViewById(R.id.tvVehicleText);
        RelativeLayout rlEditVehicle = findViewById(R.id.rlEditVehicle);
        vVehicleIcon = findViewById(R.id.vVehicleIcon);
        tvVehicleName = findViewById(R.id.tvVehicleName);
        tvLicenceNumber = findViewById(R.id.tvLicenceNumber);
        RelativeLayout rlToggleMapTraffic = findViewById(R.id.rlToggleMapTraffic);
        chkToggleMapTraffic = findViewById(R.id.chkToggleMapTraffic);
        TextView tvMapTraffic = findViewById(R.id.tvToggleMapTrafficText);
        RelativeLayout llChangeNavigationApp = findViewById(R.id.llSelectApp);
        TextView tvSelectNavigationApp = findViewById(R.id.tvSelectNavigationApp);
        tvNavigationApp = findViewById(R.id.tvNavigationApp);
        tvNavigationApp.setText(navigationApp.name);
        RelativeLayout llChangeMapStyleApp = findViewById(R.id.llMapStyle);
        TextView tvSelectMapStyle = findViewById(R.id.tvSelectMapStyle);
        tvMapStyleApp = findViewById(R.id.tvMapStyle);
        // The map-style summary reuses the text of the light or dark row, so tvLightMap and
        // tvDarkMap must already be bound; any style other than LIGHT shows the dark label.
        tvMapStyleApp.setText(mapStyleApp == Constants.MapStyleApps.LIGHT ? tvLightMap.getText() : tvDarkMap.getText());
        TextView tvNotifications = findViewById(R.id.tvNotificationText);
        RelativeLayout rlToggleNotificationSound = findViewById(R.id.rlToggleNotificationSound);
        TextView tvNotificationSound = findViewById(R.id.tvNotificationsToneText);
        tvNotificationsTone = findViewById(R.id.tvNotificationsTone);
        // Falls back to the default label through Utils.assign when no tone name was stored, the
        // same way closeNotificationSoundChooser labels a new pick.
        tvNotificationsTone.setText(Utils.assign(notificationTone, getString(R.string.default_text)));
        RelativeLayout rlToggleNotificationVibrations = findViewById(R.id.rlToggleNotificationVibrations);
        TextView tvNotificationVibrationsText = findViewById(R.id.tvNotificationVibrationsText);
        this.tvNotificationVibrations = findViewById(R.id.tvNotificationVibrations);
        // The stored vibration code indexes the label array directly, so it has to be below the
        // number of VibrationLevel constants.
        this.tvNotificationVibrations.setText(vibrationLevels[vibrationLevel]);
        RelativeLayout llChangeLanguage = findViewById(R.id.llChangeLanguage);
        TextView tvChangeLanguageText = findViewById(R.id.tvChangeLanguageText);
        tvChangeLanguage = findViewById(R.id.tvChangeLanguage);
        tvChangeLanguage.setText(language.name);
        RelativeLayout rlTogglePowerSaver = findViewById(R.id.rlTogglePowerSaver);
        chkTogglePowerSaver = findViewById(R.id.chkTogglePowerSaver);
        TextView tvPowerSaver = findViewById(R.id.tvTogglePowerSaverText);
        RelativeLayout rlNavHelper = findViewById(R.id.rlNavHelper);
        chkNavHelper = findViewById(R.id.chkNavHelper);
        TextView tvToggleNavHelper = findViewById(R.id.tvNavHelperText);
        final View vNavHelperSeperator = findViewById(R.id.vNavHelperSeperator);
        chkRepeatNotifications = findViewById(R.id.chkRepeatNotifications);
        TextView tvRepeatNotifications = findViewById(R.id.tvRepeatNotificationsText);
        RelativeLayout rlRepeatNotifications = findViewById(R.id.rlRepeatNotifications);
        TextView tvAdvanced = findViewById(R.id.tvAdvancedText);
        TextView tvAppVersion = findViewById(R.id.tvAppVersion);
        // Version line is the localized prefix, one space, then the app's version name.
        String versionText = getString(R.string.version_text) + " " + Dependencies.getAppVersionName(this);
        tvAppVersion.setText(versionText);
        RelativeLayout rlBack = findViewById(R.id.rlBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        Font.bind(this, Font.MEDIUM, tvNotificationsTone, tvNotificationVibrations, tvNavigationApp, tvMapStyleApp, tvChangeLanguage);
        Font.bind(this, Font.REGULAR, tvVehicle, tvNotifications, tvAdvanced, tvTitle, btnSubmitVehicleType);
        Font.bind(this, Font.LIGHT, tvVehicleName, tvLicenceNumber, tvSelectNavigationApp, tvSelectMapStyle, tvChangeLanguageText,
                tvMapTraffic, tvNotificationSound, tvRepeatNotifications, tvNotificationVibrationsText, tvPowerSaver, tvAppVersion, tvToggleNavHelper,
                tvLongVibration, tvSystemVibration, etModel, etColor, etLicensePlate, tvLightMap, tvDarkMap, tvGoogleMap, tvWaze);
        Font.bind(this, Font.BOLD, tvVehicleTitle, tvChooseRingtone, tvChooseVibrationStyle, tvChooseLanguage, tvChooseMapStyle,
                tvChooseNavigationMap);
        // One listener handles all these views in onClick; the EditTexts are included so a tap
        // opens the keyboard, and vOverlay so a tap on the dim background closes the open panel.
        Utils.setOnClickListener(this, rlEditVehicle, rlToggleMapTraffic, llChangeNavigationApp, llChangeMapStyleApp,
                rlToggleNotificationSound, rlToggleNotificationVibrations, llChangeLanguage, rlTogglePowerSaver,
                rlRepeatNotifications, rlBack, rlNavHelper, rlLongVibration, rlSystemVibration, btnSubmitVehicleType, etColor,
                etLicensePlate, etModel, vOverlay, rlGoogleMap, rlWaze, rlDarkMap, rlLightMap);
        // Switches are set before their listeners are attached below, so this pass fires none of
        // them; the green tint for checked switches is applied by hand just after.
        chkToggleMapTraffic.setChecked(mapTraffic);
        chkTogglePowerSaver.setChecked(powerSaving);
        chkRepeatNotifications.setChecked(repeatNotifications);
        // The overlay-helper row is shown only on API 23 and up, where Settings.canDrawOverlays
        // exists; its switch mirrors whether the app holds the draw-over-other-apps permission
        // rather than a stored setting.
        if (Build.VERSION.SDK_INT >= 23) {
            rlNavHelper.setVisibility(View.VISIBLE);
            vNavHelperSeperator.setVisibility(View.VISIBLE);
            chkNavHelper.setChecked(Settings.canDrawOverlays(this));
        }
        // Unchecked switches get no filter here and keep the track's default look until first
        // toggled.
        if (chkToggleMapTraffic.isChecked()) {
            chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        }
        if (chkTogglePowerSaver.isChecked()) {
            chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        }
        if (chkNavHelper.isChecked()) {
            chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        }
        if (chkRepeatNotifications.isChecked()) {
            chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        }
        // Each listener tints its track green when checked and with the separator colour when not;
        // it fires on taps and also on setChecked from changeSetting and onActivityResult.
        chkToggleMapTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkToggleMapTraffic.isChecked()) {
                    chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this,
                            R.color.green), PorterDuff.Mode.SRC_IN);
                } else
                    chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this,
                            R.color.separator), PorterDuff.Mode.SRC_IN);
            }
        });
        chkTogglePowerSaver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkTogglePowerSaver.isChecked()) {
                    chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green),
                            PorterDuff.Mode.SRC_IN);
                } else
                    chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator),
                            PorterDuff.Mode.SRC_IN);
            }
        });
        chkNavHelper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkNavHelper.isChecked()) {
                    chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green),
                            PorterDuff.Mode.SRC_IN);
                } else
                    chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator),
                            PorterDuff.Mode.SRC_IN);
            }
        });
        chkRepeatNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkRepeatNotifications.isChecked()) {
                    chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this,
                            R.color.green), PorterDuff.Mode.SRC_IN);
                } else
                    chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this,
                            R.color.separator), PorterDuff.Mode.SRC_IN);
            }
        });
        // Re-reads the stored vibration and navigation codes to mark the chosen row in each panel:
        // code 0 marks the first row with the blue triangle, any other value the second row.
        vibrationLevel = appManager.getNotificationVibration(this);
        navigationAppCode = appManager.getNavigationApp(this);
        if (vibrationLevel == 0) {
            imageLong.setImageResource(R.drawable.ic_right_traingle_blue);
            imageSystem.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageSystem.setImageResource(R.drawable.ic_right_traingle_blue);
            imageLong.setImageResource(R.drawable.ic_right_triangle_black);
        }
        if (navigationAppCode == 0) {
            imageGoogleMap.setImageResource(R.drawable.ic_right_traingle_blue);
            imageWaze.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageWaze.setImageResource(R.drawable.ic_right_traingle_blue);
            imageGoogleMap.setImageResource(R.drawable.ic_right_triangle_black);
        }
        // Same marking for map style: 0 marks light, anything else marks dark.
        mapStyleCode = appManager.getMapStyleApp(this);
        if (mapStyleCode == 0) {
            imageLightMap.setImageResource(R.drawable.ic_right_traingle_blue);
            imageDarkMap.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageLightMap.setImageResource(R.drawable.ic_right_triangle_black);
            imageDarkMap.setImageResource(R.drawable.ic_right_traingle_blue);
        }
    }

    /**
     * Restores the vehicle form. Saved state wins over launch extras, so after recreation
     * fleetInfo comes from onSaveInstanceState, including any successful edit, rather than from
     * the original intent.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void render(Bundle savedInstanceState) {
        Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        // The FleetInfo is keyed by its class name both in the launch extras and in saved state.
        fleetInfo = args.getParcelable(FleetInfo.class.getName());
        if (fleetInfo != null) {
            // Transport type is stored as a string; Utils.toInt parses it with 0 passed as the
            // fallback, and the code is mapped to a TransportType.
            int vehicleType = Utils.toInt(fleetInfo.getTransport_type(), 0);
            Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(vehicleType);
            // manageIconUI also sets the selected* fields that saveVehicleInfo later compares
            // against fleetInfo.
            manageIconUI(transportType);
            String vehicleModel = Utils.assign(fleetInfo.getTransport_desc());
            // These setText calls run after manageIconUI, so the form shows fleetInfo's values
            // even in fields that manageIconUI just emptied and hid.
            etModel.setText(vehicleModel);
            String vehicleColor = Utils.assign(fleetInfo.getColor());
            etColor.setText(vehicleColor);
            String vehicleLicensePlateNumber = Utils.assign(fleetInfo.getLicense());
            etLicensePlate.setText(vehicleLicensePlateNumber);
            // Draws the summary row from fleetInfo and clears the saving flag.
            onVehicleInfoChange();
        }
    }

    /**
     * Loads the stored settings into fields; init calls it first. The tone name is copied only
     * when the getter returns non-null, so notificationTone otherwise stays null and init shows
     * the default label.
     */
    private void initData() {
        isVehicleInfoSaving = false;
        appManager = getAppManager();
        Constants.VibrationLevel[] vibrationLevels = Constants.VibrationLevel.values();
        int i, len = vibrationLevels.length;
        this.vibrationLevels = new String[len];
        // Label i belongs to vibration code i, following the enum's declaration order.
        for (i = 0; i < len; i++) {
            this.vibrationLevels[i] = vibrationLevels[i].getMessage(this);
        }
        mapTraffic = appManager.getSetting(this, Keys.Setting.TRAFFIC_ON_MAP);
        powerSaving = appManager.getSetting(this, Keys.Setting.POWER_SAVING);
        repeatNotifications = appManager.getSetting(this, Keys.Setting.REPEAT_NOTIFICATIONS);
        if (appManager.getNotificationToneName(this) != null)
            notificationTone = appManager.getNotificationToneName(this);
        vibrationLevel = appManager.getNotificationVibration(this);
        String language = appManager.getLanguage(this);
        // The stored language code is mapped to an AppLanguage whose name init shows.
        this.language = Constants.AppLanguage.getLanguageByCode(language);
        this.navigationApp = Constants.NavigationApps.getNavigationApp(appManager.getNavigationApp(this));
        this.mapStyleApp = Constants.MapStyleApps.getMapStyleApp(appManager.getMapStyleApp(this));
    }

    /**
     * Hardware back logs its own event, then shares performBackAction with the on-screen back row.
     */
    @Override
    public void onBackPressed() {
        AppManager.getInstance().logFirebaseEvent("action_settings_android_back");
        performBackAction();
    }

    /**
     * After the isProfileUpdating check, an open panel is closed first, searched in the fixed
     * order vehicle, ringtone, language, vibration, navigation, map style, so one press closes
     * only one panel. Only when no panel is open does the vehicle save flag block exit; otherwise
     * fleetInfo is handed back with RESULT_OK and the screen leaves through Transition.exit.
     */
    private void performBackAction() {
        if (isProfileUpdating) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
        } else if (layoutVehicleSetting.getVisibility() == View.VISIBLE) {
            // A panel stays VISIBLE during its 500 ms slide-out, so a second press within that
            // time finds the same panel again.
            closeLayoutWithAnimation(layoutVehicleSetting);
        } else if (layoutRingtoneSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutRingtoneSetting);
        } else if (layoutLanguageSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutLanguageSetting);
        } else if (layoutVibrationSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutVibrationSetting);
        } else if (layoutNavigationAppSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutNavigationAppSetting);
        } else if (layoutMapStyleSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutMapStyleSetting);
        } else if (isVehicleInfoSaving) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);

        } else {
            // Returns the current fleetInfo under the same class-name key used on launch, so the
            // caller sees any edit that reached the server.
            Bundle b = new Bundle();
            b.putParcelable(FleetInfo.class.getName(), fleetInfo);
            setResult(RESULT_OK, new Intent().putExtras(b));
            Transition.exit(this);
        }
    }


    /**
     * Routes every click registered in init. Boolean toggles flip their field and persist through
     * changeSetting; summary rows open a panel; rows inside a panel pass a fixed 0 or 1 code to
     * the matching select or close method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                AppManager.getInstance().logFirebaseEvent("action_settings_back");
                performBackAction();
                break;
            case R.id.rlEditVehicle:
                openVehicleInfo();
                break;
            case iToggleNotificationSound:
                AppManager.getInstance().logFirebaseEvent("setting_notifications_tone");
                openNotificationSoundChooser();
                break;
            case iToggleNotificationVibrations:
                openVibrationLevelSelector();
                break;
            case iRepeatNotifications:
                // The field is flipped first so logEvent and changeSetting both get the new value;
                // changeSetting's setChecked then re-tints the switch through its listener.
                repeatNotifications = !repeatNotifications;
                logEvent("setting_notifications_repeat", repeatNotifications);
                changeSetting(Keys.Setting.REPEAT_NOTIFICATIONS, chkRepeatNotifications, repeatNotifications);
                break;
            case iChangeLanguage:
                openLanguageSelector();
                break;
            case iChangeNavigationApp:
                openNavigationAppSelector();
                break;
            case iChangeMapStyle:
                openMapStyleSelector();
                break;
            case iToggleMapTraffic:
                mapTraffic = !mapTraffic;
                changeSetting(Keys.Setting.TRAFFIC_ON_MAP, chkToggleMapTraffic, mapTraffic);
                logEvent("setting_map_show_traffic", mapTraffic);
                break;
            case iTogglePowerSaver:
                powerSaving = !powerSaving;
                changeSetting(Keys.Setting.POWER_SAVING, chkTogglePowerSaver, powerSaving);
                logEvent("setting_battery_power_saving", powerSaving);
                break;
            // Opens the system overlay-permission screen for this package; request code 527 is
            // matched in onActivityResult to refresh the switch on return.
            case iNavHelper:
                Intent overLayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" +
                        getPackageName()));
                startActivityForResult(overLayIntent, 527);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.vOverlay:
                closeOverlayLayout();
                break;
            case R.id.etModel:
                Utils.showSoftKeyboard(this, etModel);
                break;
            case R.id.etLicensePlate:
                Utils.showSoftKeyboard(this, etLicensePlate);
                break;
            case R.id.etColor:
                Utils.showSoftKeyboard(this, etColor);
                break;
            // The row-to-code mapping here must match what init and initData read: light 0, dark
            // 1, Google Maps 0, Waze 1, long vibration 0, system 1.
            case R.id.rlLightMap:
                closeMapStyleSelector(0);
                break;
            case R.id.rlDarkMap:
                closeMapStyleSelector(1);
                break;
            case R.id.rlGoogleMap:
                closeNavigationAppSelector(0);
                break;
            case R.id.rlWaze:
                closeNavigationAppSelector(1);
                break;
            // Submit closes the vehicle panel and only then saves; closeVehicleInfo updates the
            // summary row before the request is sent.
            case R.id.btnSubmitVehicleType:
                closeVehicleInfo();
                break;
            case R.id.rlLongVibration:
                selectVibrationLevel(0);
                break;
            case R.id.rlSystemVibration:
                selectVibrationLevel(1);
                break;

        }
    }

    /**
     * Sends an analytics event with one boolean parameter under the key "selected".
     */
    private void logEvent(final String event, final boolean param) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("selected", param);
        AppManager.getInstance().logFirebaseEvent(event, bundle);
    }


    private void openVibrationLevelSelector() {
        openLayoutWithAnimation(layoutVibrationSetting);
    }

    /**
     * Stores a vibration choice and closes its panel. position indexes vibrationLevels, and the
     * shown rows pass only 0 or 1. Example: tapping the system row passes 1, marks the system
     * image blue, shows vibrationLevels[1], saves 1 and logs that same label.
     */
    private void selectVibrationLevel(final int position) {
        vibrationLevel = position;
        if (vibrationLevel == 0) {
            imageLong.setImageResource(R.drawable.ic_right_traingle_blue);
            imageSystem.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageSystem.setImageResource(R.drawable.ic_right_traingle_blue);
            imageLong.setImageResource(R.drawable.ic_right_triangle_black);
        }
        tvNotificationVibrations.setText(vibrationLevels[position]);
        appManager.setNotificationVibration(this, position);
        Bundle bundle = new Bundle();
        bundle.putString("Selected Vibration level", vibrationLevels[position]);
        AppManager.getInstance().logFirebaseEvent("notification_vibration_selected", bundle);
        closeLayoutWithAnimation(layoutVibrationSetting);
    }

    /**
     * A new LanguageAdapter is attached each time the panel opens; it reports a pick by calling
     * onLanguageSelected on this activity.
     */
    private void openLanguageSelector() {
        rvLanguageList.setLayoutManager(new LinearLayoutManager(this));
        rvLanguageList.setAdapter(new LanguageAdapter(this));
        openLayoutWithAnimation(layoutLanguageSetting);
    }

    /**
     * Updates only the summary label and closes the panel; the snackbar tells the user the new
     * language takes effect after a restart.
     */
    @Override
    public void onLanguageSelected(String language) {
        tvChangeLanguage.setText(language);
        closeLayoutWithAnimation(layoutLanguageSetting);
        Utils.snackBar(this, getString(R.string.language_affects_after_restart_text), findViewById(R.id.rlParent),
                2);
    }

    public void openNavigationAppSelector() {
        openLayoutWithAnimation(layoutNavigationAppSetting);
    }

    /**
     * Marks the picked navigation app, copies that row's text into the summary, persists the code
     * (0 Google Maps, anything else Waze) and logs the row text under "selected_app:" before
     * sliding the panel out.
     */
    public void closeNavigationAppSelector(final int position) {
        Bundle bundle = new Bundle();
        if (position == 0) {
            imageGoogleMap.setImageResource(R.drawable.ic_right_traingle_blue);
            imageWaze.setImageResource(R.drawable.ic_right_triangle_black);
            tvNavigationApp.setText(tvGoogleMap.getText());
            appManager.setNavigationApp(this, position);
            bundle.putString("selected_app:", "" + tvGoogleMap.getText());
        } else {
            imageWaze.setImageResource(R.drawable.ic_right_traingle_blue);
            imageGoogleMap.setImageResource(R.drawable.ic_right_triangle_black);
            tvNavigationApp.setText(tvWaze.getText());
            appManager.setNavigationApp(this, position);
            bundle.putString("selected_app:", "" + tvWaze.getText());
        }
        AppManager.getInstance().logFirebaseEvent("setting_navigation_selected", bundle);
        closeLayoutWithAnimation(layoutNavigationAppSetting);
    }

    private void openMapStyleSelector() {
        AppManager.getInstance().logFirebaseEvent("setting_select_map_style");
        openLayoutWithAnimation(layoutMapStyleSetting);
    }

    /**
     * Same flow for map style: 0 saves and marks light, any other code dark, and the summary label
     * copies the chosen row's text.
     */
    private void closeMapStyleSelector(final int position) {
        Bundle bundle = new Bundle();
        if (position == 0) {
            imageLightMap.setImageResource(R.drawable.ic_right_traingle_blue);
            imageDarkMap.setImageResource(R.drawable.ic_right_triangle_black);
            appManager.setMapStyleApp(this, position);
            bundle.putString("selected_app:", "" + tvLightMap.getText());
            tvMapStyleApp.setText(tvLightMap.getText());
        } else {
            imageLightMap.setImageResource(R.drawable.ic_right_triangle_black);
            imageDarkMap.setImageResource(R.drawable.ic_right_traingle_blue);
            bundle.putString("selected_app:", "" + tvDarkMap.getText());
            appManager.setMapStyleApp(this, position);
            tvMapStyleApp.setText(tvDarkMap.getText());
        }
        AppManager.getInstance().logFirebaseEvent("setting_map_style_selected", bundle);
        closeLayoutWithAnimation(layoutMapStyleSetting);
    }

    /**
     * The ringtone list likewise gets a fresh RingtoneAdapter on each open; its pick comes back
     * through closeNotificationSoundChooser.
     */
    private void openNotificationSoundChooser() {
        rvRingtoneList.setLayoutManager(new LinearLayoutManager(this));
        rvRingtoneList.setAdapter(new RingtoneAdapter(this));
        openLayoutWithAnimation(layoutRingtoneSetting);
    }

    /**
     * Callback for a picked ringtone: shows its name, or the default label through Utils.assign
     * when the name is missing, then closes the panel.
     */
    @Override
    public void closeNotificationSoundChooser(String ringtoneName) {
        tvNotificationsTone.setText(Utils.assign(ringtoneName, getString(R.string.default_text)));
        closeLayoutWithAnimation(layoutRingtoneSetting);
    }

    /**
     * Persists the flag first, then moves the switch, whose listener re-tints its track to match.
     */
    private void changeSetting(Keys.Setting setting, SwitchCompat chkIndicator, boolean isEnabled) {
        appManager.saveSetting(this, setting, isEnabled);
        chkIndicator.setChecked(isEnabled);
    }

    /**
     * Refreshes the overlay-helper switch after the permission screen returns, but only when the
     * result code is not RESULT_OK, and only on API 23 and up, where canDrawOverlays exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("requestCode", "==" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("resultCode", "==" + resultCode);
        if (resultCode != RESULT_OK) {
            switch (requestCode) {
                case 527:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        chkNavHelper.setChecked(Settings.canDrawOverlays(this));
                    }
                    break;
            }
        }
    }

    /**
     * Redraws the vehicle summary (small icon and type name) from fleetInfo rather than from the
     * pending selection, and clears isVehicleInfoSaving so back can leave again. Example:
     * transport_type "3" parses to 3 and shows the icon and text of the TransportType with code 3.
     */
    private void onVehicleInfoChange() {
        int vehicleType = Utils.toInt(fleetInfo.getTransport_type(), 0);
        Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(vehicleType);
        vVehicleIcon.setBackgroundResource(transportType.smallIconResourceId);
        tvVehicleName.setVisibility(View.VISIBLE);
        tvVehicleName.setText(getString(transportType.textResourceId));
        isVehicleInfoSaving = false;
    }

    /**
     * Saves fleetInfo under the key render reads, so a recreated screen restores it from the
     * bundle instead of the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    private void openVehicleInfo() {
        openLayoutWithAnimation(layoutVehicleSetting);
    }

    /**
     * Shows the pending choice in the summary row, hides the keyboard, slides the panel out and
     * starts saveVehicleInfo; if the save fails and the user cancels, onVehicleInfoChange redraws
     * the row from fleetInfo.
     */
    private void closeVehicleInfo() {
        Utils.hideSoftKeyboard(this);
        tvVehicleName.setVisibility(View.VISIBLE);
        tvVehicleName.setText(selectedVehicleName);
        vVehicleIcon.setBackgroundResource(selectedVehicleIcon);
        closeLayoutWithAnimation(layoutVehicleSetting);
        saveVehicleInfo();
    }


    /**
     * Highlights one vehicle tile and records it as the pending choice. resetVehicleIconUI first
     * greys every tile and shows all form fields, then the case narrows the form: FOOT and SELECT
     * hide and empty model, colour and plate; BICYCLE hides and empties model and plate but keeps
     * colour; the other types keep all three. SELECT also highlights the foot tile.
     */
    private void manageIconUI(Constants.TransportType transportType) {
        resetVehicleIconUI();
        selectedVehicleType = transportType.code;
        selectedVehicleIcon = transportType.smallIconResourceId;
        selectedVehicleName = getString(transportType.textResourceId);
        switch (transportType) {
            case FOOT:
            case SELECT:
                imgFoot.setBackgroundResource(R.drawable.walk_large_selected);
                rlFoot.setBackgroundResource(R.drawable.green_rounded_border);
                // For foot, only the EditTexts are hidden here; their TextInputLayouts stay
                // visible, unlike the bicycle case below.
                etColor.setVisibility(View.GONE);
                etColor.setText("");
                etModel.setText("");
                etLicensePlate.setText("");
                etModel.setVisibility(View.GONE);
                etLicensePlate.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(this);
                break;
            case BICYCLE:
                etModel.setVisibility(View.GONE);
                etModel.setText("");
                etLicensePlate.setText("");
                etLicensePlate.setVisibility(View.GONE);
                rlCycle.setBackgroundResource(R.drawable.green_rounded_border);
                textInputLayoutModel.setVisibility(View.GONE);
                textInputLayoutLicensePlate.setVisibility(View.GONE);
                imgCycle.setBackgroundResource(R.drawable.cycle_large_selected);
                break;
            case SCOOTER:
                rlScooter.setBackgroundResource(R.drawable.green_rounded_border);
                imgScooter.setBackgroundResource(R.drawable.scooter_large_selected);
                break;
            case BIKE:
                rlBike.setBackgroundResource(R.drawable.green_rounded_border);
                imgBike.setBackgroundResource(R.drawable.bike_large_selected);
                break;
            case CAR:
                rlCar.setBackgroundResource(R.drawable.green_rounded_border);
                imgCar.setBackgroundResource(R.drawable.car_large_selected);
                break;
            case TRUCK:
                rlTrucke.setBackgroundResource(R.drawable.green_rounded_border);
                imgTruck.setBackgroundResource(R.drawable.truck_large_selected);
                break;
        }
    }

    /**
     * Returns every tile to its grey unselected look and shows all three fields and their layouts,
     * so each manageIconUI call starts from the same state; it also drops focus from the colour
     * field.
     */
    private void resetVehicleIconUI() {
        rlFoot.setBackgroundResource(R.drawable.grey_rounded_border);
        rlCycle.setBackgroundResource(R.drawable.grey_rounded_border);
        rlScooter.setBackgroundResource(R.drawable.grey_rounded_border);
        rlBike.setBackgroundResource(R.drawable.grey_rounded_border);
        rlCar.setBackgroundResource(R.drawable.grey_rounded_border);
        rlTrucke.setBackgroundResource(R.drawable.grey_rounded_border);
        imgCar.setBackgroundResource(R.drawable.car_large);
        imgBike.setBackgroundResource(R.drawable.bike_large);
        imgScooter.setBackgroundResource(R.drawable.scooter_large);
        imgCycle.setBackgroundResource(R.drawable.cycle_large);
        imgFoot.setBackgroundResource(R.drawable.walk_large);
        imgTruck.setBackgroundResource(R.drawable.truck_large);
        etColor.setVisibility(View.VISIBLE);
        etModel.setVisibility(View.VISIBLE);
        etLicensePlate.setVisibility(View.VISIBLE);
        textInputLayoutLicensePlate.setVisibility(View.VISIBLE);
        textInputLayoutColor.setVisibility(View.VISIBLE);
        textInputLayoutModel.setVisibility(View.VISIBLE);
        etColor.clearFocus();
    }

    /**
     * Sends vehicle edits only when the type code or the model, colour or plate text differs from
     * fleetInfo. Example: with fleetInfo type "4", selectedVehicleType 4 and the three fields
     * untouched, all four flags are false and no request is made.
     */
    private void saveVehicleInfo() {
        boolean isVehicleTypeChanged, isModelChanged, isColorChanged, isLicensePlateChanged, isVehicleInfoChanged;
        isVehicleTypeChanged = selectedVehicleType != Utils.toInt(fleetInfo.getTransport_type(), 0);
        isModelChanged = !Utils.get(etModel).equals(Utils.assign(fleetInfo.getTransport_desc()));
        isColorChanged = !Utils.get(etColor).equals(Utils.assign(fleetInfo.getColor()));
        isLicensePlateChanged = !Utils.get(etLicensePlate).equals(Utils.assign(fleetInfo.getLicense()));
        isVehicleInfoChanged = isVehicleTypeChanged || isModelChanged || isColorChanged || isLicensePlateChanged;
        if (isVehicleInfoChanged) { final String licenceNumber, model, color;
            isVehicleInfoSaving = true;
            // Before the fields are read, types without those details have them emptied, so a
            // bicycle sends empty model and plate, and foot or SELECT sends all three empty,
            // whatever was typed earlier.
            Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(selectedVehicleType);
            switch (transportType) {
                case BICYCLE:
                    etLicensePlate.setText("");
                    etModel.setText("");
                    break;
                case FOOT:
                case SELECT:
                    etLicensePlate.setText("");
                    etModel.setText("");
                    etColor.setText("");
                    break;
            }
            licenceNumber = Utils.get(etLicensePlate);
            color = Utils.get(etColor);
            model = Utils.get(etModel);
            // Request parameters are the session and device values from Dependencies plus the four
            // vehicle values; transport_type is the numeric code.
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("timezone", Dependencies.getTimeZoneInMinutes())
                    .add("device_type", Dependencies.ANDROID)
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("transport_type", selectedVehicleType)
                    .add("transport_desc", model)
                    .add("license", licenceNumber)
                    .add("color", color)
                    .build();
            RestClient.getApiInterface(this).editProfile(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this) {
                @Override
                public void success(CommonResponse editVehicleResponse) {
                    fleetInfo.setTransport_type(String.valueOf(selectedVehicleType));
                    fleetInfo.setTransport_desc(model);
                    fleetInfo.setColor(color);
                    fleetInfo.setLicense(licenceNumber);
                    saveVehicleInfo();
                    onVehicleInfoChange();
                }

                @Override
                public void failure(APIError error) {
                    new OptionsDialog.Builder(SettingsActivity.this).message(getString(R.string.failed_to_save_profile_text) + error
                            .getMessage()).positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text).listener(new OptionsDialog
                            .Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            saveVehicleInfo();
                            onVehicleInfoChange();
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                            onVehicleInfoChange();
                        }
                    }).build().show();
                }
            });
        }
    }

    /**
     * Handles taps on the six vehicle tiles by id. Most tiles re-highlight only when a different
     * type is picked, so tapping the current tile keeps typed text. The cycle tile always calls
     * manageIconUI, which empties model and plate each time, and opens the keyboard on colour only
     * when switching to bicycle from another type.
     */
    public void onSelectVehicleType(View v) {
        switch (v.getId()) {
            case R.id.rlFoot:
                if (selectedVehicleType != Constants.TransportType.FOOT.code)
                    manageIconUI(Constants.TransportType.FOOT);
                break;
            case R.id.rlCycle:
                if (selectedVehicleType != Constants.TransportType.BICYCLE.code) {
                    Utils.showSoftKeyboard(this, etColor);
                }
                manageIconUI(Constants.TransportType.BICYCLE);
                break;
            case R.id.rlScooter:
                if (selectedVehicleType != Constants.TransportType.SCOOTER.code)
                    manageIconUI(Constants.TransportType.SCOOTER);
                break;
            case R.id.rlBike:
                if (selectedVehicleType != Constants.TransportType.BIKE.code)
                    manageIconUI(Constants.TransportType.BIKE);
                break;
            case R.id.rlCar:
                if (selectedVehicleType != Constants.TransportType.CAR.code)
                    manageIconUI(Constants.TransportType.CAR);
                break;
            case R.id.rlTrucke:
                if (selectedVehicleType != Constants.TransportType.TRUCK.code)
                    manageIconUI(Constants.TransportType.TRUCK);
                break;

        }
    }

    /**
     * Slides a panel down over 500 ms; the panel and the overlay are hidden only when the
     * animation ends, so both stay VISIBLE and count as open until then.
     */
    public void closeLayoutWithAnimation(final View view) {
        YoYo.with(Techniques.SlideOutDown).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                vOverlay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(500).playOn(view);
    }


    /**
     * The reverse of closeLayoutWithAnimation: panel and overlay become VISIBLE as the slide-up
     * starts, so visibility checks treat the panel as open straight away.
     */
    private void openLayoutWithAnimation(final View view) {
        YoYo.with(Techniques.SlideInUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                vOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(500).playOn(view);
    }

    /**
     * A tap on the dim overlay closes the first visible panel in the same order performBackAction
     * uses, but without the saving checks and without ever leaving the screen.
     */
    private void closeOverlayLayout() {
        if (layoutVehicleSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutVehicleSetting);
        } else if (layoutRingtoneSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutRingtoneSetting);
        } else if (layoutLanguageSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutLanguageSetting);
        } else if (layoutVibrationSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutVibrationSetting);
        } else if (layoutNavigationAppSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutNavigationAppSetting);
        } else if (layoutMapStyleSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutMapStyleSetting);
        }

    }
}
