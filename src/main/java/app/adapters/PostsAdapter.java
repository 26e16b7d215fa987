/*
 * Renders a feed of posts as cards with a title, author, image, like count and share count, and
 * hands every user action to a PostActionListener. The adapter keeps its own list, which the
 * constructor fills and updatePosts extends or replaces. Likes are toggled in place: the tap
 * handler checks the stored fbId preference and the current user from DatabaseHelper, tells the
 * listener, changes the post's count and liked flag, and then rebinds the row with
 * notifyItemChanged. Share and like taps call onLoginRequired instead when fbId is null or empty.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.PostModels;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.PostViewHolder> {

    private List<PostModels.Post> posts = new ArrayList<>();
    private Context context;
    private PostActionListener listener;
    private LinearLayout coordinateLayout;
    /**
     * Holds the last uuid read from the database; if no current user is found, it keeps its
     * previous value, which is empty at first.
     */
    private String currentUserUuid = "";
    private DatabaseHelper database;
    private UserDetails currentUser;
    int imageWidth;
    private ImageLoader imageLoader;
    private String fbId;

    public PostsAdapter(Context context, List<PostModels.Post> posts, PostActionListener  listener, int imageWidth) {
        this.context = context;
        // Items are copied into the adapter's own list, so later changes to the caller's list do
        // not show here.
        this.posts.addAll(posts);
        this.listener = listener;
        this.imageWidth = imageWidth;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // getItemViewType returns 0 for every position, so follow_cardview is the layout inflated
        // here.
        if (i == 0) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.follow_cardview, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.follow_cardview_portrait, viewGroup, false);
        }
        return new PostViewHolder(view);
    }
    @Override
    public void onBindViewHolder(PostViewHolder postViewHolder, int i)
    {
        SpannableString content;
        final PostModels.Post post = posts.get(i);
        postViewHolder.titleText.setText(post.getTitle());
        // A count of "1" shows as "1 Like" and "12" shows as "12 Likes", both underlined across
        // the whole text.
        if (post.getLikes() != null && !post.getLikes().isEmpty() && !post.getLikes().equalsIgnoreCase("0")) {
            if (post.getLikes().equalsIgnoreCase("1"))
                content = new SpannableString(post.getLikes() + " Like");
            else
                content = new SpannableString(post.getLikes() + " Likes");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            postViewHolder.likeCountText.setText(content);
        }else {
            // Null, empty and "0" counts all show a plain "0" without underline.
            postViewHolder.likeCountText.setText("0");
        }
        postViewHolder.likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLikesClicked(post.getPostid());
            }
        });
        String strMinRead = AppUtils.formatDate(post.getAdded());
        postViewHolder.timeText.setText(strMinRead);
        // A share count shows only when it is non-empty and not "0"; otherwise the text is
        // cleared, so a reused row does not keep the count from an earlier post.
        if (post.getShares() != null && !post.getShares().isEmpty() && !post.getShares().equalsIgnoreCase("0")) {
            postViewHolder.shareText.setText(post.getShares());
        } else {
            postViewHolder.shareText.setText("");
        }
        postViewHolder.likeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // fbId is read at tap time, so a sign-in that happens after the row was bound is
                // still seen.
                fbId = AppPreferences.getInstance(context).getString("fbId");
                if(fbId != null && !fbId.equals("")) {
                    database = new DatabaseHelper(context);
                    // The database is opened if needed before getCurrentUser queries it.
                    if(!database.getDatabase().isOpen())
                        database.openDatabase();
                    currentUser = database.getCurrentUser();
                    if(currentUser != null)
                        currentUserUuid = currentUser.getUuID();
                    // Users cannot like their own posts
                    if (posts.get(i).getUsrid().equals(currentUserUuid))
                        return;
                    // A like sends action "1" and an unlike sends "2". When liking, a null or empty
                    // count is taken as 0. Otherwise likes must hold a decimal integer here, or
                    // Integer.valueOf throws. For example, "5" becomes "6".
                    if ((posts.get(i).getIsLiked().equals("0"))) {
                        listener.onLikeToggled(post.getPostid(), "1", post.getUsrid(), "1");

                            Integer likes = (post.getLikes() == null || post.getLikes().isEmpty()) ? 0 : Integer.valueOf(post.getLikes());
                            likes = likes + 1;

                        // The model is changed before notifyItemChanged, so the rebind reads the
                        // new count and liked flag from the post.
                        posts.get(i).setLikes(String.valueOf(likes));
                        postViewHolder.likeIcon.setColorFilter(Color.parseColor("#FF337A"));
                        posts.get(i).setIsLiked("1");
                        notifyItemChanged(i);

                    }
                    else if(posts.get(i).getIsLiked().equals("1")){
                        listener.onLikeToggled(post.getPostid(),"1", post.getUsrid(),"2");

                        // Unliking lowers the stored count by one, so "6" becomes "5".
                        Integer likes = Integer.valueOf(post.getLikes());
                        likes = likes - 1;
                        posts.get(i).setLikes(String.valueOf(likes));
                        postViewHolder.likeIcon.setBackgroundResource(R.drawable.like);
                        posts.get(i).setIsLiked("0");
                        notifyItemChanged(i);
                    }
                } else {
                    listener.onLoginRequired();
                }
            }
        });

        // The tint is set on every bind from the post's flag, so a reused row never shows the
        // liked color of another post.
        if(posts.get(i).getIsLiked().equals("1"))
            postViewHolder.likeIcon.setColorFilter(Color.parseColor("#FF337A"));
        else
            postViewHolder.likeIcon.setColorFilter(Color.parseColor("#B2B2B2"));



        postViewHolder.userLayout.setVisibility(View.VISIBLE);
        // Keeps the image's aspect ratio at the fixed width. Multiplication comes before the
        // integer division: imageWidth 600 with height 800 and width 400 gives 600*800/400 = 1200.
        postViewHolder.followImage.getLayoutParams().height = imageWidth * Integer.valueOf(posts.get(i).getHeight()) / Integer.valueOf(posts.get(i).getWidth());
        postViewHolder.followImage.getLayoutParams().width = imageWidth;
        postViewHolder.followImage.requestLayout();
        imageLoader.loadUserImage(post.getUsrimg(), postViewHolder.userImage);
        postViewHolder.userName.setText(post.getUsrname());
        postViewHolder.followImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Post type "1" opens an issue through onIssueOpen, and type "2" opens a magazine
                // with the post's url; any other type ignores the tap.
                if (post.getPosttype().equals("1")) {
                    notifyPostClick(post.getMagid(), post.getIssid(), post.getPostid());
                } else if (post.getPosttype().equals("2")) {
                    if(listener != null)
                        listener.onOpenMagazine(post.getMagid(), post.getIssid(), post.getUrl());
                }
            }
        });
        imageLoader.loadPostImage(post.getImage(), postViewHolder.followImage);

        postViewHolder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserClicked(post.getUsrid(), post.getIsLiked());
            }
        });
        postViewHolder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserClicked(post.getUsrid(), post.getIsLiked());
            }
        });
        postViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fbId = AppPreferences.getInstance(context).getString("fbId");
                if(fbId != null && !fbId.equals("")) {
                    // The listener gets the drawable the image view shows at that moment, which is
                    // the loaded post image once loading has finished.
                    listener.onShareRequested(postViewHolder.followImage.getDrawable(), post);
                } else {
                    listener.onLoginRequired();
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * A new search clears the list before appending, and otherwise the posts are added after the
     * existing ones; either way the whole list is redrawn.
     */
    public void updatePosts(List<PostModels.Post> posts, boolean isNewSearch) {
        if (isNewSearch) {
            if (this.posts != null) {
                this.posts.clear();
            }
        }
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    private void notifyPostClick(String magID, String issueId, String postId) {
        if (listener != null) {
            listener.onIssueOpen(magID, issueId, postId);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    public class PostViewHolder extends RecyclerView.ViewHolder {

        private ImageView likeIcon;
        private CardView card;
        private ImageView commentIcon;

        private TextView likeCountText;
        private TextView shareText;
        private TextView timeText;
        private TextView titleText;
        private TextView userName;
        private ImageView followImage;
        private ImageView userImage;
        private RelativeLayout userLayout;
        private LinearLayout shareLayout;

        public PostViewHolder(View view) {
            super(view);
            // coordinateLayout is an adapter field, so every new holder overwrites it and it ends
            // up holding the layout of the holder created last.
            coordinateLayout = view.findViewById(R.id.coordinateLayout1);
            card = view.findViewById(R.id.cardview);
            titleText = view.findViewById(R.id.cardviewtxt);
            timeText = view.findViewById(com.facebook.R.id.time);
            followImage = view.findViewById(R.id.followimgimg);
            likeIcon = view.findViewById(R.id.likeimg);
            commentIcon = view.findViewById(R.id.commentimg);

            likeCountText = view.findViewById(R.id.like_count_text);
            userImage = view.findViewById(R.id.post_userimg);
            userName = view.findViewById(R.id.post_username);
            userLayout = view.findViewById(R.id.userlayout);
            shareText = view.findViewById(R.id.sharetext);
            shareLayout = view.findViewById(R.id.share_linear);
        }
    }

    public interface PostActionListener {
        /**
         * In this adapter, calls pass "1" as the second argument, and the fourth carries the like
         * or unlike action.
         */
        public void onLikeToggled(String postID, String i, String userID, String is);
        public void onOpenMagazine(String magID, String issueId, String link);

        void onIssueOpen(String magID, String issueId, String postId);

        void onUserClicked(String userID, String isLiked);

        void onShareRequested(Drawable drawable, PostModels.Post post);

        void onLoginRequired();

        void onLikesClicked(String postID);
    }
}
