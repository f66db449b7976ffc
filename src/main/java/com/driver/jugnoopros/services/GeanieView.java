/*
 * Service that draws a draggable overlay button over other apps while it runs. onCreate inflates
 * the widget, places it at the left edge halfway down the screen and attaches a touch listener. A
 * tap stops the service and reopens the app, while a drag moves the widget by changing the shared
 * layout params and passing them to the window manager. onDestroy removes the overlay, so the
 * widget disappears only when the service stops.
 */
package com.driver.jugnoopros.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.driver.jugnoopros.LauncherActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.AppManager;

public class GeanieView extends Service {

    private WindowManager windowManager;
    private View floatingWidget;

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        floatingWidget = inflater.inflate(R.layout.layout_floating_widget, null);

        // Tells a tap from a drag: the listener claims only single tap-ups, so the down event
        // still reaches the switch below and the drag start is recorded.
        final GestureDetector gestureDetector = new GestureDetector(this, new SingleTapConfirm());

        float density = getResources().getDisplayMetrics().density;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();


        // widget is 88dp wide

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                (int) (88 * density + 0.5f),
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // Top-left gravity makes x and y plain pixel offsets from the screen corner, which the
        // drag math relies on; the width rounds 88dp to pixels, e.g. density 2.0 gives 88 * 2.0 +
        // 0.5 = 176.5, cast to 176.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // Starts halfway down, e.g. y 960 on a display 1920 pixels tall.
        params.y = display.getHeight() / 2;

        floatingWidget.setOnTouchListener(new View.OnTouchListener() {
            // Window and finger positions captured at ACTION_DOWN; each move is measured from
            // these, not from the previous event.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (gestureDetector.onTouchEvent(event)) {
                    // a single tap closes the widget and brings the app back to front
                    try {
                        // stopSelf leads to onDestroy, which removes the overlay; this handler
                        // keeps running and still starts the activity.
                        stopSelf();

                        Activity activity = AppManager.getInstance().getActivity();
                        // Brings back whichever activity AppManager reports, or the launcher when
                        // none is known.
                        Intent intent = new Intent(GeanieView.this, activity != null ? activity.getClass() : LauncherActivity.class);

                        // NEW_TASK is needed because the start comes from a service rather than
                        // from an activity; SINGLE_TOP has the screen already at the top of the
                        // task take the intent, as it was left, instead of a second copy without
                        // its extras.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        AppManager.getInstance().logFirebaseEvent("back_using_floating_widget");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;


                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = params.x;
                            initialY = params.y;

                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;

                        // Reached only when the detector saw no tap, i.e. at the end of a drag;
                        // the widget snaps back to the left edge but keeps its new height.
                        case MotionEvent.ACTION_UP:
                            params.x = 0;
                            windowManager.updateViewLayout(floatingWidget, params);
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            // Raw screen coordinates keep the delta unaffected by the view moving
                            // under the finger: from y 960 with the finger at rawY 1000, moving to
                            // 1100 gives y 1060.
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(floatingWidget, params);
                            return true;
                    }
                }

                return false;
            }
        });
        windowManager.addView(floatingWidget, params);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopSelf();
        // Removes the view synchronously so the overlay is gone as the service is torn down.
        windowManager.removeViewImmediate(floatingWidget);
    }

    /**
     * Claiming the tap-up is what makes gestureDetector.onTouchEvent return true for a tap.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent event) { return true; }
    }
}
