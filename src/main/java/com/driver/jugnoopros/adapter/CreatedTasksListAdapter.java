/*
 * Lists the tasks built in CreateTaskActivity as cards in a RecyclerView. Each card shows the
 * date, a type label for some task types, and the name with the address. Tapping a card hands its
 * TaskCreated back to activity.editTask. context is captured in onCreateViewHolder and used during
 * binding for strings and fonts, so binding relies on a holder having been created first, as
 * RecyclerView always does.
 */
package com.driver.jugnoopros.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.CreateTaskActivity;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.model.TaskCreated;
import com.driver.jugnoopros.utility.Font;

import java.util.List;

public class CreatedTasksListAdapter extends RecyclerView.Adapter<CreatedTasksListAdapter.ViewHolder> {

    private List<TaskCreated> tasksList;
    private CreateTaskActivity activity;
    /**
     * Set from the parent in onCreateViewHolder; onBindViewHolder reads it.
     */
    private Context context;

    public CreatedTasksListAdapter(CreateTaskActivity activity, @NonNull List<TaskCreated> tasksList) {
        this.activity = activity;
        this.tasksList = tasksList;
    }

    @Override
    public CreatedTasksListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View taskItem = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.layout_task_item, parent, false);

        return new CreatedTasksListAdapter.ViewHolder(taskItem);
    }

    /**
     * Bind data to each field as task card is being created
     *
     * @param viewHolder - viewHolder object
     * @param position - position of the current task in tasksList
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final TaskCreated task = tasksList.get(position);

        Constants.TaskType taskType = task.getTaskType();
        // Only delivery and pick-up tasks get a label, giving "<date> - <text of the type's
        // resourceId>"; other types show the date alone.
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            viewHolder.tvTaskTimeAndType.setText(task.getDate() + " - " + context.getString(taskType.resourceId));
        } else {
            viewHolder.tvTaskTimeAndType.setText(task.getDate());
        }

        // Line breaks are stripped so the address stays on one line. With an empty name the
        // address is shown alone; otherwise it shows "name, address".
        if (task.getName().isEmpty()) {
            viewHolder.tvTaskAddress.setText(task.getAddress().replaceAll("\\n", ""));
        } else {
            viewHolder.tvTaskAddress.setText(task.getName() + ", " + task.getAddress().replaceAll("\\n", ""));
        }

        // The status line is always hidden for these cards.
        viewHolder.tvTaskStatus.setVisibility(View.GONE);

        Font.bind(context, Font.REGULAR, viewHolder.tvTaskAddress, viewHolder.tvTaskStatus);
        Font.bind(context, Font.SEMI_BOLD, viewHolder.tvTaskTimeAndType);
        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
        // The card at position 0 gets a filled black dot; every later card gets an outlined oval.
        viewHolder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);

        viewHolder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the task captured at bind time for editing.
                activity.editTask(task);
            }
        });


    }





    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View taskView;
        private TextView tvTaskTimeAndType;
        private TextView tvTaskAddress;
        private TextView tvTaskStatus;
        private View vVerticalSeparator;
        private ImageView imgDot;
        private final ImageView imgRightArrow;
        private View rlTask;


        public ViewHolder(View itemView) {
            super(itemView);
            taskView = itemView;
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            tvTaskStatus = (TextView) itemView.findViewById(R.id.tvTaskStatus);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) itemView.findViewById(R.id.imgDot);
            imgRightArrow = (ImageView) itemView.findViewById(R.id.imgRightArrow);
            rlTask = itemView.findViewById(R.id.rlTask);
        }


        public View getTaskView() {
            return taskView;
        }

    }

}
