package com.driver.jugnoopros.mapfiles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its listener when a finger goes down on the map and when it is lifted,
 * which the map itself does not report.
 */
public class TouchableMapFragment extends SupportMapFragment {

    private OnTouchListener onTouchListener;

    public interface OnTouchListener {
        void onTouch();

        void onRelease();
    }

    public void setTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper touchableWrapper = new TouchableWrapper(inflater.getContext());
        touchableWrapper.addView(mapView);
        return touchableWrapper;
    }

    /**
     * Sees every touch before the map does and passes it on unchanged.
     */
    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (onTouchListener != null) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        onTouchListener.onTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onTouchListener.onRelease();
                        break;
                }
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
