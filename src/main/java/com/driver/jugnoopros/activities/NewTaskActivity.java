/*
 * Lists incoming task offers in two lists: tasks flagged just_now under one header, the rest under
 * another, and a header count of job groups. Data comes from the app-wide cache in AppManager when
 * present, otherwise from the new-tasks endpoint. populateData flattens the server's list of
 * groups into the two lists, then render builds adapters and sets visibility. refreshTaskList
 * removes a job's tasks from the lists and the cache. onTaskStatusChanged, for which the screen
 * registers on each resume, repopulates from the cache or reloads. The screen closes itself when
 * nothing is left and broadcasts refresh_data on exit.
 */
package com.driver.jugnoopros.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.adapter.NewTasksAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.dialog.TaskNotificationDialog;
import com.driver.jugnoopros.model.NewTask;
import com.driver.jugnoopros.model.NewTaskData;
import com.driver.jugnoopros.plugin.LinearLayoutManagerWithSmoothScroller;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.DateUtils;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewTaskActivity extends AppCompatActivity implements View.OnClickListener, TaskNotificationDialog.Listener {
    private AppManager appManager;
    private RecyclerView rvNewTasks;
    private TextView tvNewTasks;
    private TextView tvJustNow, tvEarlier;
    private LinearLayout llNewTasks;
    /**
     * Number of job groups, taken as the size of the outer list, not the number of tasks;
     * refreshTaskList lowers it by one per removed job.
     */
    private int newTasksCount;
    /**
     * Set while a reload is pending so refreshData does not start another; render clears it at the
     * end of every call.
     */
    private boolean isRefreshing;
    /**
     * Earlier tasks, those whose just_now is not 1, flattened across all groups.
     */
    private ArrayList<NewTask> timeSortedTasksList;
    private RecyclerView rvLatestTask;
    /**
     * Tasks whose just_now equals 1, flattened across all groups.
     */
    private ArrayList<NewTask> latestTaskList;
    private NewTasksAdapter latestTasksAdapter;
    private NewTaskData newTaskData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task);
        initializeData();
    }


    /**
     * Initializing data and shows if any newTask available
     */

    private void initializeData() {
        appManager = AppManager.getInstance();
        rvNewTasks = (RecyclerView) findViewById(R.id.rvNewTasks);
        rvNewTasks.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        rvLatestTask = (RecyclerView) findViewById(R.id.rvLatestTask);
        rvLatestTask.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        tvNewTasks = (TextView) findViewById(R.id.tvNewTasks);
        tvJustNow = (TextView) findViewById(R.id.tvJustNow);
        tvEarlier = (TextView) findViewById(R.id.tvEarlier);
        llNewTasks = (LinearLayout) findViewById(R.id.llNewTasks);
        RelativeLayout rlClose = (RelativeLayout) findViewById(R.id.rlClose);
        rlClose.setOnClickListener(this);
        Font.bind(this, Font.ULTRA_LIGHT, tvNewTasks);
        Font.bind(this, Font.REGULAR, tvJustNow, tvEarlier);
        // A cached copy from an earlier load or removal is shown at once with no network call.
        // Only when there is none does the screen load from the server with the loader shown.
        if (null != appManager.getGlobalNewTaskData()) {
            newTaskData = appManager.getGlobalNewTaskData();
            newTasksCount = newTaskData.getNewTasks().size();
            populateData();
        } else {
            loadTasksFor(true);
        }
    }

    /**
     * Method to get tasks from server
     *
     * @param shouldShowReloadingLayout param to know when the api call should show loader
     */
    private void loadTasksFor(boolean shouldShowReloadingLayout) {
        // Only the part of today's date before the first space is sent, which drops any time
        // portion.
        String currentDate = DateUtils.getInstance().getTodaysDate().split(" ")[0];
        CommonParams commonParams = new CommonParams.Builder()
            .add("access_token", Dependencies.getAccessToken(this))
            .add("date", currentDate)
            .build();
        RestClient.getApiInterface(this).getNewTasks(commonParams.getMap())
            .enqueue(new ResponseResolver<CommonResponse>(this, shouldShowReloadingLayout, false) {
                @Override
                public void success(CommonResponse commonResponse) {
                    try {
                        // Parsing happens inside the try, so a malformed body takes the same exit
                        // path as a failed request.
                        newTaskData = commonResponse.toResponseModel(NewTaskData.class);
                        newTasksCount = newTaskData.getNewTasks().size();
                        populateData();
                        // The loaded data is cached in AppManager so the next opening of this
                        // screen and onTaskStatusChanged can reuse it.
                        if (null != appManager)
                            appManager.setGlobalNewTaskData(newTaskData);
                        else {
                            appManager = AppManager.getInstance();
                            appManager.setGlobalNewTaskData(newTaskData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Passing null lists makes render's first check throw. Its catch block
                        // then hides the list container and closes the screen after 100 ms.
                        render(null, null, 100, false);
                        Utils.snackBar(NewTaskActivity.this, "Failed to parse response",
                            getWindow().getDecorView().findViewById(android.R.id.content), 0);
                    }

                }

                @Override
                public void failure(APIError error) {
                    // A failed request also closes the screen after 100 ms through the same path.
                    render(null, null, 100, false);
                }
            });
    }

    /**
     * Method to populate data
     */
    private void populateData() {
        try {
            timeSortedTasksList = new ArrayList<>();
            latestTaskList = new ArrayList<>();
            timeSortedTasksList.clear();
            latestTaskList.clear();

            /***
             * Here we are changing 2D Array to 1D Array. Tasks received from server are split
             * into latest tasks and earlier tasks based on their just_now flag
             */
            if (newTaskData.getNewTasks().size() == 1) {
                List<NewTask> tasks = newTaskData.getNewTasks().get(0);
                for (int i = 0; i < tasks.size(); i++) {
                    NewTask task = tasks.get(i);
                    // Linking status marks a task's place in its group. A group of one is
                    // ONLY_TASK. In a group of three, the first task is FIRST_TASK, the last is
                    // LAST_TASK, and the middle task keeps whatever status it had.
                    if (tasks.size() == 1)
                        task.setLinkedStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                    else if (i == 0)
                        task.setLinkedStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                    else if (i == tasks.size() - 1)
                        task.setLinkedStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                    // Every task in a group takes the first task's job ID as its parent ID, the
                    // key refreshTaskList removes by. Each task's own time left becomes its parent
                    // timer.
                    task.setParentJobID(Utils.toInt(tasks.get(0).getJob_id()));
                    task.setParentJobTimer(task.getTime_left_in_seconds());
                    if (task.getJust_now() == 1){
                        latestTaskList.add(tasks.get(i));
                    } else {
                        timeSortedTasksList.add(tasks.get(i));
                    }
                }
                tvEarlier.setVisibility(View.GONE);
                tvJustNow.setVisibility(View.GONE);
                rvNewTasks.setVisibility(View.GONE);
            } else {
                // Groups are flattened in order, so tasks keep server order within each of the two
                // lists.
                for (int index = 0; index < newTaskData.getNewTasks().size(); index++) {
                    List<NewTask> tasks = newTaskData.getNewTasks().get(index);
                    for (int i = 0; i < tasks.size(); i++) {
                        NewTask task = tasks.get(i);
                        if (tasks.size() == 1)
                            task.setLinkedStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                        else if (i == 0)
                            task.setLinkedStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                        else if (i == tasks.size() - 1)
                            task.setLinkedStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                        task.setParentJobID(Utils.toInt(tasks.get(0).getJob_id()));
                        task.setParentJobTimer(task.getTime_left_in_seconds());
                        if (task.getJust_now() == 1){
                            latestTaskList.add(tasks.get(i));
                        } else {
                            timeSortedTasksList.add(tasks.get(i));
                        }
                    }
                }
                tvEarlier.setVisibility(View.VISIBLE);
                tvJustNow.setVisibility(View.VISIBLE);
                rvNewTasks.setVisibility(View.VISIBLE);
            }
            render(timeSortedTasksList, latestTaskList, 100, true);
        } catch (Exception e) {
            e.printStackTrace();
            render(null, null, 100, false);
            Utils.snackBar(this, "Failed to parse response",
                getWindow().getDecorView().findViewById(android.R.id.content), 0);
        }
    }

    /**
     * Method to set data to adapter
     *
     * @param timeSortedTasksList List of newtask added to timeSortedTasksList
     * @param latestTasksList     List of newtask added to latestTasksList
     * @param timer               Delay before exiting when both lists are empty
     * @param shouldBeFinished    Unused
     */
    private void render(final ArrayList<NewTask> timeSortedTasksList, final ArrayList<NewTask> latestTasksList, final int timer, boolean shouldBeFinished) {
        try {
            // Both lists empty means nothing is left to offer, so the container is hidden and the
            // exit is posted after timer milliseconds. The rest of the method still runs and
            // updates the count and headers.
            if (timeSortedTasksList.isEmpty() && latestTasksList.isEmpty()) {
                llNewTasks.setVisibility(View.GONE);
                // A new Handler is made per call, so each empty render posts its own exit.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performBackAction();
                    }
                }, timer);
            }

            tvNewTasks.setText(String.valueOf(newTasksCount));
            if (null != timeSortedTasksList && !timeSortedTasksList.isEmpty()) {
                tvEarlier.setVisibility(View.VISIBLE);
                rvNewTasks.setVisibility(View.VISIBLE);
                // A fresh adapter is built on every render rather than updating the old one. Only
                // the latest-list adapter is kept in a field; the earlier one is reached later
                // through rvNewTasks.getAdapter().
                final NewTasksAdapter newTasksAdapter = new NewTasksAdapter(this, timeSortedTasksList);
                rvNewTasks.setAdapter(newTasksAdapter);
                newTasksAdapter.notifyDataSetChanged();
            } else {
                tvEarlier.setVisibility(View.GONE);
                rvNewTasks.setVisibility(View.GONE);
            }

            if (null != latestTasksList && !latestTasksList.isEmpty()) {
                tvJustNow.setVisibility(View.VISIBLE);
                rvLatestTask.setVisibility(View.VISIBLE);
                latestTasksAdapter = new NewTasksAdapter(this, latestTasksList);
                rvLatestTask.setAdapter(latestTasksAdapter);
                latestTasksAdapter.notifyDataSetChanged();
            } else {
                tvJustNow.setVisibility(View.GONE);
                rvLatestTask.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            llNewTasks.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performBackAction();
                }
            }, timer);
        }
        // The flag is cleared after both paths so a later refreshData can load again.
        isRefreshing = false;
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Method to exit activity
     */
    private void performBackAction() {
        // Receivers registered with the local broadcast manager for refresh_data get it before the
        // screen finishes with a slide-down animation.
        Intent intent = new Intent("refresh_data");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlClose:
                performBackAction();
                break;
        }
    }

    /**
     * Method to reload tasks from server unless a refresh is already running
     */
    public void refreshData() {
        // A call while a load is pending is dropped.
        if (!isRefreshing) {
            isRefreshing = true;
            loadTasksFor(true);
        }
    }


    /**
     * Method to remove the current task from all the tasks that has been received from server
     *
     * @param jobID         selected task jobID
     * @param justNow       to know whether the selected newTask is from latestNewTaskList or OtherList
     * @param timer         delay before exiting if no tasks remain
     * @param autoAllocated whether the task was auto allocated
     */
    public void refreshTaskList(int jobID, int justNow, final int timer, boolean autoAllocated) {
        try {
            // Built from newTaskData's groups below and stored back as the new task data.
            List<List<NewTask>> remainingTasks = new ArrayList<>();
            if (justNow == 1) {
                ArrayList<NewTask> itemsToBeAdded = new ArrayList<>();
                // Keep only the tasks that do not belong to the given job
                for (NewTask newTask : latestTaskList) {
                    if (newTask.getParentJobID() != jobID)
                        itemsToBeAdded.add(newTask);
                }
                // The count drops by one only when a group of the job was in the list.
                if (itemsToBeAdded.size() < latestTaskList.size())
                    newTasksCount--;
                // For example, with five latest tasks of which two belong to job 42, removing 42
                // leaves three and lowers the count once.
                latestTaskList.clear();
                if (itemsToBeAdded.size() > 0)
                    latestTaskList.addAll(itemsToBeAdded);
                // Only the auto-allocated case notifies the adapter here; otherwise render below
                // builds new adapters.
                if (autoAllocated)
                    latestTasksAdapter.notifyDataSetChanged();
            } else {
                ArrayList<NewTask> itemsToBeAdded = new ArrayList<>();
                // Keep only the tasks that do not belong to the given job
                for (NewTask newTask : timeSortedTasksList) {
                    if (newTask.getParentJobID() != jobID)
                        itemsToBeAdded.add(newTask);
                }
                if (itemsToBeAdded.size() < timeSortedTasksList.size())
                    newTasksCount--;
                timeSortedTasksList.clear();
                timeSortedTasksList.addAll(itemsToBeAdded);
                if (autoAllocated)
                    rvNewTasks.getAdapter().notifyDataSetChanged();

            }

            // The cached data keeps every group but the removed job's, so later screens do not show
            // the removed job.
            if (null != appManager && null != newTaskData) {
                // Each group is matched by its first task's parent ID, which populateData set to
                // the group's first job ID, so the job's whole group is dropped.
                for (List<NewTask> tasks : newTaskData.getNewTasks()) {
                    if (tasks.get(0).getParentJobID() != jobID)
                        remainingTasks.add(tasks);
                }
                newTaskData.setNewTasks(remainingTasks);
                appManager.setGlobalNewTaskData(newTaskData);
            }

            /**
             * If not auto allocated, the lists are rendered again;
             * else only the count and headers are updated and the activity exits when no tasks remain
             */
            if (!autoAllocated) {
                // Setting the flag blocks refreshData until render finishes and clears it.
                isRefreshing = true;
                // Rendering again builds new adapters and, if both lists are now empty, closes the
                // screen after timer milliseconds.
                render(timeSortedTasksList, latestTaskList, timer, true);
            } else {
                tvNewTasks.setText(String.valueOf(newTasksCount));
                // A zero count closes the screen at once, with no timer delay.
                if (newTasksCount == 0)
                    performBackAction();
                if (null == latestTaskList || latestTaskList.isEmpty())
                    tvJustNow.setVisibility(View.GONE);
                if (null == timeSortedTasksList || timeSortedTasksList.isEmpty())
                    tvEarlier.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the lists are rendered again, as in the non-auto-allocated case.
            isRefreshing = true;
            render(timeSortedTasksList, latestTaskList, timer, true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppManager is given this screen on each resume and pause, and the task notification
        // listener is registered again on every resume.
        appManager.resume(this);
        appManager.registerTaskNotificationListener(this);
    }

    @Override
    protected void onPause() {
        appManager.pause(this);
        super.onPause();
    }

    /**
     * The lists' adapters are let go, so the offers' countdowns stop with the screen.
     */
    @Override
    protected void onDestroy() {
        rvNewTasks.setAdapter(null);
        rvLatestTask.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onTaskStatusChanged(int purpose, Bundle backpack) {
        // Purposes 1 and 2 reuse the cached data when there is any and repopulate with no network
        // call. Any other purpose, or no cache, triggers a reload unless one is pending.
        if(purpose == 1 || purpose == 2) {
            if(null!=appManager.getGlobalNewTaskData()){
                newTaskData=appManager.getGlobalNewTaskData();
                newTasksCount = newTaskData.getNewTasks().size();
                populateData();
            } else
                refreshData();
        } else
            refreshData();
    }
}
