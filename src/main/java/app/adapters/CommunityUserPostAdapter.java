/*
 * Feeds a RecyclerView with an optional profile header followed by one user's posts. When profile
 * details are present, adapter position 0 is the header and each later position maps to posts
 * index position minus one; otherwise positions and post indices are the same. Binding attaches
 * click handlers that report follows, likes, shares, deletions and post opens through the two
 * listener interfaces, and asks for login when the stored "fbId" preference is missing. The header
 * holder's constructor writes the follow button, delete card and edit icon into adapter fields,
 * which the header bind then uses. Public update methods change the post list or header counts and
 * refresh the rows.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.GetUserFollower;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.CommunityUserDetails;
import com.evrorex.maglibrary.models.PostModels.Post;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CommunityUserPostAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private CommunityUserDetails profileDetails;
	private ArrayList<Post> posts = new ArrayList<>();
	private PostInteractionListener postCallback;
	private Context context;
	private ImageLoader imageLoader;
	private int followingColor;
	/**
	 * View-type codes returned by getItemViewType: 0 marks the profile header and 1 a post row.
	 */
	private int profileViewType = 0;
	private int postViewType = 1;
	private PostActionListener actionListener;

	/**
	 * Assigned by ProfileViewHolder's constructor and held by the adapter rather than by a holder,
	 * so they refer to the most recently created header.
	 */
	ImageView modifyPostsIcon;
	RelativeLayout deleteCardView;

	private LinearLayout coordinateLayout;
	private AppCompatButton followButton;
	private Boolean isOwnProfile;
	/**
	 * When true, every bound post row shows its delete icon; setDeleteMode toggles it and rebinds.
	 */
	boolean deleteMode = false;
	int currentPosition = 0;
	/**
	 * Created inside the like click handler when postCallback is set, then reused by later clicks.
	 */
	private DatabaseHelper dbHelper;
	private UserDetails currentUser;
	private String currentUserUuid;

	public CommunityUserPostAdapter(Context context,
			CommunityUserDetails profileData, List<Post> listPost,
			Boolean isOwnProfile, PostActionListener actionListener,
			PostInteractionListener postCallback) {
		// Copies the given posts into the adapter's own list, so later clear or add calls here
		// leave the caller's list untouched; a null listPost throws here.
		posts.addAll(listPost);
		imageLoader = new ImageLoader(context);
		this.profileDetails = profileData;
		this.context = context;
		this.postCallback = postCallback;
		
		// Tint for the like icon of liked posts.
		followingColor = ContextCompat.getColor(context,R.color.followingColor);
		this.isOwnProfile = isOwnProfile;
		this.actionListener = actionListener;
	}

	@Override
	public int getItemCount() {
		// One extra row for the header; e.g. 5 posts with profile details gives 6 rows, without
		// them 5.
		if (profileDetails != null){
			return posts.size() + 1;
		}else{
			return posts.size();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be the header, and only when profile details exist.
		if (position == 0 && profileDetails != null) {
			return profileViewType;
		}
		return postViewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder refSetViewHolder, int position) {
		currentPosition = position;
		if (getItemViewType(position) == profileViewType) {
			ProfileViewHolder holder = (ProfileViewHolder) refSetViewHolder;

			holder.followersCountView.setText(profileDetails
					.getFollowersCount() + " Followers");
			holder.followingCountView.setText(profileDetails
					.getFollowingCount() + " Following");
			imageLoader.loadProfileImage(profileDetails.getUserIamge(),
					holder.profileImage);
			// On one's own profile both counters are underlined, since only then do their clicks
			// open a list.
			if (isOwnProfile) {
				holder.followersCountView.setPaintFlags(holder.followersCountView
						.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); 
				holder.followingCountView.setPaintFlags(holder.followersCountView
						.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); 
			}

			holder.followersCountView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The extra "follower" selects which list GetUserFollower shows: "follower"
					// here, "following" in the handler below.
					if (isOwnProfile) {
						Intent intent = new Intent(context,
								GetUserFollower.class);
						intent.putExtra("follower", "follower");
						context.startActivity(intent);
					}
				}
			});

			holder.followingCountView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isOwnProfile) {
						Intent intent = new Intent(context,
								GetUserFollower.class);
						intent.putExtra("follower", "following");
						context.startActivity(intent);
					}
				}
			});

			// followButton is the adapter field set by the latest ProfileViewHolder, not a member
			// of holder.
			followButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (postCallback != null) {
						// Counts as logged in only when the stored "fbId" is longer than one
						// character; otherwise the login request goes to actionListener.
						if (AppPreferences.getInstance(context).getString("fbId")
								.length() > 1) {
							// Sets three preference flags to true before the follow state changes.
							AppPreferences.getInstance(context).putBoolean("communitychange", true);
							AppPreferences.getInstance(context).putBoolean("topuser", true);
							AppPreferences.getInstance(context).putBoolean("fbfriends", true);
							// Toggles the follow flag locally and reports the new follower count:
							// e.g. "10" followers and not following sends "11" with type "1",
							// while following sends "9" with type "2". Integer.valueOf throws if
							// the count is not numeric, and the stored count is left as it is;
							// updateFollowersCount changes it.
							if (profileDetails.getUserIsFollow().equals(
									"0")) {
								followButton.setText("unFollow");
								profileDetails.setUserIsFollow("1");
								int followerCount = Integer
										.valueOf(profileDetails
												.getFollowersCount());
								followerCount = followerCount + 1;
								postCallback.onFollowChanged("2", "1",String.valueOf(followerCount));
							} else if (profileDetails.getUserIsFollow().equals(
									"1")) {
								followButton.setText("Follow");
								profileDetails.setUserIsFollow("0");
								int followerCount = Integer
										.valueOf(profileDetails
												.getFollowersCount());
								followerCount = followerCount - 1;
								postCallback.onFollowChanged("2",  "2",String.valueOf(followerCount));
							}
							notifyDataSetChanged();
						} else {
						actionListener.onLoginRequested("",
							"2", "1");
						}
					}
				}
			});
			// On one's own profile the name gets a "(you)" suffix and the follow button and delete
			// card are hidden.
			if (isOwnProfile) {
				holder.userNameView.setText(profileDetails.getUserName()
						+ "  (you)");
				followButton.setVisibility(View.GONE);
				deleteCardView.setVisibility(View.GONE);
			} else {
				holder.userNameView
						.setText(profileDetails.getUserName());
			}
		} else {
			// Steps past the header to get the posts index; e.g. adapter position 3 with a header
			// is posts index 2.
			int newPosition = (profileDetails != null) ? position - 1 : position;
			final PostViewHolder holder = (PostViewHolder) refSetViewHolder;
			// Clickable views carry their post index as view id
			holder.titleView.setId(newPosition);
			holder.postImage.setId(newPosition);
			holder.likeLayout.setId(newPosition);
			holder.shareLayout.setId(newPosition);
			holder.titleView.setText(posts.get(newPosition).getTitle());
			if (posts.get(newPosition).getLikes() != null){
				holder.likesCountView
						.setText(posts.get(newPosition).getLikes()
								);
			}
			// A comment count of "0" shows as blank text and any other value is shown as it is; a
			// null count would throw here.
			if (posts.get(newPosition).getComments().equalsIgnoreCase("0")) {
				holder.commentsCountView.setText("");
			} else {
				holder.commentsCountView
						.setText(posts.get(newPosition).getComments()
								);
			}
			holder.timeView.setText(AppUtils.formatPostTime(posts
					.get(newPosition).getAdded()));

			// Liked posts ("1") get the followingColor tint, all others a fixed grey.
			if (posts.get(newPosition).getIsLiked().equalsIgnoreCase("1"))
				holder.likeIcon.setColorFilter(followingColor);
			else
				holder.likeIcon.setColorFilter(Color.parseColor("#B2B2B2"));
			
			// Unlike the other views, the delete icon stores the adapter position in its tag, so
			// its click handler subtracts the header offset itself.
			holder.deleteIcon.setTag(position);
			if (deleteMode) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}
			holder.deleteIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Turns the tag back into a posts index; that index also goes to onDeletePost
					// as a string in the third argument.
					int pos = (profileDetails != null) ? (Integer) v.getTag() - 1 : (Integer) v.getTag();
					
					actionListener.onDeletePost(posts.get(pos).getPostid(), posts.get(pos).getUsrid(), String.valueOf(pos));
				}
			});
			imageLoader.loadImage(posts.get(newPosition).getImage(),
					holder.postImage);
			// Both views carry the post index as their id, which PostClickListener reads to pick
			// the post.
			holder.postImage.setOnClickListener(new PostClickListener());
			holder.titleView.setOnClickListener(new PostClickListener());

			final int newPos = newPosition;
			holder.likeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String fbId = AppPreferences.getInstance(context).getString("fbId");
					// A null or empty "fbId" means not logged in, and the handler asks
					// actionListener for login, passing the post owner's id.
					if (fbId != null && ! fbId.equals("")) {
						int postPos = v.getId();
						Post post = posts.get(postPos);
						if (postCallback != null) {
							dbHelper = new DatabaseHelper(context);
						}
						
						// Opens the database only when it is closed, before the current user is
						// read.
						if (!dbHelper.getDatabase().isOpen()) {
							dbHelper.open();
						}
						
						currentUser = dbHelper.getUserDetails();
						if (currentUser != null) {
							currentUserUuid = currentUser.getUuID();
						}
						
						// Liking one's own post is refused with a message. Otherwise the like is
						// sent with type "1" when isLiked is "0" and "2" when it is anything else.
						// The post's liked state is not flipped here; updateLikeStatus flips it.
						if (posts.get(newPos).getUsrid()
								.equals(currentUserUuid)) {
							actionListener
									.onShowMessage(context.getString(R.string.cannot_like_your_post));
						} else {
							if (posts.get(newPos).getIsLiked().equals("0"))
								postCallback
										.onLikePost(v.getId(),
												post.getPostid(), "1",
												"1", post.getUsrid());
							else
								postCallback
										.onLikePost(v.getId(),
												post.getPostid(), "1",
												"2", post.getUsrid());
						}
					} else {
						actionListener.onLoginRequested(posts
								.get(newPos).getUsrid(), "2", "1");
					}
				}
			});

			holder.shareLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String fbId = AppPreferences.getInstance(context).getString("fbId");
					if (fbId != null && ! fbId.equals("")) {
						// Sends the drawable currently shown in the row along with the post, so
						// the already loaded image is shared.
						if (postCallback != null)
							postCallback.onSharePost(holder.postImage.getDrawable(), posts.get(v.getId()));
					} else {
						actionListener.onLoginRequested(posts
								.get(newPos).getUsrid(), "2", "1");
					}
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates the header layout for the profile type and the post row layout for any other
		// type.
		if (viewType == profileViewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.community_user_post_profile, parent, false);
			return new ProfileViewHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.community_user_post_posts, parent, false);
			return new PostViewHolder(view);
		}
	}

	/**
	 * Besides its own fields, the constructor assigns the adapter's coordinateLayout,
	 * followButton, deleteCardView and modifyPostsIcon. It sets the follow text once from the
	 * follow flag: "0" gives Follow, "1" gives UnFollow, and any other value keeps the layout's
	 * text. It needs non-null profileDetails, which holds because the header type is only used
	 * when they exist.
	 */
	private class ProfileViewHolder extends RecyclerView.ViewHolder {
		ImageView profileImage;
		TextView userNameView;
		TextView followersCountView;
		TextView followingCountView;

		public ProfileViewHolder(View view) {
			super(view);
			coordinateLayout = (LinearLayout) view
					.findViewById(R.id.coordinateLayout1);
			profileImage = (ImageView) view
					.findViewById(R.id.community_user_post_circle_image);
			userNameView = (TextView) view
					.findViewById(R.id.community_user_post_user_name);
			followersCountView = (TextView) view
					.findViewById(R.id.community_user_post_user_followers_count);
			followingCountView = (TextView) view
					.findViewById(R.id.community_user_post_user_following_count);
			followButton = (AppCompatButton) view
					.findViewById(R.id.community_user_edit_done);
			deleteCardView = (RelativeLayout)view.findViewById(R.id.delete_card_view);
			modifyPostsIcon = (ImageView) view.findViewById(R.id.modify_posts);
			if (profileDetails.getUserIsFollow().equals("0")) {
				followButton.setText("Follow");
			} else if (profileDetails.getUserIsFollow().equals("1")) {
				followButton.setText("UnFollow");
			}
		}
	}

	/**
	 * Looks up the post row views once for each inflated row.
	 */
	private class PostViewHolder extends RecyclerView.ViewHolder {
		ImageView deleteIcon;
		ImageView postImage;
		TextView titleView;
		TextView likesCountView;
		TextView commentsCountView;
		TextView sharesCountView;
		TextView timeView;
		LinearLayout likeLayout;
		LinearLayout shareLayout;
		ImageView likeIcon;

		public PostViewHolder(View view) {
			super(view);
			postImage = (ImageView) view
					.findViewById(R.id.community_user_post_img);
			likeIcon = (ImageView) view
					.findViewById(R.id.community_user_like_imageview);
			titleView = (TextView) view
					.findViewById(R.id.community_user_post_title);
			likesCountView = (TextView) view
					.findViewById(R.id.community_user_post_likes_count);
			commentsCountView = (TextView) view
					.findViewById(R.id.community_user_post_comments_count);
			sharesCountView = (TextView) view
					.findViewById(R.id.community_user_post_share_count);
			timeView = (TextView) view
					.findViewById(R.id.community_user_post_time);
			likeLayout = (LinearLayout) view
					.findViewById(R.id.community_user_like_layout);
			shareLayout = (LinearLayout) view
					.findViewById(R.id.community_user_share_layout);
			deleteIcon = (ImageView) view
					.findViewById(R.id.community_user_delete_imageview);
		}
	}

	public void setDeleteMode(boolean delete) {
		this.deleteMode = delete;
		notifyDataSetChanged();
	}

	/**
	 * pos is a posts index, not an adapter position; every row is rebound so view ids and tags
	 * match the shifted indices.
	 */
	public void removePost(int pos) {
		posts.remove(pos);
		notifyDataSetChanged();
	}

	/**
	 * Stores the new count in the header model, which the next bind shows as "N Followers".
	 */
	public void updateFollowersCount(String count){
		if(profileDetails != null)profileDetails.setFollowersCount(count);
		notifyDataSetChanged();
	}
	
	/**
	 * Flips the liked flag ("1" becomes "0", anything else becomes "1") and stores the new count,
	 * then refreshes only that row. With a header the row sits one position later, e.g. post 2 is
	 * row 3.
	 */
	public void updateLikeStatus(int pos, String count) {
		if (posts.get(pos).getIsLiked().equals("1"))
			posts.get(pos).setIsLiked("0");
		else
			posts.get(pos).setIsLiked("1");
		posts.get(pos).setLikes(count);
		if (profileDetails != null){
			notifyItemChanged(pos+1);
		}else{
			notifyItemChanged(pos);
		}
	}

	/**
	 * Callbacks for post and follow actions; this adapter passes type "1" for like or follow and
	 * "2" for unlike or unfollow.
	 */
	public static interface PostInteractionListener {
		public void onLikePost(int pos, String postid, String posttype,
				String type, String userAuitId);

		public void onFollowChanged(String userAuitId, String type,
				String followersCount);

		public void onSharePost(Drawable drawable, Post post);

		public void onOpenUrl(String magId, String issueId, String url);

		public void onOpenIssue(String magId, String issueId, String postId);
	}

	/**
	 * Callbacks for login prompts, messages and delete requests; each login request from this
	 * adapter passes "2" and "1" as type and currentScreen.
	 */
	public static interface PostActionListener {
		public void onLoginRequested(String userAuitId, String type, String currentScreen);

		public void onShowMessage(String message);

		public void onDeletePost(String postid, String userid, String postPos);
	}

	/**
	 * Picks the post by the clicked view's id, set during binding. Posttype "1" goes to
	 * onOpenIssue with the post id, and any other type goes to onOpenUrl with the post's url.
	 */
	private class PostClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int pos = v.getId();
			Post postDetails = posts
					.get(pos);
			if (posts.get(pos).getPosttype().equalsIgnoreCase("1")) {
				if (postCallback != null)
					postCallback.onOpenIssue(postDetails.getMagid(),
							postDetails.getIssid(),
							postDetails.getPostid());
			} else {
				if (postCallback != null)
					postCallback.onOpenUrl(postDetails.getMagid(),
							postDetails.getIssid(),
							postDetails.getUrl());
			}
		}
	}
	
	/**
	 * Null or empty pages are ignored, so a new request with no results keeps the old posts.
	 * Otherwise newRequest replaces the list and false appends the page to it.
	 */
	public void appendPosts(List<Post> pageArray, boolean newRequest){
		if (pageArray != null && pageArray.size() >0) {
			if(newRequest)posts.clear();
			posts.addAll(pageArray);
			notifyDataSetChanged();
		}
	}
}
