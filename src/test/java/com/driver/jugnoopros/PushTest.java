/*
 * Robolectric tests that drive push messages through the app's receiver and GcmIntentService, then
 * check what each one causes. With a screen in front, a push shows an in-app dialog and a UDP
 * copy; with none, it shows a status-bar notification. A status push updates the verification
 * screen, and the file also covers the tutorial pager and the floating bubble service. push()
 * sends a RECEIVE broadcast with the JSON in the "message" extra and then runs the started intent
 * service by hand, because Robolectric only records service starts. The two bubble tests share
 * leaveAndTapTheBubble, which pauses a screen, runs the bubble service, taps its window and
 * returns the activity intent that the tap fired.
 */
package com.driver.jugnoopros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.activities.VerificationActivity;
import com.driver.jugnoopros.gcm.GcmIntentService;
import com.driver.jugnoopros.services.GeanieView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M2 to M4: push messages as the GCM host delivers them, the tutorials and the floating bubble.
 */
public class PushTest extends WithServer {
    /**
     * The payload each push test sends: the "message" text is what the dialog and the notification
     * must show, and job_id "101" must come back inside the UDP packet's data object.
     */
    private static final String TASK_PUSH = "{\"flag\":2,\"message\":\"Task 101 was rescheduled\",\"job_id\":\"101\","
            + "\"job_type\":0,\"cust_name\":\"Priya Shah\",\"address\":\"12 Market Street, Springfield\"}";
    /**
     * Robolectric's application, used to send broadcasts and to read the services, activities and
     * notifications the code under test started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Test
    public void foregroundPushIsShownInTheAppAndForwardedByUdp() throws Exception {
        // The operator has the agent's pushes forwarded by UDP.
        restartServerWith("\"enable_UDP\": \"0\"", "\"enable_UDP\": \"1\"");
        TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);

        // The agent is signed in with a screen resumed, so the push should be shown inside the app
        // rather than in the status bar.
        push(TASK_PUSH);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestApp.texts(dialog).contains("Task 101 was rescheduled"));
        // The UDP forwarding happens off the test thread, so the test polls until the server has
        // logged at least one packet before reading the first one.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.getUdpPackets().isEmpty();
            }
        });
        JSONObject packet = new JSONObject(server.getUdpPackets().get(0));
        assertEquals("11", packet.getString("fleet_id"));
        // The job id sits under the packet's nested "data" object, so the push payload is
        // forwarded as a whole and not flattened.
        assertEquals("101", packet.getJSONObject("data").getString("job_id"));
    }

    @Test
    public void registrationStatusPushUpdatesVerification() {
        VerificationActivity verification = TestApp.signIn("ben@fleet.test", "ben12345", VerificationActivity.class);
        // The server queues a push for this account when its status changes; takePushes drains
        // that queue, and each message is replayed through push() as the GCM host would deliver
        // it.
        server.setRegistrationStatus("ben@fleet.test", 6, "The licence photo is blurred");
        for (String message : server.takePushes("ben@fleet.test")) push(message);
        assertTrue(verification.findViewById(R.id.btnRestartVerification).isShown());
        assertEquals("The licence photo is blurred", ((TextView) verification.findViewById(R.id.tvReVerificationReason)).getText().toString());
    }

    @Test
    public void backgroundPushGoesToTheStatusBarAndTheLauncherClearsIt() throws Exception {
        // The launcher is created, paused and stopped, so no screen is in front and the push must
        // fall back to a status-bar notification.
        Robolectric.buildActivity(LauncherActivity.class).setup().pause().stop();
        push(TASK_PUSH);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Task 101 was rescheduled", shadowOf(notification).getContentText().toString());
        // No tone chosen: the app's own sound.
        assertEquals("raw", app.getResources().getResourceTypeName(Integer.parseInt(notification.sound.getLastPathSegment())));

        // Firing the PendingIntent stands in for the user tapping the notification; the screen it
        // opens must then clear every notification.
        notification.contentIntent.send();
        TestApp.next(LauncherActivity.class);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void tutorialsPageForwardToDone() {
        HomeActivity home = TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        home.findViewById(R.id.btnTutorials).performClick();
        TutorialsActivity tutorials = TestApp.next(TutorialsActivity.class);
        ViewPager pager = tutorials.findViewById(R.id.vpTutorials);
        TextView action = tutorials.findViewById(R.id.tvAction);
        assertEquals(tutorials.getString(R.string.back_text), action.getText().toString());
        // Moves the pager one page at a time up to the last index, so page-change handling runs
        // for each page. With a single-page adapter the loop does nothing, and the first
        // assertion's label would have to already read done.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) pager.setCurrentItem(page);
        assertEquals(tutorials.getString(R.string.done_text), action.getText().toString());
        action.performClick();
        assertTrue(tutorials.isFinishing());
    }

    @Test
    public void onDutyInTheBackgroundTheBubbleLeadsBack() {
        HomeActivity home = TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        // Once the agent is on duty, leaving the app starts the bubble service, and tapping the
        // bubble must send them back to the screen they left.
        Intent back = leaveAndTapTheBubble(home);
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The intent is started from a service, and Android requires FLAG_ACTIVITY_NEW_TASK for
        // activity starts outside an activity context.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theBubbleBringsBackTheTaskScreenInFrontWithoutASecondCopy() {
        // Opens the task details screen for the customer in TaskDetailsTest's PRIYA constant, so
        // the screen has a known name to show after it comes back.
        TaskDetailsActivity details = TaskDetailsTest.openTask(TaskDetailsTest.PRIYA);
        Intent back = leaveAndTapTheBubble(details);
        assertEquals(TaskDetailsActivity.class.getName(), back.getComponent().getClassName());
        // The screen at the top of the task takes the intent itself, keeping the task it shows.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Instrumentation delivers the intent to the existing instance the way the system does for
        // a single-top activity, followed by the resume that comes after onNewIntent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(details, back);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(details);
        assertEquals(TaskDetailsTest.PRIYA, ((TextView) details.findViewById(R.id.tvCustomerName)).getText().toString());
    }

    /** Leaves the app from the screen with overlays allowed, and taps the bubble that shows. */
    private Intent leaveAndTapTheBubble(Activity screen) {
        // Overlay permission is granted first; without it the bubble service has no window to add,
        // and bubbleView would find nothing.
        ShadowSettings.setCanDrawOverlays(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        Intent started;
        // Other services may be started when the screen pauses, so the queue of started services
        // is drained until the bubble's intent turns up.
        do started = shadowOf(app).getNextStartedService();
        while (!GeanieView.class.getName().equals(started.getComponent().getClassName()));
        // The bubble service is built from the intent that was actually started, so the extras it
        // reads match what the app sent.
        ServiceController<GeanieView> bubble = Robolectric.buildService(GeanieView.class, started).create();
        View view = bubbleView();
        assertNotNull(view);

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap and not a drag, so the
        // bubble should open the app rather than move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent back = shadowOf(app).getNextStartedActivity();
        // After the tap the bubble must stop itself; destroying it afterwards runs onDestroy,
        // which has to remove its window from the window manager.
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
        bubble.destroy();
        assertNull(bubbleView());
        return back;
    }

    /** The bubble's window, if one is on the screen. */
    private View bubbleView() {
        // Robolectric's window manager records each view that is added, and the bubble's view is
        // picked out by its window type.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            // The first view whose window type is TYPE_PHONE is taken as the bubble; activity
            // windows have other types and are skipped.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) return view;
        }
        return null;
    }

    /** A push message as the GCM host delivers it, handled by the service the receiver starts. */
    private void push(String message) {
        // The broadcast is limited to the app's package, so only the app's own receiver gets the
        // RECEIVE action with the JSON in "message".
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", message));
        // The first idle lets the receiver run and start the service. handleIntent then runs
        // onHandleIntent on the test thread with that recorded intent, and the second idle runs
        // the UI work it posted.
        TestApp.idle();
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        TestApp.idle();
    }
}
