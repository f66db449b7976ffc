/*
 * Shows a task's images in a RecyclerView and lets the user view or delete them. Each cell loads a
 * remote URL or a local file with Picasso and shows a progress overlay while the image is
 * uploading. Tapping an image opens a gallery dialog at that position. Tapping delete, wired only
 * while the task is not completed, goes through checkDeleteStatus and a confirmation dialog to
 * deleteImage. deleteImage drops the item from the list and the task history, then either stores
 * the deletion locally or sends it to the server. The list and the Task read at construction are
 * shared with the owning activity.
 */
package com.driver.jugnoopros.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.database.RealmOperations;
import com.driver.jugnoopros.dialog.AddImagesDialog;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.AddImageItem;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.model.TaskHistory;
import com.driver.jugnoopros.plugin.RoundedCornerTransform;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AddedImagesAdapter extends RecyclerView.Adapter<AddedImagesAdapter.ViewHolder> {
    private ArrayList<AddImageItem> imagesList;
    TaskDetailsActivity taskDetailsActivity;
    private TaskDetailsActivity activity;
    private Task task;

    public AddedImagesAdapter(TaskDetailsActivity activity, ArrayList<AddImageItem> imagesList) {
        this.imagesList = imagesList;
        this.activity = activity;
        // The task is read once here, so later work is done on this object, and deleteImage edits
        // its history in place.
        task = activity.getCurrentTask();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_scroll_image_item, parent, false);
        taskDetailsActivity = (TaskDetailsActivity) parent.getContext();
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AddImageItem addImageItem = imagesList.get(position);
        String imgPath = addImageItem.getImage();
        // Cells are reused, so the overlay's visibility is set on every bind, both on and off.
        holder.rlProgressBar.setVisibility(addImageItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);

        if (imgPath.startsWith("https://") || imgPath.startsWith("http://")) {
            Picasso.with(activity).load(imgPath).transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.image_placeholder).into(holder.imgSnapshot);
        } else {
            Picasso.with(activity).load(new File(imgPath)).transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.image_placeholder).into(holder.imgSnapshot);
        }

        holder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, which picks the page the gallery opens
                // on.
                viewImages(position);
            }
        });

        // The delete listener and button are set up only for tasks that are not completed.
        if (!task.isCompleted()) {
            holder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDeleteStatus(position);
                }
            });
            holder.rlDeleteImage.setVisibility(View.VISIBLE);
        }
    }

    public void checkDeleteStatus(final int position) {
        try {
            final AddImageItem imageItem = imagesList.get(position);
            // Deletion is only offered once the image is idle and has a server id
            if (imageItem.getEvent().isIdle() && !imageItem.getId().equalsIgnoreCase("")) {
                // The switch has only a default branch, so every idle image with an id gets the
                // same confirmation dialog.
                switch (imageItem.getEvent()) {
                    default:
                        new OptionsDialog.Builder(activity).message(R.string.delete_this_image_text).listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, Bundle backpack) {
                                // The event is set to DELETING before deleteImage runs. In the
                                // online branch the server callback later replaces it with a
                                // success or failure event.
                                imageItem.setEvent(Constants.ActionEvent.DELETING);
                                deleteImage(position);
                            }

                            @Override
                            public void performNegativeAction(int purpose, Bundle backpack) {
                            }
                        }).build().show();
                }
            } else {
                // Any "..." is stripped from the event's message and the rest is wrapped into a
                // wait notice. A message "X..." becomes "Please wait: X is in progress...".
                String status = imageItem.getEvent().getMessage().replace("...", "");
                status = "Please wait: " + status + " is in progress...";
                Utils.snackBar(activity, status, activity.getWindow().getDecorView(), 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(activity, "Please wait while image is uploading...", activity.getWindow().getDecorView(), 2);
        }
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar, rlDeleteImage;
        private View snapshotView;

        public ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = (RelativeLayout) snapshotView.findViewById(R.id.rlProgress);
            rlDeleteImage = (RelativeLayout) snapshotView.findViewById(R.id.rlDeleteImage);
        }
    }

    private void viewImages(int position) {
        // Collects every image path or URL in list order, so the dialog's indices match adapter
        // positions.
        ArrayList<String> imageListUrl = new ArrayList<>();
        for (AddImageItem image : imagesList) {
            imageListUrl.add(image.getImage());
        }
        new AddImagesDialog.Builder(activity).images(imageListUrl).title("Images").position(position).build().show();
    }

    private void deleteImage(final int position) {
        try {
            final AddImageItem imageItem = imagesList.get(position);
            // The item leaves the adapter's list before the local or remote deletion happens.
            imagesList.remove(position);
            ArrayList<TaskHistory> history = task.getTask_history();
            // Breaking right after the removal means the entries shifted down past i are never
            // visited.
            for (int i = 0; i < history.size(); i++) {
                TaskHistory historyEntry = history.get(i);
                // Only the first "image_added" entry with the same id is removed; an entry without
                // an id is passed over.
                if (historyEntry.getType().equals("image_added") && imageItem.getId().equals(historyEntry.getId())) {
                    history.remove(i);
                    break;
                }
            }
            // The id goes through Utils.assign before it is used in the local record or the
            // request.
            String id = Utils.assign(imageItem.getId());
            // When caching is required, the edited task is written to Realm and the deletion is
            // recorded there with the image path. Otherwise the deletion is sent to the server at
            // once.
            if (AppManager.getInstance().isCachingRequired(activity)) {
                RealmOperations.updateRealmDatabase(activity, task);
                RealmOperations.deleteImage(activity, imageItem.getImage()
                        , "", "image_deleted", activity.getCurrentTask().getJob_id(), id);
                // The activity is told of "image_deleted" in both branches. In the online branch
                // this happens before the request is sent.
                activity.itemAdded("image_deleted");
            } else {
                activity.itemAdded("image_deleted");
                CommonParams commonParams = new CommonParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(activity))
                        .add("type", "image_deleted")
                        .add("job_id", activity.getCurrentTask().getJob_id())
                        .add("id", id)
                        .add("lat", LocationUtils.getLATITUDE(activity))
                        .add("lng", LocationUtils.getLONGITUDE(activity)).build();
                RestClient.getApiInterface(activity).deleteTaskDetail(commonParams.getMap())
                        .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                            @Override
                            public void success(CommonResponse commonResponse) {
                                // Both callbacks only set the event on the removed item object.
                                imageItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_DELETED);
                            }

                            @Override
                            public void failure(APIError error) {
                                imageItem.setEvent(Constants.ActionEvent.FAILED_TO_DELETE);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(activity, "Please wait while image is uploading...", activity.getWindow().getDecorView(), 2);

        }
    }
}
