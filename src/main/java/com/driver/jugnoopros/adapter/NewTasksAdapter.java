/*
 * Renders a job's tasks as a linked chain of rows. Each row's dot, dotted connector, top margin
 * and accept/decline buttons come from the task's linked status, or from its row position when the
 * host is RelatedTaskActivity. Rows with buttons may run a per-holder countdown: each tick writes
 * the remaining seconds back into the task, so a rebound row resumes, and expiry asks
 * NewTaskActivity to reload the list. Button taps read the task at the holder's current position
 * and send decline through an optional reason dialog. They then post the new status and reload on
 * success. onCreateViewHolder must run before any binding, because it captures the context that
 * binding uses.
 */
package com.driver.jugnoopros.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.NewTaskActivity;
import com.driver.jugnoopros.activities.RelatedTaskActivity;
import com.driver.jugnoopros.appdata.Codes;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.dialog.ProgressDialog;
import com.driver.jugnoopros.dialog.TextInputDialog;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.NewTask;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Adapter to show tasks associated with a job.
 */
public class NewTasksAdapter extends RecyclerView.Adapter<NewTasksAdapter.ViewHolder> {

    /**
     * The caller's list itself is stored, not a copy, so positions from RecyclerView index
     * straight into it and getItemCount reads its size.
     */
    private ArrayList<NewTask> tasksList;
    private Activity activity;
    /**
     * Taken from the parent in onCreateViewHolder and used by binding, font setup and
     * getPositiveButtonText; it is null until the first holder exists.
     */
    private Context context;
    /**
     * Every countdown setTimer starts is added here, even after a newer one replaces it on its
     * holder, so onDetachedFromRecyclerView can cancel all of them.
     */
    private ArrayList<CountDownTimer> timers = new ArrayList<>();

    public NewTasksAdapter(Activity activity, @NonNull ArrayList<NewTask> tasksList) {
        this.activity = activity;
        this.tasksList = tasksList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it; RecyclerView attaches the row itself.
        LayoutInflater taskItemInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = taskItemInflater.inflate(R.layout.layout_new_task_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // Shifts a row up by 20dp, converted by convertDpToPixel; at densityDpi 480 that is a top
        // margin of -60 px. Used for LAST_TASK and middle-task rows.
        LinearLayout.LayoutParams negativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        negativeLayoutParams.setMargins(0, -convertDpToPixel(20,context), 0, 0);

        LinearLayout.LayoutParams positiveLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 9dp top margin for ONLY_TASK and FIRST_TASK rows; at 420 dpi, 9 × 2.625 = 23.625
        // truncates to 23 px.
        positiveLayoutParams.setMargins(0, convertDpToPixel(9,context), 0, 0);

        final NewTask task = tasksList.get(position);

        // If task is delivery or pickup then the task type is shown after the date.
        Constants.TaskType taskType = task.getTaskType();
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            viewHolder.tvTaskTimeAndType.setText(task.getTimeAndDateOfTask(activity)
                    .toLowerCase() + " - " + task.getTaskTypeText(activity));
        } else
            viewHolder.tvTaskTimeAndType.setText(task.getTimeAndDateOfTask(activity).toLowerCase());


        // getCustomerName must be non-null, since isEmpty is called on it directly. Newlines are
        // removed from the address with no space put in their place, so "A\nB" becomes "AB".
        if (!task.getCustomerName().isEmpty()) {
            viewHolder.tvTaskAddress.setText(task.getCustomerName() + ", " + task.getJobAddress().replaceAll("\\n", ""));
        } else {
            viewHolder.tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
        }
        Font.bind(context, Font.REGULAR, new TextView[]{viewHolder.tvTaskAddress, viewHolder.tvAccept, viewHolder.tvDecline});
        Font.bind(context, Font.SEMI_BOLD, new TextView[]{viewHolder.tvTaskTimeAndType});

        /*
        Handling UI for previous and next tasks with each have their own specific states and way to represent
         -according to linked status.
         Hiding separator for if last item in list and for one item list
        */
        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
        // In RelatedTaskActivity the row position, not the linked status, decides the look: only
        // the last row drops its connector and only row 0 gets the filled dot.
        if (activity instanceof RelatedTaskActivity) {
            //If it's the last item in the list.
            if (position == tasksList.size() - 1)
                viewHolder.vVerticalSeparator.setVisibility(View.GONE);
            else
                viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);

            viewHolder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);

        } else {
            // The linked-status value is mapped to its enum. ONLY_TASK and LAST_TASK rows show the
            // buttons and may start a timer; FIRST_TASK and any other status, handled as a middle
            // task, hide them.
            switch (Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.getLinkedStatus())) {

                case ONLY_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.llBottomButtons.setVisibility(View.VISIBLE);
                    viewHolder.rlRoot.setLayoutParams(positiveLayoutParams);
                    // A positive parent-job timer starts the countdown; zero or a negative value
                    // hides the timer text instead.
                    if(task.getParentJobTimer()>0)
                        setTimer(viewHolder,task);
                    else
                        viewHolder.tvTimerText.setVisibility(View.GONE);
                    break;

                case FIRST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.llBottomButtons.setVisibility(View.GONE);
                    viewHolder.rlRoot.setLayoutParams(positiveLayoutParams);
                    break;

                case LAST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.llBottomButtons.setVisibility(View.VISIBLE);
                    viewHolder.rlRoot.setLayoutParams(negativeLayoutParams);
                    if(task.getParentJobTimer()>0)
                        setTimer(viewHolder,task);
                    else
                        viewHolder.tvTimerText.setVisibility(View.GONE);

                    break;

                default:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.llBottomButtons.setVisibility(View.GONE);
                    viewHolder.rlRoot.setLayoutParams(negativeLayoutParams);

                    break;
            }
        }
        try {
            // The value goes through Double and is truncated to int, so 1.0 gives 1 and 2.9 gives
            // 2. Any exception in this block is caught below and leaves the button text and
            // Decline visibility as the recycled view last had them.
            int acceptButton = (int) Double.valueOf(task.getAccept_button()).doubleValue();
            viewHolder.tvAccept.setText(getPositiveButtonText(acceptButton));
            // Only 1 (Accepted) shows the Decline button.
            viewHolder.llDecline.setVisibility(acceptButton == 1 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called only from the ONLY_TASK and LAST_TASK cases when the parent-job timer is positive; it
     * counts down from the task's stored remaining seconds in one-second ticks.
     */
    private void setTimer(final ViewHolder viewHolder, final NewTask task)
    {
        // A holder bound again stops its earlier countdown and counts on from the task's
        // remaining time.
        if (viewHolder.cdTimer != null)
            viewHolder.cdTimer.cancel();
        // The 1000L factor makes the milliseconds a long; 90 seconds left gives a 90000 ms timer.
        viewHolder.cdTimer = new CountDownTimer(task.getTime_left_in_seconds() * 1000L, 1000) {
            public void onTick(long millisUntillFinished) {
                // Shows the minutes within the hour and the seconds within the minute, so hours
                // are dropped. For 3725000 ms: 62 minutes minus 60 gives 2, and 3725 s minus 3720
                // gives 5, so the text is "02:05".
                String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntillFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntillFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntillFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntillFinished)));
                viewHolder.tvTimerText.setText(hms);
                // Storing the remaining whole seconds on the task lets a later rebind start its
                // new timer from this point rather than from the first value.
                task.setTime_left_in_seconds(millisUntillFinished / 1000);
            }


            public void onFinish() {
                // Expired timer: refresh the task list once.
                if(task.getTime_left_in_seconds() <=1 && !task.isTimerExpired()) {
                    viewHolder.cdTimer.cancel();
                    task.setTimerExpired(true);
                    ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(),
                            task.getJust_now(),100,true);
                }
            }
        };
        // Made visible here because another bind of this recycled view may have hidden it.
        viewHolder.tvTimerText.setVisibility(View.VISIBLE);
        viewHolder.cdTimer.start();
        timers.add(viewHolder.cdTimer);
    }

    /**
     * A replaced adapter's countdowns stop, so only the shown list's timers act on it.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        for (CountDownTimer timer : timers) {
            timer.cancel();
        }
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    /**
     * Scales dp by densityDpi over the 160-dpi baseline and truncates toward zero; 20dp at 480 dpi
     * gives 60, and at 420 dpi 52.5 becomes 52.
     */
    public static int convertDpToPixel(double dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        double px = dp * (metrics.densityDpi / 160.0);
        return (int) px;
    }

    /**
     * Finds its views once and installs the Accept and Decline handlers. cdTimer holds the
     * countdown that drives this row's timer text, so the next setTimer on the holder can cancel
     * it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View taskView;
        private TextView tvTaskTimeAndType, tvTaskAddress, tvTimerText;
        private View vVerticalSeparator, rlTask;
        private ImageView imgDot;
        private CountDownTimer cdTimer;
        private LinearLayout llBottomButtons, llAccept, llDecline;
        private RelativeLayout rlRoot;
        private TextView tvDecline,tvAccept;

        public ViewHolder(View taskView) {
            super(taskView);
            this.taskView = taskView;
            tvTaskTimeAndType = (TextView) taskView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) taskView.findViewById(R.id.tvAddress);
            vVerticalSeparator = taskView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) taskView.findViewById(R.id.imgDot);
            rlTask = taskView.findViewById(R.id.rlTask);
            llBottomButtons = (LinearLayout) taskView.findViewById(R.id.llBottomButtons);
            tvTimerText = (TextView) taskView.findViewById(R.id.tvTimer);
            llAccept = (LinearLayout) taskView.findViewById(R.id.llAccept);
            llDecline = (LinearLayout) taskView.findViewById(R.id.llDecline);
            rlRoot = (RelativeLayout) taskView.findViewById(R.id.rlRoot);
            tvDecline = (TextView) taskView.findViewById(R.id.tvDecline);
            tvAccept = (TextView) taskView.findViewById(R.id.tvAccept);
            llAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current adapter position at click time, not the position
                    // it was bound at; a row being removed or redrawn has none.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    NewTask task = tasksList.get(getAdapterPosition());
                    // Accept sends the task's next positive status with no reason.
                    changeTaskStatus(task.getParentJobID(), task.getNextPositiveStatusNotification(), null, getAdapterPosition(), task);
                }
            });

            llDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    NewTask task = tasksList.get(getAdapterPosition());
                    checkForReason(getAdapterPosition(), task);
                }
            });
        }

    }

    /**
     * Maps the accept_button code to the label: 1 gives the accepted label, 2 the OK label, and 0
     * or any other value the acknowledged label. It reads context, so it needs onCreateViewHolder
     * to have run.
     */
    public  String getPositiveButtonText(int acceptButton)
    {
        String acceptString;
        switch (acceptButton)
        {
            case 0 :
                acceptString = Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
                break;
            case 1 :
                acceptString = Constants.TaskStatus.ACCEPTED.getActive(context);
                break;
            case 2 :
                acceptString = Constants.TaskStatus.OK.getActive(context);
                break;
            default:
                acceptString = Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
        }
        return acceptString;
    }

    private void changeTaskStatus(final int jobId, final int intendedStatus, final String reason, final int index, final NewTask task) {
        // reason is null for accepts and for declines that need none; latitude and longitude are
        // read from LocationUtils when the request is built.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", intendedStatus)
                .add("job_id", jobId)
                .add("reason", reason)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();

        // Posts the parameter map. On success the list is reloaded; when the status code maps to
        // TASK_DELETED it is reloaded again, with 1000 instead of 100 as the third argument, and
        // the server's message is shown in a snackbar. Failures are only logged.
        RestClient.getApiInterface(activity).changeJobStatus(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                ((NewTaskActivity)activity).refreshTaskList(task.getParentJobID(),task.getJust_now(),100,false);
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                    ((NewTaskActivity)activity).refreshTaskList(task.getParentJobID(),task.getJust_now(),1000,false);
                    Utils.snackBar(activity, commonResponse.getMessage(), 0);
                }

            }

            @Override
            public void failure(APIError error) {
                Log.e("FAILURE", error.getStatusCode() + "\t" + error.getMessage());
            }
        });
    }

    /**
     * Decline sends the task's next negative status; a reason is collected first only when that
     * status is CANCELED.
     */
    private void checkForReason(final int index, final NewTask task) {
        // index is the adapter position at click time. The list is read at it again when Submit
        // runs, so it must still point at the same task then.
        final int intendedStatus = tasksList.get(index).getNextNegativeStatusNotification();
        if (intendedStatus == Constants.TaskStatus.CANCELED.value) {
            TextInputDialog addAReasonDialog = new TextInputDialog.Builder(activity)
                    .hint(activity.getString(R.string.add_a_reason_text))
                    .positiveButton(activity.getString(R.string.submit))
                    .negativeButton(activity.getString(R.string.discard_text))
                    .listener(new TextInputDialog.Listener() {
                        @Override
                        public void performPositiveAction(int requestCode, Bundle bundle) {
                            // The typed text comes back under the bundle's "message" key and is
                            // sent as the reason; Discard does nothing and sends no request.
                            ProgressDialog.dismiss();
                            int jobId = tasksList.get(index).getParentJobID();
                            changeTaskStatus(jobId, intendedStatus, bundle.getString("message"), index, task);
                        }

                        @Override
                        public void performNegativeAction(int requestCode, Bundle bundle) {
                        }
                    }).build();
            addAReasonDialog.show();
        } else {
            ProgressDialog.dismiss();
            int jobId = tasksList.get(index).getParentJobID();
            changeTaskStatus(jobId, intendedStatus, null, index, task);
        }
    }


}
