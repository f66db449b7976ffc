/*
 * Pages through a list of image items in a ViewPager, inflating one page per item that shows the
 * image and a caption. The caption starts as the item's event message. It is replaced by a fixed
 * text when the item has no path, or by a connectivity message if Picasso fails to load the image.
 * Each page view is itself the key object returned to the pager, so destroying a page just removes
 * that view.
 */
package com.driver.jugnoopros.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.model.ImageListItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements view pager adapter for images uploaded on any custom field
 */
public class ViewImagesAdapter extends PagerAdapter {

    private ArrayList<ImageListItem> imagesList;
    private final LayoutInflater layoutInflater;
    private Activity activity;

    public ViewImagesAdapter(Activity activity, ArrayList<ImageListItem> imagesList) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View customFieldImageView = layoutInflater.inflate(R.layout.list_item_custom_field_image, container, false);
        ImageListItem imageListItem = imagesList.get(position);
        String imagePath = imageListItem.getImageUrl();
        String eventMessage = imageListItem.getEvent().getMessage();
        ImageView imgSnapshot = (ImageView) customFieldImageView.findViewById(R.id.imgSnapshot);
        final TextView tvInformation = (TextView) customFieldImageView.findViewById(R.id.tvInformation);

        tvInformation.setText(eventMessage);

        // A null path skips loading entirely, leaving the image view empty.
        if (imagePath == null) {
            tvInformation.setText("Could not load image.");
        } else {

            Callback callback = new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    tvInformation.setText(activity.getString(R.string.internet_connectivity_issue_text));
                }
            };

            if (imagePath.startsWith("http://") || imagePath.startsWith("https://"))
                Picasso.with(activity).load(imagePath)
                        .into(imgSnapshot, callback);
            else
                Picasso.with(activity).load(new File(imagePath))
                        .into(imgSnapshot, callback);
        }

        container.addView(customFieldImageView);
        return customFieldImageView;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, the same object instantiateItem returns.
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Returning POSITION_NONE makes the pager drop and rebuild its pages on notifyDataSetChanged,
     * so changes to the list reach the screen.
     */
    @Override
    public int getItemPosition(Object object) { return POSITION_NONE; }

}
