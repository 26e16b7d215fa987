/*
 * Shows the signed-in user's saved articles, or the articles handed over from a search screen, in
 * a RecyclerView grid, with an Edit/Done mode for removing entries. `onCreateView` binds the views
 * and calls `loadSavedArticles`, which syncs the server's saved list into the local database and
 * then reads it back into the shared `articles` field. When the server returns nothing or fails,
 * it falls back to `refreshArticles`. The inner adapter reads `articles` directly, so any method
 * that reassigns that field and notifies the adapter redraws the grid. `removeArticle` deletes on
 * the server first, then locally, and re-reads the list, with `dimAndShow` and `crossFade`
 * bracketing each background load.
 */
package app.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.MainActivity1;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.DeleteArticle;
import com.evrorex.maglibrary.models.DeleteArticleResponse;
import com.evrorex.maglibrary.models.GetArticle;
import com.evrorex.maglibrary.models.GetUserSavedArticles;
import com.evrorex.maglibrary.models.GetUserSavedArticlesResp;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserId;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;
import com.evrorex.maglibrary.views.MProgress;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import app.network.ApiServiceFactory;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * The label text of `editDoneText` holds the grid's mode: while it reads the done string, the
 * adapter shows a delete button on every row.
 */
public class SavedArticlesFragment extends Fragment {
	private Context context;
	private DatabaseHelper database;
	private GridLayoutManager layoutManager;
	private RecyclerView articlesGrid;
	/**
	 * Set only when the host is a HomeActivity, so the scroll listener checks it for null before
	 * asking the host to hide or show its bottom navigation.
	 */
	private FragmentHost callback;
	private LinearLayout titleLayout;
	private FrameLayout listAnimateLayout;
	private TextView titleText, emptyText;
	private LinearLayout loginLayout, emptyLayout;
	private Button loginButton;
	private TextView loginText;
	/**
	 * Taken from a string resource: "1" selects one column and smaller sizes; any other value
	 * selects two columns, and values other than "2" also get the largest text and row height.
	 */
	private String screenType;
	private LinearLayout editLayout, mainLayout, savedLayout,
			addLayout;
	private View divider;
	private TextView editDoneText;
	private ImageLoader imageLoader;
	private SavedArticlesAdapter adapter;
	/**
	 * Row and thumbnail height in pixels, recomputed by `updateItemHeight` when the fragment is
	 * created and on each configuration change.
	 */
	int itemHeight;
	/**
	 * The single list the adapter renders; it is replaced wholesale by loads and removals rather
	 * than edited in place.
	 */
	private ArrayList<Articles> articles = new ArrayList<Articles>();
	private UserDetails userDetails;
	private MProgress progressWheel;
	/**
	 * Decides between the collection screen and the search-results screen. "SearchArticles" hides
	 * the title and edit controls and reads the list from the activity's intent instead of the
	 * database.
	 */
	private String source = "MyCollections";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (getActivity() instanceof HomeActivity) {
			callback = (FragmentHost) getActivity();
		}

		// Must be read before `updateItemHeight` runs on the next line, because that method
		// branches on `screenType`.
		screenType = context.getResources().getString(R.string.screen_type);
		updateItemHeight();

		imageLoader = new ImageLoader(getContext());
		database = new DatabaseHelper(context);
		// The helper is created fresh here, and queries later run on background threads, so the
		// underlying database is opened now if it is not already open.
		if (!database.getDatabase().isOpen()) {
			database.openDatabase();
		}
		// Whenever arguments exist, the "commimgFrom" value replaces the "MyCollections" default
		// outright.
		if(getArguments() != null)
		{
			source = getArguments().getString("commimgFrom");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.following_keyword, null);

		articlesGrid = (RecyclerView) view.findViewById(R.id.mFollowingGrid);

		titleLayout = (LinearLayout) view
				.findViewById(R.id.mLinearLiveTitle);
		// Scrolling up hides the host's bottom navigation and scrolling down shows it again;
		// nothing happens when the host is not a HomeActivity.
		articlesGrid.setOnScrollListener(new LibraryScrollListener() {
			@Override
			public void onScrolledUp() {
				if (callback != null) {
					callback.onHideBottomNavRequested();
				}
			}

			@Override
			public void onScrolledDown() {
				if (callback != null) {
					callback.showBottomNavigation();
				}
			}

			
		});


		listAnimateLayout = (FrameLayout) view
				.findViewById(R.id.following_list_animate_layout);

		// The span count follows `screenType`: "1" gives a single-column list, anything else gives
		// a two-column grid.
		if (screenType.equals("1")) {
			layoutManager = new GridLayoutManager(context, 1);
		} else {
			layoutManager = new GridLayoutManager(context, 2);
		}

		// Marks the RecyclerView's own size as independent of adapter content, so item changes do
		// not trigger a relayout of the RecyclerView itself.
		articlesGrid.setHasFixedSize(true);
		articlesGrid.setLayoutManager(layoutManager);

		mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
		editLayout = (LinearLayout) view
				.findViewById(R.id.mTxtFollowingEdit);
		loginLayout = (LinearLayout) view
				.findViewById(R.id.mLinearFollowingLogin);
		emptyLayout = (LinearLayout) view
				.findViewById(R.id.mLinearNoFollowing);
		editDoneText = (TextView) view.findViewById(R.id.mTxtEditDone);
		emptyText = (TextView) view
				.findViewById(R.id.mTxtLiveFollowing);
		titleText = (TextView) view
				.findViewById(R.id.mTxtLiveTitle);
		loginButton = (Button) view.findViewById(R.id.mBtn_FollowingLogin);
		savedLayout = (LinearLayout) view
				.findViewById(R.id.mLinearFollowing);
		divider = (View) view.findViewById(R.id.mViewDivider);
		addLayout = (LinearLayout) view
				.findViewById(R.id.mTxtFollowingAdd);

		// Hides the divider and add action this shared layout provides, leaving only the title and
		// Edit controls.
		divider.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		progressWheel = (MProgress) view
				.findViewById(R.id.progress_wheel_collection);

		// Colours the progress bar by screen: the collection colour for "MyCollections" and the
		// article colour for every other source.
		if(source.equalsIgnoreCase("MyCollections"))
		{
			progressWheel.setBarColor(getResources().getColor(R.color.collectionColor));
		}else
		{
			progressWheel.setBarColor(getResources().getColor(R.color.articleColor));
		}
		loginText = (TextView) view
				.findViewById(R.id.mTxtFollowingDesc);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Only the right margin is non-zero (25dp), which keeps the Edit/Done control off the
		// screen edge.
		params.setMargins((int) AppUtils.dpToPx(0, getActivity()),
				(int) AppUtils.dpToPx(0, getActivity()),
				(int) AppUtils.dpToPx(25, getActivity()),
				(int) AppUtils.dpToPx(0, getActivity()));

		editLayout.setLayoutParams(params);

		editDoneText.setText(getActivity().getResources().getString(
				R.string.edit));
		titleText.setText(getActivity().getResources().getString(
				R.string.saved_articles));
		
		// Search results have no title or edit mode. `onPostExecute` repeats this hiding once data
		// arrives, because its success branch otherwise turns these views back on.
		if(source.equalsIgnoreCase("SearchArticles"))
		{
			editDoneText.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
		}

		// Title and Edit text are 15sp on screen type "1" and 17sp otherwise.
		if (screenType.equals("1")) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			editDoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			editDoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}

		

		// The load starts before listeners are attached; both happen on the main thread, so no
		// click can arrive in between.
		loadSavedArticles();
		setClickListeners();
		return view;
	}

	/**
	 * The user must have a non-empty UUID unless the screen is showing search results. A
	 * signed-out user on the collection screen goes straight to the login prompt without any
	 * network call.
	 */
	private void loadSavedArticles() {
		userDetails = database.getUserDetails();

		if ((userDetails.getUuID() != null && !userDetails.getUuID()
				.equals("")) || (source.equalsIgnoreCase("SearchArticles"))) {
			// Runs on the thread pool so this task does not wait behind other AsyncTasks on the
			// default serial executor.
			new AsyncTask<Void, Void, ArrayList<Articles>>() {

				protected void onPreExecute() {
					super.onPreExecute();
					// Dims the grid to 30% and fades the loader in before any network work starts;
					// `crossFade` in `onPostExecute` reverses this.
					dimAndShow(articlesGrid, listAnimateLayout);
					loginLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
				};

				// Runs one list request and then one details request per saved entry, in sequence.
				// With 10 saved entries, 11 blocking calls are made before anything is shown.
				@SuppressWarnings("unchecked")
				@Override
				protected ArrayList<Articles> doInBackground(Void... arg0) {
					UserId id = new UserId();
					id.setUid(userDetails.getUuID());
					id.setOs("android");
					// Identifies the device by its `Settings.Secure` ANDROID_ID alongside the user
					// id and the literal OS "android".
					id.setUdid(Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID));
					Call<GetUserSavedArticlesResp> call = ApiServiceFactory
							.createUserMetaApi().getUserSavedArticles(
									AppPreferences.getInstance(context)
											.getAuthToken(context),
									id);
					try {
						GetUserSavedArticlesResp response = call.execute()
								.body();
						// Only a non-empty list replaces local data. A null body, a null list or
						// an empty list goes to `refreshArticles` instead, leaving the stored
						// articles untouched.
						if (response != null && response.getMsg() != null
								&& response.getMsg().size() > 0) {
							// Wipes all locally saved articles before re-inserting, so after a
							// full pass the table mirrors the server's list.
							database.clearSavedArticles();
							for (GetUserSavedArticles article : response
									.getMsg()) {
								Call<GetArticle> callArticle = ApiServiceFactory
										.createArticlesApi()
										.getArticleDetailsByID(
												article.getMid(),
												article.getIssid(),
												article.getArtid());
								GetArticle articleResp = callArticle
										.execute().body();
								// An entry whose details call returns no body or no article id is
								// skipped, so the rebuilt table can hold fewer rows than the
								// server listed.
								if (articleResp != null
										&& articleResp.getArticleID() != null) {

									database.saveArticle(articleResp,
											article.getArturl(),
											userDetails.getUuID());
								}
							}
							// Search mode still runs the sync above but then shows the serialized
							// list from the host activity's "articlemodel" extra.
							if(source.equalsIgnoreCase("SearchArticles"))
							{
								articles = (ArrayList<Articles>) getActivity().getIntent().getSerializableExtra(
										"articlemodel");
							}else
							{
								articles = database
										.getSavedArticles(userDetails
												.getUuID());
							}
							// Assigns the shared field in the background and also returns it, so
							// `onPostExecute` only uses the result to choose between the list and
							// the empty state.
							return articles;
						} else {
							// Returns null after starting the fallback, so this task's
							// `onPostExecute` shows the empty state first. Once the refresh
							// finishes, it reloads from the database and can replace that state
							// about one second later.
							refreshArticles();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure from either network call or from the database is printed and
						// handled the same way as an empty response.
						refreshArticles();
					}
					return null;
				}

				protected void onPostExecute(ArrayList<Articles> result) {
					super.onPostExecute(result);
					// A null result, which happens on failure or an empty server list, and an
					// empty list both lead to the "not saved any articles" state.
					if (result != null && result.size() > 0) {
						
						if(source.equalsIgnoreCase("SearchArticles"))
						{
							titleText.setVisibility(View.GONE);
							editDoneText.setVisibility(View.GONE);
							titleLayout.setVisibility(View.GONE);
						}else
						{
							titleText.setVisibility(View.VISIBLE);
							editDoneText.setVisibility(View.VISIBLE);
						}
						// A new adapter is made on every load; it reads `articles` directly, so it
						// picks up the list assigned in the background.
						savedLayout.setVisibility(View.VISIBLE);
						adapter = new SavedArticlesAdapter(context);
						articlesGrid.setAdapter(adapter);
					} else {
						titleText.setVisibility(View.VISIBLE);
						editDoneText.setVisibility(View.GONE);
						savedLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyText.setText("You have not saved any articles.");
					}
					// Runs on both branches, so the loader always fades out and the grid returns
					// to full opacity.
					crossFade(articlesGrid, listAnimateLayout);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Signed-out branch: only the login prompt stays visible, and its message comes from
			// the saved-articles string.
			titleText.setVisibility(View.GONE);
			editDoneText.setVisibility(View.GONE);
			savedLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			loginText
					.setText(getActivity().getResources().getString(
							R.string.please_login_to_view_your_saved_articles));
		}
	}

	/**
	 * Dims the given view and fades the loader view in.
	 */
	private void dimAndShow(final View dimView, final View finalView) {
		// The loader's visibility is set to VISIBLE only when its fade ends, while the grid dims
		// at the same time over the platform's short animation duration.
		dimView.animate()
				.alpha(0.3f)
				.setDuration(
						getResources().getInteger(
								android.R.integer.config_shortAnimTime))
				.setListener(null);
		finalView.animate()
				.alpha(1.0f)
				.setDuration(
						getResources().getInteger(
								android.R.integer.config_shortAnimTime))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						finalView.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Reloads from local storage without a network call: the user details are read in the
	 * background, and on the main thread the list comes from the database or, in search mode, from
	 * the intent.
	 */
	public void refreshArticles() {
		new AsyncTask<Void, Void, Void>() {

			protected void onPreExecute() {
				super.onPreExecute();

			};

			@Override
			protected Void doInBackground(Void... arg0) {
				userDetails = database.getUserDetails();

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The user may have left the screen while this ran, and the view and resource
				// calls below need an attached fragment.
				if (!SavedArticlesFragment.this.isAdded()) {
					return;
				}
				// Uses the same sign-in rule as `loadSavedArticles`, with user details freshly
				// read in `doInBackground`.
				if ((userDetails.getUuID() != null && !userDetails.getUuID()
						.equals("")) || (source.equalsIgnoreCase("SearchArticles"))) {
					dimAndShow(articlesGrid, listAnimateLayout);
					loginLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					// User is logged-in, or search results are shown
					if(source.equalsIgnoreCase("SearchArticles"))
					{
						// The list is assigned immediately, but the views are only switched after
						// the one-second delay below.
						articles = (ArrayList<Articles>) getActivity().getIntent().getSerializableExtra(
								"articlemodel");
					}else
					{
						articles = database.getSavedArticles(userDetails
								.getUuID());
					}
					// Keeps the loader on screen for 1000 ms before showing the list or the empty
					// state. This `Runnable` does not re-check `isAdded`; only `crossFade` does.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (articles.size() > 0) {
								if(source.equalsIgnoreCase("SearchArticles"))
								{
									titleText.setVisibility(View.GONE);
									editDoneText.setVisibility(View.GONE);
									titleLayout.setVisibility(View.GONE);
								}else
								{
									titleText.setVisibility(View.VISIBLE);
									editDoneText.setVisibility(View.VISIBLE);
								}
								savedLayout.setVisibility(View.VISIBLE);
								adapter = new SavedArticlesAdapter(context);
								articlesGrid.setAdapter(adapter);
							} else {// No
									// Articles
									// found

								titleText.setVisibility(View.VISIBLE);
								editDoneText.setVisibility(View.GONE);
								savedLayout.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
								emptyText.setText("You have not saved any articles.");
							}
							crossFade(articlesGrid, listAnimateLayout);
						}
					}, 1000);
				} else {
					// User not logged-in
					titleText.setVisibility(View.GONE);
					// Mirrors the signed-out branch of `loadSavedArticles`, for a user who signed
					// out before the refresh ran.
					editDoneText.setVisibility(View.GONE);
					savedLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					loginLayout.setVisibility(View.VISIBLE);
					loginText
							.setText(getActivity().getResources().getString(
									R.string.please_login_to_view_your_saved_articles));
				}

			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Wires the Edit/Done toggle and the login button; the listeners on individual rows are
	 * attached by the adapter when it binds each row.
	 */
	private void setClickListeners() {

		editLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The current label decides the direction. Reading the edit string switches to
				// done mode, which shows delete buttons; anything else switches back. Each
				// direction logs its own tracking event.
				if (editDoneText
						.getText()
						.toString()
						.equalsIgnoreCase(
								getActivity().getResources().getString(
										R.string.edit))) {
					HashMap<String, Object> event_values = new HashMap<String, Object>();
					event_values.put("OS", "Android");
					event_values.put("Action", "MC - Saved Articles - Edit");
					event_values.put("Page", "My Collections Page");
					AppUtils.trackEvent(context, event_values);
					editDoneText.setText(getActivity().getResources().getString(R.string.done));
				} else {
					HashMap<String, Object> event_values = new HashMap<String, Object>();
					event_values.put("OS", "Android");
					event_values.put("Action", "MC - Saved Articles - Done");
					event_values.put("Page", "My Collections Page");
					AppUtils.trackEvent(context, event_values);
					editDoneText
							.setText(getActivity().getResources().getString(
									R.string.edit));
				}

				// Rebinding every row is what shows or hides the delete buttons, because
				// `onBindViewHolder` re-reads the label.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent loginIntent = new Intent(getActivity(),
						LoginNewActivity.class);
				loginIntent.putExtra("from_saved_article", 1);
				// Started through the activity with request code 300, so the login result is
				// delivered to the host activity rather than to this fragment.
				getActivity().startActivityForResult(loginIntent, 300);
			}
		});
	}

	/**
	 * Crossfade animation from the loader view back to the article grid.
	 */
	private void crossFade(final View finalView, final View initalView) {
		// Skips the animation when the fragment is detached, since `getResources` needs an
		// attached fragment.
		if (!isAdded()) {
			return;
		}

		// Restores the grid to full opacity and fades the loader to zero over the long animation
		// duration, then sets the loader to GONE when that fade ends.
		finalView
				.animate()
				.alpha(1f)
				.setDuration(
						getResources().getInteger(
								android.R.integer.config_longAnimTime))
				.setListener(null);

		initalView
				.animate()
				.alpha(0f)
				.setDuration(
						getResources().getInteger(
								android.R.integer.config_longAnimTime))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						initalView.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Binds rows straight from the enclosing fragment's `articles` field and reads `screenType`,
	 * `itemHeight` and the Edit/Done label, so it holds no data of its own.
	 */
	private class SavedArticlesAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {
		LayoutInflater inflater;

		public SavedArticlesAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemCount() {
			// Reports zero items while `articles` is null, which keeps the grid empty instead of
			// failing.
			if (articles != null && articles.size() > 0) {
				return articles.size();
			} else {
				return 0;
			}
		}

		private class ArticleViewHolder extends RecyclerView.ViewHolder {
			TextView magazineName;
			TextView titleText;
			ImageView articleImage;
			ImageView deleteButton;
			FrameLayout itemLayout;

			public ArticleViewHolder(View convertView) {
				super(convertView);
				magazineName = (TextView) convertView
						.findViewById(R.id.mTxtArticleMagName);
				titleText = (TextView) convertView
						.findViewById(R.id.mTxtArticleTitle);
				deleteButton = (ImageView) convertView
						.findViewById(R.id.mSavedArticlesDelete);
				articleImage = (ImageView) convertView
						.findViewById(R.id.mArticleImage);
				itemLayout = (FrameLayout) convertView
						.findViewById(R.id.mFrameSavedArticles);

				// The row layout's overlay view is hidden and the image background cleared, so the
				// thumbnail is shown plain.
				View fadingView = convertView.findViewById(R.id.mViewArticle);
				fadingView.setVisibility(View.GONE);
				articleImage.setBackgroundColor(0);

				// Text sizes in sp by screen type: "1" gives 13/15, "2" gives 15/17, and any other
				// value gives 19/22 for the magazine name and title.
				if (screenType.equals("1")) {
					magazineName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else if (screenType.equals("2")) {
					magazineName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				} else {
					magazineName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				}

			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			// Inflated with no parent, so the row's root layout parameters are not applied;
			// `onBindViewHolder` sets explicit parameters on the inner frame instead.
			View convertView = inflater.inflate(R.layout.saved_article_row,
					null);
			ArticleViewHolder holder = new ArticleViewHolder(convertView);
			return holder;
		}

		@Override
		public void onBindViewHolder(
				RecyclerView.ViewHolder holder,
				final int position) {
			final ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
			// Every row frame is the full cell width and `itemHeight` tall. For example, on screen
			// type "2" in portrait that is 150dp, with 8dp side margins and 6dp top and bottom
			// margins.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			if (screenType.equals("1")) {
				params.setMargins(
						(int) AppUtils.dpToPx(6, getActivity()),
						(int) AppUtils.dpToPx(5, SavedArticlesFragment.this.getActivity()),
						(int) AppUtils.dpToPx(6, getActivity()),
						(int) AppUtils.dpToPx(5, SavedArticlesFragment.this.getActivity()));
			} else {
				params.setMargins(
						(int) AppUtils.dpToPx(8, getActivity()),
						(int) AppUtils.dpToPx(6, SavedArticlesFragment.this.getActivity()),
						(int) AppUtils.dpToPx(8, getActivity()),
						(int) AppUtils.dpToPx(6, SavedArticlesFragment.this.getActivity()));
			}

			viewHolder.itemLayout.setLayoutParams(params);

			viewHolder.articleImage
					.setLayoutParams(new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							itemHeight));

			// The magazine and issue names are decoded from HTML and joined as "magazine | issue".
			viewHolder.magazineName.setText(Html
					.fromHtml(articles.get(position).getMagname())
					+ " | "
					+ Html.fromHtml(articles.get(position)
							.getIssuename()));
			viewHolder.titleText.setText(""
					+ Html.fromHtml(articles.get(position).getTitle()));

			// The literal strings "null", "" and "0" all count as no thumbnail: the image is
			// cleared and hidden so a recycled row keeps no old picture.
			if (!articles.get(position).getThumb().equals("null")
					&& !articles.get(position).getThumb().equals("")
					&& !articles.get(position).getThumb().equals("0")) {

				viewHolder.articleImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						articles.get(position).getThumb(),
						viewHolder.articleImage);

			} else {
				viewHolder.articleImage.setImageDrawable(null);
				viewHolder.articleImage.setVisibility(View.GONE);
			}

			// Shows the delete button only while the toggle label reads the done string, which the
			// Edit/Done listener sets.
			if (editDoneText
					.getText()
					.toString()
					.equalsIgnoreCase(
							getActivity().getResources().getString(
									R.string.done))) {
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteButton.setVisibility(View.GONE);
			}

			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					HashMap<String, Object> event_values = new HashMap<String, Object>();
					event_values.put("OS", "Android");
					event_values.put("Action",
							"MC - Saved Articles - Remove");
					event_values.put("Page", "My Collections Page");
					AppUtils.trackEvent(context, event_values);

					// Passes the position captured when this row was bound.
					removeArticle(position);
				}
			});

			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					HashMap<String, Object> event_values = new HashMap<String, Object>();
					event_values.put("OS", "Android");
					event_values.put("Type", "Article Reader Page");
					event_values.put("Action",
							"MC - Saved Articles - Article Click");
					event_values.put("Page", "My Collections Page");
					AppUtils.trackEvent(context, event_values);

					Intent articleIntent = new Intent(context,
							MainActivity1.class);
					// Passes the whole current list plus the tapped index, so the reader opens at
					// this article. The fragment's own `startActivityForResult` uses request code
					// 100.
					articleIntent.putExtra("articlemodel", articles);
					articleIntent.putExtra("position", position);
					articleIntent.putExtra("from", "saved_articles");
					startActivityForResult(articleIntent, 100);
				}
			});
		}

		/**
		 * Returns the position as the id.
		 */
		@Override
		public long getItemId(int i) {
			return i;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shows a long Snackbar on `mainLayout` with yellow message text and a white "OK" action; the
	 * action's listener does nothing.
	 */
	private void showSnackbar(String msg) {
		Snackbar snackbar = Snackbar
				.make(mainLayout, "" + msg, Snackbar.LENGTH_LONG)
				.setAction("OK", new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				});

		// Changing action button text color
		snackbar.setActionTextColor(Color.WHITE);

		// Changing message text color

		View sbView = snackbar.getView();
		// Looks up the Snackbar's message view by the id referenced through this app's `R` class.
		TextView textView = (TextView) sbView
				.findViewById(R.id.snackbar_text);
		textView.setGravity(Gravity.FILL_VERTICAL);
		textView.setTextColor(Color.YELLOW);

		snackbar.show();
	}

	/**
	 * After a rotation, row height depends on orientation for screen type "2", so the height is
	 * recomputed and every row is rebound.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.isAdded()) {
			updateItemHeight();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fixes row height from the screen type and current orientation, and locks the activity to
	 * portrait when the type is "1".
	 */
	private void updateItemHeight() {
		if (screenType.equals("1")) {
			getActivity()
					.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Type "1" is phone-sized: a single column, locked to portrait, with 200dp rows.
			itemHeight = (int) AppUtils.dpToPx(200, getActivity());
		} else if (screenType.equals("2")) {
			// Type "2" uses 150dp rows in portrait and 200dp in landscape; any other type always
			// uses 300dp.
			if (AppUtils.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
				itemHeight = (int) AppUtils.dpToPx(150, getActivity());
			} else {
				itemHeight = (int) AppUtils.dpToPx(200, getActivity());
			}
		} else {
			itemHeight = (int) AppUtils.dpToPx(300, getActivity());
		}
	}

	/**
	 * Deletes one saved article on the server and then locally. The article id is captured on the
	 * main thread before the task starts, so the background work does not need the list position.
	 */
	private void removeArticle(final int position) {
		final String artid = articles.get(position).getArtid();
		AsyncTask<Void, Void, Void> removeTask = new AsyncTask<Void, Void, Void>() {
			// Stays null unless the server reports success, which leaves the current list
			// unchanged after a failed or rejected delete.
			private ArrayList<Articles> updatedArticles;

			protected void onPreExecute() {
				super.onPreExecute();
				dimAndShow(articlesGrid, listAnimateLayout);
			};

			@Override
			protected Void doInBackground(Void... arg0) {
				userDetails = database.getUserDetails();
				try {
					DeleteArticle article = new DeleteArticle();
					article.setArtid(artid);
					article.setUid(userDetails.getUuID());
					article.setOs("android");
					article.setUdid(Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID));

					Call<DeleteArticleResponse> deleteArticleCall = ApiServiceFactory
							.createUserMetaApi().deleteArticle(
									AppPreferences.getInstance(context)
											.getAuthToken(context),
									article);
					DeleteArticleResponse deleteArticleResponse = deleteArticleCall
							.execute().body();
					// The status is compared case-insensitively with "Success"; any other status
					// skips the local delete.
					if (deleteArticleResponse != null
							&& deleteArticleResponse.getStatus()
									.equalsIgnoreCase("Success")) {

						database.deleteSavedArticle(artid);

						// The list is then replaced on the main thread by a fresh database read
						// for this user.
						updatedArticles = database.getSavedArticles(userDetails
								.getUuID());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Empties the old list object before replacing the reference, so the old list no
				// longer holds any entries.
				if (updatedArticles != null) {
					articles.clear();
					articles = updatedArticles;
				}
				// Removing the last article switches to the empty-state message and hides the edit
				// toggle.
				if (articles.size() == 0) {
					titleText.setVisibility(View.VISIBLE);
					editDoneText.setVisibility(View.GONE);
					savedLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("You have not saved any articles.");
				}
				// The adapter reads the reassigned field, so this notify redraws the grid from the
				// new list.
				adapter.notifyDataSetChanged();
				crossFade(articlesGrid, listAnimateLayout);
			}

		};
		// Checks connectivity before starting; with no network, only a Snackbar is shown and the
		// grid is not dimmed.
		if (AppUtils.isNetworkAvailable(context)) {
			removeTask.execute();
		} else {
			showSnackbar(getResources().getString(R.string.net_toast_article));
		}

	}

}
