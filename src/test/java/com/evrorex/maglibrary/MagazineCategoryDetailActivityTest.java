/*
 * Walks a category offer from a delivered push to a magazine. It seeds the stored categories by
 * running the splash screen once, then delivers a type 4 push to the messaging service and waits
 * for it to be posted. Next it opens the notification centre, taps the stored row, opens the
 * category detail screen from the intent that tap produced, and taps a cover.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MagazineCategoryDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    /**
     * Measures and lays out the list at a fixed 1080×1920 so view holders exist, then returns the
     * row view at the given adapter position.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An offer push on a category, opened from the notification centre, shows the category's grid; a cover opens the magazine. */
    @Test
    public void categoryGridFromTheNotificationCentre() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app has run once, so its first sync has stored the categories that the screen looks the name up in.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        // Setting up the splash screen starts the first sync. The await below polls until
        // categories are stored under "1".
        Robolectric.buildActivity(SplashActivity.class).setup();
        Async.await(() -> !new DatabaseHelper(app).getCategories("1").isEmpty());
        // The push body names category id "2" with the name "Science". The detail screen shows
        // that category's magazines.
        Intent push = new Intent().putExtra("data", "{\"type\":\"4\",\"message\":\"Half price on science\",\"cid\":\"2\","
                + "\"cname\":\"Science\",\"uniq_id\":\"p4\",\"ed\":\"0\",\"pd\":\"0\"}");
        // Starts the service with the push in its "data" extra. The await then polls the
        // notification manager's shadow until something is posted, which confirms the push was
        // handled before the centre is opened.
        Robolectric.buildService(MyGCMListener.class, push).create().startCommand(0, 1);
        Async.await(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);

        NotificationCenterActivity centre = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        RecyclerView notifications = centre.findViewById(R.id.notification_activity_push_list);
        // Rows appear only after the centre loads its stored notifications, so the test waits for
        // a child view before clicking.
        Async.await(() -> notifications.getChildCount() > 0);
        notifications.getChildAt(0).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(MagazineCategoryDetailActivity.class.getName(), next.getComponent().getClassName());

        // The intent recorded from the tap is passed straight to the detail screen, so that screen
        // reads exactly the extras the notification row supplied.
        MagazineCategoryDetailActivity activity = Robolectric.buildActivity(MagazineCategoryDetailActivity.class, next).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerview_category_magazines);
        Async.await(() -> grid.getAdapter() != null);
        // Two magazines are expected in category "2"; the first cover, tapped below, carries id
        // "102".
        assertEquals(2, grid.getAdapter().getItemCount());

        item(grid, 0).findViewById(R.id.cv).performClick();
        Intent magazine = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), magazine.getComponent().getClassName());
        assertEquals("102", magazine.getStringExtra("magazine_id"));
    }
}
