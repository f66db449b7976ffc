/*
 * Tests background location tracking against the server that WithServer starts for each test.
 * Signing in through TestApp and then running the started services makes each GPS fix land in the
 * DatabaseMM path queue. With alarms auto-scheduled, moving the main looper clock fires the
 * upload, and waitFor polls until the queue is empty. The other tests check that a refused token
 * stops the tracking service and clears the session, that a boot broadcast starts tracking only
 * after sign-in, and that turning GPS off leads to the LocationAccess prompt.
 */
package com.driver.jugnoopros;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.location.LocationAccess;
import com.driver.jugnoopros.location.LocationUpdateService;
import com.driver.jugnoopros.metering.DatabaseMM;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B1 to B4: background tracking from sign-in and boot, the GPS state, and the path upload alarm.
 */
public class TrackingTest extends WithServer {
    private static final String BACKGROUND_AGENT = "fay@fleet.test";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The auto-scheduled alarms fire as idleFor moves the looper clock, which is what lets the
        // long idle in the upload tests trigger the path upload; this is set before any sign-in
        // schedules an alarm.
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @Test
    public void backgroundSignInStoresFixesAndTheAlarmUploadsThem() {
        TestApp.signIn(BACKGROUND_AGENT, "fay12345", HomeActivity.class);
        // Creates and starts the services that sign-in asked for, so the tracking service exists
        // before the first fix is fed.
        TestApp.runServices();
        TestApp.idleFor(5000);
        TestApp.feedLocation(39.80, -89.64);
        TestApp.idleFor(5000);
        TestApp.feedLocation(39.81, -89.65);
        final DatabaseMM database = DatabaseMM.getInstance(app);
        // Two fixes at different points give two queued items, which confirms the starting state
        // before the alarm runs.
        assertEquals(2, database.getCurrentPathItemsToUpload().size());

        // Thirty seconds of looper time passes the upload alarm; the HTTP answer arrives later, so
        // waitFor keeps idling until the queue drains.
        TestApp.idleFor(30000);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return database.getCurrentPathItemsToUpload().isEmpty();
            }
        });
        List<Map<String, Object>> sent = sent(server, BACKGROUND_AGENT);
        assertEquals(2, sent.size());
        // The server list is oldest first, so index 1 is the second fix at 39.81; 4.5 is the
        // accuracy that feedLocation puts on every fix.
        assertEquals(39.81, ((Number) sent.get(1).get("lat")).doubleValue(), 1e-9);
        assertEquals(4.5, ((Number) sent.get(1).get("acc")).doubleValue(), 0);
    }

    @Test
    public void refusedUploadStopsTrackingAndEndsTheSession() {
        TestApp.signIn(BACKGROUND_AGENT, "fay12345", HomeActivity.class);
        TestApp.runServices();
        TestApp.idleFor(5000);
        TestApp.feedLocation(39.80, -89.64);
        // Swapping in a token the server refuses before the alarm fires makes the queued upload
        // fail.
        Dependencies.saveAccessToken(app, "token-revoked");

        TestApp.idleFor(30000);
        // Blocks until the app starts the launch screen, which is how the end of the session shows
        // up here.
        TestApp.next(LauncherActivity.class);
        assertEquals(LocationUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("", Dependencies.getAccessToken(app));
        // The refused upload must leave nothing stored on the server for this agent.
        assertTrue(sent(server, BACKGROUND_AGENT).isEmpty());
    }

    @Test
    public void bootRestartsTrackingOnlyForASignedInAgent() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.idle();
        // With no one signed in, the boot broadcast must start no service.
        assertNull(shadowOf(app).getNextStartedService());

        TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        while (shadowOf(app).getNextStartedService() != null) ;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.idle();
        assertEquals(LocationUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm stays scheduled, so a boot after sign-in does not add a second one.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void gpsOffOnAScreenAsksToTurnItOn() {
        TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Robolectric sends PROVIDERS_CHANGED on the toggle, as the system does.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestApp.idle();
        // Turning the provider off makes the app start LocationAccess, whose alert dialog must
        // carry the turn-on-GPS text.
        TestApp.next(LocationAccess.class);
        assertTrue(TestApp.texts(ShadowAlertDialog.getLatestAlertDialog()).contains(app.getString(R.string.turn_on_gps_text)));
    }

    /**
     * The path points the server holds for the agent, oldest first.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> sent(StubServer server, String email) {
        // Reads the agent's "locations" entry from the server record; the unchecked cast assumes
        // it is a list of maps.
        return (List<Map<String, Object>>) server.getAgent(email).get("locations");
    }
}
