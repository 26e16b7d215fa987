/*
 * Signs in as a guest against the test backend and opens the screen a tapped community
 * notification leads to, waiting for its single post row. The tests then follow the group through
 * the sign-in screen's result, open the group's settings, try a like as a guest, list the likers,
 * and open author profiles together with their followers and following lists.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Async;
import testsupport.GuestSignIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PostNotificationActivityTest {

    private PostNotificationActivity notification;
    private RecyclerView posts;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Sets the device id before the guest sign-in that the rest of setUp relies on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "7d41e0b95c2a8f36");
        GuestSignIn.run();
        // What a tapped community notification hands the screen: the post, its group and the reader's follow state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostNotificationActivity.class)
                .putExtra("notificationPostId", "701").putExtra("groupId", "grp-102").putExtra("typeValue", "1")
                .putExtra("title", "The Daily Ledger readers").putExtra("follow", "12").putExtra("isFollow", "0");
        notification = Robolectric.buildActivity(PostNotificationActivity.class, intent).setup().get();
        posts = notification.findViewById(R.id.article_following_list);
        // Waits for the adapter and exactly one laid-out row, because the tests reach the post
        // through getChildAt(0).
        Async.await(() -> posts.getAdapter() != null && posts.getChildCount() == 1);
    }

    /** Following the group (after signing in), its settings, liking without a sign-in, and the post's likers. */
    @Test
    public void groupFollowSettingsAndLikes() throws Exception {
        Button follow = notification.findViewById(R.id.buttonfollow);
        // As a guest, following starts FollowingLoginActivity for a result and passes the group id
        // as grpId.
        follow.performClick();
        IntentForResult login = shadowOf(notification).getNextStartedActivityForResult();
        assertEquals(FollowingLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("grp-102", login.intent.getStringExtra("grpId"));
        // Hands RESULT_OK back as if sign-in had succeeded, so the screen completes the follow and
        // the button text becomes "UnFollow".
        shadowOf(notification).receiveResult(login.intent, Activity.RESULT_OK, null);
        Async.await(() -> follow.getText().toString().equals("UnFollow"));

        notification.findViewById(R.id.following_setting).performClick();
        Intent settingsIntent = shadowOf(notification).getNextStartedActivity();
        assertEquals("grp-102", settingsIntent.getStringExtra("groupId"));
        PostSettingActivity settings = Robolectric.buildActivity(PostSettingActivity.class, settingsIntent).setup().get();
        SwitchCompat followSwitch = settings.findViewById(R.id.post_setting_follow);
        assertEquals(settings.getString(R.string.follow_this_group), followSwitch.getText().toString());

        // Liking without a sign-in also sends the reader to FollowingLoginActivity.
        posts.getChildAt(0).findViewById(R.id.likeimg).performClick();
        assertEquals(FollowingLoginActivity.class.getName(), shadowOf(notification).getNextStartedActivity().getComponent().getClassName());

        posts.getChildAt(0).findViewById(R.id.like_count_text).performClick();
        // The likes screen is built from the intent recorded for the like-count tap, and its list
        // is filled asynchronously.
        GetLikesActivity likes = Robolectric.buildActivity(GetLikesActivity.class, shadowOf(notification).getNextStartedActivity()).setup().get();
        ListView people = likes.findViewById(R.id.people_list);
        Async.await(() -> people.getAdapter() != null);
        assertEquals(1, people.getAdapter().getCount());
        assertEquals("Ben Pages", people.getAdapter().getItem(0));
        assertEquals(likes.getString(R.string.post_likes), ((TextView) likes.findViewById(R.id.people_list_title)).getText().toString());
    }

    /** The post's author opens on their community profile with all their posts. */
    @Test
    public void authorProfileShowsTheirPosts() throws Exception {
        // Tapping the author's name opens CommunityUserPostsActivity for that author.
        posts.getChildAt(0).findViewById(R.id.post_username).performClick();
        Intent profileIntent = shadowOf(notification).getNextStartedActivity();
        CommunityUserPostsActivity profile = Robolectric.buildActivity(CommunityUserPostsActivity.class, profileIntent).setup().get();
        RecyclerView list = profile.findViewById(R.id.community_user_post_recycler);
        Async.await(() -> list.getAdapter() != null);
        // The profile row, then Ada Reader's three posts.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** A card reader's own post opens their own profile, whose Followers and Following counts open both lists. */
    @Test
    public void ownProfileOpensFollowersAndFollowing() throws Exception {
        // Replaces the guest session with a card sign-in, so the post opened next belongs to the
        // signed-in reader.
        IssueActivityNewTest.signInWithCard();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostNotificationActivity.class)
                .putExtra("notificationPostId", "705").putExtra("groupId", "grp-103").putExtra("typeValue", "1")
                .putExtra("title", "Wander Far readers").putExtra("follow", "3").putExtra("isFollow", "0");
        PostNotificationActivity own = Robolectric.buildActivity(PostNotificationActivity.class, intent).setup().get();
        RecyclerView ownPosts = own.findViewById(R.id.article_following_list);
        Async.await(() -> ownPosts.getAdapter() != null && ownPosts.getChildCount() == 1);
        ownPosts.getChildAt(0).findViewById(R.id.post_username).performClick();
        CommunityUserPostsActivity profile = Robolectric.buildActivity(CommunityUserPostsActivity.class, shadowOf(own).getNextStartedActivity()).setup().get();
        RecyclerView list = profile.findViewById(R.id.community_user_post_recycler);
        Async.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The title "My Posts" shows the profile was opened as the reader's own.
        assertEquals("My Posts", profile.getTitle().toString());

        // Row 0 is the profile header, which carries the follower and following counts.
        TextView followers = list.getChildAt(0).findViewById(R.id.community_user_post_user_followers_count);
        assertEquals("2 Followers", followers.getText().toString());
        followers.performClick();
        // The list is expected to hold two names, in this order.
        assertEquals(Arrays.asList("Ada Reader", "Ben Pages"), people(profile));
        TextView following = list.getChildAt(0).findViewById(R.id.community_user_post_user_following_count);
        assertEquals("1 Following", following.getText().toString());
        following.performClick();
        assertEquals(Arrays.asList("Ada Reader"), people(profile));
    }

    /** The names on the people list the profile opened last. */
    private static List<Object> people(CommunityUserPostsActivity profile) throws Exception {
        GetUserFollower screen = Robolectric.buildActivity(GetUserFollower.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView people = screen.findViewById(R.id.people_list);
        Async.await(() -> people.getAdapter() != null);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < people.getAdapter().getCount(); i++) names.add(people.getAdapter().getItem(i));
        return names;
    }
}
