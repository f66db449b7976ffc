package com.driver.jugnoopros;

import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.driver.jugnoopros.activities.TaxiNewActivity;

import org.junit.Test;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;

/**
 * X1: the taxi ride screen, opened off the home list, metering a ride from location fixes.
 */
public class TaxiTest extends WithServer {
    // Fixes along a meridian. The ride's second fix is where TestApp.launch puts the device, so
    // reopening the app adds no distance.
    private static final double LNG = 77.2090, LAT_A = 28.5869, LAT_B = 28.6139, LAT_C = 28.6229;

    @Test
    public void rideMetersTheDistanceSurvivesARestartAndCompletesTheTask() {
        TaxiNewActivity taxi = openRide("Sam Cole");
        tapAndWait(taxi, "End ride");
        TestApp.runServices();
        feed(LAT_A);
        feed(LAT_B);

        TestApp.launch();
        taxi = TestApp.next(TaxiNewActivity.class);
        assertEquals("End ride", text(taxi, R.id.btnRide));
        TestApp.runServices();
        feed(LAT_C);
        tapAndWait(taxi, "Done");

        double km = (metres(LAT_A, LAT_B) + metres(LAT_B, LAT_C)) / 1000;
        // The seeded fare: base 3.5, 1.2 a km past the first km, 0.3 a minute past 2 free minutes,
        // surge 1; the ride took less than the free minutes.
        double fare = 1 * (3.5 + (km - 1) * 1.2);
        assertEquals(String.format(Locale.getDefault(), "%.2f km covered", km), text(taxi, R.id.tvDistance));
        assertEquals(String.format(Locale.getDefault(), "Fare: %.2f", fare), text(taxi, R.id.tvFare));
        assertEquals(2L, server.getTask(TestApp.AGENT_EMAIL, "104").get("job_status"));
        List<Map<String, Object>> sent = TrackingTest.sent(server, TestApp.AGENT_EMAIL);
        assertEquals(LAT_A, ((Number) sent.get(0).get("lat")).doubleValue(), 1e-9);
        assertEquals(LAT_B, ((Number) sent.get(sent.size() - 1).get("lat")).doubleValue(), 1e-9);
    }

    private static TaxiNewActivity openRide(final String customer) {
        HomeActivity home = TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        final RecyclerView rvTasks = home.findViewById(R.id.rvTasks);
        final View[] row = new View[1];
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
        TestApp.idleFor(3000);
        TestApp.feedLocation(latitude, LNG);
    }

    private static double metres(double fromLatitude, double toLatitude) {
        float[] results = new float[1];
        Location.distanceBetween(fromLatitude, LNG, toLatitude, LNG, results);
        return results[0];
    }

    private static String text(TaxiNewActivity taxi, int id) {
        return ((TextView) taxi.findViewById(id)).getText().toString();
    }
}
