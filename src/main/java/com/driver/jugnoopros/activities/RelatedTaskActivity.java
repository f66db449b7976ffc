/*
 * Shows the chain of tasks linked to one task and lets the agent open each one in the details
 * screen. render reads the task from the saved state or from the start intent, then
 * loadRelatedTasks asks the server for the linked tasks and fills a single list. If the response
 * carries offered tasks, those are shown; otherwise the agent's own task groups are flattened into
 * relatedTasks. showTaskDetails passes that flattened list along as the parent chain, and a
 * returning result that carries the reload flag fetches the list again.
 */
package com.driver.jugnoopros.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.adapter.NewTasksAdapter;
import com.driver.jugnoopros.adapter.TasksAsListAdapter;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.appdata.Keys;
import com.driver.jugnoopros.model.FullDayTaskData;
import com.driver.jugnoopros.model.NewTask;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks linked to a task (started with it under Task.class.getName()), as one chain: the
 * agent's own linked tasks, which open their details, or the tasks of the offer it belongs to.
 */
public class RelatedTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult matches this code, so only a return from the details screen can trigger a
     * reload.
     */
    private static final int REQUEST_TASK_DETAILS = 507;

    private Task task;
    /**
     * The flattened chain handed to the details screen as its parent list. It is replaced on each
     * load that shows the agent's own tasks; the offer branch leaves it as it was.
     */
    private ArrayList<Task> relatedTasks = new ArrayList<>();
    private RecyclerView rvRelatedTasks;

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_related_task);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.home_related_tasks_text);
        rvRelatedTasks = (RecyclerView) findViewById(R.id.rvRelatedTasks);
        rvRelatedTasks.setLayoutManager(new LinearLayoutManager(this));
        Utils.setOnClickListener(this, findViewById(R.id.rlBack));
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        // After recreation the task comes from the state written in onSaveInstanceState, so the
        // query keeps the same job id.
        task = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState).getParcelable(Task.class.getName());
        loadRelatedTasks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(Task.class.getName(), task);
    }

    /**
     * /get_related_tasks_fleet for the task.
     */
    private void loadRelatedTasks() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJob_id())
                .build();
        RestClient.getApiInterface(this).getRelatedTask(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        FullDayTaskData data = commonResponse.toResponseModel(FullDayTaskData.class);
                        // Offered tasks take precedence: any non-empty newTasks list means the
                        // agent's own groups are not shown.
                        if (data.getNewTasks() != null && !data.getNewTasks().isEmpty()) {
                            ArrayList<NewTask> offeredTasks = new ArrayList<>();
                            // Each inner list is one offer, and they are joined in order; offers
                            // [[a, b], [c]] give the rows a, b, c.
                            for (List<NewTask> offer : data.getNewTasks()) {
                                offeredTasks.addAll(offer);
                            }
                            rvRelatedTasks.setAdapter(new NewTasksAdapter(RelatedTaskActivity.this, offeredTasks));
                        } else {
                            // The list is rebuilt on every load, so a reload after returning from
                            // details does not append the chain a second time.
                            relatedTasks = new ArrayList<>();
                            for (List<Task> group : data.getData()) {
                                relatedTasks.addAll(group);
                            }
                            rvRelatedTasks.setAdapter(new TasksAsListAdapter(RelatedTaskActivity.this, relatedTasks));
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * Opens the task's details, with the chain it belongs to; the list is loaded again on return.
     */
    public void showTaskDetails(Task task) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(Task.class.getName(), task);
        // The details screen uses this list to decide whether to show the related-tasks entry
        // (more than one task) and to check pick-ups before a delivery is completed.
        bundle.putParcelableArrayList(Keys.Extras.PARENT_TASKS_LIST, relatedTasks);
        startActivityForResult(new Intent(this, TaskDetailsActivity.class).putExtras(bundle), REQUEST_TASK_DETAILS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the details screen with the reload flag set refreshes the list; a
        // return with no data keeps the current one.
        if (requestCode == REQUEST_TASK_DETAILS && data != null && data.getBooleanExtra(Keys.Extras.RELOAD_RELATED_TASKS, false)) {
            loadRelatedTasks();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through Transition.exit instead of the default handling, and no result is set
        // here.
        Transition.exit(this);
    }
}
