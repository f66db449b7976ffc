package com.driver.jugnoopros.structure;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.location.LocationAccess;

/**
 * Base of the app's screens. onCreate calls init with no layout, then render: a screen that
 * overrides init sets its layout there and binds its views, and render fills them. A screen that
 * overrides onCreate instead sets its own layout. The screen in front is told to AppManager, and
 * GPS turned off while it is in front asks to turn it on again.
 */
public class BaseActivity extends AppCompatActivity implements AppManager.OnStateChangeListener {
    protected String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getAppManager().applyLanguage(this);
        super.onCreate(savedInstanceState);
        init(0);
        render(savedInstanceState);
    }

    /**
     * Sets the layout; 0 sets none.
     */
    protected void init(int layoutResourceId) {
        if (layoutResourceId != 0) {
            setContentView(layoutResourceId);
        }
    }

    protected void render(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance().resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppManager.getInstance().pause(this);
    }

    @Override
    public void onStateChanged(Constants.StateChange stateChange, boolean state) {
        if (stateChange == Constants.StateChange.GPS_STATE_CHANGED && !state) {
            LocationAccess.showImproveAccuracyDialog(this);
        }
    }

    public AppManager getAppManager() {
        return AppManager.getInstance();
    }
}
