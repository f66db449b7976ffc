/*
 * Runs the launch flow of the driver app: it picks which of four fragments (splash, onboarding,
 * sign-in, forgot password) is shown in one container and signs the user in, either with a stored
 * access token or with an email and password. onResume calls resolveAction once; a saved token
 * leads to loginViaAccessToken, otherwise the splash is shown and then sign-in or onboarding.
 * Every login attempt first passes evaluateLoginStatus, and a request is sent only when it yields
 * SUCCESS. Other outcomes start a recovery step, and the callbacks for location, device token,
 * activity results and retry dialogs return through performLoginAction, which replays the attempt
 * chosen by loginMode. Login mode, status, credentials, current screen and fragment-added flags
 * are shared across these methods and kept in the saved-instance Bundle.
 */
package com.driver.jugnoopros;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Codes;
import com.driver.jugnoopros.appdata.Config;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.appdata.LoginDataParser;
import com.driver.jugnoopros.dialog.AlertDialog;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.fragment.launcher.ForgotPasswordFragment;
import com.driver.jugnoopros.fragment.launcher.LoginFragment;
import com.driver.jugnoopros.fragment.launcher.OnBoardingFragment;
import com.driver.jugnoopros.fragment.launcher.SplashFragment;
import com.driver.jugnoopros.gcm.GcmIntentService;
import com.driver.jugnoopros.listener.OnLoginFailedListener;
import com.driver.jugnoopros.location.LocationAccess;
import com.driver.jugnoopros.location.LocationFetcher;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.LoginData;
import com.driver.jugnoopros.plugin.DeviceTokenFetcher;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.NetworkUtils;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.List;

import io.fabric.sdk.android.Fabric;

/**
 * Serves as its own listener for clicks, location updates, device-token results and login
 * failures, so every callback works on the same login fields.
 */
public class LauncherActivity extends AppCompatActivity implements View.OnClickListener,
        LocationFetcher.OnLocationChangedListener, DeviceTokenFetcher.Listener, OnLoginFailedListener {
    private final String TAG = LauncherActivity.class.getSimpleName();

    private AppManager appManager;
    private FragmentManager manager;

    /**
     * Tells which launch fragment is in front; displayStatus, showRetryDialog, onLoginFailed and
     * onActivityResult branch on it, and onRestoreInstanceState switches on it to rebuild the
     * screen.
     */
    private Constants.LaunchScreen currentScreen;
    private RelativeLayout rlBack;

    /**
     * Kept in fields so performLoginAction can replay the last attempt after a retry, and saved to
     * the Bundle across recreation.
     */
    private String email, password, accessToken;
    /**
     * Chooses what performLoginAction replays; init sets NONE, which has no case there, so retries
     * do nothing until a login path sets a mode.
     */
    private Constants.LoginMode loginMode;
    /**
     * Result of the last precondition check or request; IN_PROGRESS makes evaluateLoginStatus keep
     * returning IN_PROGRESS, so no new request is sent while one is running.
     */
    private Constants.LoginStatus loginStatus;
    private LocationFetcher locationFetcher;

    private Button btnRefresh;
    private ImageView imgNoInternet;

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; both methods must use
     * the same key for each field.
     */
    private final String CURRENT_SCREEN = "current_screen";
    private final String IS_ACTION_RESOLVED = "is_action_resolved";
    private final String IS_SPLASH_SCREEN_ADDED = "is_splash_screen_added";
    private final String IS_SIGN_IN_SCREEN_ADDED = "is_sign_in_screen_added";
    private final String IS_ON_BOARDING_SCREEN_ADDED = "is_on_boarding_screen_added";
    private final String IS_FORGOT_PASSWORD_SCREEN_ADDED = "is_forgot_password_screen_added";
    private final String LOGIN_MODE = "login_mode";
    private final String LOGIN_STATUS = "login_status";
    private final String EMAIL = "email";
    private final String PASSWORD = "password";
    private final String ACCESS_TOKEN = "access_token";

    /**
     * The added flags make each show method add its fragment to the container only once and just
     * show or hide it afterwards; isDestroyed stops showSignInScreen from committing after
     * onDestroy.
     */
    private boolean isActionResolved, isSplashScreenAdded, isSignInScreenAdded, isOnBoardingScreenAdded,
            isForgotPasswordScreenAdded, isDestroyed;

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long lastTimeStamp;
    /**
     * Debounce flag for the back control, cleared for 500 ms by delayClickable.
     */
    public boolean forgotPasswordClickable = true;

    /**
     * View IDs kept as fields so onClick can use them as case labels.
     */
    private final int iBack = R.id.rlBack;
    private final int iRefresh = R.id.btnRefresh;


    /**
     * The single container that all four launch fragments are added to.
     */
    private final int FRAGMENT_CONTAINER = R.id.flContainer;
    private TextView tvStatusMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        // The language is applied before super.onCreate and before the layout is inflated.
        AppManager.getInstance().applyLanguage(this);
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it closes at once without inflating the
        // layout or running init, so the running task is left unchanged.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Crash reporting starts only in release builds.
        if (Config.isRelease()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.activity_launcher);
        init();
    }

    private void init() {
        Log.e(TAG, "init");
        Log.e(TAG, "currentTimeMillis=" + System.currentTimeMillis());

        LocationUtils.init(this);

        manager = getSupportFragmentManager();
        // NONE keeps performLoginAction inert until resolveAction or the sign-in screen picks a
        // login path.
        loginMode = Constants.LoginMode.NONE;

        appManager = AppManager.getInstance();

        tvStatusMessage = (TextView) findViewById(R.id.tvStatusMessage);
        tvStatusMessage.setTypeface(Font.getLight(this));

        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        rlBack.setOnClickListener(this);

        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        imgNoInternet = (ImageView) findViewById(R.id.imgNoInternet);
        btnRefresh.setOnClickListener(this);

        Font.bind(this, Font.REGULAR, btnRefresh);
        // Clears any pending notification shown by GcmIntentService when the launcher opens.
        GcmIntentService.cancelNotification(this);
    }

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick");
        switch (v.getId()) {
            case iBack:
                // A second tap on the back control within 500 ms of the first is ignored.
                if (forgotPasswordClickable) {
                    delayClickable();
                    performBackAction();
                }
                break;
            case iRefresh:
                // Hides the refresh button and the no-internet image before the retry;
                // onLoginFailed shows them again if the attempt fails.
                btnRefresh.setVisibility(View.INVISIBLE);
                imgNoInternet.setVisibility(View.INVISIBLE);
                performLoginAction();
                break;
        }
    }

    /**
     * Sets the flag to false at once and posts a reset to true after 500 ms. Example: taps at 0 ms
     * and 200 ms act once; a tap at 600 ms acts again.
     */
    public void delayClickable() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                forgotPasswordClickable = true;
            }
        }, 500);
        forgotPasswordClickable = false;
    }


    private void performBackAction() {
        Log.e(TAG, "performBackAction");
        // The back control is visible only on the forgot-password screen (showForgotPasswordScreen
        // shows it, showSignInScreen hides it), so back there returns to sign-in with the reverse
        // animation and removes the forgot-password fragment.
        if (rlBack.getVisibility() == View.VISIBLE) {
            showSignInScreen(ForgotPasswordFragment.getInstance(null), false);
        } else {
            AppManager.getInstance().logFirebaseEvent("sign_in_view_android_back");
            long currentTimeStamp = System.currentTimeMillis();
            // Exit needs two presses within 2000 ms. Example: a press at 10000 ms with
            // lastTimeStamp 0 gives a difference of 10000, shows the hint and stores 10000; a
            // press at 11500 ms gives 1500, so the app exits.
            if (currentTimeStamp - lastTimeStamp > 2000) {
                Utils.snackBar(this, getString(R.string.tap_again_to_exit_text), findViewById(R.id.rlParent), 2);
                lastTimeStamp = currentTimeStamp;
            } else {
                Transition.exit(this);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves every field the launch flow depends on, so a recreated activity can rebuild its
        // fragments and repeat the same login.
        savedInstanceState.putBoolean(IS_ACTION_RESOLVED, isActionResolved);
        savedInstanceState.putSerializable(CURRENT_SCREEN, currentScreen);
        savedInstanceState.putBoolean(IS_SPLASH_SCREEN_ADDED, isSplashScreenAdded);
        savedInstanceState.putBoolean(IS_SIGN_IN_SCREEN_ADDED, isSignInScreenAdded);
        savedInstanceState.putBoolean(IS_FORGOT_PASSWORD_SCREEN_ADDED, isForgotPasswordScreenAdded);
        savedInstanceState.putBoolean(IS_ON_BOARDING_SCREEN_ADDED, isOnBoardingScreenAdded);
        savedInstanceState.putSerializable(LOGIN_MODE, loginMode);
        savedInstanceState.putSerializable(LOGIN_STATUS, loginStatus);
        savedInstanceState.putString(EMAIL, email);
        savedInstanceState.putString(PASSWORD, password);
        savedInstanceState.putString(ACCESS_TOKEN, accessToken);

        Log.e(TAG, loginStatus + ", " + loginMode);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.e(TAG, "onRestoreInstanceState");
        isActionResolved = savedInstanceState.getBoolean(IS_ACTION_RESOLVED, false);
        currentScreen = (Constants.LaunchScreen) savedInstanceState.getSerializable(CURRENT_SCREEN);
        isSplashScreenAdded = savedInstanceState.getBoolean(IS_SPLASH_SCREEN_ADDED, false);
        isSignInScreenAdded = savedInstanceState.getBoolean(IS_SIGN_IN_SCREEN_ADDED, false);
        isOnBoardingScreenAdded = savedInstanceState.getBoolean(IS_ON_BOARDING_SCREEN_ADDED, false);
        isForgotPasswordScreenAdded = savedInstanceState.getBoolean(IS_FORGOT_PASSWORD_SCREEN_ADDED, false);
        loginMode = (Constants.LoginMode) savedInstanceState.getSerializable(LOGIN_MODE);
        loginStatus = (Constants.LoginStatus) savedInstanceState.getSerializable(LOGIN_STATUS);
        email = savedInstanceState.getString(EMAIL);
        password = savedInstanceState.getString(PASSWORD);
        accessToken = savedInstanceState.getString(ACCESS_TOKEN);

        // Shows the restored status again, since the new views start without it.
        displayStatus();

        Log.e(TAG, loginStatus + ", " + loginMode + ", " + currentScreen.toString());

        Log.e(TAG, "onRestoreInstanceState: SPLASH(" + isSplashScreenAdded + "), LOGIN(" + isSignInScreenAdded
                + "), ON_BOARDING(" + isOnBoardingScreenAdded + "), FORGOT(" + isForgotPasswordScreenAdded + ")");


        // Fragments that the fragment manager recreated are passed to setInstance of their class
        // before the screen switch below calls getInstance on those classes; any exception here is
        // only printed.
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof LoginFragment) {
                    LoginFragment.setInstance(fragment);
                } else if (fragment instanceof SplashFragment) {
                    SplashFragment.setInstance(fragment);
                } else if (fragment instanceof ForgotPasswordFragment) {
                    ForgotPasswordFragment.setInstance(fragment);
                } else if (fragment instanceof OnBoardingFragment) {
                    OnBoardingFragment.setInstance(fragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Shows the restored screen again; for LOGIN the splash fragment is passed as the one to
        // hide.
        switch (currentScreen) {
            case SPLASH:
                showSplashScreen();
                break;

            case LOGIN:
                showSignInScreen(SplashFragment.getInstance(), true);
                break;

            case FORGOT_PASSWORD:
                showForgotPasswordScreen(ForgotPasswordFragment.getInstance(null));
                break;

            case ON_BOARDING:
                showOnBoardingScreen();
                break;
        }

        // Runs the transactions committed above now, so the fragments are attached before
        // performLoginAction retries the login with the restored mode.
        manager.executePendingTransactions();
        performLoginAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume so showSignInScreen commits again.
        isDestroyed = false;
        appManager.resume(this);
        // The fetcher is started on every resume because onPause destroys it.
        startLocationFetcher();
        checkIMEIPermissions();
        // isActionResolved is kept in the Bundle, so a recreated activity does not run the launch
        // decision a second time.
        if (!isActionResolved) {
            resolveAction();
        }
    }

    /**
     * Starts location updates only when the location permission check passes; the first call
     * builds the fetcher, and later calls reconnect the same instance after onPause destroyed it.
     */
    private void startLocationFetcher() {
        if (checkLocationPermissions()) {
            if (locationFetcher == null) {
                locationFetcher = new LocationFetcher(this, 1000L, 2);
            } else {
                locationFetcher.connect();
            }
        }
    }

    private boolean checkLocationPermissions() {
        // Request code 1 matches the case handled in onRequestPermissionsResult.
        String[] permissionsRequired = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        return appManager.askUserToGrantPermission(this, permissionsRequired, getString(R.string.please_grant_permission_location_text),
                1);
    }

    private boolean checkIMEIPermissions() {
        String[] permissionsRequired = new String[]{Manifest.permission.READ_PHONE_STATE};

        // Both login paths call this again on every attempt and fail the attempt when it returns
        // false.
        return appManager.askUserToGrantPermission(this, permissionsRequired, getString(R.string.please_grant_permission_phone_text),
                6);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: " + requestCode);
        // Only the location request is handled: once granted, updates start, and onLocationChanged
        // retries a login that is waiting for a fix.
        switch (requestCode) {
            // location permission request
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationFetcher();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while the activity is paused; onResume reconnects them.
        appManager.pause(this);

        if (locationFetcher != null) {
            locationFetcher.destroy();
        }
    }

    /**
     * Sets the flag first, so later resumes skip this. With a stored token it logs in directly.
     * Without one, a manual_logout extra goes straight to sign-in; otherwise the splash stays for
     * 1000 ms, then white-label builds show sign-in and others show onboarding. If reading the
     * extras throws, onboarding is shown.
     */
    private void resolveAction() {
        isActionResolved = true;

        Log.e(TAG, "resolveAction");
        accessToken = Dependencies.getAccessToken(this);

        // The token is trimmed, so a token made only of whitespace counts as missing.
        if (accessToken.trim().isEmpty()) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                try {
                    if (extras.getBoolean("manual_logout", false)) {
                        showSignInScreen(SplashFragment.getInstance(), true);
                    } else {
                        showSplashScreen();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Config.isWhiteLabel) {
                                    showSignInScreen(SplashFragment.getInstance(), true);
                                } else {
                                    showOnBoardingScreen();
                                }
                            }
                        }, 1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showOnBoardingScreen();
                }
            } else {
                showSplashScreen();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Config.isWhiteLabel) {
                            showSignInScreen(SplashFragment.getInstance(), true);
                        } else {
                            showOnBoardingScreen();
                        }
                    }
                }, 1000L);
            }
        } else {
            loginViaAccessToken(accessToken);
        }
    }

    /**
     * Shows the splash, sets ACCESS_TOKEN mode and checks preconditions without requiring
     * internet, so an offline device raises no dialog here and the request's network failure
     * handles it. A failed permission check ends the attempt through onLoginFailed. When caching
     * is required, stored login data is parsed and no request is made; otherwise only a SUCCESS
     * status sends the request, and other statuses wait for a callback to call performLoginAction.
     */
    private void loginViaAccessToken(String accessToken) {
        Log.e(TAG, "loginViaAccessToken");
        showSplashScreen();

        loginMode = Constants.LoginMode.ACCESS_TOKEN;
        loginStatus = evaluateLoginStatus(false);
        displayStatus();

        if (!checkLocationPermissions()) {
            onLoginFailed();
        } else if (!checkIMEIPermissions()) {
            onLoginFailed();
        } else {
            if (appManager.isCachingRequired(this)) {
                new LoginDataParser(this).parseLoginData(Dependencies.getLoginData(this));
            } else {
                if (loginStatus == Constants.LoginStatus.SUCCESS) {
                    // Latitude and longitude come from LocationUtils, which evaluateLoginStatus
                    // required to be non-zero before returning SUCCESS.
                    CommonParams commonParams = new CommonParams.Builder()
                            .add("device_type", Integer.toString(Dependencies.ANDROID))
                            .add("access_token", accessToken)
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

                    // The call is asynchronous; getResponseResolver is called here and marks the
                    // status as IN_PROGRESS before the call is enqueued.
                    RestClient.getApiInterface(this).fleetAccessTokenLogin(commonParams.getMap())
                            .enqueue(getResponseResolver());
                }
            }
        }
    }

    /**
     * Does nothing on the splash screen while a festival theme is active. Otherwise a non-empty
     * status message appears as a snackbar unless the sign-in screen is in front; in every other
     * case the status text view is hidden. A null status counts as an empty message.
     */
    private void displayStatus() {
        if (currentScreen != Constants.LaunchScreen.SPLASH || Constants.FestivalTheme.getTheme() == Constants.FestivalTheme.NONE) {
            String status = "";
            if (loginStatus != null) {
                status = loginStatus.getMessage(this);
            }

            if (!status.equalsIgnoreCase("") && currentScreen != Constants.LaunchScreen.LOGIN) {
                Utils.snackBar(this, status, 2);
            } else {
                tvStatusMessage.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Setting IN_PROGRESS here blocks repeat requests through evaluateLoginStatus until the
     * failure branch replaces the status. On success the response is stored and parsed; on failure
     * the status is set and the error is handed on.
     */
    private ResponseResolver<CommonResponse> getResponseResolver() {
        Log.e(TAG, "getResponseResolver");
        loginStatus = Constants.LoginStatus.IN_PROGRESS;
        displayStatus();
        return new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (loginMode == Constants.LoginMode.CREDENTIALS) {
                    // Credentials are saved only for email logins, with the email in lower case.
                    appManager.saveCredentials(LauncherActivity.this, email.toLowerCase());
                }

                LoginData loginData = commonResponse.toResponseModel(LoginData.class);
                // The response is saved before it is parsed, so a later offline start can parse
                // the same data from storage.
                Dependencies.saveLoginData(LauncherActivity.this, loginData);
                new LoginDataParser(LauncherActivity.this).parseLoginData(loginData);
            }

            @Override
            public void failure(APIError error) {
                // FAILED is the default; a network error becomes NO_INTERNET, and if caching is
                // enabled and saved login data exists, that data is parsed as an offline login
                // instead of failing.
                loginStatus = Constants.LoginStatus.FAILED;
                switch (Codes.StatusCode.get(error.getStatusCode())) {
                    case NETWORK_ERROR:
                        loginStatus = Constants.LoginStatus.NO_INTERNET;
                        if (appManager.isCachingEnable(LauncherActivity.this)) {
                            LoginData loginData = Dependencies.getLoginData(LauncherActivity.this);
                            if (loginData != null) {
                                new LoginDataParser(LauncherActivity.this).parseLoginData(loginData);
                            } else {
                                showRetryDialog();
                                displayStatus();
                                onLoginFailed(error.getStatusCode(), error.getMessage());
                            }
                        } else {
                            showRetryDialog();
                            displayStatus();
                            onLoginFailed(error.getStatusCode(), error.getMessage());
                        }
                        break;

                    default:
                        displayStatus();
                        onLoginFailed(error.getStatusCode(), error.getMessage());
                }
            }
        };
    }

    private void showRetryDialog() {
        // The retry dialog appears only off the splash screen; on the splash, onLoginFailed shows
        // the refresh button instead.
        if (currentScreen != Constants.LaunchScreen.SPLASH) {
            OptionsDialog optionsDialog = new OptionsDialog.Builder(this)
                    .message(R.string.error_login_request_unsuccessful_text)
                    .positiveButton(R.string.retry_text)
                    .negativeButton(R.string.cancel_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // Retry replays the same login through performLoginAction; cancel does
                            // nothing.
                            performLoginAction();
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {

                        }
                    }).build();
            optionsDialog.show();
        }
    }

    public void onLoginFailed() {
        // Code 0 and an empty message are used when the failure comes from a local check rather
        // than from the server.
        onLoginFailed(0, "");
    }

    /**
     * For email logins, the sign-in fragment is given false, undoing the true it got when the
     * request started. An invalid-token error hides the retry views and moves to sign-in. Any
     * other failure shows the refresh button, and also the no-internet image when the status is
     * NO_INTERNET.
     */
    public void onLoginFailed(int code, String message) {
        Log.e(TAG, "onLoginFailed");
        if (loginMode == Constants.LoginMode.CREDENTIALS) {
            LoginFragment.getInstance().manageVisibilityAccess(false);
        } else if (Codes.StatusCode.get(code) == Codes.StatusCode.INVALID_ACCESS_TOKEN) {
            btnRefresh.setVisibility(View.GONE);
            imgNoInternet.setVisibility(View.GONE);
            if (currentScreen != Constants.LaunchScreen.LOGIN) {
                showSignInScreen(SplashFragment.getInstance(), true);
            }
        } else {
            btnRefresh.setVisibility(View.VISIBLE);
            if (loginStatus == Constants.LoginStatus.NO_INTERNET) {
                imgNoInternet.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Stores the mode and credentials so retries can replay them, then checks preconditions with
     * internet required, so an offline device gets a retry dialog; the permissions must both pass
     * and the status must be SUCCESS before the request goes out.
     */
    public void loginViaEmailPassword(String email, String password) {
        Log.e(TAG, "fleetLoginViaEmailPassword");
        loginMode = Constants.LoginMode.CREDENTIALS;
        this.email = email;
        this.password = password;

        loginStatus = evaluateLoginStatus(true);
        displayStatus();
        if (!checkLocationPermissions()) {
            onLoginFailed();
        } else if (!checkIMEIPermissions()) {
            onLoginFailed();
        } else {
            if (loginStatus == Constants.LoginStatus.SUCCESS) {
                fleetLoginViaEmailPassword(email, password);
            }
        }
    }

    private void fleetLoginViaEmailPassword(String email, String password) {
        if (loginStatus != Constants.LoginStatus.IN_PROGRESS) {
            // Passes true to the sign-in fragment before sending; onLoginFailed passes false when
            // the attempt fails.
            LoginFragment.getInstance().manageVisibilityAccess(true);
            CommonParams commonParams = new CommonParams.Builder()
                    .add("email", email)
                    .add("password", password)
                    .add("device_type", Integer.toString(Dependencies.ANDROID))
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
            RestClient.getApiInterface(this).fleetLogin(commonParams.getMap()).enqueue(getResponseResolver());
        }
    }


    /**
     * Checks preconditions in a fixed order, and the first one that fails decides the status and
     * starts its recovery: a running login, no network (only if required, with a retry or cancel
     * dialog), Play Services missing (error dialog), no device token (async fetch that ends in
     * onDeviceTokenReceived), GPS off (accuracy dialog), or no location yet (onLocationChanged
     * retries). Example: online, token saved, GPS on, LATITUDE 0.0 gives WAITING_FOR_LOCATIONS,
     * and no request is sent.
     */
    private Constants.LoginStatus evaluateLoginStatus(boolean isInternetRequired) {
        Log.e(TAG, "evaluateLoginStatus");
        Constants.LoginStatus status;
        if (loginStatus == Constants.LoginStatus.IN_PROGRESS) {
            status = Constants.LoginStatus.IN_PROGRESS;
        } else if (isInternetRequired && !NetworkUtils.isDeviceOnline(LauncherActivity.this)) {
            new OptionsDialog.Builder(LauncherActivity.this)
                    .message(Constants.StatusDescription.NO_INTERNET.getMessage(LauncherActivity.this))
                    .positiveButton(R.string.retry_text)
                    .negativeButton(R.string.cancel_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            performLoginAction();
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                            // Cancelling the no-internet dialog fails the attempt, which
                            // re-enables or updates the screen through onLoginFailed.
                            onLoginFailed();
                        }
                    }).build().show();
            status = Constants.LoginStatus.NO_INTERNET;
        } else {
            int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(LauncherActivity.this);
            if (playServicesStatus != ConnectionResult.SUCCESS) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(playServicesStatus, LauncherActivity.this, 501);
                errorDialog.show();
                status = Constants.LoginStatus.PLAY_SERVICES_UNAVAILABLE;
            } else if (Dependencies.getDeviceToken(LauncherActivity.this).trim().isEmpty()) {
                String googleProjectNumber = getString(R.string.google_project_number);
                new DeviceTokenFetcher(LauncherActivity.this).execute(googleProjectNumber);
                status = Constants.LoginStatus.NO_DEVICE_TOKEN;
            } else if (!LocationUtils.isGPSEnabled(this)) {
                LocationAccess.showImproveAccuracyDialog(this);
                status = Constants.LoginStatus.GPS_DISABLED;
            } else if (LocationUtils.LATITUDE == 0.0D || LocationUtils.LONGITUDE == 0.0D) {
                status = Constants.LoginStatus.WAITING_FOR_LOCATIONS;
            } else {
                status = Constants.LoginStatus.SUCCESS;
            }
        }

        return status;
    }

    /**
     * Forward moves add the sign-in fragment once and slide it in from the right; backward moves
     * use the reverse animation. The fragment passed in is hidden, except a forgot-password
     * fragment, which is removed with its flag cleared so the next visit adds it again. The
     * sign-in fragment is always shown, and the back control is hidden.
     */
    public void showSignInScreen(@Nullable Fragment currentFragment, boolean isForward) {
        Log.e(TAG, "showSignInScreen(" + isSignInScreenAdded + ")");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(OnBoardingFragment.getInstance());

        if (isForward) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
            if (!isSignInScreenAdded) {
                isSignInScreenAdded = true;
                transaction.add(FRAGMENT_CONTAINER, LoginFragment.getInstance());
            }
        } else {
            transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
        }

        if (currentFragment != null) {
            if (currentFragment instanceof OnBoardingFragment) {
                transaction.hide(currentFragment);
            } else if (currentFragment instanceof SplashFragment) {
                transaction.hide(currentFragment);
            } else if (currentFragment instanceof ForgotPasswordFragment) {
                isForgotPasswordScreenAdded = false;
                transaction.remove(currentFragment);
            }
        } else if (isOnBoardingScreenAdded) {
            transaction.hide(OnBoardingFragment.getInstance());
        } else if (isSignInScreenAdded) {
            transaction.hide(LoginFragment.getInstance());
        }


        transaction.show(LoginFragment.getInstance());

        if (!isDestroyed) {
            // commitAllowingStateLoss lets this run after state has been saved, as it can from the
            // delayed handler or a network callback; a plain commit would throw there. Nothing is
            // committed after onDestroy.
            transaction.commitAllowingStateLoss();
        }
        currentScreen = Constants.LaunchScreen.LOGIN;
        rlBack.setVisibility(View.GONE);
    }

    /**
     * Adds the splash fragment once and shows it without hiding the other fragments or setting an
     * animation.
     */
    private void showSplashScreen() {
        Log.e(TAG, "showSplashScreen");
        FragmentTransaction transaction = manager.beginTransaction();

        if (!isSplashScreenAdded) {
            isSplashScreenAdded = true;
            transaction.add(FRAGMENT_CONTAINER, SplashFragment.getInstance());
        }

        transaction.show(SplashFragment.getInstance());

        transaction.commitAllowingStateLoss();
        currentScreen = Constants.LaunchScreen.SPLASH;
    }

    /**
     * Hides the splash, adds the onboarding fragment once and slides it in; any exception is
     * printed and the current screen is left as it was.
     */
    private void showOnBoardingScreen() {
        try {
            Log.e(TAG, "showOnBoardingScreen" + isOnBoardingScreenAdded);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);

            transaction.hide(SplashFragment.getInstance());

            if (!isOnBoardingScreenAdded) {
                isOnBoardingScreenAdded = true;
                transaction.add(FRAGMENT_CONTAINER, OnBoardingFragment.getInstance());
            }
            transaction.show(OnBoardingFragment.getInstance());
            transaction.commitAllowingStateLoss();
            currentScreen = Constants.LaunchScreen.ON_BOARDING;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the other three fragments, adds the given fragment only if no forgot-password fragment
     * is added yet, shows the back control and hides the status text.
     */
    public void showForgotPasswordScreen(ForgotPasswordFragment forgotPasswordFragment) {
        Log.e(TAG, "showForgotPasswordScreen");

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);

        transaction.hide(LoginFragment.getInstance());
        transaction.hide(OnBoardingFragment.getInstance());
        transaction.hide(SplashFragment.getInstance());

        if (!isForgotPasswordScreenAdded) {
            isForgotPasswordScreenAdded = true;
            transaction.add(FRAGMENT_CONTAINER, forgotPasswordFragment);
        }

        transaction.show(forgotPasswordFragment);

        transaction.commitAllowingStateLoss();
        currentScreen = Constants.LaunchScreen.FORGOT_PASSWORD;
        rlBack.setVisibility(View.VISIBLE);
        tvStatusMessage.setVisibility(View.GONE);
    }

    @Override
    public void onLocationChanged(Location location, int priority) {
        Log.e(TAG, "onLocationChanged" + LocationUtils.isMockLocation(this, location));
        // A fix at exactly (0, 0) is dropped; a fix with only one zero coordinate is still saved.
        if (location != null && (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)) {
            LocationUtils.saveLocation(this, location);

            // Only a login waiting for a fix reacts. A mock location shows the settings prompt and
            // stops updates until the next onResume; a real one retries the login.
            if (loginStatus == Constants.LoginStatus.WAITING_FOR_LOCATIONS) {
                if (LocationUtils.isMockLocation(this, location)) {
                    String message = getString(R.string.fake_locations_text) + " " + getString(R.string.app_name) + ". "
                            + getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.string.mock_locations_setting_path
                            : R.string.mock_locations_setting_path_below_m);
                    askUserToDisableSettings(LauncherActivity.this, message);
                    locationFetcher.destroy();
                } else {
                    performLoginAction();
                }
            }
        }
    }


    /**
     * Shows a single-button alert whose button opens the developer settings, where mock locations
     * can be turned off.
     */
    private void askUserToDisableSettings(final Activity activity, final String message) {
        new AlertDialog.Builder(activity)
                .message(message)
                .button(activity.getString(R.string.go_to_settings_text))
                .listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        Utils.redirectToDeveloperSetting(activity);
                    }
                }).build().show();
    }


    /**
     * Replays the login picked by loginMode with the stored token or credentials; NONE has no
     * case, so nothing happens.
     */
    private void performLoginAction() {
        Log.e(TAG, "performLoginAction");
        switch (loginMode) {
            case ACCESS_TOKEN:
                loginViaAccessToken(accessToken);
                break;

            case CREDENTIALS:
                loginViaEmailPassword(email, password);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so later fragment switches skip their commit.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // For 502, a positive result restarts location updates and retries; a refusal shows the
        // accuracy dialog again on the splash and fails the attempt elsewhere. For 503, the login
        // is retried whatever the result.
        switch (requestCode) {
            // GPS enable request
            case 502:
                if (resultCode == Activity.RESULT_OK) {
                    startLocationFetcher();
                    performLoginAction();
                } else {
                    if (currentScreen == Constants.LaunchScreen.SPLASH) {
                        LocationAccess.showImproveAccuracyDialog(this);
                    } else {
                        onLoginFailed();
                    }
                }
                break;

            case 503:
                performLoginAction();
                break;
        }
    }

    @Override
    public void onDeviceTokenReceived(String deviceToken) {
        Log.e(TAG, "onDeviceTokenReceived");
        // Acts only when a login is waiting for a token: a null token starts another fetch, and a
        // real one is saved before the login is replayed.
        if (loginStatus == Constants.LoginStatus.NO_DEVICE_TOKEN) {
            if (deviceToken == null) {
                String googleProjectNumber = getResources().getString(R.string.google_project_number);
                new DeviceTokenFetcher(this).execute(googleProjectNumber);
            } else {
                Dependencies.saveDeviceToken(this, deviceToken);
                performLoginAction();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same path as the back control but skips its 500 ms
        // debounce.
        performBackAction();
    }

}
