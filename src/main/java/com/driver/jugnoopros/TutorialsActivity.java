/*
 * Pages through the onboarding screens, one page for each Constants.OnBoarding value, with
 * indicator dots and an action label. The page listener refills the indicators and switches the
 * label from back to done on the last page. Tapping the label or pressing the system back key
 * exits through the same transition. AppManager is notified when the screen pauses and resumes.
 */
package com.driver.jugnoopros;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.adapter.OnBoardingAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Transition;

public class TutorialsActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private int lastColor;
    private LinearLayout llIndicators;
    private TextView tvAction;
    private Constants.OnBoarding[] onBoardingItems;
    private RelativeLayout rootOnBoarding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_on_boarding);
        init();
    }

    private void init() {
        ViewPager vpTutorials = (ViewPager) findViewById(R.id.vpTutorials);
        tvAction = (TextView) findViewById(R.id.tvAction);
        // ViewPager calls onPageSelected only when the page changes, so the first page keeps this
        // label and the dots as the layout defines them.
        tvAction.setText(R.string.back_text);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performBackAction();
            }
        });
        Font.bind(this, Font.MEDIUM, tvAction);
        llIndicators = (LinearLayout) findViewById(R.id.llIndicators);
        rootOnBoarding = (RelativeLayout) findViewById(R.id.rootOnBoarding);
        // Pager positions index this array, so the adapter must not offer more pages than there
        // are values.
        onBoardingItems = Constants.OnBoarding.values();
        vpTutorials.addOnPageChangeListener(this);
        vpTutorials.setAdapter(new OnBoardingAdapter(this));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Constants.OnBoarding onBoarding = onBoardingItems[position];
        // The label reads back on every page except the last. With four values, position 3 shows
        // done.
        String action = getString(R.string.back_text);
        if (position == (onBoardingItems.length - 1)) {
            action = getString(R.string.done_text);
        }
        tvAction.setText(action);
        // Every dot is reset to the outline drawable, and then only the selected one is filled.
        // llIndicators needs a child for each page, because getChildAt returns null past the end.
        final int childCount = llIndicators.getChildCount();
        for (int i = 0; i < childCount; i++) {
            llIndicators.getChildAt(i).setBackgroundResource(R.drawable.switcher);
        }
        llIndicators.getChildAt(position).setBackgroundResource(R.drawable.switcher_filled);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void performBackAction() {
        Transition.exit(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        AppManager.getInstance().pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance().resume(this);

    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }
}
