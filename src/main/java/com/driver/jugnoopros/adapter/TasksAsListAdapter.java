/*
 * Binds a list of tasks to task-card rows in a RecyclerView and sends taps on a card to the right
 * screen. The host activity decides both how the timeline is drawn and where a tap goes. Inside
 * RelatedTaskActivity, the dot and connector come from the row's position and taps show details in
 * place. Elsewhere, they come from each task's linking status, and taps open either
 * TaxiNewActivity or TaskDetailsActivity. The context field is captured when rows are created and
 * reused during binding and clicks.
 */
package com.driver.jugnoopros.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.jugnoopros.HomeActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.RelatedTaskActivity;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.activities.TaxiNewActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;

public class TasksAsListAdapter extends RecyclerView.Adapter<TasksAsListAdapter.ViewHolder> {

    /**
     * Host screen; its concrete class selects the timeline rules and the click behaviour used
     * below.
     */
    private Activity activity;
    private ArrayList<Task> tasksList;
    /**
     * Filled from the parent in onCreateViewHolder, which RecyclerView calls before any bind, so
     * binding and click handlers rely on it being set.
     */
    private Context context;

    public TasksAsListAdapter(final Activity activity, @NonNull ArrayList<Task> tasksList) {
        this.activity = activity;
        this.tasksList = tasksList;
    }

    /**
     * Empties the list held until now, then adopts the given list by reference and redraws every
     * row.
     */
    public void refreshAdapterDataSet(@NonNull ArrayList<Task> tasksList) {
        this.tasksList.clear();
        this.tasksList = tasksList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskView = inflater.inflate(R.layout.layout_task_item, parent, false);
        return new ViewHolder(taskView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Task task = tasksList.get(position);
        Constants.TaskType taskType = task.getTaskType();

        // Delivery and pick-up rows show the time followed by " - " and the type label; every
        // other task type shows only the time, lower-cased.
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            holder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity) + " - " + task.getTaskTypeText(activity));
        } else {
            holder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity).toLowerCase());
        }

        Log.i("tvTaskTimeAndType", "==" + task.getTimeOfTask(activity).toLowerCase());

        // Line breaks are stripped from the address so it reads as one run of text; a non-empty
        // customer name is put in front, separated by ", ".
        if (task.getCustomerName().isEmpty()) {
            holder.tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
        } else {
            holder.tvTaskAddress.setText(task.getCustomerName() + ", " + task.getJobAddress().replaceAll("\\n", ""));
        }
        holder.tvTaskStatus.setText(task.getTaskStatusDescription());
        // The status text colour comes from the colour resource id carried by the task's status
        // value.
        holder.tvTaskStatus.setTextColor(ContextCompat.getColor(activity, task.getTaskStatus().colorResourceId));


        Font.bind(context, Font.REGULAR,
                new TextView[]{
                        holder.tvTaskAddress, holder.tvTaskStatus});
        Font.bind(context, Font.SEMI_BOLD,
                new TextView[]{
                        holder.tvTaskTimeAndType});

        holder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);

        // In the related-tasks screen the timeline follows list order and the arrow is hidden.
        // With three rows, row 0 gets a filled dot and a line, row 1 a hollow dot and a line, and
        // row 2 a hollow dot with no line.
        if (activity instanceof RelatedTaskActivity) {
            holder.vVerticalSeparator.setVisibility(position == tasksList.size() - 1 ? View.GONE : View.VISIBLE);
            holder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval
                    : R.drawable.white_oval_stroke);
            holder.imgRightArrow.setVisibility(View.GONE);
        } else {
            // The divider is hidden first because rows are recycled; only ONLY_TASK and LAST_TASK
            // turn it back on, closing off a chain of linked tasks.
            holder.vDivider.setVisibility(View.GONE);
            // The linking status places the row in its chain: a lone or first task gets a filled
            // dot and later tasks a hollow one. The connector runs down unless the task ends the
            // chain.
            switch (Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.getLinkedStatus())) {
                case ONLY_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.vDivider.setVisibility(View.VISIBLE);
                    break;

                case FIRST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    break;

                case LAST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.vDivider.setVisibility(View.VISIBLE);
                    break;

                // Any other status is drawn as a middle link, with the connector on and a hollow
                // dot.
                default:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    break;
            }
        }

        holder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (activity instanceof RelatedTaskActivity) {
                    RelatedTaskActivity relatedTaskActivity = (RelatedTaskActivity) activity;
                    relatedTaskActivity.showTaskDetails(task);
                } else {


                    // Incomplete tasks with vertical 1 go to the taxi screen, but only while the
                    // fleet status is on duty. Otherwise a snackbar asks the user to switch, and
                    // the handler returns early, skipping the keyboard hide below.
                    if (!task.isCompleted() && task.getVertical() == 1 ) {
                        if(!AppManager.getInstance().getFleetStatus(activity)){
                            Utils.snackBar(activity, activity.getString(R.string.switch_to_on_duty), 2);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(Task.class.getName(), task);
                        Transition.transit(activity, TaxiNewActivity.class, bundle);
                    }else {
                        // Completed tasks and tasks of other verticals open the details screen
                        // instead.
                        AppManager.getInstance().logFirebaseEvent("task_list_task_card");

                        Intent intent = new Intent(context, TaskDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(Task.class.getName(), task);

                        // Any host other than RelatedTaskActivity must be a HomeActivity, or this
                        // cast throws ClassCastException.
                        HomeActivity homeActivity = (HomeActivity) activity;
                        bundle.putParcelableArrayList("parent_tasks_list",homeActivity.getParentTaskList(task));
                        intent.putExtras(bundle);
                        Log.i("homeActivity.getParentTaskList(task)",""+homeActivity.getParentTaskList(task));
                        // These three views animate into the details screen as shared elements,
                        // matched there by these transition names.
                        Pair<View, String> p1 = Pair.create((View) holder.tvTaskAddress, "address");
                        Pair<View, String> p2 = Pair.create((View) holder.tvTaskTimeAndType, "taskTypeAndTime");
                        Pair<View, String> p3 = Pair.create((View) holder.tvTaskStatus, "taskStatus");

                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(activity, p1, p2, p3);
                        // Request code 507 lets the host recognise the result when the details
                        // screen returns.
                        activity.startActivityForResult(intent, 507, options.toBundle());
                    }

                    Utils.hideSoftKeyboard(activity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }


    /**
     * Looks up the card's child views once per inflated row, so binding reuses them instead of
     * searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTaskTimeAndType, tvTaskAddress, tvTaskStatus;
        private View vVerticalSeparator;
        private ImageView imgDot;
        private final ImageView imgRightArrow;
        private View rlTask;
        private View taskView;
        private View vDivider;

        public ViewHolder(View taskView) {
            super(taskView);
            this.taskView = taskView;
            tvTaskTimeAndType = (TextView) taskView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) taskView.findViewById(R.id.tvAddress);
            tvTaskStatus = (TextView) taskView.findViewById(R.id.tvTaskStatus);
            vVerticalSeparator = taskView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) taskView.findViewById(R.id.imgDot);
            imgRightArrow = (ImageView) taskView.findViewById(R.id.imgRightArrow);
            rlTask = taskView.findViewById(R.id.rlTask);
            vDivider = taskView.findViewById(R.id.vDivider);
        }

        public View getTaskView() {
            return taskView;
        }
    }
}
