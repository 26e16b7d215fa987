package app.callbacks;

import android.graphics.drawable.Drawable;

import com.evrorex.maglibrary.models.PostModels;

/**
 * The activity that hosts UserPostsFragment. The fragment passes the taps on a post to it.
 */
public interface UserPostsHost {

    void showDeleteOption(boolean show);

    void sharePost(Drawable image, PostModels.Post post);

    void openUrl(String postId, String postUserId, String storeId);

    void requestLogin(String postId, String postTitle, String userId);

    void openIssue(String issueId, String userId, String userName);
}
