/*
 * Checks the custom fields of one task. setUp opens it through TaskDetailsTest.openTask into
 * details, and each test works the field views on that screen and then polls the server's copy
 * through serverField, which always reads job "102" of TestApp.AGENT_EMAIL. field finds a field's
 * row by its label on screen, while the server helpers match the server's labels, which use
 * underscores ("Delivery_outcome" for "Delivery outcome"). Fields with a screen of their own
 * (checklist, table) are opened through openField and closed through giveBack, which hands their
 * result to details by hand. Several tests turn caching on and take away the network or the server
 * to check what is kept and sent later.
 */
package com.driver.jugnoopros;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.driver.jugnoopros.activities.SubTaskActivity;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.database.RealmOperations;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;


import static com.driver.jugnoopros.TaskDetailsTest.OMAR;
import static com.driver.jugnoopros.TaskDetailsTest.laidOut;
import static com.driver.jugnoopros.TaskDetailsTest.openTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * T5 to T8: the custom fields of a task opened off the home list, against the stand-in server.
 */
public class CustomFieldsTest extends WithServer {
    /**
     * Reassigned when a test goes back and reopens the task, so field() then reads the new
     * screen's views.
     */
    private TaskDetailsActivity details;

    @Before
    public void setUp() {
        // Must open the task the server keeps as job "102", since that is the job serverField
        // reads.
        details = openTask(OMAR);
    }

    @Test
    public void dropdownValueIsSaved() {
        // Position 2 of the spinner is expected to be "Left at door", the value the server is
        // polled for.
        final View field = field("Delivery outcome");
        ((Spinner) field.findViewById(R.id.spnCustomFieldValues)).setSelection(2);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The field is laid out again on each poll, so its views are current when the
                // label is read after the wait.
                laidOut((ViewGroup) field);
                return "Left at door".equals(serverValue("Delivery_outcome"));
            }
        });
        assertEquals("Left at door", ((TextView) field.findViewById(R.id.tvDropDownValue)).getText().toString());

        // Turns caching on and removes the active network. The picks below, 1 and then back to 2,
        // then happen offline and end on the value the server already holds.
        AppManager.getInstance().setCaching(details, true);
        shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int position : new int[]{1, 2}) {
            ((Spinner) field.findViewById(R.id.spnCustomFieldValues)).setSelection(position);
            laidOut((ViewGroup) field);
            TestApp.idle();
        }
        // Goes back to the home list and reopens the task; the fresh screen must still show "Left
        // at door".
        details.onBackPressed();
        TaskDetailsTest.row(TaskDetailsTest.home, OMAR).findViewById(R.id.rlTask).performClick();
        details = TestApp.next(TaskDetailsActivity.class);
        assertEquals("Left at door", ((TextView) field("Delivery outcome").findViewById(R.id.tvDropDownValue)).getText().toString());
    }

    @Test
    public void refusedFirstPickShowsSelectAgain() throws IOException {
        // Restarts the server with its data rewritten, the first argument replaced by the second,
        // so job_status 1 becomes 3 before the pick.
        restartServerWith("\"job_status\": 1", "\"job_status\": 3");
        final View field = field("Delivery outcome");
        ((Spinner) field.findViewById(R.id.spnCustomFieldValues)).setSelection(3);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                laidOut((ViewGroup) field);
                // Waits for both the message and the dropdown being enabled again.
                return TestApp.texts(details).contains("This task has already ended") && field.findViewById(R.id.rlDropDownParent).isEnabled();
            }
        });
        // The refused pick is not kept: the dropdown shows "Select" again.
        assertEquals("Select", ((TextView) field.findViewById(R.id.tvDropDownValue)).getText().toString());
    }

    @Test
    public void imageIsUploadedViewedAndDeleted() throws IOException {
        View field = field("Proof photos");
        final RecyclerView rvImages = field.findViewById(R.id.rvImages);
        TaskDetailsTest.addImage(details, field.findViewById(R.id.rlAddImages));
        // urls() counting 2 means the server holds a second upload beside the first. Row 1 is the
        // new image, and its hidden progress means its upload ended.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return urls() == 2 && laidOut(rvImages).getChildCount() == 2
                        && rvImages.getChildAt(1).findViewById(R.id.rlProgress).getVisibility() != View.VISIBLE;
            }
        });

        // Tapping the thumbnail opens the viewer, whose pager holds both images.
        laidOut(rvImages).getChildAt(1).findViewById(R.id.imgSnapshot).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.vpImages)).getAdapter().getCount());
        viewer.dismiss();

        // Starting the task redraws the fields, so "Proof photos" and its list are looked up again
        // afterwards.
        details.findViewById(R.id.btnPositive).performClick();
        TaskDetailsTest.waitForText(details, R.id.tvTaskStatus, "Arrived");
        final RecyclerView rendered = laidOut((RecyclerView) field("Proof photos").findViewById(R.id.rvImages));
        // Taps row 1's delete and confirms through the alert's positive button.
        rendered.getChildAt(1).findViewById(R.id.rlDeleteImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return urls() == 1 && laidOut(rendered).getChildCount() == 1;
            }
        });
        // The first image, proof1.png, is the one left at the server.
        assertTrue(serverValue("Proof_photos").contains("/uploads/proof1.png"));
    }

    @Test
    public void imageKeptOfflineThenDeletedOnlineIsNotSentLater() throws IOException {
        // With caching on and the network gone while the image is added, it is kept on the device.
        // The saved NetworkInfo is put back before the task starts.
        AppManager.getInstance().setCaching(details, true);
        ConnectivityManager connectivity = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TaskDetailsTest.addImage(details, field("Proof photos").findViewById(R.id.rlAddImages));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        details.findViewById(R.id.btnPositive).performClick();
        TaskDetailsTest.waitForText(details, R.id.tvTaskStatus, "Arrived");
        // Deletes the kept image in row 1 with the network back.
        laidOut((RecyclerView) field("Proof photos").findViewById(R.id.rvImages)).getChildAt(1).findViewById(R.id.rlDeleteImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleFor(1000);

        details.onBackPressed();
        TaskDetailsTest.row(TaskDetailsTest.home, OMAR).findViewById(R.id.rlTask).performClick();
        Activity reopened = TestApp.next(TaskDetailsActivity.class);
        // Reopening waits until RealmOperations reports nothing pending, so any kept upload would
        // have gone by now; the server must still hold one url.
        TestApp.waitFor(() -> !RealmOperations.isPending(reopened));
        assertEquals(1, urls());
    }

    @Test
    public void imageAddedWhileOneUploadsLeavesItsSlotWhenItFails() throws Exception {
        View field = field("Proof photos");
        final RecyclerView rvImages = field.findViewById(R.id.rvImages);
        TaskDetailsTest.addImage(details, field.findViewById(R.id.rlAddImages));
        while (urls() < 2) Thread.sleep(20);
        // The first upload is polled in real time since it completes off the test thread. The
        // extra 300 ms gives the app time with the response before the server stops.
        Thread.sleep(300);
        // With the server down, the second image's upload fails.
        server.stop();
        TaskDetailsTest.addImage(details, field.findViewById(R.id.rlAddImages));
        // The last row's progress disappearing marks the end of the failed upload. A second later
        // the list must be back to two rows, with the failed image's slot gone.
        TestApp.waitFor(() -> laidOut(rvImages).getChildAt(rvImages.getChildCount() - 1).findViewById(R.id.rlProgress).getVisibility() != View.VISIBLE);
        TestApp.idleFor(1000);
        assertEquals(2, laidOut(rvImages).getChildCount());
    }

    @Test
    public void checklistTickIsSavedAndShownOnReturn() {
        CheckListActivity checklist = openField("Checks", CheckListActivity.class);
        // Ticks row 0, which the polled JSON expects to be "Check the parcel seal".
        laidOut((RecyclerView) checklist.findViewById(R.id.rvCheckList)).getChildAt(0).findViewById(R.id.cbCheckListItem).performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serverValue("Checks").contains("{\"value\":\"Check the parcel seal\",\"check\":\"true\"}");
            }
        });
        // The checklist's result reaches the task screen before the checklist is opened again.
        giveBack(checklist);

        checklist = openField("Checks", CheckListActivity.class);
        RecyclerView rvCheckList = laidOut((RecyclerView) checklist.findViewById(R.id.rvCheckList));
        assertTrue(((CheckBox) rvCheckList.getChildAt(0).findViewById(R.id.cbCheckListItem)).isChecked());
        assertFalse(((CheckBox) rvCheckList.getChildAt(1).findViewById(R.id.cbCheckListItem)).isChecked());

        // Turns caching on and stops the server, then waits after row 1's tap until its box is
        // enabled again, meaning the attempt ended.
        AppManager.getInstance().setCaching(details, true);
        server.stop();
        final View second = rvCheckList.getChildAt(1).findViewById(R.id.cbCheckListItem);
        second.performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.isEnabled();
            }
        });
        // Row 0 is unticked, and Back must then leave the checklist open.
        rvCheckList.getChildAt(0).findViewById(R.id.cbCheckListItem).performClick();
        checklist.onBackPressed();
        assertFalse(checklist.isFinishing());
    }

    @Test
    public void tableRowIsCompletedAndEditedAndShownOnReturn() {
        final SubTaskActivity table = openField("Items", SubTaskActivity.class);
        final RecyclerView rvRows = table.findViewById(R.id.rvCheckList);
        // Two taps before the row redraws must count once: the server's row 0, column 2 becomes
        // "1".
        View complete = laidOut(rvRows).getChildAt(0).findViewById(R.id.btnComplete);
        complete.performClick();
        complete.performClick(); // tapped again before the row is drawn anew
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(cell(0, 2)) && "Completed".equals(((TextView) laidOut(rvRows).getChildAt(0).findViewById(R.id.btnAction)).getText().toString());
            }
        });

        // Enters edit mode, sets column 1 of row 0 to 5, then saves; column 2 keeps its "1".
        table.findViewById(R.id.rlEdit).performClick();
        ViewGroup cells = laidOut(rvRows).getChildAt(0).findViewById(R.id.llTablesItems);
        ((EditText) cells.getChildAt(1).findViewById(R.id.etTableFieldValue)).setText("5");
        table.findViewById(R.id.rlSave).performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "5".equals(cell(0, 1));
            }
        });
        assertEquals("1", cell(0, 2));
        giveBack(table);

        SubTaskActivity reopened = openField("Items", SubTaskActivity.class);
        cells = laidOut((RecyclerView) reopened.findViewById(R.id.rvCheckList)).getChildAt(0).findViewById(R.id.llTablesItems);
        // The reopened table shows the saved 5 in its read-mode TextView.
        assertEquals("5", ((TextView) cells.getChildAt(1).findViewById(R.id.tvTableFieldValue)).getText().toString());
    }

    @Test
    public void readOnlyFieldsCannotBeChanged() {
        // A read-only field shows its value with no EditText anywhere inside its view.
        View orderRef = field("Order reference");
        assertEquals("ORD-5531", ((TextView) orderRef.findViewById(R.id.tvCustomFieldValue)).getText().toString());
        assertNull(TaskDetailsTest.find(orderRef, EditText.class));

        // In edit mode column 0 stays a label ("Chair"), while column 1 gets a visible editor.
        SubTaskActivity table = openField("Items", SubTaskActivity.class);
        table.findViewById(R.id.rlEdit).performClick();
        ViewGroup cells = laidOut((RecyclerView) table.findViewById(R.id.rvCheckList)).getChildAt(0).findViewById(R.id.llTablesItems);
        assertFalse(cells.getChildAt(0).findViewById(R.id.etTableFieldValue).isShown());
        assertEquals("Chair", ((TextView) cells.getChildAt(0).findViewById(R.id.tvTableFieldValue)).getText().toString());
        assertTrue(cells.getChildAt(1).findViewById(R.id.etTableFieldValue).isShown());
    }

    // ---- helpers ----

    /**
     * The task screen's view of the custom field shown under that name.
     */
    private View field(String name) {
        // Searches only the direct children of llCustomFields. Rows without a label view are
        // skipped, and the name must equal the label exactly.
        ViewGroup fields = details.findViewById(R.id.llCustomFields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            TextView label = fields.getChildAt(i).findViewById(R.id.tvCustomFieldLabel);
            if (label != null && name.equals(label.getText().toString())) return fields.getChildAt(i);
        }
        throw new AssertionError("no field " + name);
    }

    private <T extends Activity> T openField(String name, Class<T> screen) {
        // rlCheckList opens the field's own screen, and TestApp.next returns the activity started.
        field(name).findViewById(R.id.rlCheckList).performClick();
        return TestApp.next(screen);
    }

    /**
     * Goes back from the field's screen, its result reaching the task screen.
     */
    private void giveBack(Activity screen) {
        screen.onBackPressed();
        // The field screen's result code and data go to details by hand, and idle lets details act
        // on them.
        shadowOf(details).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestApp.idle();
    }

    private Map<?, ?> serverField(String label) {
        // Reads the agent's job "102" from the server. "custom_field" is a list of maps, each
        // holding "label" and "fleet_data".
        Map<?, ?> fields = (Map<?, ?>) server.getTask(TestApp.AGENT_EMAIL, "102").get("fields");
        for (Object field : (List<?>) fields.get("custom_field")) {
            if (label.equals(((Map<?, ?>) field).get("label"))) return (Map<?, ?>) field;
        }
        throw new AssertionError("no field " + label);
    }

    private String serverValue(String label) {
        // String.valueOf turns a missing value into "null" instead of throwing.
        return String.valueOf(serverField(label).get("fleet_data"));
    }

    private int urls() {
        // Counts "/uploads/" in the value: "a/uploads/p1.png,b/uploads/p2.png" splits into 3
        // parts, giving 2. The limit of -1 keeps a trailing empty part, so a value ending in the
        // marker still counts, and "null" gives 0.
        return serverValue("Proof_photos").split("/uploads/", -1).length - 1;
    }

    private String cell(int row, int col) {
        Object table = serverField("Items").get("fleet_data");
        // Returns null while the table's value is not a map.
        if (!(table instanceof Map)) return null;
        List<?> rows = (List<?>) ((Map<?, ?>) table).get("body");
        // The value's "body" is a list of rows, each a list of cells with "val". String.valueOf
        // lets a non-string val be compared by its text.
        return String.valueOf(((Map<?, ?>) ((List<?>) rows.get(row)).get(col)).get("val"));
    }
}
