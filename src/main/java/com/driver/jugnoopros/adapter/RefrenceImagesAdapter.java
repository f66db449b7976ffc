/*
 * Each row loads one string from the list through Picasso, applying CircleTransform and showing a
 * placeholder until the load ends. A tap hands the whole list and that row's index to
 * AddImagesDialog. The list is held by reference, so the dialog gets the same entries the rows
 * show.
 */
package com.driver.jugnoopros.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.dialog.AddImagesDialog;
import com.driver.jugnoopros.plugin.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter to show reference images as circular thumbnails; tapping one opens the image viewer dialog.
 */

public class RefrenceImagesAdapter extends RecyclerView.Adapter<RefrenceImagesAdapter.ViewHolder> {

    private ArrayList<String> imagesList;
    private Activity activity;
   private Context context;
    private final int SQUARE_EDGE;

    public RefrenceImagesAdapter(Activity activity, @NonNull ArrayList<String> imagesList) {
        this.imagesList = imagesList;
        this.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half the display width in pixels, read once at construction; a 1080 px wide display
        // gives 540.
        SQUARE_EDGE = dm.widthPixels / 2 ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is used to inflate the row layout.
        this.context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.refrence_image_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final String image = imagesList.get(position);

        Picasso.with(activity)
                .load(image)
                .transform(new CircleTransform())
                .placeholder(R.mipmap.image_placeholder)
                .into(viewHolder.imgSnapshot);


        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when this row was bound becomes the dialog's starting
                // index.
                viewImages(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;

        public ViewHolder(View snapshotView) {
            super(snapshotView);
            this.snapshotView = snapshotView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
        }

    }

    private void viewImages(int position){
        // The dialog receives the adapter's own list with the literal title "Images".
        new AddImagesDialog.Builder(activity)
                .images(imagesList)
                .title("Images")
                .position(position)
                .build().show();
    }


}
