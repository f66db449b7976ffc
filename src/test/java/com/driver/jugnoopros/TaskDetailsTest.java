/*
 * Drives the task details screen through its real views under Robolectric. Each test opens a task
 * with openTask, then clicks buttons, fills dialogs and delivers activity results, and waits for
 * the outcome. It checks the screen, the home list and the task the server stores (its job_status
 * and its history lines). The static helpers find list rows, force RecyclerView layout, search
 * view trees and stand in for the camera. openTask stores the signed-in home screen in the static
 * home field, which later steps read to reopen a task or check its row.
 */
package com.driver.jugnoopros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.jugnoopros.activities.InvoiceWebView;
import com.driver.jugnoopros.activities.RelatedTaskActivity;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.database.RealmOperations;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * T1 to T4, T9, T10 and N5: a task opened off the home list, against the stand-in server.
 */
public class TaskDetailsTest extends WithServer {
    static final String OMAR = "Omar Reyes", PRIYA = "Priya Shah";
    /**
     * Image bytes that addImage writes into the file the camera result points to. They are decoded
     * once, when the class loads.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGNwa9qCFTEMLQkAA3NfAQ/ZfWEAAAAASUVORK5CYII=");

    /**
     * Set by every openTask call. Tests read it after a back press to check the list or to tap a
     * row again.
     */
    static HomeActivity home;
    @Test
    public void statusChangeReachesTheServerAndTheList() {
        final TaskDetailsActivity details = openTask(OMAR);
        assertEquals("Started", text(details, R.id.tvTaskStatus));
        // With the status at Started, the positive button moves the task on. The server must then
        // store 4 for the task.
        details.findViewById(R.id.btnPositive).performClick();
        waitForText(details, R.id.tvTaskStatus, "Arrived");
        assertEquals(4L, server.getTask(TestApp.AGENT_EMAIL, "102").get("job_status"));

        details.onBackPressed();
        // Robolectric does not pass the finished activity's result back on its own, so the test
        // hands it to home. The list's row can update only after that.
        shadowOf(home).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Arrived".equals(((TextView) row(home, OMAR).findViewById(R.id.tvTaskStatus)).getText().toString());
            }
        });
    }

    @Test
    public void completionIsRefusedWhileAMandatoryFieldIsEmptyAndFailingTakesAReason() {
        TaskDetailsActivity details = openTask(PRIYA);
        // This task must first be moved through Started and Arrived, one click each, before
        // completion can be tried.
        details.findViewById(R.id.btnPositive).performClick();
        waitForText(details, R.id.tvTaskStatus, "Started");
        details.findViewById(R.id.btnPositive).performClick();
        waitForText(details, R.id.tvTaskStatus, "Arrived");

        // Clears earlier dialogs, so getLatestAlertDialog returns the dialog this click opens.
        ShadowAlertDialog.reset();
        details.findViewById(R.id.btnPositive).performClick();
        TestApp.idle();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal names the empty mandatory field. The server keeps status 4, which shows that
        // no completion was sent.
        assertTrue(texts(refusal.getWindow().getDecorView()).contains("Package size"));
        assertEquals(4L, server.getTask(TestApp.AGENT_EMAIL, "101").get("job_status"));

        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The negative button asks for a reason. The typed text must appear in the history as
        // "state_changed Failed: <reason>", with status 3 at the server.
        details.findViewById(R.id.btnNegative).performClick();
        TestApp.idle();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(reason.getWindow().getDecorView(), EditText.class)).setText("Shop closed");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(details, R.id.tvTaskStatus, "Failed");
        assertEquals(3L, server.getTask(TestApp.AGENT_EMAIL, "101").get("job_status"));
        assertTrue(history("101").contains("state_changed Failed: Shop closed"));
    }

    @Test
    public void noteAddedThenDeleted() {
        final TaskDetailsActivity details = openTask(OMAR);
        details.findViewById(R.id.tvAddNote).performClick();
        final View note = lastChild(details, R.id.llNotes);
        ((EditText) note.findViewById(R.id.etCustomFieldValue)).setText("Gate code 4411");
        // The same button saves an unsaved note and deletes a saved one. The first click saves,
        // and the second click (below) deletes.
        note.findViewById(R.id.rlSaveDelete).performClick();
        // waitForHistory also requires a non-empty id on the local entry, so this passes only once
        // the server has answered the save.
        waitForHistory(details, "text_added Gate code 4411", true);
        assertTrue(history("102").contains("text_added Gate code 4411"));

        note.findViewById(R.id.rlSaveDelete).performClick();
        waitForHistory(details, "text_added Gate code 4411", false);
        // After the delete the row must leave the screen, and the server history must lose the
        // line.
        assertFalse(note.isAttachedToWindow());
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !history("102").contains("text_added Gate code 4411");
            }
        });
        // A note that was already in the history stays there, so the delete removes only the added
        // line.
        assertTrue(history("102").contains("text_added Customer asked for a call on arrival"));
    }

    @Test
    public void typedAndScannedBarcodesAreAdded() throws IOException {
        TaskDetailsActivity details = openTask(OMAR);
        details.findViewById(R.id.tvAddBarcode).performClick();
        View typed = lastChild(details, R.id.llBarcodes);
        ((EditText) typed.findViewById(R.id.etCustomFieldValue)).setText("PKG-1001");
        typed.findViewById(R.id.rlSaveDelete).performClick();
        waitForHistory(details, "barcode_added PKG-1001", true);

        details.findViewById(R.id.tvAddBarcode).performClick();
        View scanned = lastChild(details, R.id.llBarcodes);
        // With no typed value, the save button starts a scanner for a result instead of saving.
        // The SCAN_RESULT extra of the returned intent fills the field, and the next click saves
        // it.
        scanned.findViewById(R.id.rlSaveDelete).performClick();
        Intent scan = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PKG-2002"));
        assertEquals("PKG-2002", ((EditText) scanned.findViewById(R.id.etCustomFieldValue)).getText().toString());
        scanned.findViewById(R.id.rlSaveDelete).performClick();
        waitForHistory(details, "barcode_added PKG-2002", true);
        assertTrue(history("102").containsAll(java.util.Arrays.asList("barcode_added PKG-1001", "barcode_added PKG-2002")));

        // The server restarts with data rewritten from the first pattern to the second. A new
        // barcode must then be refused with the ended-task message, and its field must stay
        // editable.
        restartServerWith("\"job_status\": 1", "\"job_status\": 3");
        details.findViewById(R.id.tvAddBarcode).performClick();
        View refused = lastChild(details, R.id.llBarcodes);
        ((EditText) refused.findViewById(R.id.etCustomFieldValue)).setText("PKG-3003");
        refused.findViewById(R.id.rlSaveDelete).performClick();
        TestApp.waitFor(() -> TestApp.texts(details).contains("This task has already ended"));
        assertTrue(refused.findViewById(R.id.etCustomFieldValue).isEnabled());
    }

    @Test
    public void noteAndBarcodeSavedOfflineThenRemovedStayRemoved() {
        TaskDetailsActivity details = openTask(OMAR);
        // Caching on and no active network make each save and delete stay on the device.
        AppManager.getInstance().setCaching(details, true);
        shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int[] ids : new int[][]{{R.id.tvAddNote, R.id.llNotes}, {R.id.tvAddBarcode, R.id.llBarcodes}}) {
            details.findViewById(ids[0]).performClick();
            View row = lastChild(details, ids[1]);
            ((EditText) row.findViewById(R.id.etCustomFieldValue)).setText("Gate 4411");
            // Saving and then deleting right away while offline must cancel out. After going back
            // and reopening from the home list, the text must not appear. The loop runs once for
            // notes and once for barcodes, and details is replaced by each reopened screen.
            row.findViewById(R.id.rlSaveDelete).performClick();
            row.findViewById(R.id.rlSaveDelete).performClick();
            details.onBackPressed();
            row(home, OMAR).findViewById(R.id.rlTask).performClick();
            details = TestApp.next(TaskDetailsActivity.class);
            assertFalse(TestApp.texts(details).contains("Gate 4411"));
        }
    }

    @Test
    public void imageAddedViewedAndDeleted() throws IOException {
        final TaskDetailsActivity details = openTask(OMAR);
        final RecyclerView rvImages = details.findViewById(R.id.rvTaskImages);
        addImage(details, details.findViewById(R.id.tvAddImage));
        // The task already has one image, so adding one gives 2.
        waitForImages(rvImages, 2);

        // Tapping the second thumbnail opens a pager over all 2 images, positioned at index 1.
        laidOut(rvImages).getChildAt(1).findViewById(R.id.imgSnapshot).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.vpImages)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vpImages)).getCurrentItem());
        viewer.dismiss();

        laidOut(rvImages).getChildAt(1).findViewById(R.id.rlDeleteImage).performClick();
        // Deleting asks for confirmation. The count drops only after the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForImages(rvImages, 1);

        AppManager.getInstance().setCaching(details, true);
        shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Deleting the last image while offline must hide the whole images section, even though
        // nothing reaches the server.
        laidOut(rvImages).getChildAt(0).findViewById(R.id.rlDeleteImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(details.findViewById(R.id.llTaskImages).isShown());
    }

    @Test
    public void anImageWithoutIdIsKeptAndAnotherStillDeleted() throws IOException {
        // The server restarts with one image's id removed from its data. Tapping delete on that
        // image must leave it in place, and a newly added image can still be deleted, which brings
        // the count back to 1.
        restartServerWith("\"id\": \"1004\",", "");
        final TaskDetailsActivity details = openTask(OMAR);
        final RecyclerView rvImages = details.findViewById(R.id.rvTaskImages);
        laidOut(rvImages).getChildAt(0).findViewById(R.id.rlDeleteImage).performClick();
        addImage(details, details.findViewById(R.id.tvAddImage));
        waitForImages(rvImages, 2);
        rvImages.getChildAt(1).findViewById(R.id.rlDeleteImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForImages(rvImages, 1);
    }

    /** Waits until the task's history and the list both hold n images, the last one uploaded. */
    private void waitForImages(final RecyclerView rvImages, final int n) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With n equal to 2, this needs 2 history lines, 2 rows, and row 1 no longer
                // showing progress.
                return count(history("102"), "image_added") == n && laidOut(rvImages).getChildCount() == n
                        && rvImages.getChildAt(n - 1).findViewById(R.id.rlProgress).getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void imageAddedOfflineIsStoredAndSyncedOnce() throws IOException {
        TaskDetailsActivity details = openTask(OMAR);
        AppManager.getInstance().setCaching(details, true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        addImage(details, details.findViewById(R.id.tvAddImage));
        TestApp.idle();
        // Offline, the list shows both images but the server still has 1, and the upload waits as
        // pending.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rvTaskImages)).getAdapter().getItemCount());
        assertEquals(1, count(history("102"), "image_added"));
        assertTrue(RealmOperations.isPending(details));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        details.onBackPressed();
        // Reopening with the network back makes the pending upload go out.
        row(home, OMAR).findViewById(R.id.rlTask).performClick();
        final TaskDetailsActivity reopened = TestApp.next(TaskDetailsActivity.class);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !RealmOperations.isPending(reopened) && count(history("102"), "image_added") == 2;
            }
        });
        // Waiting a further 500 ms and still finding 2 lines shows the queued upload was sent only
        // once.
        TestApp.idleFor(500);
        assertEquals(2, count(history("102"), "image_added"));
    }

    @Test
    public void referenceImagesAndInvoiceAreShown() {
        TaskDetailsActivity details = openTask(OMAR);
        // The task has 2 reference images, and their section is shown.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rvRefImages)).getAdapter().getItemCount());
        assertTrue(details.findViewById(R.id.llRefImages).isShown());

        details.findViewById(R.id.tvViewInvoice).performClick();
        InvoiceWebView invoice = TestApp.next(InvoiceWebView.class);
        WebView webView = invoice.findViewById(R.id.webViewInvoice);
        // The invoice screen loads its HTML with loadDataWithBaseURL, so the test reads the data
        // of the last such call.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Invoice for task 102"));
    }

    @Test
    public void relatedTasksOpenFromALinkedTaskAndOpenTheirDetails() {
        TaskDetailsActivity pickUp = openTask(PRIYA);
        // This task has linked tasks, so the link to related tasks is shown. The related list must
        // contain 2 rows, and tapping one opens that task's details with job id 102.
        assertTrue(pickUp.findViewById(R.id.tvRelatedTasks).isShown());
        pickUp.findViewById(R.id.tvRelatedTasks).performClick();
        final RelatedTaskActivity related = TestApp.next(RelatedTaskActivity.class);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return laidOut((RecyclerView) related.findViewById(R.id.rvRelatedTasks)).getChildCount() == 2;
            }
        });
        row(related, R.id.rvRelatedTasks, OMAR).findViewById(R.id.rlTask).performClick();
        TaskDetailsActivity delivery = TestApp.next(TaskDetailsActivity.class);
        assertEquals("102", delivery.getCurrentTask().getJob_id());

        // A task with no linked tasks must hide the link.
        row(home, "Lena Park").findViewById(R.id.rlTask).performClick();
        assertFalse(TestApp.next(TaskDetailsActivity.class).findViewById(R.id.tvRelatedTasks).isShown());
    }

    // ---- helpers, shared with CustomFieldsTest ----

    /**
     * Signs in as the seeded agent and taps the home list's row of the customer.
     */
    @Test
    public void unreadableChecklistGoesBackWithoutChangingTheField() throws IOException {
        // The regex puts an "x" before the "[" that opens the checklist items, so their JSON can
        // no longer be read. Opening the checklist and pressing back must finish it with
        // RESULT_CANCELED.
        restartServerWith("\\[(?=\\{\\\\\"value\\\\\": \\\\\"Check)", "x[");
        openTask(OMAR).findViewById(R.id.rlCheckList).performClick();
        CheckListActivity checklist = TestApp.next(CheckListActivity.class);
        checklist.onBackPressed();
        assertTrue(checklist.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checklist).getResultCode());
    }

    /**
     * Signs in, taps the customer's row and waits until the invoice link is visible, which shows
     * the task's details have loaded. It leaves the home screen in home.
     */
    static TaskDetailsActivity openTask(String customer) {
        home = TestApp.signIn(TestApp.AGENT_EMAIL, TestApp.AGENT_PASSWORD, HomeActivity.class);
        row(home, customer).findViewById(R.id.rlTask).performClick();
        final TaskDetailsActivity details = TestApp.next(TaskDetailsActivity.class);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.findViewById(R.id.tvViewInvoice).getVisibility() == View.VISIBLE;
            }
        });
        return details;
    }

    static View row(Activity activity, String customer) {
        return row(activity, R.id.rvTasks, customer);
    }

    /**
     * The list's row whose address starts with the customer's name, once it is there.
     */
    static View row(Activity activity, int listId, final String customer) {
        // Polls until a matching row exists. A RecyclerView creates its child views only during
        // layout, so each poll calls laidOut before scanning. If several rows match, the last one
        // wins.
        final RecyclerView list = activity.findViewById(listId);
        final View[] row = new View[1];
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                laidOut(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView address = list.getChildAt(i).findViewById(R.id.tvAddress);
                    if (address.getText().toString().startsWith(customer)) row[0] = list.getChildAt(i);
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    /**
     * Measures the view at exactly 480 px wide and at most 2000 px high, then lays it out at its
     * measured height. This makes a RecyclerView bind its visible rows.
     */
    static <T extends ViewGroup> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        return view;
    }

    /**
     * Picks the camera in the image chooser the view opens, and returns a small photo as the
     * camera would.
     */
    static void addImage(Activity activity, View addButton) throws IOException {
        // Without this reset, getLatestAlertDialog could return an older dialog instead of the
        // chooser. clickOnItem(0) picks the first entry.
        ShadowAlertDialog.reset();
        addButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The file is written before the result is delivered, so the activity finds the photo when
        // it handles RESULT_OK. The returned intent is empty.
        File photo = new File(activity.getCacheDir(), "images/picked_image.jpg");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        out.write(PNG);
        out.close();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /**
     * The task's history at the server, as "type description" lines.
     */
    List<String> history(String jobId) {
        List<String> lines = new ArrayList<>();
        // job_status and task_history are read from the map of the task the server stores for the
        // agent.
        for (Object item : (List<?>) server.getTask(TestApp.AGENT_EMAIL, jobId).get("task_history")) {
            lines.add(((Map<?, ?>) item).get("type") + " " + ((Map<?, ?>) item).get("description"));
        }
        return lines;
    }

    /**
     * Matches the type plus a space, so a type that only begins with the given text is not
     * counted.
     */
    private static int count(List<String> lines, String type) {
        int count = 0;
        for (String line : lines) if (line.startsWith(type + " ")) count++;
        return count;
    }

    /**
     * Checks the task the screen holds, not the server. A line counts only if its entry has a
     * non-empty id. Passing present as false waits for the line to disappear.
     */
    private static void waitForHistory(final TaskDetailsActivity details, final String line, final boolean present) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean found = false;
                for (com.driver.jugnoopros.model.TaskHistory item : details.getCurrentTask().getTask_history()) {
                    // With |=, a match in any entry sets found, and later entries cannot clear it.
                    found |= line.equals(item.getType() + " " + item.getDescription()) && !item.getId().isEmpty();
                }
                return found == present;
            }
        });
    }

    static void waitForText(final Activity activity, final int id, final String text) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    static View lastChild(Activity activity, int id) {
        ViewGroup group = activity.findViewById(id);
        // Added rows are appended, so the newest is the last child. On an empty group the index is
        // -1, and getChildAt returns null.
        return group.getChildAt(group.getChildCount() - 1);
    }

    /**
     * The texts of the view and those under it.
     */
    static String texts(View view) {
        // A TextView gives its text followed by a newline. Other leaf views give nothing, and
        // groups concatenate their children's texts in order.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Searches depth-first, checking the view before its children. It returns the first view of
     * the type, or null.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
