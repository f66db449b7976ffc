/*
 * Builder gathers the activity, the image list, a title and a start position; build() hands them
 * to the private constructor, which at once inflates the layout, fills the pager and wires the
 * back control, so show() only displays the finished dialog. Each call to build() makes a new,
 * separate dialog.
 */
package com.driver.jugnoopros.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.adapter.ViewImagesAdapter;
import com.driver.jugnoopros.model.ImageListItem;

import java.util.ArrayList;

/**
 * Full-screen viewer of images (local paths or http(s) URLs), one page each, opened on the given
 * position.
 */
public class AddImagesDialog {
    private final Dialog dialog;

    private AddImagesDialog(Builder builder) {
        // The platform's black full-screen theme without a title bar, so the pager takes the whole
        // screen behind the layout's own title row.
        dialog = new Dialog(builder.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_add_images);

        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(builder.title);

        // Each string is wrapped in an ImageListItem for the adapter, in list order, so page i
        // shows images.get(i); an empty list gives a pager with no pages.
        ArrayList<ImageListItem> items = new ArrayList<>();
        for (String image : builder.images) {
            items.add(new ImageListItem(image));
        }
        ViewPager vpImages = (ViewPager) dialog.findViewById(R.id.vpImages);
        vpImages.setAdapter(new ViewImagesAdapter(builder.activity, items));
        // Comes after setAdapter, because with no adapter the pager has no pages to move to.
        vpImages.setCurrentItem(builder.position);

        // The back control only closes the dialog; nothing is reported to the caller.
        dialog.findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Starts as an empty list so build() works without images(); images(null) would make the
         * constructor's loop throw a NullPointerException.
         */
        private ArrayList<String> images = new ArrayList<>();
        private String title;
        /**
         * Defaults to 0, the first page.
         */
        private int position;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder images(ArrayList<String> images) {
            this.images = images;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public AddImagesDialog build() {
            return new AddImagesDialog(this);
        }
    }
}
