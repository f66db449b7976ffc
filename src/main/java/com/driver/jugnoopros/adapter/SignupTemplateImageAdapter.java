/*
 * Shows a horizontal row of image thumbnails for one signup custom field and lets the user view or
 * delete them. Picasso loads each thumbnail with rounded corners, from a web URL or from a local
 * file path. Tapping a thumbnail opens a dialog that pages through every image, starting at the
 * tapped one. Tapping the delete area asks for confirmation and hands the deletion to the
 * activity, unless the item has a non-idle event, in which case a wait message is shown. The
 * adapter keeps the list reference it was given, so changes the activity makes to that list appear
 * after a notify call.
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
import com.driver.jugnoopros.activities.VerificationActivity;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.dialog.AddImagesDialog;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.ImageListItem;
import com.driver.jugnoopros.plugin.RoundedCornerTransform;
import com.driver.jugnoopros.utility.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SignupTemplateImageAdapter extends RecyclerView.Adapter<SignupTemplateImageAdapter.ViewHolder> {

    /**
     * The field these images belong to; its index in the activity's signup template tells the
     * activity which field a deletion targets.
     */
    private final CustomField customField;
    private ArrayList<ImageListItem> imagesList;
    private VerificationActivity activity;

    public SignupTemplateImageAdapter(VerificationActivity activity,
                                      @NonNull ArrayList<ImageListItem> imagesList, CustomField customField) {
        this.imagesList = imagesList;
        this.activity = activity;
        this.customField = customField;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new view
        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_image_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        ImageListItem addImageItem = imagesList.get(position);
        String image = addImageItem.getImageUrl();
        // The progress overlay shows only while the item is uploading. GONE is set explicitly
        // otherwise because a recycled holder keeps the previous row's visibility.
        viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);


        if (image.startsWith("https://") || image.startsWith("http://")) {
            Picasso.with(activity)
                    .load(image)
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.image_placeholder)
                    .into(viewHolder.imgSnapshot);
        } else {
            Picasso.with(activity)
                    .load(new File(image))
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.image_placeholder)
                    .into(viewHolder.imgSnapshot);
        }
        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound, not the holder's current
                // adapter position.
                viewImages(position);
            }
        });
        viewHolder.rlDeleteImage.setVisibility(View.VISIBLE);
        viewHolder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDeleteStatus(position);
            }
        });


    }


    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgSnapshot;
        private View snapshotView;
        private RelativeLayout rlProgressBar;
        private RelativeLayout rlDeleteImage;

        public ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = snapshotView.findViewById(R.id.rlProgress);
            rlDeleteImage = snapshotView.findViewById(R.id.rlDeleteImage);
        }

    }


    /**
     * Collects the URL or path of every item so the dialog can page through all of them, opening
     * at the tapped index.
     */
    private void viewImages(final int position) {
        ArrayList<String> imageListUrl = new ArrayList<>();
        for (ImageListItem imageListItem : imagesList) {
            imageListUrl.add(imageListItem.getImageUrl());
        }
        new AddImagesDialog.Builder(activity).images(imageListUrl).title("Images").position(position).build().show();
    }


    public void checkDeleteStatus(int position) {

        ImageListItem addImageItem = imagesList.get(position);
        // Only idle items may be deleted. The switch has only a default branch, so every idle
        // event reaches the confirmation dialog.
        if (addImageItem.getEvent().isIdle()) {
            switch (addImageItem.getEvent()) {
                default:
                    new OptionsDialog.Builder(activity).message(R.string.delete_this_image_text).listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle argument) {
                            // The activity's current field index is set before the delete call, so
                            // deleteCustomFieldImage removes image `position` of this field.
                            // indexOf gives -1 if the field is not in the template.
                            int index = activity.getSignupTemplate().indexOf(customField);
                            activity.setCustomFieldPosition(index);
                            activity.deleteCustomFieldImage(position);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle argument) {

                        }
                    }).build().show();
            }
        } else {
            // With a message such as "Uploading...", the snackbar reads "Please wait: Uploading is
            // in progress...".
            String message = addImageItem.getEvent().getMessage().replace("...", "");
            message = "Please wait: " + message + " is in progress...";
            Utils.snackBar(activity, message, activity.getWindow().getDecorView(), 2);
        }
    }
}
