/*
 * Robolectric tests of the weekly availability screen, Availability, and its day editor,
 * EditAvailability, checked both on screen and after reloading from the server. openSchedule signs
 * in and opens the week. openDay starts the editor, and back() hands the editor's result to the
 * week and waits for the refresh to finish. The week is a RecyclerView grid with one column per
 * day and 96 rows of 15 minutes, where adapter position = slot × span count + day. cell reads
 * which background drawable resource a slot was drawn from, so each check reduces to comparing it
 * with AVAILABLE or UNAVAILABLE.
 */
package com.driver.jugnoopros;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.driver.jugnoopros.activities.Availability;
import com.driver.jugnoopros.activities.EditAvailability;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A1 to A5: the week schedule and the day editing, from the home screen's schedule entry. The
 * seed gives the agent busy slots today and tomorrow (tasks), the night of today+2 unavailable
 * and today+4 blocked.
 */
public class ScheduleTest extends WithServer {
    /**
     * The drawable resource ids that cell() compares against; each grid slot is drawn from one of
     * these two backgrounds.
     */
    private static final int AVAILABLE = R.drawable.available_background, UNAVAILABLE = R.drawable.unavailable_background;
    @Test
    public void weekShowsTheSeededSchedule() {
        Availability schedule = openSchedule();
        RecyclerView dates = schedule.findViewById(R.id.date_recycler_view);
        // Seven date headers are laid out, one per day the server allows by default.
        assertEquals(7, dates.getChildCount());
        // The header's first line is today's day of the month, padded to two digits, so the 5th
        // reads "05".
        assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), text(dates, 0).split("\n")[0]);
        RecyclerView hours = schedule.findViewById(R.id.hour_recycler_view);
        assertEquals("12:00 AM", text(hours, 0));
        // 96 hour rows run from 12:00 AM to 11:45 PM in 15-minute steps, so slot 40 is 10:00 AM
        // and slot 44 is 11:00 AM.
        assertEquals("11:45 PM", text(hours, 95));
        // Tomorrow's slot 44 falls in a seeded task, so its cell shows the lock and not a plain
        // background.
        assertTrue(cellView(schedule, 1, 44).findViewById(R.id.imgLock).isShown());
        assertEquals(UNAVAILABLE, cell(schedule, 2, 0));
        assertEquals(AVAILABLE, cell(schedule, 2, 40));
        assertEquals(UNAVAILABLE, cell(schedule, 4, 40));
        // A blocked day also colours its header text, beyond drawing each slot as unavailable.
        assertEquals(ContextCompat.getColor(schedule, R.color.day_blocked_color), ((TextView) header(schedule, 4)).getCurrentTextColor());
    }

    @Test
    public void savedSlotsShowInTheWeekAndOnTheServer() throws Exception {
        // The operator shows the agent five days.
        restartServerWith("\"availability_days_limit\": 7", "\"availability_days_limit\": 5");
        Availability schedule = openSchedule();
        // The day editor is opened from a grid cell here rather than from the header, so both
        // entry points are covered.
        EditAvailability day = openDay(schedule, cellView(schedule, 3, 40));
        // The editor's title must name the date three days ahead in "MMM dd" form: a short month
        // and a two-digit day.
        assertEquals("tvTitle", dayTitle(3), ((TextView) day.findViewById(R.id.tvTitle)).getText().toString());
        // Slot 40 of today+3 starts out available, so the tap toggles it to unavailable and makes
        // the save and reset bar appear.
        tapSlot(day, 40);
        assertTrue(day.findViewById(R.id.llSaveReset).isShown());
        day.findViewById(R.id.btnSave).performClick();
        back(schedule, day);
        assertEquals(UNAVAILABLE, cell(schedule, 3, 40));

        // The reload fetches the week from the server again, proving the save reached it; slot 41
        // is checked to show that only the tapped slot changed.
        reload(schedule);
        assertEquals(UNAVAILABLE, cell(schedule, 3, 40));
        assertEquals(AVAILABLE, cell(schedule, 3, 41));
    }

    @Test
    public void monthLabelNamesTheMonthWhenTheLastColumnIsItsLastDay() throws Exception {
        Calendar today = Calendar.getInstance();
        // This number of days runs from today to the month's last day inclusive: on the 28th of a
        // 30-day month it is 30 − 28 + 1 = 3, so the last column is the 30th.
        int days = today.getActualMaximum(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH) + 1;
        restartServerWith("\"availability_days_limit\": 7", "\"availability_days_limit\": " + days);
        Availability schedule = openSchedule();
        assertEquals(android.text.format.DateFormat.format("MMMM yyyy", today).toString(),
                ((TextView) schedule.findViewById(R.id.tvDisplayMonth)).getText().toString());
    }

    @Test
    public void aReloadShowsTheLocksOfBusySlotsOnly() throws Exception {
        // Today+2's last slot is busy, alone; after the reload its cell may draw another slot.
        restartServerWith("(\"today\\+2\": \"[01]{95})1", "$12");
        Availability schedule = openSchedule();
        // Counts lock icons across the laid-out cells before the reload and again after it; a
        // reload that leaves a lock on a recycled cell would raise the count.
        int locks = locks(schedule);
        reload(schedule);
        assertEquals(locks, locks(schedule));
    }

    @Test
    public void repeatCopiesTheDayToAnotherDate() {
        Availability schedule = openSchedule();
        // Opening the day from its header means the whole of today+3 is edited; the repeat dialog
        // then copies it to the chosen date.
        EditAvailability day = openDay(schedule, header(schedule, 3));
        tapSlot(day, 40);
        day.findViewById(R.id.rlRepeat).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0).performClick(); // today+4
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Once a date is chosen, the repeat label must stop reading the default prompt text.
        assertNotEquals(day.getString(R.string.repeat_this_day_on), ((TextView) day.findViewById(R.id.tvRepeat)).getText().toString());
        day.findViewById(R.id.btnSave).performClick();
        back(schedule, day);
        // Today+4 was seeded blocked; after the copy it carries today+3's pattern, with slot 40
        // unavailable and slot 0 available.
        assertEquals(UNAVAILABLE, cell(schedule, 4, 40));
        assertEquals(AVAILABLE, cell(schedule, 4, 0));
    }

    @Test
    public void wholeDayMarkedUnavailable() {
        Availability schedule = openSchedule();
        EditAvailability day = openDay(schedule, header(schedule, 5));
        // Toggling the day switch on an ordinary day asks for confirmation in place before saving.
        day.findViewById(R.id.switchAvailablity).performClick();
        assertTrue(day.findViewById(R.id.tvConfirmUnAvailable).isShown());
        day.findViewById(R.id.btnSave).performClick();
        back(schedule, day);
        // After the reload, the first and last slots are unavailable and the header turns to the
        // blocked colour, so the whole day was stored.
        reload(schedule);
        assertEquals(UNAVAILABLE, cell(schedule, 5, 0));
        assertEquals(UNAVAILABLE, cell(schedule, 5, 95));
        assertEquals(ContextCompat.getColor(schedule, R.color.day_blocked_color), ((TextView) header(schedule, 5)).getCurrentTextColor());
    }

    @Test
    public void blockedDayMadeAvailableAgain() {
        Availability schedule = openSchedule();
        final EditAvailability day = openDay(schedule, header(schedule, 4));
        // Today+4 is seeded blocked, so its editor offers to mark it available.
        assertTrue(day.findViewById(R.id.tvMarkAvailable).isShown());
        day.findViewById(R.id.switchAvailablity).performClick();
        // The switch sends its change straight away; the prompt and the loading overlay both hide
        // when that request is done, so no Save press follows.
        TestApp.waitFor(() -> !day.findViewById(R.id.tvMarkAvailable).isShown() && !day.findViewById(R.id.rlOverlay).isShown());
        day.onBackPressed();
        back(schedule, day);
        reload(schedule);
        assertEquals(AVAILABLE, cell(schedule, 4, 0));
        assertEquals(ContextCompat.getColor(schedule, R.color.date_color), ((TextView) header(schedule, 4)).getCurrentTextColor());
    }

    @Test
    public void dayWithTasksKeepsItsBusySlotsWhenMarkedUnavailable() {
        Availability schedule = openSchedule();
        EditAvailability day = openDay(schedule, header(schedule, 1));
        // Today+1 has tasks, so turning the day off first asks in a dialog; its positive button
        // goes ahead.
        day.findViewById(R.id.switchAvailablity).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        back(schedule, day);
        reload(schedule);
        // The free slots become unavailable, but the task at slot 44 keeps its lock.
        assertEquals(UNAVAILABLE, cell(schedule, 1, 0));
        assertTrue(cellView(schedule, 1, 44).findViewById(R.id.imgLock).isShown());
        // The header keeps the normal date colour, since a day that still holds tasks is not
        // treated as blocked.
        assertEquals(ContextCompat.getColor(schedule, R.color.date_color), ((TextView) header(schedule, 1)).getCurrentTextColor());
    }

    @Test
    public void saveAfterResetSendsWhatTheScreenShows() {
        Availability schedule = openSchedule();
        EditAvailability day = openDay(schedule, header(schedule, 3));
        tapSlot(day, 40);
        // Reset drops the unsaved tap on slot 40, so the save sends only slot 50, as the screen
        // then shows.
        day.findViewById(R.id.btnReset).performClick();
        tapSlot(day, 50);
        day.findViewById(R.id.btnSave).performClick();
        back(schedule, day);
        reload(schedule);
        assertEquals(AVAILABLE, cell(schedule, 3, 40));
        assertEquals(UNAVAILABLE, cell(schedule, 3, 50));
    }

    @Test
    public void dayLeftAfterARotationReturnsToTheScheduleNoLongerEditable() throws Exception {
        Availability schedule = openSchedule();
        EditAvailability day = openDay(schedule, header(schedule, 3));
        // The server now refuses calendar edits, and the schedule learns this only when it is
        // recreated.
        restartServerWith("\"fleet_calendar__edit_status\": \"1\"", "\"fleet_calendar__edit_status\": \"0\"");
        Availability rotated = TestApp.recreate(schedule);
        TestApp.waitFor(() -> rotated.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        day.onBackPressed();
        // The editor's result goes to the recreated schedule, which must apply what the server now
        // says and hide the edit entry.
        TestApp.deliverResult(rotated, day);
        assertFalse(rotated.findViewById(R.id.tvEditAvailability).isShown());
    }

    private Availability openSchedule() {
        HomeActivity home = TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        home.findViewById(R.id.btnSchedule).performClick();
        final Availability schedule = TestApp.next(Availability.class);
        // The week loads asynchronously; waiting for the loading view to go, then idling briefly,
        // lets the grid lay out its view holders before the test reads them.
        TestApp.waitFor(() -> schedule.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        TestApp.idleFor(100);
        return schedule;
    }

    private static EditAvailability openDay(Availability schedule, View tap) {
        // The schedule parameter is unused; the tapped view alone decides which day opens.
        tap.performClick();
        return TestApp.next(EditAvailability.class);
    }

    private static void tapSlot(EditAvailability day, int slot) {
        TestApp.idleFor(100);
        RecyclerView slots = day.findViewById(R.id.availability_recycler_view);
        // findViewHolderForAdapterPosition returns only laid-out rows, so the slot must be on
        // screen after the short idle.
        slots.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.rlChild).performClick();
    }

    /** Waits for the day screen to close and hands its result to the schedule. */
    private static void back(final Availability schedule, final EditAvailability day) {
        // The editor finishes itself after saving or going back. Its result is then handed over by
        // hand, and the schedule refreshes in response.
        TestApp.waitFor(day::isFinishing);
        TestApp.deliverResult(schedule, day);
        // The schedule shows pbRefresh while it refetches; waiting for it to hide means the grid
        // reflects the server again.
        TestApp.waitFor(() -> schedule.findViewById(R.id.pbRefresh).getVisibility() == View.GONE);
        TestApp.idleFor(100);
    }

    /** The refresh button: the week again from the server. */
    private static void reload(final Availability schedule) {
        // Tapping refresh shows pbRefresh until the new week arrives.
        schedule.findViewById(R.id.rlRefresh).performClick();
        TestApp.waitFor(() -> schedule.findViewById(R.id.pbRefresh).getVisibility() == View.GONE);
        TestApp.idleFor(100);
    }

    private static String dayTitle(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, fromToday);
        // "MMM dd" gives a three-letter month and a two-digit day, the same format the editor's
        // title uses.
        return android.text.format.DateFormat.format("MMM dd", day).toString();
    }

    private static String text(RecyclerView list, int position) {
        // Hour and date rows are plain TextViews, so the item view itself holds the label.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    private static View header(Availability schedule, int day) {
        return ((RecyclerView) schedule.findViewById(R.id.date_recycler_view)).findViewHolderForAdapterPosition(day).itemView;
    }

    private static View cellView(Availability schedule, int day, int slot) {
        RecyclerView grid = schedule.findViewById(R.id.availability_recycler_view);
        // The grid is filled row by row, one slot across all days. With a span count of 7, day 3
        // at slot 40 is position 40 × 7 + 3 = 283.
        return grid.findViewHolderForAdapterPosition(slot * ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() + day).itemView.findViewById(R.id.llParent);
    }

    private static int locks(Availability schedule) {
        ViewGroup grid = schedule.findViewById(R.id.availability_recycler_view);
        int locks = 0;
        // Only attached children are counted, so the total covers the visible part of the grid.
        for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).findViewById(R.id.imgLock).isShown()) locks++;
        return locks;
    }

    /** The background drawn for a day's slot in the grid. */
    private static int cell(Availability schedule, int day, int slot) {
        // Robolectric's shadow records the resource id a drawable was inflated from, so the cell's
        // state can be compared with AVAILABLE or UNAVAILABLE.
        return shadowOf(cellView(schedule, day, slot).findViewById(R.id.rlChild).getBackground()).getCreatedFromResId();
    }
}
