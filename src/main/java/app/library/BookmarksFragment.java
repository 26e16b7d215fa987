/*
 * Shows the signed-in user's bookmarked pages in a grid and lets them open or delete each one.
 * onAttach stores the context, and onCreate builds the database helper, the page image loader and
 * the cell image size, so that onCreateView can find its views and call loadBookmarks.
 * loadBookmarks reads the user off the main thread. If a user is signed in, it reads the bookmarks
 * into bookmarkslist after a short delay and sets up the grid; otherwise it shows the login panel.
 * The single BookmarkAdapter reads bookmarkslist on every call, so code that replaces the list and
 * then notifies the adapter updates the grid. Tapping a page opens an issue or PDF screen, and
 * deleting asks for confirmation, calls the web service, then updates the local tables and reloads
 * the list.
 */
package app.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.DeleteBookmark;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserId;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;
import com.evrorex.maglibrary.views.LoadingDialog;

import webservice.BookmarkWebService;
import database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <h1><b>BookmarksFragment</b></h1>
 * <p>The BookmarksFragment class is responsible for displaying the list of bookmarked pages.</p><br>
 * Users can click on any of the pages to directly open that page.
 *
 */
public class BookmarksFragment extends Fragment {

	/**
	 * Database object for performing database operations.
	 */
	DatabaseHelper db;

	/**
	 * Holds the list of Bookmarks.
	 */
	public ArrayList<Bookmarks> bookmarkslist = new ArrayList<Bookmarks>();

	/**
	 * Holds the list of Issues.
	 */
	private ArrayList<Issues> issuesList = new ArrayList<Issues>();

	/**
	 * The Adapter for populating the list of Bookmarks.
	 */
	BookmarkAdapter adapterbookmarks;

	/**
	 * Method to inflate the layout for the BookmarksFragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so layout parameters on the root of bookmarks_layout are
		// not resolved against a container. Every view field used by loadBookmarks callbacks is
		// looked up here first.
		View rootView = inflater.inflate(R.layout.bookmarks_layout, null);
		llin = (LinearLayout) rootView.findViewById(R.id.mLinearFavourite);
		loginLin = (LinearLayout) rootView.findViewById(R.id.mLinearFavLogin);
		noitemLin = (LinearLayout) rootView.findViewById(R.id.mNothingFoundFavFrag);
		gridView = (RecyclerView) rootView.findViewById(R.id.mGridFavourite);
		animationLayout = (FrameLayout) rootView.findViewById(R.id.favorite_list_animate_layout);
		noItemTextView = (TextView) rootView.findViewById(R.id.mTxtNothingFoundFavFrag);
		loginmsg = (TextView) rootView.findViewById(R.id.mTxtLoginMagazineDesc);
		btnlogin = (Button) rootView.findViewById(R.id.mBtnLogFavFrag);

        // loadBookmarks must run after the view lookups above, since its callbacks touch those
        // views. It also needs db, which onCreate creates because it runs before onCreateView.
        loadBookmarks();
        setClickListeners();
		return rootView;
	}

	private void setClickListeners() {
		btnlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The collection_store_instance flag is cleared before leaving for login, as
				// openBookmark also does before opening a reader screen.
				AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", false);
				Intent mIntentG = new Intent(mContext,LoginNewActivity.class);
				startActivityForResult(mIntentG, 501);
			}
		});
	}

	/**
	 * The hosting Activity, notified when the bookmark list is scrolled.
	 */
	private FragmentHost hostCallbacks;

	/**
	 * Assigned in onAttach and used as the Context for the adapter, intents, dialogs and the
	 * database helper. loadBookmarks casts it to Activity, so it must be the hosting Activity.
	 */
	Context mContext;
	/**
	 * llin holds the grid, loginLin the login prompt and noitemLin the empty message. Each branch
	 * that shows one of them hides the other two.
	 */
	LinearLayout llin, loginLin, noitemLin;
	/**
	 * Overlay faded in while bookmarks load, then faded out and removed once they are shown.
	 */
	FrameLayout animationLayout;
	/**
	 * Read from resources in onCreate; setImageSize chooses the cell image size from it.
	 */
	private String screenType;

	TextView noItemTextView;

	private RecyclerView gridView;

	private Button btnlogin;

	private TextView loginmsg;
	
	/**
	 * Its uuid and age rating filter the bookmark query, and its uuid is sent with delete
	 * requests.
	 */
	UserDetails userDetails;

	/**
	 * Built once in setImageSize. The same instance is given to both images of every row, so all
	 * page images share one size.
	 */
	private LinearLayout.LayoutParams pageImageLayoutParams;
	/**
	 * Bookmark mode. Binding, openBookmark and the post-delete reload all branch on it.
	 */
	String viewmode;

	/**
	 * This method is used for displaying the list of Bookmarks.
	 */
	public void loadBookmarks() {
		// Set before the task starts, because the delayed runnable and the adapter read it.
		viewmode = "1";
		userDetails = db.getUserDetails();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Runs on a pool thread. The value stored here is the one onPostExecute checks on
				// the main thread.
				userDetails = db.getUserDetails();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The task may finish after the fragment is detached. Then getActivity and
				// resources cannot be used, so the result is dropped.
				if(!isAdded()) {
					return;
				}
				// A null or empty user id counts as signed out and leads to the login panel.
				if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {

					// Dims the grid and shows the loading overlay while the delayed query runs.
					fadeInAndShow(gridView, animationLayout);
					loginLin.setVisibility(View.GONE);
					orientation = mContext.getResources().getConfiguration().orientation;
					displayMetrics = new DisplayMetrics();
					((Activity) mContext).getWindowManager().getDefaultDisplay()
							.getMetrics(displayMetrics);

					// The Handler is created on the main thread inside onPostExecute, so the query
					// and view updates run on the main thread 500 ms later.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (viewmode.equals("1")) {

								// The field is cleared and then replaced, not filled. Because the
								// adapter reads the field on each call, the replacement list is
								// what the grid shows.
								bookmarkslist.clear();
								bookmarkslist = db.getBookmarks(userDetails.getUuID(),
										viewmode, "", userDetails.getAgeRating());
								// A non-empty list shows the grid and sets up or notifies the
								// adapter. An empty list shows the no-bookmarks text, with
								// getActivity checked since it is null after detach.
								if (bookmarkslist.size() > 0) {
									for (Bookmarks bookmark : bookmarkslist) {
										Log.v("MYCLC", "magName"
												+ bookmark.getTit());
									}
									noitemLin.setVisibility(View.GONE);
									llin.setVisibility(View.VISIBLE);
									setupRecyclerView();
								} else {
									llin.setVisibility(View.GONE);
									noitemLin.setVisibility(View.VISIBLE);
									if (getActivity() != null) {
										noItemTextView.setText(getActivity()
												.getResources()
												.getString(
														R.string.no_bookmarks_found));
									}
								}
							} else {
								bookmarkslist.clear();
								bookmarkslist = db.getBookmarks(userDetails.getUuID(),
										viewmode, "", userDetails.getAgeRating());

								if (bookmarkslist.size() > 0) {
									noitemLin.setVisibility(View.GONE);
									llin.setVisibility(View.VISIBLE);
									setupRecyclerView();
								} else {
									llin.setVisibility(View.GONE);
									noitemLin.setVisibility(View.VISIBLE);
									if (getActivity() != null) {
										noItemTextView.setText(getActivity()
												.getResources()
												.getString(
														R.string.no_bookmarks_found));
									}
								}
							}
							// Runs for both outcomes, so the overlay is removed and the grid
							// restored to full opacity whether or not bookmarks were found.
							fadeOutAndHide(gridView, animationLayout);
						}
					}, 500);
				} else {
					// When signed out, the grid still gets a layout manager and adapter over
					// whatever bookmarkslist holds, and is then hidden behind the login panel.
					setupRecyclerView();
					llin.setVisibility(View.GONE);
					noitemLin.setVisibility(View.GONE);
					loginLin.setVisibility(View.VISIBLE);
					// getActivity is non-null here because isAdded was checked at the top of
					// onPostExecute.
					loginmsg.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_bookmarks));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Fades the first argument to 30% opacity and the second to full opacity, using the short
	 * system duration. loadBookmarks passes the grid first and the overlay second, so the list
	 * dims while the overlay appears.
	 */
	private void fadeInAndShow(final View imageView, final View gridView) {
		imageView.animate()
				.alpha(0.3f)
				.setDuration(
						getResources().getInteger(
								android.R.integer.config_shortAnimTime))
				.setListener(null);
		gridView.animate()
				.alpha(1f)
				.setDuration(
						getResources().getInteger(
								android.R.integer.config_shortAnimTime))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Visibility changes only when the fade ends; if the view was already
						// visible it stays so.
						gridView.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Restores the first argument to full opacity and fades the second to transparent with the
	 * long system duration; loadBookmarks passes the grid and then the overlay.
	 */
	private void fadeOutAndHide(final View gridView, final View imageView) {
		// getResources throws once the fragment has no context, so the animations are skipped
		// after detach.
		if(!isAdded()) {
			return;
		}
		gridView.animate()
				.alpha(1f)
				.setDuration(
						getResources().getInteger(
								android.R.integer.config_longAnimTime))
				.setListener(null);
		imageView
				.animate()
				.alpha(0f)
				.setDuration(
						getResources().getInteger(
								android.R.integer.config_longAnimTime))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// GONE after the fade, so the hidden overlay takes no layout space and
						// receives no touches.
						imageView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Method to set the layout for displaying bookmarks.
	 */
	private void setupRecyclerView() {
		// Callers include the delayed runnable and refresh, which may run after detach, when
		// getActivity would be null.
		if(isAdded()) {
			GridLayoutManager gridLayoutManager;
			// Orientation is read on each call, so a refresh after rotation picks the column count
			// for the current orientation.
			int orientation = getActivity().getResources().getConfiguration().orientation;

			// Column counts come from grid_count_bookmark or grid_count_bookmark_land. A new
			// GridLayoutManager replaces the previous one on every call.
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				gridLayoutManager = new GridLayoutManager(mContext,
						getResources().getInteger(R.integer.grid_count_bookmark));
				// setHasFixedSize tells RecyclerView that adapter content changes do not alter the
				// grid's own size.
				gridView.setHasFixedSize(true);
				gridView.setLayoutManager(gridLayoutManager);
			} else {
				gridLayoutManager = new GridLayoutManager(mContext,
						getResources().getInteger(R.integer.grid_count_bookmark_land));
				gridView.setHasFixedSize(true);
				gridView.setLayoutManager(gridLayoutManager);
			}
			// The adapter is created once; later calls, including refresh, only notify it of
			// changes, and attach it to a grid that does not have it yet.
			if (adapterbookmarks == null) {
				adapterbookmarks = new BookmarkAdapter(mContext);
				gridView.setAdapter(adapterbookmarks);
			} else if (gridView.getAdapter() != adapterbookmarks) {
				gridView.setAdapter(adapterbookmarks);
			} else {
				adapterbookmarks.notifyDataSetChanged();
			}

			// setOnScrollListener keeps one listener, so each call replaces the previous one
			// rather than adding another. LibraryScrollListener decides when onHide and onShow
			// fire; they are forwarded to the host only when it is set.
			gridView.setOnScrollListener(new LibraryScrollListener() {
				@Override
				public void onHide() {
					if (hostCallbacks != null) {
						hostCallbacks.hideViews();
					}
				}

				@Override
				public void onShow() {
					if (hostCallbacks != null) {
						hostCallbacks.showViews();
					}
				}
			});
		}
	}

	/**
	 * orientation is written by loadBookmarks, while setupRecyclerView uses its own local.
	 * position comes from the arguments in onCreate; adapter methods use their own position
	 * parameters.
	 */
	private int orientation, position;

	/**
	 * Shared by delete tasks: shown in onPreExecute and dismissed in onPostExecute.
	 */
	private LoadingDialog progressDialog;

	private DisplayMetrics displayMetrics;

	/**
	 * Loads the local page images of each row; created in onCreate.
	 */
	private ImageLoader pageImageLoader;
	
	private ImageLoader coverImageLoader;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept because onCreate and onCreateView read mContext, and onAttach runs before both.
		mContext = context;
	}

	/**
	 * Reapplies the grid layout for the current orientation and notifies the adapter if it is
	 * attached. It does not query the database, so it shows whatever bookmarkslist currently
	 * holds.
	 */
	public void refresh() {
		setupRecyclerView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the host Activity implements FragmentHost. The
		// reference is kept for the scroll callbacks.
		hostCallbacks = (FragmentHost) getActivity();

		// Must come before setImageSize, which reads screenType.
		screenType = mContext.getResources().getString(R.string.screen_type);

		pageImageLoader = new ImageLoader(getContext());

		db = new DatabaseHelper(mContext);
		// The database is opened only when it reports closed; the post-delete reload repeats the
		// same check.
		if (!db.getDatabase().isOpen()) {
			db.open();
		}

		progressDialog = new LoadingDialog(mContext, false);

		// getArguments must be non-null here; if the key is absent, getInt returns 0.
		position = getArguments().getInt("position");

		// Runs before onCreateView, so the layout parameters exist by the time view holders are
		// built.
		setImageSize(mContext);
	}

	/**
	 * An inner, non-static class, so it reads the fragment's bookmarkslist, viewmode, db and image
	 * loaders directly instead of holding copies.
	 */
	class BookmarkAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private LayoutInflater inflater;
		private Context context;

		/**
		 * Private; only setupRecyclerView constructs it, and only while adapterbookmarks is null.
		 */
		private BookmarkAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}


        @Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			// Inflated against the grid with attachToRoot false, so the row's layout parameters
			// resolve while RecyclerView does the attaching.
			View view = inflater.inflate(R.layout.bookmarkrow,
					parent, false);

			BookmarkViewHolder vh = new BookmarkViewHolder(view);
			return vh;
		}

		/**
		 * Class implementing the Viewholder and holding the elements for individual cell layout.
		 */
		private class BookmarkViewHolder extends RecyclerView.ViewHolder {

			private TextView issueName;
			private TextView magazineName;
			private ImageView coverImage;
			private ImageView coverImageRight;
			private TextView pageNumber;
			private TextView deleteButton;

			public BookmarkViewHolder(View itemView) {
				super(itemView);
				issueName = (TextView) itemView.findViewById(R.id.bookmark_issuename);
				magazineName = (TextView) itemView.findViewById(R.id.bookmark_magazinename);
				coverImage = (ImageView) itemView.findViewById(R.id.bookmark_image);
				coverImageRight = (ImageView) itemView.findViewById(R.id.bookmark_image1);
				pageNumber = (TextView) itemView.findViewById(R.id.pageno);
				deleteButton = (TextView) itemView.findViewById(R.id.bookmark_delete);
				// Both images receive the shared LayoutParams from setImageSize, so pages in every
				// row are the same size.
				coverImage.setLayoutParams(pageImageLayoutParams);
				coverImageRight.setLayoutParams(pageImageLayoutParams);
			}
		}

		@Override
		public long getItemId(int position) {
			// The id is the adapter position, so it follows the row's place in the list, not the
			// bookmark itself.
			return position;
		}

		@Override
		public int getItemCount() {
			// Reads the field at call time, so after the list is reassigned the count reflects the
			// new list.
			return bookmarkslist.size();
		}

        /**
         * Scratch values written and then read within a single bind.
         */
        private int leftPage, rightPage;
        @Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {
            BookmarkViewHolder bookmarkViewHolder= (BookmarkViewHolder) holder;
			// The split is on a hyphen and only the first part is parsed; for a range such as
			// "6-7", page 6 is used.
			String pageno[] = bookmarkslist.get(position).getPi()
					.split("-");
			// Any exception here, such as a non-numeric page, is printed and binding continues, so
			// the title, date and listeners are still set.
			try {
				if (viewmode.equals("1")) {
					pageno[0] = pageno[0].trim();
					// Pick the two pages of the spread that holds the bookmarked page
					if (Integer.parseInt(pageno[0]) % 2 == 0) {
						// Both parities give the same pair. Page 6 (even) yields files 5 and 6;
						// page 7 (odd) yields 5 and 6 as well. Each number plus one becomes the
						// label "6-7".
						leftPage = Integer.parseInt(pageno[0]) - 1;
						rightPage = Integer.parseInt(pageno[0]);
					} else {
						leftPage = Integer.parseInt(pageno[0]) - 2;
						rightPage = Integer.parseInt(pageno[0]) - 1;
					}

					String leftPath, rightPath;
					// File URL under the base path: magazine id twice, then issue id, then the
					// page index plus "_1". For example, magazine 12, issue 34 and leftPage 5 give
					// base/12/12/34/5_1.
					leftPath = "file://" + EvrorexApp.basePath + "/"
							+ bookmarkslist.get(position).getMid() + "/"
							+ bookmarkslist.get(position).getMid() + "/"
							+ bookmarkslist.get(position).getIss_id()
							+ "/"
							+ Integer.toString(leftPage) + "_1";

					rightPath = "file://" + EvrorexApp.basePath + "/"
							+ bookmarkslist.get(position).getMid() + "/"
							+ bookmarkslist.get(position).getMid() + "/"
							+ bookmarkslist.get(position).getIss_id()
							+ "/"
							+ Integer.toString(rightPage) + "_1";

					pageImageLoader.displayImage(leftPath, bookmarkViewHolder.coverImage);
					pageImageLoader.displayImage(rightPath, bookmarkViewHolder.coverImageRight);
					// leftPage + 1 is added as ints before the string concatenation, so leftPage 5
					// and rightPage 6 show "6-7".
					bookmarkViewHolder.pageNumber.setText(leftPage + 1 + "-" + (rightPage + 1));
				} else if (viewmode.equals("2")
						&& bookmarkslist.get(position).getFt()
								.equalsIgnoreCase("1")) {

					// Mode "2" with Ft "1" uses the same spread arithmetic, but reads files under
					// the Books folder.
					pageno[0] = pageno[0].trim();
					if (Integer.parseInt(pageno[0]) % 2 == 0) {
						leftPage = Integer.parseInt(pageno[0]) - 1;
						rightPage = Integer.parseInt(pageno[0]);
					} else {
						leftPage = Integer.parseInt(pageno[0]) - 2;
						rightPage = Integer.parseInt(pageno[0]) - 1;
					}

					String leftPath, rightPath;
					leftPath = "file://" + EvrorexApp.basePath + "/Books/"
							+ bookmarkslist.get(position).getMid() + "/"
							+ bookmarkslist.get(position).getMid() + "/"
							+ bookmarkslist.get(position).getIss_id()
							+ "/"
							+ Integer.toString(leftPage) + "_1";

					rightPath = "file://" + EvrorexApp.basePath + "/Books/"
							+ bookmarkslist.get(position).getMid() + "/"
							+ bookmarkslist.get(position).getMid() + "/"
							+ bookmarkslist.get(position).getIss_id()
							+ "/"
							+ Integer.toString(rightPage) + "_1";

					pageImageLoader.displayImage(leftPath, bookmarkViewHolder.coverImage);
					pageImageLoader.displayImage(rightPath, bookmarkViewHolder.coverImageRight);
					bookmarkViewHolder.pageNumber.setText(leftPage + 1 + "-" + (rightPage + 1));
				} else {
					// Any other mode or type shows the raw pi text as the page label.
					bookmarkViewHolder.pageNumber.setText(bookmarkslist.get(position)
							.getPi());
					String path = "file://" + EvrorexApp.basePath + "/.EvrorexImages/"
							+ bookmarkslist.get(position).getIss_id() + "_"
							+ bookmarkslist.get(position).getIss_id();
					coverImageLoader.displayImage("", bookmarkViewHolder.coverImage);
					coverImageLoader.displayImage(path, bookmarkViewHolder.coverImageRight);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            // The tag holds the bind position; the delete listener uses its own captured copy of
            // it.
            bookmarkViewHolder.deleteButton.setTag(position);
            bookmarkViewHolder.magazineName.setText(bookmarkslist.get(position).getTit());

			// Setting the Magazine Date in HUMAN Date Format
			String booKmarkDates[] = null;
			try {
				// split takes a regex, so the dot is escaped to split on a literal dot. The
				// integer part before it is the timestamp.
				if (bookmarkslist.get(position).getBd() != null) {
					booKmarkDates = bookmarkslist.get(position).getBd()
							.split("\\.");
				}
				if (booKmarkDates != null) {
					SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");

					String accurateDate = "";
					// More than ten digits is read as milliseconds; otherwise the value is seconds
					// times 1000. "1500000000.5" has ten digits and is read as seconds, while
					// "1500000000000" has thirteen and is read as milliseconds. Formatting uses
					// the default locale and time zone.
					if (booKmarkDates[0].length() > 10) {
						accurateDate = format.format(Long
								.valueOf(booKmarkDates[0]));
					} else {
						accurateDate = format.format(Long
								.valueOf(Long.valueOf(booKmarkDates[0]) * 1000));
					}

					bookmarkViewHolder.issueName.setText(accurateDate);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ErrorLogger.logException(e);
                // A timestamp that does not parse as a number is shown as the raw bd text.
                bookmarkViewHolder.issueName.setText(bookmarkslist.get(position).getBd());
			}
            // Listeners capture the bind-time position. A reload followed by notifyDataSetChanged
            // rebinds the rows, which sets fresh positions.
            bookmarkViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(position));
            bookmarkViewHolder.coverImage
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            openBookmark(position);
                        }
                    });
            bookmarkViewHolder.coverImageRight
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            openBookmark(position);
                        }
                    });
		}

		protected void openBookmark(final int position) {
			// Acts only in mode "1"; other modes do nothing on tap.
			if (viewmode.equals("1")) {

				issuesList.clear();
				// Looks up local issues for the bookmark's magazine and issue id; whether any
				// exist decides which screen opens.
				issuesList = db.getIssues(bookmarkslist.get(position).getMid(),
						"0", bookmarkslist.get(position).getIss_id());

				// libraryIdList is a comma-separated preference. When it is non-empty, its first
				// entry is passed as libraryId, so "12,34" gives "12".
				String libraryIds = AppPreferences.getInstance(getActivity()).getString("libraryIdList", "");

				// With no local issue, IssueActivityNew opens at the bookmarked page. With a local
				// issue and Ft "1", PDFActivity opens instead.
				if (issuesList.size() == 0) {
					HashMap<String, Object> data = new HashMap<>();
					data.put("OS", "Android");
					data.put("Type", "Magazine Reader Page");
					data.put("Action", "MC - Bookmarks - Click");
					data.put("Page", "My Collections Page");
					AppUtils.logEvent(mContext, data);
					
					AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", false);

					String pageNo[] = bookmarkslist.get(position).getPi()
							.split("-");
					// Uses the trimmed first part of pi, the same page the row's spread was
					// computed from.
					pageNo[0] = pageNo[0].trim();
					Intent newIssue = new Intent(mContext, IssueActivityNew.class);
					newIssue.putExtra("geoBlock", false);
					newIssue.putExtra("magazine_id", "" + bookmarkslist.get(position).getMid());
					newIssue.putExtra("issueId", "" + bookmarkslist.get(position).getIss_id());
					if(libraryIds != null && !libraryIds.isEmpty()) {
						newIssue.putExtra("isLib",true);
						newIssue.putExtra("libraryId",libraryIds.split(",")[0]);
					}
					newIssue.putExtra("pNo", pageNo[0]);
					startActivity(newIssue);
				} else if (bookmarkslist.get(position).getFt()
						.equalsIgnoreCase("1")) {
					
					HashMap<String, Object> data = new HashMap<>();
					data.put("OS", "Android");
					data.put("Type", "Magazine");
					data.put("Section", "Bookmarks");
					data.put("Page", "My CollectionsModel");
					AppUtils.logEvent(mContext, data);
					
					AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", false);

					String pageNo[] = bookmarkslist.get(position).getPi()
							.split("-");
					pageNo[0] = pageNo[0].trim();
					Intent mPdfIntent = new Intent(mContext, PDFActivity.class);
					mPdfIntent.putExtra("magazineName", bookmarkslist.get(position).getTit());
					mPdfIntent.putExtra("magazineId", bookmarkslist.get(position).getMid());
					mPdfIntent.putExtra("editionId",
							"" + bookmarkslist.get(position).getIss_id());
					mPdfIntent.putExtra("page", pageNo[0]);
					mPdfIntent.putExtra("user_selected", "bookmark");
					if(libraryIds != null && !libraryIds.isEmpty()) {
						mPdfIntent.putExtra("isLib",true);
						mPdfIntent.putExtra("libraryId",libraryIds.split(",")[0]);
					}
					mPdfIntent.setAction("android.intent.action.VIEW");
					// CLEAR_TOP plus a request code; the page extra is the trimmed first part of
					// pi.
					mPdfIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(mPdfIntent, 104);

				} else if (bookmarkslist.get(position).getFt()
						.equalsIgnoreCase("2")) {
				}
			}

		}

        /**
         * Click listener on the Delete Button.
         */
		private class DeleteClickListener implements View.OnClickListener {

            /**
             * The bind-time position; the delete task reads the row at this index when deletion is
             * confirmed.
             */
            final int position;

            DeleteClickListener(final int position) {
                this.position = position;
            }
            /**
             * Displays the delete pop-up and, on confirmation, deletes the bookmark.
             */
            @Override
            public void onClick(final View v) {
                // A new dialog is built on each tap. It has no title and a transparent window
                // background, so bookmark_delete defines its whole look.
                final Context context = getActivity();
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                dialog.setContentView(R.layout.bookmark_delete);

                LinearLayout close = (LinearLayout) dialog.findViewById(R.id.delete_closebtn);
                TextView delete = (TextView) dialog.findViewById(R.id.delete_yes);
                TextView nodelete = (TextView) dialog.findViewById(R.id.delete_no);

                class ConfirmDeleteListener implements View.OnClickListener {

                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> dataMap = new HashMap<>();
                        dataMap.put("OS", "Android");
                        dataMap.put("Action", "MC - Bookmarks - Delete");
                        dataMap.put("Page", "My Collections Page");
                        AppUtils.logEvent(context, dataMap);
                        // Each confirmation starts its own task on the thread pool.
                        new DeleteBookmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    private class DeleteBookmarkTask extends AsyncTask<Void, Void, DeleteBookmark> {

                        // Read on the main thread when the task is created.
                        private final Bookmarks target = bookmarkslist.get(position);

                        @Override
                        protected DeleteBookmark doInBackground(Void... params) {

                            // The position is the one captured when the row was bound. The row
                            // was read from the shared list on the main thread.
                            Bookmarks bookmark = target;

                            // The network call runs on the pool thread; its result may be null.
                            BookmarkWebService deleteBookmark = new BookmarkWebService(context);

                            DeleteBookmark delete;

                            UserId userId = new UserId();
                            userId.setUid(userDetails.getUuID());
                            userId.setMid(bookmark.getMid());
                            userId.setIss_id(bookmark.getIss_id());
                            userId.setOs("android");
                            userId.setPi(bookmark.getPi());
                            userId.setId(bookmark.getId());
                            // The device's ANDROID_ID is sent as the udid.
                            userId.setUdid(Settings.Secure.getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID));

                            delete = deleteBookmark.deleteBookmark(userId);

                            // Local tables change only when the service reports Success. The steps
                            // run in order: the sync row for the id is removed, a copy of the
                            // bookmark is inserted into the sync table with "2", and then the
                            // bookmark row is deleted.
                            if (delete != null && delete.getStatus().equals("Success")) {
                                // The id and the row copy come from the row read on the main
                                // thread.
                                String uniqieId = target.getId();

                                // selectedbookmarkslist is a shared fragment field, reused here as
                                // a one-item list for insertSyncBookmarks.
                                selectedbookmarkslist.clear();
                                selectedbookmarkslist.add(target);

                                db.deleteSyncBookmark(uniqieId);

                                db.insertSyncBookmarks(selectedbookmarkslist, "2");

                                db.deleteBookmark(uniqieId);
                            }
                            return delete;
                        }

                        @Override
                        protected void onPostExecute(DeleteBookmark result) {
                            // With no Activity the fragment is detached, so no views or resources
                            // are touched.
                            if (getActivity() != null) {
                                // The list is reloaded from the database instead of relying on the
                                // removal of the one row. The adapter reads the
                                // bookmarkslist field on every call, so reassigning it and calling
                                // notifyDataSetChanged shows the new list.
                                if (result != null && result.getStatus().equals("Success")) {
                                    if (!db.getDatabase().isOpen()) {
                                        db.open();
                                    }
                                    // A fresh read that shadows the userDetails field, used only
                                    // for this reload.
                                    UserDetails userDetails = db.getUserDetails();

                                    bookmarkslist.clear();
                                    bookmarkslist = db.getBookmarks(
                                            userDetails.getUuID(),
                                            viewmode,
                                            "",
                                            userDetails.getAgeRating());
                                    // An empty list after a delete hides both the grid and the
                                    // login panel and shows the no-bookmarks text.
                                    if (bookmarkslist.size() == 0) {
                                        llin.setVisibility(View.GONE);
                                        loginLin.setVisibility(View.GONE);
                                        noitemLin.setVisibility(View.VISIBLE);
                                        noitemLin.setVisibility(View.VISIBLE);
                                        noItemTextView.setText(getActivity().getResources().getString(R.string.no_bookmarks_found));
                                    }
                                    adapterbookmarks.notifyDataSetChanged();
                                }
                                // Dismissed whether or not the delete succeeded.
                                if(progressDialog!=null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // The confirmation dialog closes before the progress dialog shows;
                            // both steps run on the main thread.
                            dialog.dismiss();
                            if(progressDialog!=null && !progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }
                    }

                }
                // Yes starts the deletion; No and the close control only dismiss the dialog.
                delete.setOnClickListener(new ConfirmDeleteListener());

                class DismissDialogListener implements View.OnClickListener {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
                nodelete.setOnClickListener(new DismissDialogListener());
                class CancelDeleteListener implements View.OnClickListener {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
                close.setOnClickListener(new CancelDeleteListener());
                dialog.show();
            }
        }
	}

	/**
	 * <b>ArrayList</b> holding the bookmark being deleted, passed to the database.
	 */
	ArrayList<Bookmarks> selectedbookmarkslist = new ArrayList<Bookmarks>();

	/**
	 * Method to fetch the screen type and set the size of the Bookmark Cover image<br>
	 * <ol>
	 * <li>If ScreenType=1, the width and height of the ImageView is 80dp and 120dp.</li>
	 * <li>For any other ScreenType, the width and height of the ImageView is 100dp and 140dp.</li>
	 * </ol>
	 * 
	 * @param mContext <tt>Context</tt> This variable stores the reference to the Context of the Activity.
	 */
	private void setImageSize(Context mContext) {
		if (screenType.equals("1")) {
			// dpToPx returns a float, and the int cast drops any fraction of a pixel.
			pageImageLayoutParams = new LinearLayout.LayoutParams( (int) AppUtils.dpToPx(80f, mContext), (int) AppUtils.dpToPx(120f, mContext));
		} else {
			pageImageLayoutParams = new LinearLayout.LayoutParams( (int) AppUtils.dpToPx(100f, mContext), (int) AppUtils.dpToPx(140f, mContext));
		}
	}
}
