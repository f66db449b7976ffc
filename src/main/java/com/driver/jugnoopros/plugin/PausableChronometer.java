/*
 * A Chronometer that can pause and resume without losing time, shows elapsed time as HH:MM:SS, and
 * asks a Listener to update the fare when the seconds field reaches zero. elapsedTime carries the
 * running total across pauses: stop saves it, start rebuilds the base from it, and every tick
 * refreshes it.
 */
package com.driver.jugnoopros.plugin;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class PausableChronometer extends Chronometer {

    private Listener listener;
    public long elapsedTime;
    public boolean isRunning;

    public PausableChronometer(Context context) {
        super(context);
        init();
    }

    public PausableChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PausableChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void start() {
        // Moving the base back by the saved total resumes the count. For example, 30000 ms saved
        // shows 00:00:30 at once instead of starting from zero.
        setBase(SystemClock.elapsedRealtime() - elapsedTime);
        super.start();
        isRunning = true;
    }

    public void restart() {
        stop();
        // Clearing the total between stop and start is what makes start count from 00:00:00.
        elapsedTime = 0;
        start();
    }

    @Override
    public void stop() {
        // The guard keeps a second stop from overwriting the saved total with time spent paused.
        if (isRunning) {
            elapsedTime = SystemClock.elapsedRealtime() - getBase();
            super.stop();
            isRunning = false;
        }
    }

    private void init() {
        elapsedTime = 0;
        isRunning = false;
        setOnChronometerTickListener(new OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                elapsedTime = time;
                int h = (int) (time / 3600000);
                // Example: time 3723000 ms gives h 1, m 2, s 3, shown as 01:02:03. Hours above 99
                // print more than two digits.
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String t = (h < 10 ? "0" + h : h + "") + ":" + (m < 10 ? "0" + m : m + "") + ":" + (s < 10 ? "0" + s : s + "");
                chronometer.setText(t);
                // Ticks come about once a second, so this fires on ticks whose seconds field is 0,
                // such as 00:01:00. The listener is used here directly, so setListener must be
                // called before the chronometer runs.
                if (s == 0) {
                    listener.updateFare();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void updateFare();
    }
}
