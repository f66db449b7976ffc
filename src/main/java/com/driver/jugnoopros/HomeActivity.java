/*
 * Runs the agent's home screen. render reads the FleetInfo and stores it and the duty status in
 * the AppManager. It then draws the shown month and sends two requests, one for the month's
 * per-day counts and one for the picked day's tasks. The answers go to buildCalendar and
 * showTasks, which refill the lists behind the CalendarAdapter and the TasksAsListAdapter.
 * shownMonth and selectedDay are the state every load reads, so they are set before the first
 * load. isDateSelected, updateCalender and getParentTaskList are public entry points that read
 * that same state, and reload fetches both the day and the month again whenever another screen,
 * the local broadcast or a pushed change may have altered the tasks.
 */
package com.driver.jugnoopros;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.driver.jugnoopros.activities.Availability;
import com.driver.jugnoopros.activities.CreateTaskActivity;
import com.driver.jugnoopros.activities.NewTaskActivity;
import com.driver.jugnoopros.activities.ProfileActivity;
import com.driver.jugnoopros.adapter.CalendarAdapter;
import com.driver.jugnoopros.adapter.TasksAsListAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.appdata.Keys;
import com.driver.jugnoopros.database.NotificationOperations;
import com.driver.jugnoopros.dialog.TaskNotificationDialog;
import com.driver.jugnoopros.model.DateInfo;
import com.driver.jugnoopros.model.DateItem;
import com.driver.jugnoopros.model.DateTasks;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.FullDayTaskData;
import com.driver.jugnoopros.model.NewTaskData;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The home screen: the month calendar with each day's task counts, the tasks of the picked day,
 * the on/off-duty switch, and the way to every other screen of the signed-in agent. It is started
 * with the agent's FleetInfo under FleetInfo.class.getName().
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, TaskNotificationDialog.Listener {

    /** TasksAsListAdapter opens the task details under this request code. */
    private static final int REQUEST_TASK_DETAILS = 507;
    /**
     * Shared by profile and settings, because both can hand back a changed FleetInfo, and
     * onActivityResult treats the two the same way.
     */
    private static final int REQUEST_FLEET_INFO = 509;
    private static final int REQUEST_SCHEDULE = 510;
    private static final int REQUEST_CREATE_TASK = 511;
    /**
     * The day format of every request and of the server's per-day keys. loadMonth files the counts
     * under the server's strings and buildCalendar looks them up with this format, so a key in any
     * other form shows that day with no tasks.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private FleetInfo fleetInfo;
    /**
     * Replaced by each day load, so getParentTaskList always searches the groups of the last
     * listed day. It starts empty, so a search before the first answer finds nothing.
     */
    private List<List<Task>> taskGroups = new ArrayList<>();
    private TasksAsListAdapter tasksAsListAdapter;
    /**
     * Final because the CalendarAdapter holds this very list; buildCalendar refills it in place
     * and then notifies the adapter.
     */
    private final ArrayList<DateInfo> dateInfoList = new ArrayList<>();
    private CalendarAdapter calendarAdapter;
    /** The first day of the month the calendar shows, and the day whose tasks are listed. */
    private Calendar shownMonth, selectedDay;

    private SwitchCompat swDutyStatus;
    private TextView tvMonth, tvDayTasks, tvNoTasks, tvNotificationCount, tvNewTaskCount;
    private Button btnSchedule, btnCreateTask, btnCalendar;
    private View llCalendar;

    /** NewTaskActivity tells on closing that offers were answered, so the day is loaded again. */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_home);
        swDutyStatus = (SwitchCompat) findViewById(R.id.swDutyStatus);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        tvDayTasks = (TextView) findViewById(R.id.tvDayTasks);
        tvNoTasks = (TextView) findViewById(R.id.tvNoTasks);
        tvNotificationCount = (TextView) findViewById(R.id.tvNotificationCount);
        tvNewTaskCount = (TextView) findViewById(R.id.tvNewTaskCount);
        btnSchedule = (Button) findViewById(R.id.btnSchedule);
        btnCreateTask = (Button) findViewById(R.id.btnCreateTask);
        btnCalendar = (Button) findViewById(R.id.btnCalendar);
        llCalendar = findViewById(R.id.llCalendar);
        // One listener serves every button, and onClick tells them apart by id. The duty switch is
        // among them, so a tap reaches changeFleetStatus after the switch has already flipped.
        Utils.setOnClickListener(this, swDutyStatus, btnSchedule, btnCreateTask, btnCalendar, findViewById(R.id.btnNewTasks),
                findViewById(R.id.btnNotifications), findViewById(R.id.btnProfile), findViewById(R.id.btnSettings),
                findViewById(R.id.btnTutorials), findViewById(R.id.btnPreviousMonth), findViewById(R.id.btnNextMonth));

        RecyclerView rvTasks = (RecyclerView) findViewById(R.id.rvTasks);
        rvTasks.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; showTasks fills it through refreshAdapterDataSet once the day's answer
        // arrives.
        tasksAsListAdapter = new TasksAsListAdapter(this, new ArrayList<Task>());
        rvTasks.setAdapter(tasksAsListAdapter);
        calendarAdapter = new CalendarAdapter(this, dateInfoList);
        ((GridView) findViewById(R.id.gvCalendar)).setAdapter(calendarAdapter);
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        // On a fresh start the FleetInfo comes from the starting intent, and after recreation from
        // onSaveInstanceState. It must be present in either case, since every step below reads it.
        fleetInfo = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState)
                .getParcelable(FleetInfo.class.getName());
        getAppManager().setFleetInfo(fleetInfo);
        // Only on a fresh start. After recreation, the status stored since then, for instance by
        // the switch, is kept.
        if (savedInstanceState == null) {
            // The duty status the server holds at sign-in.
            getAppManager().setFleetStatus(this, Utils.toInt(fleetInfo.getIs_available()) == 1);
        }
        showEntries();
        swDutyStatus.setChecked(getAppManager().getFleetStatus(this));

        // Both start at today. Only the FleetInfo is saved, so after recreation the picked day and
        // the shown month are today again. shownMonth is pinned to the 1st so that adding months
        // never clamps the day, as it would for the 31st plus one month.
        selectedDay = Calendar.getInstance();
        shownMonth = (Calendar) selectedDay.clone();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        // showMonth loads the month's counts and showSelectedDay loads the day's tasks, so two
        // requests go out at start.
        showMonth();
        showSelectedDay();

        // Matched by its action name alone; the receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_data"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the FleetInfo survives recreation; render reads it back under the same key.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so task changes pushed while this screen is shown reach
        // onTaskStatusChanged.
        getAppManager().registerTaskNotificationListener(this);
        // The status can change while another screen is on top, so the switch is set again from
        // the stored value.
        swDutyStatus.setChecked(getAppManager().getFleetStatus(this));
        // Recounted on return, for notifications that were stored or cleared while another screen
        // was open.
        manageNotificationBadge();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * The schedule and create-task entries show only where the agent's FleetInfo allows them.
     */
    private void showEntries() {
        btnSchedule.setVisibility(fleetInfo.isViewSchedule() ? View.VISIBLE : View.GONE);
        btnCreateTask.setVisibility(fleetInfo.isCreateTaskEnable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Built on every click, though only the schedule, profile and settings screens are given
        // it.
        Bundle bundle = new Bundle();
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        switch (view.getId()) {
            case R.id.swDutyStatus:
                changeFleetStatus();
                break;
            case R.id.btnNewTasks:
                Transition.startActivity(this, NewTaskActivity.class);
                break;
            case R.id.btnCreateTask:
                getAppManager().logFirebaseEvent(Keys.FirebaseEvents.CREATE_NEW_TASK);
                // Starts with no extras. The result comes back under REQUEST_CREATE_TASK, where
                // the day and the month are reloaded.
                Transition.transitForResult(this, CreateTaskActivity.class, REQUEST_CREATE_TASK, null);
                break;
            case R.id.btnNotifications:
                getAppManager().logFirebaseEvent(Keys.FirebaseEvents.SHOW_NOTIFICATIONS);
                Transition.startActivity(this, NotificationsActivity.class);
                break;
            case R.id.btnSchedule:
                getAppManager().logFirebaseEvent(Keys.FirebaseEvents.VIEW_SCHEDULE);
                Transition.transitForResult(this, Availability.class, REQUEST_SCHEDULE, bundle);
                break;
            case R.id.btnProfile:
                getAppManager().logFirebaseEvent(Keys.FirebaseEvents.OPEN_PROFILE);
                Transition.transitForResult(this, ProfileActivity.class, REQUEST_FLEET_INFO, bundle);
                break;
            case R.id.btnSettings:
                getAppManager().logFirebaseEvent(Keys.FirebaseEvents.OPEN_SETTINGS);
                Transition.transitForResult(this, SettingsActivity.class, REQUEST_FLEET_INFO, bundle);
                break;
            case R.id.btnTutorials:
                getAppManager().logFirebaseEvent(Keys.FirebaseEvents.OPEN_TUTORIALS);
                Transition.startActivity(this, TutorialsActivity.class);
                break;
            case R.id.btnCalendar:
                // The calendar button shows or hides the grid; only the opening is logged.
                if (llCalendar.getVisibility() == View.VISIBLE) {
                    llCalendar.setVisibility(View.GONE);
                } else {
                    getAppManager().logFirebaseEvent(Keys.FirebaseEvents.SHOW_CALENDAR);
                    llCalendar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnPreviousMonth:
            case R.id.btnNextMonth:
                getAppManager().logFirebaseEvent(Keys.FirebaseEvents.CHANGE_MONTH);
                // shownMonth stays on the 1st, so one month forward or back is exact. The picked
                // day and its task list stay as they are, and showMonth draws the new month blank
                // until its counts arrive.
                shownMonth.add(Calendar.MONTH, view.getId() == R.id.btnNextMonth ? 1 : -1);
                showMonth();
                break;
        }
    }

    /**
     * Back closes the calendar first.
     */
    @Override
    public void onBackPressed() {
        if (llCalendar.getVisibility() == View.VISIBLE) {
            getAppManager().logFirebaseEvent(Keys.FirebaseEvents.BACK_FROM_CALENDAR);
            llCalendar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both reload whatever the result code, so the agent leaving with back still sees the
            // current tasks.
            case REQUEST_TASK_DETAILS:
            case REQUEST_CREATE_TASK:
                reload();
                break;
            case REQUEST_FLEET_INFO:
                // Profile and settings hand back the agent's FleetInfo as they may have changed it.
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK the new FleetInfo arrives under its class name. It replaces
                    // both this screen's copy and the AppManager's copy.
                    fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                    getAppManager().setFleetInfo(fleetInfo);
                }
                break;
            case REQUEST_SCHEDULE:
                // The schedule closes itself when the agent may no longer view it.
                if (resultCode == RESULT_OK && !data.getBooleanExtra(Keys.Extras.IS_VIEW_SCHEDULE, true)) {
                    // The FleetInfo is changed in place, and showEntries then redraws both entries
                    // from it.
                    fleetInfo.setFleet_calendar__view_status("0");
                    showEntries();
                }
                break;
        }
    }

    @Override
    public void onTaskStatusChanged(int purpose, Bundle backpack) {
        // A duty change pushed by the operator (flag 7) is already stored.
        swDutyStatus.setChecked(getAppManager().getFleetStatus(this));
        reload();
    }

    /**
     * Fetches the listed day and the shown month again. Which day and which month are shown does
     * not change.
     */
    private void reload() {
        loadTasksOfDay();
        loadMonth();
    }

    /**
     * Shows how many saved notifications wait in the inbox (it empties them once seen). The push
     * service calls it from its worker thread.
     */
    public void manageNotificationBadge() {
        // The count is read on the calling thread, and the store is closed before anything is
        // posted. Only the view update goes through runOnUiThread, since views may be touched only
        // on the UI thread.
        NotificationOperations operations = new NotificationOperations(this);
        final int count = operations.getAllNotifications().size();
        operations.close();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNotificationCount.setText(String.valueOf(count));
                tvNotificationCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The tasks linked to this one (its group of the day, in order), the task alone if it has none.
     */
    public ArrayList<Task> getParentTaskList(Task task) {
        // Returns the first group that holds the task, as Task's equals decides. A copy is
        // returned, so the caller's changes never reach taskGroups.
        for (List<Task> group : taskGroups) {
            if (group.contains(task)) {
                return new ArrayList<>(group);
            }
        }
        ArrayList<Task> single = new ArrayList<>();
        single.add(task);
        return single;
    }

    /**
     * Whether the calendar cell is the day whose tasks are listed; days of other months are never.
     */
    public boolean isDateSelected(DateItem dateItem) {
        // The month and year checks stop a padding cell from matching. While a later month is
        // shown, a padding cell may hold the picked day from the month before, and it is still not
        // marked.
        return dateItem.equals(toDateItem(selectedDay))
                && selectedDay.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH)
                && selectedDay.get(Calendar.YEAR) == shownMonth.get(Calendar.YEAR);
    }

    /**
     * A day of the shown month is picked (or the picked one redrawn): its counts are shown and, if
     * it is another day than the listed one, its tasks are loaded.
     */
    public void updateCalender(DateTasks dateTasks, int day) {
        // Null counts, as in cells drawn before the month loads, leave the day's text as it was.
        if (dateTasks != null) {
            tvDayTasks.setText(getString(R.string.home_day_tasks_text, dateTasks.getIncomplete_tasks(),
                    dateTasks.getCompleted_tasks()));
        }
        // The day is taken within the shown month: picking 5 while another month is shown selects
        // the 5th of that month.
        Calendar pickedDay = (Calendar) shownMonth.clone();
        pickedDay.set(Calendar.DAY_OF_MONTH, day);
        // Compared as day strings rather than with Calendar.equals, since both values also carry a
        // time of day. The same day changes nothing and sends no request.
        if (!format(pickedDay).equals(format(selectedDay))) {
            selectedDay = pickedDay;
            showSelectedDay();
        }
    }

    /**
     * The calendar button names the day whose tasks are listed; they are loaded.
     */
    private void showSelectedDay() {
        // The shown texts use the device locale; requests use format, which keeps English digits.
        btnCalendar.setText(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(selectedDay.getTime()));
        loadTasksOfDay();
    }

    /**
     * Draws the shown month without counts, then asks the server for them.
     */
    private void showMonth() {
        tvMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
        // The cells are drawn first without counts so the new month appears at once; loadMonth
        // rebuilds them once the counts arrive.
        buildCalendar(null);
        loadMonth();
    }

    /**
     * One cell per day of the shown month, after blank cells for the days of the week before the
     * 1st. Once counts are known, a day the server left out counts no tasks.
     */
    private void buildCalendar(Map<String, DateTasks> countsByDate) {
        dateInfoList.clear();
        Calendar day = (Calendar) shownMonth.clone();
        // Counts the blank cells before the 1st from the locale's first weekday. For a month
        // starting on a Wednesday (DAY_OF_WEEK 4) this gives (4 - 1 + 7) % 7 = 3 with Sunday
        // first, and (4 - 2 + 7) % 7 = 2 with Monday first. The +7 keeps the result from going
        // negative.
        int padding = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -padding);
        // Padding cells still carry the dates of the month before. They are flagged true and never
        // get counts.
        for (int i = 0; i < padding; i++) {
            dateInfoList.add(new DateInfo(toDateItem(day), null, true));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The loop above leaves day back on the 1st, so this is the shown month's length, for
        // example 29 in a leap-year February.
        int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < daysInMonth; i++) {
            DateTasks dateTasks = null;
            // A null map means the counts are not loaded yet, and the cells get none. Once the
            // counts are loaded, a day missing from the answer gets an empty DateTasks with only
            // its date set.
            if (countsByDate != null) {
                dateTasks = countsByDate.get(format(day));
                if (dateTasks == null) {
                    dateTasks = new DateTasks();
                    dateTasks.setDate(format(day));
                }
            }
            dateInfoList.add(new DateInfo(toDateItem(day), dateTasks, false));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendarAdapter.notifyDataSetChanged();
    }

    /**
     * /view_tasks: the task counts of every day of the shown month.
     */
    private void loadMonth() {
        // shownMonth sits on the 1st, so this sends the month's first day. The same string later
        // tells whether the answer still matches the shown month.
        final String month = format(shownMonth);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", month)
                .build();
        RestClient.getApiInterface(this).viewTasksForMonth(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // An answer for a month no longer shown is dropped.
                        if (!month.equals(format(shownMonth))) return;
                        // A date that repeats in the answer keeps its last entry.
                        Map<String, DateTasks> countsByDate = new HashMap<>();
                        for (DateTasks dateTasks : commonResponse.toResponseModel(DateTasks[].class)) {
                            countsByDate.put(dateTasks.getDate(), dateTasks);
                        }
                        buildCalendar(countsByDate);
                    }

                    // On failure the grid keeps whatever it was showing.
                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * /view_tasks_for_date: the picked day's tasks, in groups of linked tasks, and the offers
     * waiting for the agent.
     */
    private void loadTasksOfDay() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", format(selectedDay))
                .build();
        RestClient.getApiInterface(this).viewTaskForDate(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        showTasks(commonResponse.toResponseModel(FullDayTaskData.class));
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    private void showTasks(FullDayTaskData fullDayTaskData) {
        // Null data counts as a day without tasks. taskGroups is replaced first, so
        // getParentTaskList sees the same groups as the list.
        taskGroups = fullDayTaskData.getData() == null ? new ArrayList<List<Task>>() : fullDayTaskData.getData();
        ArrayList<Task> tasks = new ArrayList<>();
        for (List<Task> group : taskGroups) {
            for (int i = 0; i < group.size(); i++) {
                // The status comes from the task's place in its group. A group of three gets
                // FIRST, MIDDLE and LAST, a group of two gets FIRST and LAST, and a lone task gets
                // ONLY.
                Constants.TASK_LINKING_STATUS status = group.size() == 1 ? Constants.TASK_LINKING_STATUS.ONLY_TASK
                        : i == 0 ? Constants.TASK_LINKING_STATUS.FIRST_TASK
                        : i == group.size() - 1 ? Constants.TASK_LINKING_STATUS.LAST_TASK
                        : Constants.TASK_LINKING_STATUS.MIDDLE_TASK;
                group.get(i).setLinkedStatus(status.status);
                // The groups are flattened in order, so linked tasks stay next to each other in
                // the list.
                tasks.add(group.get(i));
            }
        }
        tasksAsListAdapter.refreshAdapterDataSet(tasks);
        tvNoTasks.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);

        // The offers come with the day; NewTaskActivity shows them from this cache.
        NewTaskData newTaskData = null;
        // An answer without offers sets the cache to null instead of keeping the previous day's
        // offers.
        if (fullDayTaskData.getNewTasks() != null) {
            newTaskData = new NewTaskData();
            newTaskData.setNewTasks(fullDayTaskData.getNewTasks());
        }
        getAppManager().setGlobalNewTaskData(newTaskData);
        tvNewTaskCount.setText(String.valueOf(fullDayTaskData.getNewTaskCount()));
        // The badge is hidden when the count is zero.
        tvNewTaskCount.setVisibility(fullDayTaskData.getNewTaskCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * /change_fleet_status with the switch's new position; it goes back if the server refuses.
     */
    private void changeFleetStatus() {
        // The switch has already flipped by the time onClick runs, so this is the state being
        // asked for.
        final boolean isAvailable = swDutyStatus.isChecked();
        getAppManager().logFirebaseEvent(Keys.FirebaseEvents.TOGGLE_DUTY);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("is_available", isAvailable ? 1 : 0)
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();
        RestClient.getApiInterface(this).changeFleetStatus(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // Stored only once the server accepts, so getFleetStatus keeps the
                        // previous value until then.
                        getAppManager().setFleetStatus(HomeActivity.this, isAvailable);
                    }

                    @Override
                    public void failure(APIError error) {
                        // setChecked does not fire the click listener, so turning the switch back
                        // sends no second request.
                        swDutyStatus.setChecked(!isAvailable);
                    }
                });
    }

    private static DateItem toDateItem(Calendar calendar) {
        // Calendar.MONTH is zero-based, so DateItem gets months 0 to 11.
        return new DateItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static String format(Calendar calendar) {
        // Locale.ENGLISH keeps Western digits whatever the device locale, so request dates and the
        // server's keys compare as plain strings.
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(calendar.getTime());
    }
}
