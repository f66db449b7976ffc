/*
 * Shows a custom field's images in a horizontal list. An overlay appears while an image uploads, a
 * tap opens a viewer, and a delete button appears for tasks that are not completed. Picasso loads
 * each image from its URL or, when it isn't http or https, from a local file, with rounded corners
 * in both cases. To delete, the item's ActionEvent must be idle; after confirmation the activity
 * is given the field's index and then the image position.
 */
package com.driver.jugnoopros.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.dialog.AddImagesDialog;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.ImageListItem;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.plugin.RoundedCornerTransform;
import com.driver.jugnoopros.utility.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class CustomFieldImageAdapter extends RecyclerView.Adapter<CustomFieldImageAdapter.ViewHolder> {

    private ArrayList<ImageListItem> imagesList;
    private TaskDetailsActivity activity;
    /**
     * Read from the activity once in the constructor; later changes to the activity's current task
     * are not seen here.
     */
    private Task task;
    /**
     * The field these images belong to; its index in the task's custom field list tells the
     * activity which field to delete from.
     */
    private final CustomField customField;

    public CustomFieldImageAdapter(TaskDetailsActivity activity, @NonNull ArrayList<ImageListItem> imagesList, CustomField customField) {

        this.imagesList = imagesList;
        this.activity = activity;
        this.task = activity.getCurrentTask();

        this.customField = customField;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_image_item, parent, false);

        return new ViewHolder(taskItem);
    }

    /**
     * Bind data to each image item as its view is being bound
     *
     * @param viewHolder - viewHolder object
     * @param position   - position of the current image in imagesList
     */


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final ImageListItem addImageItem = imagesList.get(position);
        final String image = addImageItem.getImageUrl();

        // The progress overlay shows only while this image's event is UPLOADING.
        viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent() ==
                Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);

        if (!(image.startsWith("https://") || image.startsWith("http://"))) {
            Picasso.with(activity).load(new File(image))
                    .transform(new RoundedCornerTransform()).placeholder(R.mipmap.image_placeholder).into(viewHolder.imgSnapshot);
        } else {
            Picasso.with(activity).load(image)
                    .transform(new RoundedCornerTransform()).placeholder(R.mipmap.image_placeholder).into(viewHolder.imgSnapshot);
        }

        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the item was bound.
                viewImages(position);
            }
        });

        // Deleting is only offered while the task is not completed.
        if(!task.isCompleted()) {
            viewHolder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDeleteStatus(position);
                }
            });

            viewHolder.rlDeleteImage.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }


    /**
     * Collects every image URL in list order, so the dialog opens at the tapped index of that same
     * list.
     */
    private void viewImages(int position) {
        ArrayList<String> imageListUrl = new ArrayList<String>();
        for (ImageListItem imageListItem : imagesList)
            imageListUrl.add(imageListItem.getImageUrl());

        new AddImagesDialog.Builder(activity).images(imageListUrl).title("Images").position(position).build().show();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private RelativeLayout rlDeleteImage;

        public ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = (RelativeLayout) snapshotView.findViewById(R.id.rlProgress);
            rlDeleteImage = (RelativeLayout) snapshotView.findViewById(R.id.rlDeleteImage);
        }

    }

    public void checkDeleteStatus(final int position) {
        // Check if current image is busy (not idle)
        // Don't allow to do anything at the moment

        final ImageListItem addImageItem = imagesList.get(position);

        // If the image is busy, the message drops its "..." and is wrapped, so "Uploading..."
        // becomes "Please wait: Uploading is in progress...".
        if (!addImageItem.getEvent().isIdle()) {
            String message = addImageItem.getEvent().getMessage().replace("...", "");
            message = "Please wait: " + message + " is in progress...";

            Utils.snackBar(activity, message, activity.getWindow().getDecorView(), 2);
        } else {
            // Allow user request:
            // ask for confirmation and delete

            new OptionsDialog.Builder(activity)
                    .message(R.string.delete_this_image_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // indexOf finds the field by equals and gives -1 if it is absent. The
                            // field position must be set before the delete call so the activity
                            // knows which field the image belongs to.
                            activity.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                            activity.deleteCustomFieldImage(position);
                        }

                        // Cancelling the dialog does nothing.
                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {

                        }
                    }).build().show();
        }
    }

}
