/*
 * Delivers push payloads to MyGCMListener through service start commands and checks what results:
 * the notification shown and the intent its tap fires, the row stored for the notification centre,
 * the bell-dot preference and the saved registration token. Each test polls a shadowed
 * NotificationManager or the database, because the service does its work asynchronously.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.models.PushNotificationModel;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MyGCMListenerTest {

    private Application app;
    /**
     * Shadow of the system NotificationManager, used to count posted notifications and read them
     * back.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a data push the way the messaging service is started for one; returns the notification it posts. */
    private Notification push(String data) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("data", data);
        Robolectric.buildService(MyGCMListener.class, intent).create().startCommand(0, 1);
        Async.await(() -> notifications.size() > 0);
        return notifications.getAllNotifications().get(0);
    }

    /**
     * A new-issue push of type "2" for magazine "101", with its own uniq_id.
     */
    private static final String NEW_ISSUE = "{\"type\":\"2\",\"message\":\"The June issue is out\","
            + "\"title\":\"The Daily Ledger\",\"mag_id\":\"101\",\"uniq_id\":\"p1\",\"ed\":\"0\",\"pd\":\"0\"}";

    /** 9.3: a new-issue push is stored for the notification centre, lights the bell dot and is shown, opening the magazine. */
    @Test
    public void newIssuePushIsStoredAndShown() throws Exception {
        Notification shown = push(NEW_ISSUE);

        List<PushNotificationModel> stored = new DatabaseHelper(app).getNotifications();
        assertEquals(1, stored.size());
        assertEquals("2", stored.get(0).getType());
        // For this push type the stored data field holds the magazine id taken from mag_id.
        assertEquals("101", stored.get(0).getData());
        assertEquals("The June issue is out", stored.get(0).getMessage());
        // A "0" read status means the push is stored as unread.
        assertEquals("0", stored.get(0).getReadStatus());
        assertTrue(AppPreferences.getInstance(app).getBoolean("Notification_Dot_Enable"));

        assertEquals("The Daily Ledger", shown.extras.getString(Notification.EXTRA_TITLE));
        // The shadow returns the intent wrapped in the notification's PendingIntent, so the tap
        // target is checked without firing it.
        Intent target = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(IssueActivityNew.class.getName(), target.getComponent().getClassName());
        assertEquals("101", target.getStringExtra("magazine_id"));
    }

    /** A push of a type the app does not know is shown as a plain notification that opens the app, and is not stored. */
    @Test
    public void unknownPushOpensTheAppAndIsNotStored() throws Exception {
        // The title is empty and type "99" is unknown. The asserts below expect a fixed app title
        // instead, with a tap that starts SplashActivity.
        Notification shown = push("{\"type\":\"99\",\"message\":\"Hello\",\"title\":\"\"}");

        assertEquals("Zinely", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(new DatabaseHelper(app).getNotifications().isEmpty());
    }

    /** A CleverTap push with a magazine link is kept; tapping it in the notification centre lands on that magazine, and back starts the app. */
    @Test
    public void storedCleverTapLinkLandsOnTheMagazine() throws Exception {
        // This push has no "data" extra. Its fields come in wzrk_ keys, and wzrk_dl carries a web
        // link to magazine 101.
        Intent intent = new Intent();
        intent.putExtra("wzrk_pid", "ct-1");
        intent.putExtra("nt", "The Daily Ledger");
        intent.putExtra("nm", "Read the new issue");
        intent.putExtra("wzrk_dl", "https://www.zinely.example/en/mag/101");
        Robolectric.buildService(MyGCMListener.class, intent).create().startCommand(0, 1);
        // The test waits for the stored row rather than a notification, since the stored row is
        // what the centre lists.
        Async.await(() -> !new DatabaseHelper(app).getNotifications().isEmpty());

        NotificationCenterActivity centre = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        RecyclerView list = centre.findViewById(R.id.notification_activity_push_list);
        Async.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The centre's tap starts SharingActivity. Building that activity from the recorded intent
        // makes it forward to IssueActivityNew, with the id matching the link's last path segment.
        SharingActivity link = Robolectric.buildActivity(SharingActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        Intent landing = shadowOf(link).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), landing.getComponent().getClassName());
        assertEquals("101", landing.getStringExtra("magazine_id"));

        IssueActivityNew magazine = Robolectric.buildActivity(IssueActivityNew.class, landing).setup().get();
        magazine.onBackPressed();
        // Opened through a link, the magazine has no app stack behind it, so back is expected to
        // start SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(magazine).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a type "6" push whose message is "More on " plus the keyword and whose uniq_id is
     * "k-" plus the keyword, so different keywords give different ids. The keyword is spliced into
     * the JSON raw and must not contain quotes.
     */
    private static String keywordPush(String keyword) {
        return "{\"type\":\"6\",\"message\":\"More on " + keyword + "\",\"keyword\":\"" + keyword
                + "\",\"uniq_id\":\"k-" + keyword + "\",\"ed\":\"0\",\"pd\":\"0\"}";
    }

    /** Two keyword pushes: each notification opens the search on its own keyword. */
    @Test
    public void eachKeywordNotificationOpensItsOwnKeyword() throws Exception {
        push(keywordPush("star"));
        // The second push is sent directly rather than through push(), because push() waits only
        // for a count above zero, which the first notification already meets.
        Robolectric.buildService(MyGCMListener.class, new Intent().putExtra("data", keywordPush("zebra crossings"))).create().startCommand(0, 1);
        Async.await(() -> notifications.size() == 2);

        for (Notification shown : notifications.getAllNotifications()) {
            // Recovers the keyword by dropping the 8-character prefix. For example, "More on zebra
            // crossings" yields "zebra crossings", which must equal that same notification's
            // selectedTopic extra.
            String keyword = shown.extras.getString(Notification.EXTRA_TEXT).substring("More on ".length());
            assertEquals(keyword, shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("selectedTopic"));
        }
    }

    /** 9.4: a new registration token is kept as reg_id. */
    @Test
    public void newTokenIsKept() throws Exception {
        // An intent with the new-token action, carrying the token extra, reaches the same service
        // path that receives a refreshed registration token.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN);
        intent.putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm-token-42");
        Robolectric.buildService(MyGCMListener.class, intent).create().startCommand(0, 1);
        // Polls until reg_id is non-empty; the empty default stands for "not saved yet".
        Async.await(() -> !AppPreferences.getInstance(app).getString("reg_id", "").isEmpty());

        assertEquals("fcm-token-42", AppPreferences.getInstance(app).getString("reg_id", ""));
    }

    /** 9.5: tapping an offer notification lands on the category screen, marks it read; back from there starts the app afresh. */
    @Test
    public void tapLandsOnTheOfferAndBackRestartsTheApp() throws Exception {
        // The app has run once, so its first sync has stored the categories the offer screen shows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        // Runs the splash sync first so the category screen has stored categories to show.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Async.await(() -> !new DatabaseHelper(app).getCategories("1").isEmpty());

        Notification shown = push("{\"type\":\"4\",\"message\":\"Half price on science\",\"cid\":\"2\","
                + "\"cname\":\"Science\",\"uniq_id\":\"p4\",\"ed\":\"0\",\"pd\":\"0\"}");
        Intent target = shadowOf(shown.contentIntent).getSavedIntent();
        // Before the tap target is opened, the stored offer is still unread.
        assertEquals("0", new DatabaseHelper(app).getNotifications().get(0).getReadStatus());

        MagazineCategoryActivity offer = Robolectric.buildActivity(MagazineCategoryActivity.class, target).setup().get();
        // Merely creating the category screen from the notification's intent marks the stored row
        // read, with no tap in the list.
        assertEquals("1", new DatabaseHelper(app).getNotifications().get(0).getReadStatus());
        offer.onBackPressed();

        Intent next = shadowOf(offer).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Back both starts SplashActivity and finishes this screen.
        assertTrue(offer.isFinishing());
    }
}
