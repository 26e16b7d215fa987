/*
 * Seeds three stored pushes directly in the database, one of them already expired, and turns the
 * bell dot on. Each test then opens the notification centre and checks its ordering, expiry
 * handling, read marking, single delete and clear-all. The open helper waits until rows are both
 * in the adapter and laid out as children, because the tests address rows by child index.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.models.PushNotificationModel;
import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    private DatabaseHelper db;
    /**
     * Epoch seconds, matching the second-based timestamps stored with each push below.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Stored the way MyGCMListener.recordPush stores a push: an older issue push, a newer
        // offer push and one that has expired.
        db.insertPushNotification("2", "", "A new issue is out", "The Daily Ledger", "101", "u1",
                String.valueOf(now - 60), String.valueOf(now + 3600), "0");
        // The offer's data joins category id, name, message and type with "@@#". Being only 10 s
        // old, it is newer than the issue push.
        db.insertPushNotification("4", "", "Half price", "Zinely Offer", "2@@#Science@@#Half price@@#4", "u2",
                String.valueOf(now - 10), String.valueOf(now + 3600), "0");
        // Expired 300 s ago, so the centre is expected to drop it and also delete it from the
        // database.
        db.insertPushNotification("2", "", "Old news", "Gone", "102", "u3",
                String.valueOf(now - 900), String.valueOf(now - 300), "0");
        // Turned on here so the first test can show that opening the centre clears it.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("Notification_Dot_Enable", true);
    }

    /**
     * The list is handed back through a one-element array alongside the returned activity. The
     * wait requires both adapter items and laid-out children, because callers read rows with
     * getChildAt.
     */
    private NotificationCenterActivity open(RecyclerView[] list) throws Exception {
        NotificationCenterActivity activity = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        list[0] = activity.findViewById(R.id.notification_activity_push_list);
        Async.await(() -> list[0].getAdapter().getItemCount() > 0 && list[0].getChildCount() > 0);
        return activity;
    }

    /**
     * Uses the child index as the adapter position, which holds here because both rows fit on
     * screen.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.notification_push_title)).getText().toString();
    }

    /** 9.1: the stored notifications show newest first, unread; expired ones are dropped; a tap opens the issue and marks it read. */
    @Test
    public void storedNotificationsShowAndOpenTheirTarget() throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        NotificationCenterActivity activity = open(list);

        assertFalse(AppPreferences.getInstance(activity).getBoolean("Notification_Dot_Enable"));
        // Three stored rows minus the expired one gives two.
        assertEquals(2, list[0].getAdapter().getItemCount());
        // Newest first: the offer created 10 s ago comes before the issue created 60 s ago.
        assertEquals("Zinely Offer", title(list[0], 0));
        assertEquals("The Daily Ledger", title(list[0], 1));
        assertEquals(View.VISIBLE, list[0].getChildAt(1).findViewById(R.id.notification_read_status).getVisibility());
        assertEquals(2, db.getNotifications().size());

        // Row 1 is the issue push "u1", whose target is magazine 101.
        list[0].getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("magazine_id"));
        for (PushNotificationModel n : db.getNotifications()) {
            // Only the tapped row is marked read; the offer stays at "0".
            assertEquals(n.getUniqId().equals("u1") ? "1" : "0", n.getReadStatus());
        }
    }

    /** 9.2: in selection mode a row's delete button removes it from the list and the database; "Clear all" empties both. */
    @Test
    public void deleteOneThenClearAll() throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        NotificationCenterActivity activity = open(list);

        // Tapping the delete icon enters selection mode. Idling the main looper runs the posted
        // updates so each row's delete button exists before it is clicked.
        activity.findViewById(R.id.notification_activity_msgdelete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Row 0 is the newer offer "u2", so only the issue push "u1" remains.
        list[0].getChildAt(0).findViewById(R.id.delete_image).performClick();
        List<PushNotificationModel> left = db.getNotifications();
        assertEquals(1, left.size());
        assertEquals("u1", left.get(0).getUniqId());
        assertEquals(1, list[0].getAdapter().getItemCount());

        activity.findViewById(R.id.clear_all_txt).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Clear all asks for confirmation first, and the positive button of the latest dialog
        // confirms it.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View failure = activity.findViewById(R.id.notification_activity_failure_layout);
        // The failure layout serves as the empty state and becomes visible once the list is
        // cleared.
        Async.await(() -> failure.getVisibility() == View.VISIBLE);
        assertTrue(db.getNotifications().isEmpty());
    }
}
