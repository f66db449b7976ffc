package com.driver.jugnoopros;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.fragment.launcher.ForgotPasswordFragment;
import com.driver.jugnoopros.fragment.launcher.LoginFragment;
import com.driver.jugnoopros.fragment.launcher.OnBoardingFragment;
import com.driver.jugnoopros.fragment.launcher.SplashFragment;
import com.driver.jugnoopros.metering.DatabaseMM;
import com.driver.jugnoopros.metering.MeteringService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user and its device would: the stand-in server, granted permissions, GPS
 * fixes, the main looper, and the screens the app starts.
 */
public final class TestApp {
    public static final String AGENT_EMAIL = "ava@fleet.test";
    public static final String AGENT_PASSWORD = "ava12345";

    private TestApp() {
    }

    /**
     * A fresh server from the seed, a fresh app state, and the device ready to sign in: the
     * permissions granted and a GPS fix.
     */
    public static StubServer start() {
        resetSingleton(AppManager.class, "appManager");
        resetSingleton(SplashFragment.class, "splashFragment");
        resetSingleton(OnBoardingFragment.class, "onBoardingFragment");
        resetSingleton(LoginFragment.class, "loginFragment");
        resetSingleton(ForgotPasswordFragment.class, "forgotPasswordFragment");
        resetSingleton(DatabaseMM.class, "dbInstance");
        resetSingleton(MeteringService.class, "gpsDistanceCalculator");
        forgetFileRoots();
        StubServer server = StubServer.start(0);
        System.setProperty("server.url", server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        return server;
    }

    public static void feedLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(4.5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds; answers from the server arrive on it.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /**
     * The launch screen, past the splash: sign-in for a new user.
     */
    public static LauncherActivity launch() {
        return launchController().get();
    }

    public static ActivityController<LauncherActivity> launchController() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        feedLocation(28.6139, 77.2090);
        idleFor(1100);
        return controller;
    }

    /**
     * Waits for the app to start the activity, then brings it up as the system would.
     */
    public static <T extends Activity> T next(Class<T> clazz) {
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                while (started != null && (started.getComponent() == null || !clazz.getName().equals(started.getComponent().getClassName()))) {
                    started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                intent[0] = started;
                return started != null;
            }
        });
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent[0]).setup();
        idle();
        return controller.get();
    }

    /**
     * Signs in through the sign-in form and returns the screen it leads to.
     */
    public static <T extends Activity> T signIn(String email, String password, Class<T> next) {
        LauncherActivity launcher = launch();
        enter(launcher, R.id.etEmail, email);
        enter(launcher, R.id.etPassword, password);
        launcher.findViewById(R.id.btnSignIn).performClick();
        return next(next);
    }

    public static void enter(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    /**
     * The texts a user sees on the screen, in layout order.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * FileProvider keeps the first data folder it saw; each test has its own.
     */
    private static void forgetFileRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void resetSingleton(Class<?> clazz, String field) {
        try {
            Field instance = clazz.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    private static Application servicesOf;

    /**
     * Runs the services the app asked to stop and to start, as the system would: one instance per
     * service, created on its first start, given each start, destroyed when stopped.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) {
            services.clear();
            servicesOf = app;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            org.robolectric.android.controller.ServiceController<?> running = services.remove(intent.getComponent().getClassName());
            if (running != null) running.destroy();
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService((Class<android.app.Service>) Class.forName(name), intent).create());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
        idle();
    }

    /**
     * The texts a user sees in a dialog, in layout order.
     */
    public static List<String> texts(android.app.Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * The screen as the system makes it again, e.g. on rotation: a new instance given the old one's saved state.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        android.os.Bundle state = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        return (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
    }

    /**
     * Hands the result of a screen that has finished to the screen that started it for a result.
     */
    public static void deliverResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }
}
