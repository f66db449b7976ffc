/*
 * Shows a swipeable tutorial pager with a row of page indicators and one action label that opens
 * the sign-in screen. Page changes come back through onPageSelected, which changes the label to
 * Skip or Done and fills the indicator for the current page. The pages come from
 * OnBoardingAdapter, while the labels index the Constants.OnBoarding values and the children of
 * llIndicators by page position. So that enum and the indicator row need at least as many entries
 * as the adapter has pages.
 */
package com.driver.jugnoopros.fragment.launcher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.LauncherActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.adapter.OnBoardingAdapter;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.structure.BaseFragmentX;
import com.driver.jugnoopros.utility.Font;

public class OnBoardingFragment extends BaseFragmentX implements ViewPager.OnPageChangeListener{
    private static final String TAG = OnBoardingFragment.class.getSimpleName();
    private LauncherActivity activity;
    /**
     * One cached instance is handed out by getInstance. setInstance swaps it, and it throws
     * ClassCastException for any fragment that is not an OnBoardingFragment.
     */
    private static OnBoardingFragment onBoardingFragment;

    private RelativeLayout rootOnBoarding;
    private ViewPager vpTutorials;
    private LinearLayout rlBottomBar,llIndicators;
    private TextView tvAction;
    private Constants.OnBoarding[] onBoardingItems;

    public static Fragment getInstance(){
        if (onBoardingFragment == null) {
            onBoardingFragment = new OnBoardingFragment();
        }
        return onBoardingFragment;
    }

    public static void setInstance(Fragment instance) {
        onBoardingFragment = (OnBoardingFragment)instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_on_boarding, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View parentView) {
        activity = (LauncherActivity)getActivity();
        vpTutorials = (ViewPager) parentView.findViewById(R.id.vpTutorials);
        tvAction = (TextView) parentView.findViewById(R.id.tvAction);
        // Skip and Done differ only in their text. A click on either always calls showSignInScreen
        // with true.
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showSignInScreen(OnBoardingFragment.this,true);
            }
        });
        Font.bind(activity,Font.MEDIUM,tvAction);

        rlBottomBar = (LinearLayout) parentView.findViewById(R.id.rlBottomBar);
        llIndicators = (LinearLayout) parentView.findViewById(R.id.llIndicators);
        rootOnBoarding = (RelativeLayout) parentView.findViewById(R.id.rootOnBoarding);
        // The enum values are read once so that onPageSelected can index them by page position.
        onBoardingItems = Constants.OnBoarding.values();
        vpTutorials.addOnPageChangeListener(this);
        vpTutorials.setAdapter(new OnBoardingAdapter(activity));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Constants.OnBoarding onBoarding = onBoardingItems[position];
        String action = activity.getString(R.string.skip_text);
        // Only the last page gets Done. For example, with three items, position 2 shows Done and
        // positions 0 and 1 show Skip.
        if(position == onBoardingItems.length - 1){
            action = activity.getString(R.string.done_text);
        }
        tvAction.setText(action);

        int count = llIndicators.getChildCount();
        // Every indicator is reset first and then the one at position is filled. position must be
        // a valid child index, or getChildAt returns null and the call on it throws.
        for (int i = 0; i < count; i++) {
            llIndicators.getChildAt(i).setBackgroundResource(R.drawable.switcher);
        }
        llIndicators.getChildAt(position).setBackgroundResource(R.drawable.switcher_filled);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
