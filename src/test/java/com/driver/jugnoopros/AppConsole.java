/*
 * Runs the app as one long Robolectric test driven from standard input. run starts the StubServer
 * through TestApp and sets up LauncherActivity, then loops: read a command, perform it on the
 * front screen, let follow settle which screen is in front, and print that screen with show. The
 * screens deque is the state these share: follow pushes each activity the app starts and pops
 * finished ones, passing their results down, while perform and show act only on its head. A dialog
 * that is showing is searched before the screen and printed after it.
 */
package com.driver.jugnoopros;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

import androidx.test.platform.app.InstrumentationRegistry;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: LauncherActivity under Robolectric against the stand-in server. It prints
 * what the screen and the dialog in front show and writes the screen's picture under target/, then
 * takes commands on standard input (see the README): screen, tap, type, back, location, push, wait, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppConsole {
    /**
     * The head is the screen in front. The first activity pushed stays at the bottom, because
     * follow pops only while more than one remains.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Numbers the pictures in order, so the first show writes target/screen-0.png and the next
     * writes screen-1.png.
     */
    private int pictures;

    /**
     * The test returns only when standard input ends or a quit line arrives, so it waits on a
     * person or a pipe rather than finishing by itself.
     */
    @Test
    public void run() throws Exception {
        StubServer server = TestApp.start();
        System.out.println("stand-in server: " + server.getUrl());
        // setup() takes the launcher through creation and resume before it becomes the bottom of
        // the stack.
        screens.push(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        TestApp.feedLocation(28.6139, 77.2090);
        TestApp.idleFor(1500);
        show();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // The line is trimmed, so "  quit " also stops the loop; server.stop is reached only after
        // the loop ends.
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            // The limit of 3 keeps the rest of the line in the third word: "tap Sign in now" gives
            // tap, Sign and "in now", which tap and push join back into "Sign in now". A line of
            // only spaces gives a single empty word, which falls to the unknown-command case.
            String[] words = line.trim().split(" ", 3);
            // Any runtime failure prints with a "! " prefix and the loop goes on, and follow and
            // show still run after it. This includes an index error from a command missing its
            // argument and a number that does not parse.
            try {
                perform(words);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            follow();
            show();
        }
        server.stop();
    }

    private void perform(String[] words) {
        // Commands act on the screen in front; location and wait do not use it.
        Activity activity = screens.peek();
        switch (words[0]) {
            case "tap":
                // Rejoins the words split off above, so text with spaces is matched whole.
                String text = words.length > 2 ? words[1] + " " + words[2] : words[1];
                // The showing dialog is searched first, so a button there wins over the same words
                // on the screen behind it.
                View view = dialog() != null ? find(dialog().getWindow().getDecorView(), text) : null;
                if (view == null) view = find(activity.getWindow().getDecorView(), text);
                // The message names only the first word of the text.
                if (view == null) throw new IllegalArgumentException("nothing shows " + words[1]);
                // A clickable match is clicked directly. find returns a non-clickable view only
                // when no ancestor is clickable, and then a touch at its centre reaches whatever
                // lies on top there.
                if (view.isClickable()) view.performClick();
                else touch(view);
                break;
            case "type":
                // words[1] is a view id name as written in the layouts, as in "type etName Zed
                // Park"; getIdentifier gives 0 for an unknown name.
                int id = activity.getResources().getIdentifier(words[1], "id", activity.getPackageName());
                // Only a showing dialog holding a TextView with that id takes the text; otherwise
                // TestApp.enter writes into the activity.
                View field = dialog() != null ? dialog().findViewById(id) : null;
                if (field instanceof TextView) ((TextView) field).setText(words[2]);
                else TestApp.enter(activity, id, words[2]);
                break;
            case "back":
                // follow runs right after, notices whether this finished the screen, and brings
                // back the one below.
                activity.onBackPressed();
                break;
            case "location":
                // Latitude comes first, then longitude. A non-number throws NumberFormatException,
                // which run prints.
                TestApp.feedLocation(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                break;
            case "push":
                String json = words.length > 2 ? words[1] + " " + words[2] : words[1];
                // Delivered as a broadcast limited to the app's package, with the JSON in the
                // "message" extra.
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .setPackage(activity.getPackageName()).putExtra("message", json));
                TestApp.idle();
                // Robolectric only records started services. So the first one the broadcast
                // started is taken and run here by hand as GcmIntentService; with none, the push
                // ends after the broadcast.
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (service != null) {
                    Robolectric.buildIntentService(com.driver.jugnoopros.gcm.GcmIntentService.class, service).create().handleIntent();
                }
                break;
            case "wait":
                // wait takes milliseconds as a long.
                TestApp.idleFor(Long.parseLong(words[1]));
                break;
            // screen does nothing itself; the follow and show after every command do the
            // reprinting.
            case "screen":
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /**
     * Brings up the screens the app started, and goes back to the one below when the one in
     * front finishes, handing it the result as the system would.
     */
    private void follow() throws InterruptedException {
        // Polls until 20 rounds in a row bring no change, since each push or pop resets quiet to
        // 0. A round calls TestApp.idleFor(100) and sleeps 50 ms of real time, so work on other
        // threads can post back. A command that changes no screen therefore still costs 20 rounds.
        for (int quiet = 0; quiet < 20; quiet++) {
            TestApp.idleFor(100);
            Thread.sleep(50);
            Activity top = screens.peek();
            // Robolectric lists each start twice, with and without its request code: take it from both.
            ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Both queues are drained each round. The for-result record wins, so its request code
            // can be kept.
            Intent started = forResult != null ? forResult.intent : plain;
            if (started != null && started.getComponent() != null) {
                try {
                    // The new screen is built from the started class with the very intent the app
                    // sent, so it sees the app's extras.
                    Class<? extends Activity> clazz = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    // A screen that finished as it started the next one is popped before the new
                    // one is pushed, so Back from the new screen does not return to it.
                    if (top.isFinishing()) screens.pop();
                    Activity next = Robolectric.buildActivity(clazz, started).setup().get();
                    // Stored in the new screen's own intent so that, when it finishes, the branch
                    // below knows a result is owed; the default -1 there marks a plain start.
                    if (forResult != null) next.getIntent().putExtra("console.requestCode", forResult.requestCode);
                    screens.push(next);
                    // The finished screen is torn down only after the new one is up.
                    if (top.isFinishing()) destroy(top);
                    quiet = 0;
                } catch (ClassNotFoundException e) {
                    System.out.println("! " + e);
                }
            } else if (top.isFinishing() && screens.size() > 1) {
                screens.pop();
                int requestCode = top.getIntent().getIntExtra("console.requestCode", -1);
                if (requestCode >= 0) {
                    // Hands the revealed screen the finished one's result code and data, as its
                    // onActivityResult would get them.
                    shadowOf(screens.peek()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                // The revealed screen is resumed by hand, and only then is the finished one torn
                // down.
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(screens.peek());
                destroy(top);
                quiet = 0;
            }
        }
    }

    /** A finger on the view's centre, for a word laid over a control that is not its parent. */
    private static void touch(View view) {
        // Finds the centre in window coordinates: a view at (40, 300) of 200 by 48 gives (140,
        // 324).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent to the root view, so the touch goes to whichever view is hit at that point. The up
        // event comes 50 ms after the down.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finished screen goes, as the system ends it. */
    private static void destroy(Activity finished) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, then destroy, the order the system uses.
        instrumentation.callActivityOnPause(finished);
        instrumentation.callActivityOnStop(finished);
        instrumentation.callActivityOnDestroy(finished);
    }

    private void show() throws Exception {
        Activity activity = screens.peek();
        // A finishing front screen gets "(finished)" after its name.
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        for (String text : TestApp.texts(activity)) {
            System.out.println("  " + text);
        }
        if (dialog() != null) {
            System.out.println("== dialog");
            for (String text : TestApp.texts(dialog())) {
                System.out.println("  " + text);
            }
        }
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has zero size, and createBitmap rejects zero width or height,
        // so no picture is written then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The counter advances only when a picture is written. The path is relative to the
            // working directory.
            File file = new File("target/screen-" + (pictures++) + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("  picture: " + file.getPath());
        }
    }

    /** The dialog in front, if one shows. */
    private static Dialog dialog() {
        // The check on isShowing is needed because getLatestDialog can return a dismissed dialog.
        // An older dialog still showing behind a newer dismissed one is not found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Searches depth first in child order, skipping any subtree not shown. Text matches ignoring
     * case and surrounding spaces, so "sign in" matches " Sign In ".
     */
    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            View target = view;
            // Climbs to the nearest clickable ancestor, so a label inside a clickable row taps the
            // row. The climb stops at the root, whose parent is not a View.
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            // Without any clickable ancestor the label itself comes back, and tap touches it
            // instead.
            return target.isClickable() ? target : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
