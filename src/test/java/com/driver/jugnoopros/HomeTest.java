/*
 * Drives the app from sign-in against the StubServer. home() signs in through TestApp and waits
 * for the task list; the tests go on from there by clicking, to the offers screen (offers), the
 * create-task form (createTask) and the screens these open. What the screens show is read with
 * rows and texts, which lay a RecyclerView out in full before reading it, and what the server
 * keeps is read with server.getAgent and getTask. Results of finished screens are handed back with
 * returnTo and push messages are delivered with push, since Robolectric does neither itself. The
 * Gazetteer shadow answers every Geocoder lookup in these tests from three fixed places.
 */
package com.driver.jugnoopros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.driver.jugnoopros.activities.Availability;
import com.driver.jugnoopros.activities.CreateTaskActivity;
import com.driver.jugnoopros.activities.NewTaskActivity;
import com.driver.jugnoopros.activities.ProfileActivity;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.activities.TaxiNewActivity;
import com.driver.jugnoopros.activities.addNewTask.GetAddress;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.gcm.GcmIntentService;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H1 to H5 (home), N1 to N4 (offers), C1 to C3 (create task): from sign-in, against the stand-in
 * server. The device's geocoder is a small gazetteer (Gazetteer below).
 */
@Config(qualifiers = "w400dp-h1600dp", shadows = HomeTest.Gazetteer.class)
public class HomeTest extends WithServer {
    private static final String EMAIL = TestApp.AGENT_EMAIL;
    /**
     * Address lines as the lists show them, "customer, address". row() matches by prefix, so a
     * name alone such as "Ivy Moss" also finds a row.
     */
    private static final String PRIYA = "Priya Shah, 12 Market Street, Springfield", OMAR = "Omar Reyes, 48 Oak Avenue, Springfield",
            LENA = "Lena Park, 7 River Road, Springfield", SAM = "Sam Cole, Central Station, Springfield";
    // ---- H1 to H5 ----

    @Test
    public void dayTasksAreListedAndOpenTheirScreen() {
        HomeActivity home = home();
        // The day's four tasks, in this order.
        assertEquals(Arrays.asList(PRIYA, OMAR, LENA, SAM), rows(home, R.id.rvTasks));

        row(home, R.id.rvTasks, OMAR).findViewById(R.id.rlTask).performClick();
        // The opened screen gets the Task as a parcel under its class name, plus the list of
        // linked tasks, two here.
        TaskDetailsActivity details = TestApp.next(TaskDetailsActivity.class);
        Task opened = details.getIntent().getParcelableExtra(Task.class.getName());
        assertEquals("102", opened.getJob_id());
        assertEquals(2, details.getIntent().getParcelableArrayListExtra("parent_tasks_list").size());

        // The agent starts the task there; back on the home screen the list shows it.
        details.findViewById(R.id.btnPositive).performClick();
        // Waits for job 102's status at the server to become 4. The value is compared as a Long,
        // since equals with an Integer 4 would never hold.
        TestApp.waitFor(() -> server.getTask(EMAIL, "102").get("job_status").equals(4L));
        details.onBackPressed();
        // returnTo passes the details screen's result to home; the row then reads "Arrived".
        returnTo(home, details);
        TestApp.waitFor(() -> status(home, OMAR).equals("Arrived"));
    }

    @Test
    public void monthCountsAndAPickedDaysTasks() throws IOException {
        // Tomorrow's pending task moves to the first 1st whose cell was blank in the month before.
        Calendar first = Calendar.getInstance();
        // The loop stops at the first month whose 1st has fewer leading blanks than the month
        // before. For example, with weeks starting Sunday, a Thursday 1st this month (4 blanks)
        // and a Sunday 1st next month (0): one pass, months = 1, and first ends on next month's
        // 1st.
        first.set(Calendar.DAY_OF_MONTH, 1);
        int months = 0, before;
        do {
            before = blanks(first);
            first.add(Calendar.MONTH, 1);
            months++;
        } while (blanks(first) >= before);
        // Replaces the server's "today+1" date with that 1st. The + is escaped because the pattern
        // is a regular expression, and the date is written yyyy-MM-dd in a US locale so its digits
        // are ASCII.
        restartServerWith("\"today\\+1\"", "\"" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(first.getTime()) + "\"");
        final HomeActivity home = home();
        // The calendar stays hidden until its button is tapped.
        assertFalse(home.findViewById(R.id.llCalendar).isShown());
        home.findViewById(R.id.btnCalendar).performClick();
        assertTrue(home.findViewById(R.id.llCalendar).isShown());
        // Waits for today's counts as the calendar first shows them.
        TestApp.waitFor(() -> text(home, R.id.tvDayTasks).equals("4 pending, 0 completed"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // When yesterday falls in the month before, the calendar is first moved back one month.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            home.findViewById(R.id.btnPreviousMonth).performClick();
        }
        final int day = yesterday.get(Calendar.DAY_OF_MONTH);
        // Repeats the tap on every poll until the counts change.
        TestApp.waitFor(() -> {
            dayCell(home, day).performClick();
            return text(home, R.id.tvDayTasks).equals("0 pending, 1 completed");
        });
        TestApp.waitFor(() -> rows(home, R.id.rvTasks).equals(Collections.singletonList("Mia Ford, 3 Hill Lane, Springfield")));
        // The calendar button shows the picked day's date, formatted in the default locale.
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(yesterday.getTime()), text(home, R.id.btnCalendar));

        // Back on today, a row that showed a single task no longer cuts the linked pair.
        final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // On the 1st, the calendar was moved back for yesterday and must go forward again.
        if (today == 1) home.findViewById(R.id.btnNextMonth).performClick();
        TestApp.waitFor(() -> {
            dayCell(home, today).performClick();
            return text(home, R.id.tvDayTasks).equals("4 pending, 0 completed");
        });
        TestApp.waitFor(() -> rows(home, R.id.rvTasks).size() == 4);
        // Row 0 has its divider hidden, and rows 1 to 3 have theirs shown.
        assertEquals(Arrays.asList(false, true, true, true), dividers(home));

        // A day with only a pending task can be tapped, though its cell was blank the month before.
        for (int i = 0; i < months; i++) {
            // The months taps reach the month of the 1st that now holds the pending task, each
            // followed by 100 ms of idling.
            home.findViewById(R.id.btnNextMonth).performClick();
            TestApp.idleFor(100);
        }
        TestApp.waitFor(() -> {
            // Taps only while the cell is enabled, repeating until the counts show one pending
            // task.
            if (dayCell(home, 1).isEnabled()) dayCell(home, 1).performClick();
            return text(home, R.id.tvDayTasks).equals("1 pending, 0 completed");
        });
        TestApp.waitFor(() -> rows(home, R.id.rvTasks).equals(Collections.singletonList("Noah Kim, 90 Lake Drive, Springfield")));

        // So can a day without tasks, in the next month whose 1st was blank the month before.
        do {
            // Uses the same rule as the first loop, continued from that month, moving the calendar
            // along on each pass so it shows the month first ends on.
            before = blanks(first);
            first.add(Calendar.MONTH, 1);
            home.findViewById(R.id.btnNextMonth).performClick();
            TestApp.idleFor(100);
        } while (blanks(first) >= before);
        TestApp.waitFor(() -> {
            if (dayCell(home, 1).isEnabled()) dayCell(home, 1).performClick();
            // A day without tasks shows zero counts and an empty list.
            return text(home, R.id.tvDayTasks).equals("0 pending, 0 completed") && rows(home, R.id.rvTasks).isEmpty();
        });
    }

    @Test
    public void dutyGoesOffAndOnAndRulesTaxiTasks() {
        final HomeActivity home = home();
        SwitchCompat duty = home.findViewById(R.id.swDutyStatus);
        // The agent signs in on duty.
        assertTrue(duty.isChecked());

        duty.performClick();
        TestApp.waitFor(() -> !AppManager.getInstance().getFleetStatus(home));
        // The server stores availability as the string "0" or "1".
        assertEquals("0", server.getAgent(EMAIL).get("is_available"));
        // Off duty, a taxi task does not open.
        row(home, R.id.rvTasks, SAM).findViewById(R.id.rlTask).performClick();
        // Off duty, tapping the taxi row only shows the switch-on-duty message, and no activity is
        // started.
        TestApp.idle();
        assertTrue(TestApp.texts(home).contains(home.getString(R.string.switch_to_on_duty)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        duty.performClick();
        TestApp.waitFor(() -> AppManager.getInstance().getFleetStatus(home));
        assertEquals("1", server.getAgent(EMAIL).get("is_available"));
        row(home, R.id.rvTasks, SAM).findViewById(R.id.rlTask).performClick();
        // Back on duty, the same row opens TaxiNewActivity with job 104.
        Task ride = TestApp.next(TaxiNewActivity.class).getIntent().getParcelableExtra(Task.class.getName());
        assertEquals("104", ride.getJob_id());

        // The operator sets her off duty: the push's dialog, then the switch shows it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // A flag 7 push with is_available 0 shows a dialog; after its OK, both the stored status
        // and the switch are off.
        push("{\"flag\":7,\"message\":\"You were set off duty\",\"is_available\":0}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(AppManager.getInstance().getFleetStatus(home));
        assertFalse(duty.isChecked());

        // Home in the background, the operator sets her on duty: back in front, the switch shows it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // This flag 7 push arrives while home is paused; resuming home alone turns the switch back
        // on, with no dialog tapped.
        push("{\"flag\":7,\"message\":\"You were set on duty\",\"is_available\":1}");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertTrue(duty.isChecked());
    }

    @Test
    public void badgeCountsUnreadNotifications() {
        HomeActivity home = home();
        TextView badge = home.findViewById(R.id.tvNotificationCount);
        assertFalse(badge.isShown());
        // A flag 2 push and a flag 4 push, each for one of the day's tasks, make the badge show
        // and read 2.
        push("{\"flag\":2,\"message\":\"A task was updated\",\"job_id\":\"101\",\"job_type\":0,\"cust_name\":\"Priya Shah\","
                + "\"address\":\"12 Market Street, Springfield\"}");
        push("{\"flag\":4,\"message\":\"A task was deleted\",\"job_id\":\"103\",\"job_type\":2,\"cust_name\":\"Lena Park\","
                + "\"address\":\"7 River Road, Springfield\"}");
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());

        home.findViewById(R.id.btnNotifications).performClick();
        NotificationsActivity inbox = TestApp.next(NotificationsActivity.class);
        // The inbox lists the newer push first: Lena's, then Priya's.
        assertEquals(Arrays.asList(LENA, PRIYA), rows(inbox, R.id.rvNotificationsList));
        inbox.onBackPressed();
        // Resuming home after the inbox closes hides the badge.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertFalse(badge.isShown());
    }

    @Test
    public void entriesOpenTheirScreensWithTheAgent() {
        HomeActivity home = home();
        // buttons[i] must start screens[i]. getNextStartedActivity takes each intent off the
        // queue, so every click is checked on its own.
        int[] buttons = {R.id.btnProfile, R.id.btnSettings, R.id.btnSchedule, R.id.btnTutorials, R.id.btnNewTasks, R.id.btnCreateTask};
        Class<?>[] screens = {ProfileActivity.class, SettingsActivity.class, Availability.class, TutorialsActivity.class,
                NewTaskActivity.class, CreateTaskActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the first three, profile, settings and schedule, must carry the agent's
            // FleetInfo.
            if (i < 3) {
                assertEquals(EMAIL, ((FleetInfo) started.getParcelableExtra(FleetInfo.class.getName())).getEmail());
            }
        }
    }

    // ---- N1 to N4 ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offersAreListed() {
        // Needs NATIVE graphics so that drawing fills the bitmap with real pixels.
        NewTaskActivity offers = offers(home());
        // Drawn as tools/start-app.sh draws it, the linked offer's second title shows inside its own box,
        // its letters in the box's upper half (a clipped title leaves a descender at the bottom).
        RecyclerView earlier = offers.findViewById(R.id.rvNewTasks);
        // Row 1 of the earlier list holds the linked offer's second title.
        View root = offers.getWindow().getDecorView(), title = earlier.getChildAt(1).findViewById(R.id.tvTimeAndType);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        int[] at = new int[2];
        title.getLocationInWindow(at);
        // Counts dark pixels (red below 128) in the upper half of the title's box. For a title at
        // (16, 420) of 300 by 40, the scan covers x from 16 to 315 and y from 420 to 439.
        int ink = 0;
        for (int x = at[0]; x < at[0] + title.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + title.getHeight() / 2; y++) {
                if (Color.red(picture.getPixel(x, y)) < 128) ink++;
            }
        }
        assertEquals("10:00 am, 19 dec - Delivery", ((TextView) title).getText().toString());
        assertTrue("no ink in the title's box", ink > 0);
        assertEquals("3", text(offers, R.id.tvNewTasks));
        assertEquals(Arrays.asList("Ivy Moss, 5 Elm Court, Springfield", "Eli Stone, 1 Bay Road, Springfield"), rows(offers, R.id.rvLatestTask));
        assertEquals(Arrays.asList("Leo Grant, 22 Pine Street, Springfield", "Zoe Hart, 64 Maple Way, Springfield"), rows(offers, R.id.rvNewTasks));
    }

    @Test
    public void acceptedOfferJoinsTheHomeList() {
        final HomeActivity home = home();
        final NewTaskActivity offers = offers(home);
        // Accepting Ivy Moss's offer lowers the count to 2, removes her row and sets job 201 to
        // status 7 at the server.
        row(offers, R.id.rvLatestTask, "Ivy Moss").findViewById(R.id.llAccept).performClick();
        TestApp.waitFor(() -> text(offers, R.id.tvNewTasks).equals("2"));
        assertEquals(Collections.singletonList("Eli Stone, 1 Bay Road, Springfield"), rows(offers, R.id.rvLatestTask));
        assertEquals(7L, server.getTask(EMAIL, "201").get("job_status"));

        offers.findViewById(R.id.rlClose).performClick();
        // After the offers screen closes, the home list gains her task.
        TestApp.waitFor(() -> rows(home, R.id.rvTasks).contains("Ivy Moss, 5 Elm Court, Springfield"));
    }

    @Test
    public void declinedOfferLeavesWithItsReason() {
        final NewTaskActivity offers = offers(home());
        row(offers, R.id.rvLatestTask, "Ivy Moss").findViewById(R.id.llDecline).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The reason goes into the first EditText of the decline dialog.
        first(dialog.getWindow().getDecorView(), EditText.class).setText("Too far away");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> text(offers, R.id.tvNewTasks).equals("2"));
        assertFalse(rows(offers, R.id.rvLatestTask).contains("Ivy Moss, 5 Elm Court, Springfield"));
        // The server records the decline with its job id and reason, and no longer holds job 201
        // for the agent.
        List<Map<String, Object>> declined = maps(server.getAgent(EMAIL).get("declined_offers"));
        assertEquals("201", declined.get(0).get("job_id"));
        assertEquals("Too far away", declined.get(0).get("reason"));
        assertNull(server.getTask(EMAIL, "201"));

        // A task push's OK rebuilds the screen from the offers kept: both lists are still there.
        push("{\"flag\":2,\"message\":\"A task of yours changed\"}");
        // OK on the flag 2 push's dialog rebuilds the screen; the count and the earlier list must
        // be as they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("2", text(offers, R.id.tvNewTasks));
        assertEquals(Arrays.asList("Leo Grant, 22 Pine Street, Springfield", "Zoe Hart, 64 Maple Way, Springfield"), rows(offers, R.id.rvNewTasks));
    }

    @Test
    public void offerExpiresWhenItsCountdownEnds() {
        NewTaskActivity offers = offers(home());
        // After 30 s, Eli Stone's 60 s offer still shows. After 61 s in all it has gone, leaving a
        // count of 2 and Ivy Moss's row.
        TestApp.idleFor(30_000);
        assertTrue(rows(offers, R.id.rvLatestTask).contains("Eli Stone, 1 Bay Road, Springfield"));
        TestApp.idleFor(31_000);
        assertEquals("2", text(offers, R.id.tvNewTasks));
        assertEquals(Collections.singletonList("Ivy Moss, 5 Elm Court, Springfield"), rows(offers, R.id.rvLatestTask));
    }

    @Test
    public void anEarlierOfferEndsAndTheNextTakesItsRowWithItsOwnButtons() throws IOException {
        // Leo Grant and Zoe Hart's offer ends after 30 s; Eli Stone's comes under Earlier, to accept or decline.
        restartServerWith("1800(,[\\s\\S]*?)60,\\s+\"just_now\": 1,\\s+\"accept_button\": 2", "30$1 60, \"just_now\": 0, \"accept_button\": 1");
        // The server restarts with its data rewritten: 1800 becomes 30, just_now goes from 1 to 0
        // and accept_button from 2 to 1, with the text between kept through $1.
        NewTaskActivity offers = offers(home());
        // Past 30 s, the ended offer's row is taken by Eli Stone's, which must show its own
        // decline button.
        TestApp.idleFor(31_000);
        assertEquals("2", text(offers, R.id.tvNewTasks));
        assertEquals(Collections.singletonList("Eli Stone, 1 Bay Road, Springfield"), rows(offers, R.id.rvNewTasks));
        assertTrue(row(offers, R.id.rvNewTasks, "Eli Stone").findViewById(R.id.llDecline).isShown());
    }

    @Test
    public void anOfferTakingAnEndedOffersRowCountsDownItsOwnTime() throws IOException {
        // Ivy Moss's offer ends after 30 s; Eli Stone's (60 s) takes its row and counts on from what is left.
        restartServerWith("\"time_left_in_seconds\": 900", "\"time_left_in_seconds\": 30");
        // Every time_left_in_seconds of 900 at the server becomes 30 before the screen opens.
        NewTaskActivity offers = offers(home());
        TestApp.idleFor(31_000);
        assertEquals(Collections.singletonList("Eli Stone, 1 Bay Road, Springfield"), rows(offers, R.id.rvLatestTask));
        TestApp.idle();
        // The taken row's timer must read 00:20 to 00:29, which is Eli Stone's 60 s less the 31 s
        // passed, counted down from his own time.
        assertTrue(((TextView) row(offers, R.id.rvLatestTask, "Eli Stone").findViewById(R.id.tvTimer)).getText().toString().matches("00:2\\d"));
    }

    @Test
    public void countDropsOnlyForAnOfferStillListedAndAnsweredOffersStopCountingDown() throws IOException {
        HomeActivity home = home();
        // Job 201 is then set to status 8 by a direct, synchronous API call, so the screen still
        // lists an offer the server no longer has.
        final NewTaskActivity offers = offers(home);
        // Ivy Moss's offer leaves the server (answered elsewhere) while the screen still lists it.
        RestClient.getApiInterface(home).changeJobStatus(new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(home)).add("job_id", "201").add("job_status", 8)
                .build().getMap()).execute();
        // Accepting it removes the row and the count goes from 3 to 2; a second later it must not
        // have dropped again.
        row(offers, R.id.rvLatestTask, "Ivy Moss").findViewById(R.id.llAccept).performClick();
        TestApp.waitFor(() -> !rows(offers, R.id.rvLatestTask).contains("Ivy Moss, 5 Elm Court, Springfield"));
        TestApp.idleFor(1000);
        assertEquals("2", text(offers, R.id.tvNewTasks));

        // Accepting Eli Stone's offer brings the count to 1. 61 s later, past his 60 s countdown,
        // the count is unchanged and the screen still open.
        row(offers, R.id.rvLatestTask, "Eli Stone").findViewById(R.id.llAccept).performClick();
        TestApp.waitFor(() -> text(offers, R.id.tvNewTasks).equals("1"));
        TestApp.idleFor(61_000);
        assertEquals("1", text(offers, R.id.tvNewTasks));
        assertFalse(offers.isFinishing());
    }

    // ---- C1 to C3 ----

    @Test
    public void addressPickedOnTheMapComesBackToTheFormAndItsPointReachesTheServer() {
        CreateTaskActivity form = createTask();
        TestApp.enter(form, R.id.etName, "Zed Park");
        form.findViewById(R.id.tvAddress).performClick();
        GetAddress map = TestApp.next(GetAddress.class);
        TestApp.idle();
        // The map opens on the Gazetteer's nearest place to the current position, expected here to
        // be Connaught Place.
        assertEquals("Connaught Place, New Delhi", text(map, R.id.tvAddress));

        map.findViewById(R.id.tvAddress).performClick();
        PlaceAutocompleteActivity search = TestApp.next(PlaceAutocompleteActivity.class);
        // Searches "Market Street" through the search screen's first EditText and Button.
        // getFromLocationName matches only the Springfield entry holding those words.
        first(search.getWindow().getDecorView(), EditText.class).setText("Market Street");
        first(search.getWindow().getDecorView(), Button.class).performClick();
        TestApp.idle();
        // The search result returns to the map, and after 2000 ms of idling the map must show the
        // chosen address.
        returnTo(map, search);
        TestApp.idleFor(2000);
        assertEquals("12 Market Street, Springfield", text(map, R.id.tvAddress));

        map.findViewById(R.id.btnPickThisLocation).performClick();
        // Picking the location returns the address to the form through returnTo.
        returnTo(form, map);
        assertEquals("12 Market Street, Springfield", text(form, R.id.tvAddress));

        pickTime(form, 10, 0);
        form.findViewById(R.id.btnAddTask).performClick();
        form.findViewById(R.id.btnCreateTasks).performClick();
        TestApp.waitFor(form::isFinishing);
        // The server keeps the point as text, matching the Gazetteer's 39.799 and -89.644 for that
        // place.
        assertEquals("39.799", serverTask("Zed Park").get("job_latitude"));
        assertEquals("-89.644", serverTask("Zed Park").get("job_longitude"));
    }

    @Test
    public void createdTaskShowsInTheListAndAtTheServer() {
        final HomeActivity home = home();
        CreateTaskActivity form = createTask(home);
        ((Spinner) form.findViewById(R.id.spTemplate)).setSelection(1);
        form.findViewById(R.id.rbDelivery).performClick();
        fill(form, "Zed Park", 13, 30);
        form.findViewById(R.id.btnAddTask).performClick();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        // The created row shows today's date, 13:30:00 and the delivery label. Locale.ENGLISH
        // keeps the date's digits ASCII.
        assertEquals(Arrays.asList(day + " 13:30:00 - " + form.getString(R.string.delivery_text)), texts(form, R.id.rvCreatedTasks, R.id.tvTimeAndType));
        assertEquals(Collections.singletonList("Zed Park, Connaught Place, New Delhi"), rows(form, R.id.rvCreatedTasks));

        form.findViewById(R.id.btnCreateTasks).performClick();
        TestApp.waitFor(form::isFinishing);
        Map<String, Object> created = serverTask("Zed Park");
        assertEquals(day + " 13:30:00", created.get("job_time"));
        assertEquals("Delivery", created.get("template_id"));
        returnTo(home, form);
        // Back home, the new task shows as the third row, between Omar's and Lena's.
        TestApp.waitFor(() -> rows(home, R.id.rvTasks).equals(Arrays.asList(PRIYA, OMAR, "Zed Park, Connaught Place, New Delhi", LENA, SAM)));
    }

    @Test
    public void emptyMandatoryFieldIsRefused() {
        CreateTaskActivity form = createTask();
        // With only a name, Add is refused with the mandatory-fields message and nothing is
        // listed. Create then asks for a task first, and the form stays open.
        TestApp.enter(form, R.id.etName, "Zed Park");
        form.findViewById(R.id.btnAddTask).performClick();
        TestApp.idle();
        assertTrue(TestApp.texts(form).contains(form.getString(R.string.fields_mandatory_text)));
        assertTrue(rows(form, R.id.rvCreatedTasks).isEmpty());

        form.findViewById(R.id.btnCreateTasks).performClick();
        TestApp.idle();
        assertTrue(TestApp.texts(form).contains(form.getString(R.string.home_add_a_task_first_text)));
        assertFalse(form.isFinishing());
    }

    @Test
    public void createdTaskReopenedAndChanged() {
        CreateTaskActivity form = createTask();
        fill(form, "Zed Park", 9, 15);
        form.findViewById(R.id.btnAddTask).performClick();
        // Tapping the listed task loads it back into the form, and Add becomes Update.
        row(form, R.id.rvCreatedTasks, "Zed Park").findViewById(R.id.rlTask).performClick();
        assertEquals("Zed Park", text(form, R.id.etName));
        assertEquals(form.getString(R.string.home_update_task_text), text(form, R.id.btnAddTask));

        TestApp.enter(form, R.id.etName, "Zoe Park");
        form.findViewById(R.id.btnAddTask).performClick();
        // Update replaces the row rather than adding a second one.
        assertEquals(Collections.singletonList("Zoe Park, Connaught Place, New Delhi"), rows(form, R.id.rvCreatedTasks));
        form.findViewById(R.id.btnCreateTasks).performClick();
        TestApp.waitFor(form::isFinishing);
        // The stored address is compared after trimming.
        assertEquals("Connaught Place, New Delhi", String.valueOf(serverTask("Zoe Park").get("job_address")).trim());
    }

    // ---- helpers ----

    private static HomeActivity home() {
        final HomeActivity home = TestApp.signIn(EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        // Home is returned only once its task list has rows.
        TestApp.waitFor(() -> !rows(home, R.id.rvTasks).isEmpty());
        return home;
    }

    private static NewTaskActivity offers(HomeActivity home) {
        home.findViewById(R.id.btnNewTasks).performClick();
        return TestApp.next(NewTaskActivity.class);
    }

    private static CreateTaskActivity createTask() {
        return createTask(home());
    }

    private static CreateTaskActivity createTask(HomeActivity home) {
        home.findViewById(R.id.btnCreateTask).performClick();
        final CreateTaskActivity form = TestApp.next(CreateTaskActivity.class);
        // The form is ready once the template spinner holds 3 entries.
        TestApp.waitFor(() -> ((Spinner) form.findViewById(R.id.spTemplate)).getCount() == 3);
        return form;
    }

    /** The name, the map's first address, and today at the time given, as the agent enters them. */
    private static void fill(CreateTaskActivity form, String name, int hour, int minute) {
        TestApp.enter(form, R.id.etName, name);
        form.findViewById(R.id.tvAddress).performClick();
        GetAddress map = TestApp.next(GetAddress.class);
        // Idles so the map shows its first address before it is picked.
        TestApp.idle();
        map.findViewById(R.id.btnPickThisLocation).performClick();
        returnTo(form, map);
        pickTime(form, hour, minute);
    }

    /** Today at the time given, through the date and time pickers. */
    private static void pickTime(CreateTaskActivity form, int hour, int minute) {
        form.findViewById(R.id.tvDateTime).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date picker is accepted as it opens, keeping today. The time picker then follows as
        // the latest dialog.
        TestApp.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Map<String, Object> serverTask(String customer) {
        for (Map<String, Object> task : maps(server.getAgent(EMAIL).get("tasks"))) {
            // Returns the first task whose customer_username equals the name.
            if (customer.equals(task.get("customer_username"))) return task;
        }
        throw new AssertionError("no task of " + customer + " at the server");
    }

    /** The finished screen's result reaches the screen that started it, as the system hands it. */
    private static void returnTo(Activity caller, Activity finished) {
        // The caller only gets a result from a screen that has finished.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        TestApp.idle();
    }

    /** A push message as the GCM host delivers it. */
    private static void push(String message) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("message", message));
        TestApp.idle();
        Intent service;
        // Takes the services started by the broadcast off the queue until GcmIntentService's,
        // which is then run by hand.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!GcmIntentService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        TestApp.idle();
    }

    /** Each row's address line ("customer, address"), the list laid out in full. */
    private static List<String> rows(Activity activity, int list) {
        return texts(activity, list, R.id.tvAddress);
    }

    private static List<String> texts(Activity activity, int list, int id) {
        RecyclerView rv = activity.findViewById(list);
        List<String> texts = new ArrayList<>();
        // A hidden list reads as empty.
        if (!rv.isShown()) return texts;
        // Measures exactly 1000 px wide with unbounded height, then lays out at least 3000 px
        // tall. RecyclerView makes children only for rows inside its bounds, so this brings up
        // every row that fits, such as 15 rows of 200 px.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1000, Math.max(rv.getMeasuredHeight(), 3000));
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<Boolean> dividers(HomeActivity home) {
        RecyclerView rv = home.findViewById(R.id.rvTasks);
        List<Boolean> shown = new ArrayList<>();
        // rows() lays the list out again before each read, so child i is row i.
        for (int i = 0; i < rows(home, R.id.rvTasks).size(); i++) shown.add(rv.getChildAt(i).findViewById(R.id.vDivider).isShown());
        return shown;
    }

    private static View row(Activity activity, int list, String start) {
        RecyclerView rv = activity.findViewById(list);
        for (int i = 0; i < rows(activity, list).size(); i++) {
            // Returns the first row whose address line starts with the text; the error lists every
            // row.
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tvAddress)).getText().toString().startsWith(start)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row of " + start + " in " + rows(activity, list));
    }

    private static String status(Activity activity, String address) {
        return ((TextView) row(activity, R.id.rvTasks, address).findViewById(R.id.tvTaskStatus)).getText().toString();
    }

    private static View dayCell(HomeActivity home, int day) {
        GridView grid = home.findViewById(R.id.gvCalendar);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Only shown cells count, so a day number also held by a hidden cell is skipped.
            if (cell.isShown() && ((TextView) cell.findViewById(R.id.tvDay)).getText().toString().equals(String.valueOf(day))) return cell;
        }
        throw new AssertionError("no cell for day " + day);
    }

    /** The blank cells before the month's 1st in the calendar. */
    private static int blanks(Calendar first) {
        // With weeks starting Sunday (1) and the 1st a Wednesday (4), (4 - 1 + 7) % 7 = 3. With
        // weeks starting Monday (2) and the 1st a Sunday (1), (1 - 2 + 7) % 7 = 6.
        return (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
    }

    private static String text(Activity activity, int id) {
        // Trimmed so that padding spaces do not break comparisons.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Searches depth first, checking the view itself before its children; returns null if none
        // matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object value) {
        // An unchecked cast; entries are not checked until read.
        return (List<Map<String, Object>>) value;
    }

    /**
     * The device's geocoder, as a gazetteer of three places: a point gets the nearest place, a
     * name the places whose address holds it.
     */
    @Implements(Geocoder.class)
    public static class Gazetteer {
        /**
         * Each place holds its address line, latitude and longitude, the numbers as boxed Doubles.
         */
        private static final Object[][] PLACES = {
                {"Connaught Place, New Delhi", 28.6315, 77.2167},
                {"12 Market Street, Springfield", 39.799, -89.644},
                {"Central Station, Springfield", 39.8017, -89.6437}};

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Starts from the first place and keeps a later one only if it is strictly nearer.
            // maxResults is not used, so exactly one address comes back. For example, (39.80,
            // -89.644) lies 0.001 from Market Street and about 0.0017 from Central Station, so
            // Market Street wins.
            Object[] nearest = PLACES[0];
            for (Object[] place : PLACES) {
                if (distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) nearest = place;
            }
            return Collections.singletonList(address(nearest));
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            for (Object[] place : PLACES) {
                // Matches case-insensitively on substrings, up to maxResults places: "market
                // street" finds only 12 Market Street, while "springfield" would find two.
                if (((String) place[0]).toLowerCase().contains(name.toLowerCase()) && found.size() < maxResults) found.add(address(place));
            }
            // The listener is called at once, even with an empty list.
            listener.onGeocode(found);
        }

        private static double distance(Object[] place, double latitude, double longitude) {
            // Distance in degrees, treated as a flat plane.
            return Math.hypot((double) place[1] - latitude, (double) place[2] - longitude);
        }

        private static Address address(Object[] place) {
            // The address uses the default locale.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, (String) place[0]);
            address.setLatitude((double) place[1]);
            address.setLongitude((double) place[2]);
            return address;
        }
    }
}
