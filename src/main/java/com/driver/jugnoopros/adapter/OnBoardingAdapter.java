/*
 * Feeds a ViewPager with one page per OnBoarding value. Each page is inflated from the item
 * layout, filled from that value's resource ids and added to the container. The page view is
 * itself the key object, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package com.driver.jugnoopros.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.utility.Font;

/**
 * One page for each Constants.OnBoarding value, in its order: its picture, title and text.
 */
public class OnBoardingAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Taken once, so the number and order of pages follow the enum's declaration.
     */
    private final Constants.OnBoarding[] pages = Constants.OnBoarding.values();

    public OnBoardingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Constants.OnBoarding page = pages[position];
        // Inflated with attachToRoot false because instantiateItem must add the view itself, which
        // it does before returning it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_on_boarding, container, false);
        ((ImageView) view.findViewById(R.id.imgOnBoarding)).setImageResource(page.imageResourceId);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvTitle.setText(page.titleResourceId);
        tvDescription.setText(page.textResourceId);
        Font.bind(context, Font.MEDIUM, tvTitle);
        Font.bind(context, Font.REGULAR, tvDescription);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
