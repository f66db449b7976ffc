/*
 * Drives the taxi ride screen by tapping its single ride button and waiting for its label to
 * change: "End ride" shows while a ride runs and "Done" shows after it ends. Location fixes are
 * fed with feed, and their distances are recomputed with metres to check the shown distance and
 * fare. The tests also check the server's status and history for task 104, the positions the app
 * sends, and whether any SQLite objects leak. openRide signs in if needed and taps the customer's
 * row until the taxi activity starts.
 */
package com.driver.jugnoopros;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.jugnoopros.activities.TaxiNewActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.database.RealmOperations;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * X1: the taxi ride screen, opened off the home list, metering a ride from location fixes.
 */
public class TaxiTest extends WithServer {
    // Fixes along a meridian. The ride's second fix is where TestApp.launch puts the device, so
    // reopening the app adds no distance.
    private static final double LNG = 77.2090, LAT_A = 28.5869, LAT_B = 28.6139, LAT_C = 28.6229;

    @Test
    public void rideMetersTheDistanceSurvivesARestartAndCompletesTheTask() {
        // Each database read closes what it opened: none is left to the garbage collector.
        final List<Object> leaks = new ArrayList<>();
        // Runnable::run calls the listener on the thread that reports the violation. Only
        // leaked-SQLite violations are collected.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyListener(Runnable::run, v -> {
            if (v instanceof SqliteObjectLeakedViolation) leaks.add(v);
        }).build());
        TaxiNewActivity taxi = openRide("Sam Cole");
        // Starting the ride changes the label to "End ride". Fixes are fed only after the services
        // have run.
        tapAndWait(taxi, "End ride");
        TestApp.runServices();
        feed(LAT_A);
        feed(LAT_B);

        TestApp.launch();
        taxi = TestApp.next(TaxiNewActivity.class);
        assertEquals("End ride", text(taxi, R.id.btnRide));
        TestApp.runServices();
        // The third fix is fed after the relaunch, so the metered distance must cover both legs, A
        // to B and B to C.
        feed(LAT_C);
        tapAndWait(taxi, "Done");

        // Each leg is about 0.027° and 0.009° of latitude, which comes to about 3.0 km and 1.0 km.
        // That gives roughly 4 km and a fare near 3.5 + 3.0 × 1.2 ≈ 7.1.
        double km = (metres(LAT_A, LAT_B) + metres(LAT_B, LAT_C)) / 1000;
        // The seeded fare: base 3.5, 1.2 a km past the first km, 0.3 a minute past 2 free minutes,
        // surge 1; the ride took less than the free minutes.
        double fare = 1 * (3.5 + (km - 1) * 1.2);
        assertEquals(String.format(Locale.getDefault(), "%.2f km covered", km), text(taxi, R.id.tvDistance));
        assertEquals(String.format(Locale.getDefault(), "Fare: %.2f", fare), text(taxi, R.id.tvFare));
        assertEquals(2L, server.getTask(TestApp.AGENT_EMAIL, "104").get("job_status"));
        // The first position sent must be LAT_A with accuracy exactly 4.5, and the last must be
        // LAT_B.
        List<Map<String, Object>> sent = TrackingTest.sent(server, TestApp.AGENT_EMAIL);
        assertEquals(LAT_A, ((Number) sent.get(0).get("lat")).doubleValue(), 1e-9);
        assertEquals(4.5, ((Number) sent.get(0).get("acc")).doubleValue(), 0);
        assertEquals(LAT_B, ((Number) sent.get(sent.size() - 1).get("lat")).doubleValue(), 1e-9);
        // Garbage collection and finalization are repeated so that leaked objects get finalized
        // and reported before the list is checked.
        for (int i = 0; i < 5; i++) {
            System.gc();
            System.runFinalization();
        }
        assertEquals(Collections.emptyList(), leaks);
    }

    @Test
    public void rideFailsWithAReason() {
        final TaxiNewActivity taxi = openRide("Sam Cole");
        tapAndWait(taxi, "End ride");
        taxi.findViewById(R.id.btnFailRide).performClick();
        TestApp.idle();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) TaskDetailsTest.find(reason.getWindow().getDecorView(), EditText.class)).setText("Rider did not show up");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Done".equals(text(taxi, R.id.btnRide));
            }
        });
        Map<String, Object> failed = server.getTask(TestApp.AGENT_EMAIL, "104");
        assertEquals(3L, failed.get("job_status"));
        // The reason appears as the second history entry, after the one for starting the ride.
        assertEquals("Failed: Rider did not show up", ((Map<?, ?>) ((List<?>) failed.get("task_history")).get(1)).get("description"));
    }

    @Test
    public void rideStartedOfflineIsKeptThenSentOnceOnline() {
        TaxiNewActivity taxi = openRide("Sam Cole");
        AppManager.getInstance().setCaching(taxi, true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // While offline, the server keeps status 7, and the start waits on the device as pending.
        tapAndWait(taxi, "End ride");
        assertEquals(7L, server.getTask(TestApp.AGENT_EMAIL, "104").get("job_status"));
        assertTrue(RealmOperations.isPending(taxi));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        taxi.onBackPressed();
        final TaxiNewActivity reopened = openRide(TestApp.next(HomeActivity.class), "Sam Cole");
        assertEquals("End ride", text(reopened, R.id.btnRide));
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !RealmOperations.isPending(reopened);
            }
        });
        // After syncing, the server holds status 1 and exactly one history entry, so the start was
        // sent once.
        assertEquals(1L, server.getTask(TestApp.AGENT_EMAIL, "104").get("job_status"));
        assertEquals(1, ((List<?>) server.getTask(TestApp.AGENT_EMAIL, "104").get("task_history")).size());
    }

    private static TaxiNewActivity openRide(String customer) {
        return openRide(TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class), customer);
    }

    private static TaxiNewActivity openRide(HomeActivity home, final String customer) {
        final RecyclerView rvTasks = home.findViewById(R.id.rvTasks);
        final View[] row = new View[1];
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A measure spec of 0 means UNSPECIFIED with size 0. The fixed 480×2000 layout
                // then makes the list create its rows.
                rvTasks.measure(0, 0);
                rvTasks.layout(0, 0, 480, 2000);
                for (int i = 0; i < rvTasks.getChildCount(); i++) {
                    TextView address = rvTasks.getChildAt(i).findViewById(R.id.tvAddress);
                    if (address.getText().toString().startsWith(customer)) row[0] = rvTasks.getChildAt(i);
                }
                return row[0] != null;
            }
        });
        row[0].findViewById(R.id.rlTask).performClick();
        return TestApp.next(TaxiNewActivity.class);
    }

    private static void tapAndWait(final TaxiNewActivity taxi, final String nextLabel) {
        taxi.findViewById(R.id.btnRide).performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nextLabel.equals(text(taxi, R.id.btnRide));
            }
        });
    }

    private static void feed(double latitude) {
        // Advances the clock 3 s before each fix, so the fixes arrive spaced apart in time.
        TestApp.idleFor(3000);
        TestApp.feedLocation(latitude, LNG);
    }

    private static double metres(double fromLatitude, double toLatitude) {
        float[] results = new float[1];
        // Both points share LNG, so results[0] is the distance in metres along the meridian.
        Location.distanceBetween(fromLatitude, LNG, toLatitude, LNG, results);
        return results[0];
    }

    private static String text(TaxiNewActivity taxi, int id) {
        return ((TextView) taxi.findViewById(id)).getText().toString();
    }
}
