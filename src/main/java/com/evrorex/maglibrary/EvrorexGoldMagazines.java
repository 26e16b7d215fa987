/*
 * Shows a grid of magazine covers read from the local database, queried with "1" and the user's
 * age rating, plus a search field that swaps in a second grid of matching results. onCreate
 * measures the screen to choose the orientation lock and the column count. setupViews then builds
 * both grids and their adapters and loads the first page of up to 100 items, and setupListeners
 * adds paging on scroll. The two inner adapters read the activity's lists displayedMagazines and
 * searchResults directly, so each change to a list must be followed by notifyDataSetChanged on its
 * adapter. Tapping a cover opens IssueActivityNew with the magazine id as a string extra.
 */
package com.evrorex.maglibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.views.LoadingDialog;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class EvrorexGoldMagazines extends Activity {

	/**
	 * Every row returned by the database query, kept so later pages can be cut from it while
	 * scrolling.
	 */
	public List<Magazines> allMagazines = new ArrayList<Magazines>();
	/**
	 * The prefix of allMagazines currently shown by MagazineAdapter; it grows by up to 100 items
	 * each time the grid is scrolled to its end.
	 */
	public List<Magazines> displayedMagazines = new ArrayList<Magazines>();

	/**
	 * Static, so these values are shared by all instances of this activity; onCreate sets them
	 * before setupViews and the adapters read them.
	 */
	private static boolean isLargeScreen;
	private static int screenWidth;
	private static int columnCount;
	private static int orientation;
	private float screenInches;
	private DatabaseHelper db;
	private UserDetails userDetails;

	private ImageView menuButton;
	private ImageView backArrow;

	private ImageLoader imageLoader;
	private DisplayMetrics displayMetrics;
	private LoadingDialog progressDialog;
	public MagazineAdapter magazineAdapter;
	public SearchAdapter searchAdapter;
	public GridView magazinesGrid;
	public GridView searchGrid;
	private LinearLayout searchLayout;
	private LinearLayout titleHeader;
	private EditText searchField;
	private TextView notFoundText;
	private LinearLayout searchContainer;
	/**
	 * Width in pixels given to the search box container, worked out in setupViews from the
	 * orientation and the screen diagonal.
	 */
	private int searchLayoutWidth;
	private Point screenSize;
	/**
	 * Holds the most recent page cut from allMagazines; its items are copied into
	 * displayedMagazines with addAll.
	 */
	private List<Magazines> nextBatch = new ArrayList<Magazines>();
	/**
	 * Replaced with a new list from the database on each non-empty keystroke; SearchAdapter reads
	 * this field.
	 */
	private ArrayList<Magazines> searchResults = new ArrayList<Magazines>();

	/**
	 * Copies the items at indices start up to end-1, stopping early at the list size, into a new
	 * list. A null or empty source, or a start past the end, gives an empty list. Example: 250
	 * items with start 200 and end 300 copy indices 200 to 249, which is 50 items.
	 */
	private ArrayList<Magazines> getPage(List<Magazines> arr, int start, int end) {

		ArrayList<Magazines> mag = new ArrayList<Magazines>();

		if (arr != null && arr.size() > 0) {
			for (int i = start; (i < arr.size() && i < end); i++) {
				mag.add(arr.get(i));
			}
		}
		return mag;
	}

	/**
	 * Depends on orientation, screenInches, columnCount and screenWidth already being set by
	 * onCreate, because the grid and search box sizes come from them. The loading dialog stays up
	 * while the database is read.
	 */
	private void setupViews() {
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
		
		db = new DatabaseHelper(this);
		// The database is opened only when the helper reports it closed, so an open connection is
		// reused.
		if(!db.getDatabase().isOpen()){
			db.openDatabase();
		}
		
		userDetails = db.getUserDetails();
		menuButton = (ImageView) findViewById(R.id.menuButton);
		menuButton.setVisibility(View.GONE);
		backArrow = (ImageView) findViewById(R.id.backArrow);
		backArrow.setVisibility(View.VISIBLE);
		titleHeader = (LinearLayout) findViewById(R.id.titleHeader);

		searchLayout = (LinearLayout) findViewById(R.id.searchLinear);
		searchLayout.setVisibility(View.INVISIBLE);

		notFoundText = (TextView) findViewById(R.id.txt_notfound);
		searchContainer = (LinearLayout) findViewById(R.id.mLinearSearch);
		screenSize = AppUtils.getScreenSize(this);
		// Portrait phones give the search box 60 percent of the width; tablets and landscape give
		// it 30 percent. Example: a 1080 px wide phone in portrait gets 1080 * 60 / 100 = 648 px.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			if (screenInches > 6)
				searchLayoutWidth = (screenSize.x * 30) / 100;
			else
				searchLayoutWidth = (screenSize.x * 60) / 100;
		else
			searchLayoutWidth = (screenSize.x * 30) / 100;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				searchLayoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		searchContainer.setLayoutParams(layoutParams);

		magazineAdapter = new MagazineAdapter(this);
		magazinesGrid = (GridView) findViewById(R.id.goldMagazinesGrid);
		searchGrid = (GridView) findViewById(R.id.goldMagazinesGridSearch);
		magazinesGrid.setNumColumns(columnCount);

		// Each column gets an equal share of the screen width, for example 1080 / 3 = 360 px.
		magazinesGrid.setColumnWidth(screenWidth / columnCount);
		magazinesGrid.setAdapter(magazineAdapter);

		searchAdapter = new SearchAdapter(this);
		searchGrid.setNumColumns(columnCount);
		searchGrid.setColumnWidth(screenWidth / columnCount);
		searchGrid.setAdapter(searchAdapter);

		searchField = (EditText) findViewById(R.id.editTextSearch);

		// The whole result set is loaded at once, and only the first 100 items are handed to the
		// grid.
		allMagazines = db.getMagazines("1", userDetails.getAgeRating());
		DebugLog.d("evrorexGoldMagazinesParentList", "" + allMagazines.size());
		displayedMagazines = getPage(allMagazines, 0, 100);
		DebugLog.d("evrorexGoldMagazinesList", "" + displayedMagazines.size());
		// Must run after searchField, db and userDetails are assigned above, since the watcher
		// uses all three.
		setupSearch();
		if (displayedMagazines.size() > 0) {
			magazineAdapter.notifyDataSetChanged();
		}
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

	}
	
	/**
	 * Must run after setupViews, because it attaches listeners to magazinesGrid and titleHeader.
	 */
	private void setupListeners() {
		magazinesGrid
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// lastInScreen is the index just past the last visible cell. It must reach
						// totalItemCount before a new page is considered.
						int lastInScreen = firstVisibleItem
								+ visibleItemCount;
						if ((lastInScreen > 0) && (totalItemCount > 0)
								&& (lastInScreen >= totalItemCount)) {

							// Loads more only when every displayed item is visible and the full
							// list is not yet shown. Example: with 250 items and 100 shown, first
							// visible 88 plus 12 visible gives 100, so items 100 to 199 are
							// appended and the count becomes 200. At 250 the count equals the list
							// size and loading stops.
							if (magazineAdapter.getCount() != allMagazines
									.size()
									&& lastInScreen == displayedMagazines
											.size()
									&& magazineAdapter.getCount() < allMagazines
											.size()) {
								nextBatch.clear();
								nextBatch = getPage(allMagazines,
										magazineAdapter.getCount(),
										magazineAdapter.getCount() + 100);
								if (nextBatch != null && nextBatch.size() > 0) {
									displayedMagazines.addAll(nextBatch);
									magazineAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
		
		// Tapping the title header closes this screen.
		titleHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Empty text restores the main grid. Any other text queries the database and shows either the
	 * result grid or the not-found text.
	 */
	private void setupSearch() {

		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// if length is 0 don't search.

				if (s.toString().length() == 0) {
					searchResults.clear();
					notFoundText.setVisibility(View.GONE);
					searchGrid.setVisibility(View.GONE);
					magazinesGrid.setVisibility(View.VISIBLE);
					magazineAdapter.notifyDataSetChanged();
				}

				else {

					notFoundText.setVisibility(View.GONE);
					magazinesGrid.setVisibility(View.GONE);
					searchGrid.setVisibility(View.VISIBLE);

					String searchKeyword = s.toString();
					// Doubles each single quote, so O'Neil becomes O''Neil, which is how SQL
					// writes a quote inside a string literal.
					if(searchKeyword.contains("'")){
						searchKeyword = searchKeyword.replace("'", "''");
						DebugLog.d("bbbb", ""+searchKeyword);
					}
					
					// A new list is assigned on every keystroke; SearchAdapter sees it because it
					// reads the field, once notified below.
					searchResults = db.searchMagazines(searchKeyword,
							userDetails.getAgeRating(), "1");
					// With no matches, the result grid is hidden and only the not-found message
					// shows.
					if (searchResults.size() == 0) {
						searchGrid.setVisibility(View.GONE);
						notFoundText.setVisibility(View.VISIBLE);
					}
				}
				// Runs on both branches, so the result grid always reflects the current
				// searchResults, including the cleared list.
				searchAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evrorex_gold_magazines);
		imageLoader = new ImageLoader(getApplicationContext());
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		progressDialog = new LoadingDialog(this);

		// The diagonal in inches comes from the width and height divided by their dpi values.
		// Example: 1080x1920 at 440 dpi gives 2.45 and 4.36 inches, so sqrt of about 25.07 is 5.0.
		screenWidth = displayMetrics.widthPixels;
		screenInches = (float) Math.sqrt(Math.pow(screenWidth
				/ displayMetrics.xdpi, 2)
				+ Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi,
						2));
		// Rounding decides the phone or tablet split: 6.4 rounds to 6 and counts as a phone, while
		// 6.5 rounds to 7.
		screenInches = Math.round(screenInches);
		// Screens of 6 inches or less are locked to portrait; larger ones follow the sensor.
		if (screenInches <= 6)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		orientation = getResources().getConfiguration().orientation;
		// Portrait uses 4 columns above 6 inches and 3 otherwise. Landscape uses 6 above 6 inches
		// and 4 otherwise. isLargeScreen is set along the same split.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (screenInches > 6) {
				columnCount = 4;
				isLargeScreen = true;
			} else {
				columnCount = 3;
				isLargeScreen = false;
			}
		} else { // landscape
			if (screenInches >= 9) {
				isLargeScreen = true;
				columnCount = 6;
			} else if (screenInches > 6) {
				isLargeScreen = true;
				columnCount = 6;
			} else {
				columnCount = 4;
				isLargeScreen = false;
			}
		}

		setupViews();
		setupListeners();
	}

	/**
	 * Binds displayedMagazines to the main grid. getItem and getItemId both return the position
	 * itself.
	 */
	public class MagazineAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public MagazineAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return displayedMagazines.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Sizing and padding are applied only when a cell is first inflated; a recycled cell keeps
		 * them and only its text, image and click target are rebound.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MagazineViewHolder v;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.home_fav_imageview,
						null);
				v = new MagazineViewHolder();
				v.coverImage = (ImageView) convertView
						.findViewById(R.id.magImg);
				v.coverImage.setAdjustViewBounds(true);
				v.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

				v.goldBadge = (ImageView) convertView
						.findViewById(R.id.mag_Gold);
				v.goldIcon = (ImageView) convertView
						.findViewById(R.id.img_Mag_Gold);
				v.goldBadge.setAdjustViewBounds(true);
				v.goldBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);

				v.nameText = (TextView) convertView
						.findViewById(R.id.magName);
				v.nameText.setSingleLine(true);

				// Padding splits the leftover width evenly on both sides of each cover. Example: a
				// 1080x1920 portrait phone gets covers of 1080 / 3.5 = 308 px by 1920 / 4.2 = 457
				// px. The leftover is 1080 - 925.7 = 154.3, and 154.3 / 6 gives 25 px of padding
				// per side.
				int padding = 0;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (screenInches > 6) {
						padding = (int) ((displayMetrics.widthPixels - (displayMetrics.widthPixels / 4.5) * 4) / 8.0);

						FrameLayout.LayoutParams prms = new FrameLayout.LayoutParams(
				    		(int) (displayMetrics.widthPixels / 4.5),
				    		(int) (displayMetrics.heightPixels / 5.2));
						v.coverImage.setLayoutParams(prms);
						v.goldBadge.setLayoutParams(prms);
					} 
					else {
						padding = (int) ((displayMetrics.widthPixels - (displayMetrics.widthPixels / 3.5) * 3) / 6.0);

						FrameLayout.LayoutParams prms = new FrameLayout.LayoutParams(
				    		(int) (displayMetrics.widthPixels / 3.5),
				    		(int) (displayMetrics.heightPixels / 4.2));
						v.coverImage.setLayoutParams(prms);
						v.goldBadge.setLayoutParams(prms);
					}
				} 
				
				else {
					padding = (int) ((displayMetrics.widthPixels - (displayMetrics.widthPixels / 6.5) * 6) / 12.0);

					FrameLayout.LayoutParams prms = new FrameLayout.LayoutParams(
			    		(int) (displayMetrics.widthPixels / 6.5),
			    		(int) (displayMetrics.heightPixels / 3));
					v.coverImage.setLayoutParams(prms);
					v.goldBadge.setLayoutParams(prms);
				}
				
				convertView.setPadding(padding, 0, padding, 0);

				convertView.setTag(v);
			} 
			
			else
				v = (MagazineViewHolder) convertView.getTag();

			// Both views are tagged with the position they currently show.
			v.coverImage.setTag(position);
			v.nameText.setTag(position);

			v.nameText.setText(displayedMagazines.get(position).getMn());
			v.goldBadge.setVisibility(View.VISIBLE);
			v.goldIcon.setVisibility(View.VISIBLE);

			// The item's getAn_lmi value is passed to imageLoader together with the cover view.
			imageLoader.displayImage(displayedMagazines.get(position)
					.getAn_lmi(), v.coverImage);
			
			// A new listener is set on every bind so that it captures the current position; a
			// recycled cell then opens the item it now shows.
			v.coverImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent registrationIntent = new Intent(
							EvrorexGoldMagazines.this,
							IssueActivityNew.class);
					registrationIntent.putExtra("magazine_id", ""
							+ displayedMagazines.get(position)
									.getMid());
					startActivity(registrationIntent);
				}
			});
			return convertView;
		}

		class MagazineViewHolder {

			private ImageView coverImage;
			private ImageView goldBadge, goldIcon;
			private TextView nameText;
		}
	}

	/**
	 * Same cell layout and sizing as MagazineAdapter, but backed by searchResults.
	 */
	public class SearchAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public SearchAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return searchResults.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SearchViewHolder v;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.home_fav_imageview,
						null);
				v = new SearchViewHolder();
				v.coverImage = (ImageView) convertView
						.findViewById(R.id.magImg);
				v.coverImage.setAdjustViewBounds(true);
				v.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

				v.goldBadge = (ImageView) convertView
						.findViewById(R.id.mag_Gold);
				v.goldIcon = (ImageView) convertView
						.findViewById(R.id.img_Mag_Gold);
				v.goldBadge.setAdjustViewBounds(true);
				v.goldBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);

				v.nameText = (TextView) convertView
						.findViewById(R.id.magName);
				v.nameText.setSingleLine(true);

				int padding = 0;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (screenInches > 6) {
						padding = (int) ((displayMetrics.widthPixels - (displayMetrics.widthPixels / 4.5) * 4) / 8.0);

						FrameLayout.LayoutParams prms = new FrameLayout.LayoutParams(
				    		(int) (displayMetrics.widthPixels / 4.5),
				    		(int) (displayMetrics.heightPixels / 5.2));
						v.coverImage.setLayoutParams(prms);
						v.goldBadge.setLayoutParams(prms);
					} 
					
					else {
						padding = (int) ((displayMetrics.widthPixels - (displayMetrics.widthPixels / 3.5) * 3) / 6.0);

						FrameLayout.LayoutParams prms = new FrameLayout.LayoutParams(
				    		(int) (displayMetrics.widthPixels / 3.5),
				    		(int) (displayMetrics.heightPixels / 4.2));
						v.coverImage.setLayoutParams(prms);
						v.goldBadge.setLayoutParams(prms);
					}
				} 
				
				else {
					padding = (int) ((displayMetrics.widthPixels - (displayMetrics.widthPixels / 6.5) * 6) / 12.0);

					FrameLayout.LayoutParams prms = new FrameLayout.LayoutParams(
			    		(int) (displayMetrics.widthPixels / 6.5),
			    		displayMetrics.heightPixels / 3);
					v.coverImage.setLayoutParams(prms);
					v.goldBadge.setLayoutParams(prms);
				}

				convertView.setPadding(padding, 0, padding, 0);

				convertView.setTag(v);
			} 
			
			else
				v = (SearchViewHolder) convertView.getTag();

			v.coverImage.setTag(position);
			v.nameText.setTag(position);

			v.nameText.setText(searchResults.get(position).getMn());
			v.goldBadge.setVisibility(View.VISIBLE);
			v.goldIcon.setVisibility(View.VISIBLE);

			imageLoader.displayImage(searchResults.get(position).getAn_lmi(),
					v.coverImage);
			// Opens IssueActivityNew with the id of the matching search result, taken at the bound
			// position.
			v.coverImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent registrationIntent = new Intent(
							EvrorexGoldMagazines.this,
							IssueActivityNew.class);
					registrationIntent.putExtra("magazine_id", ""
							+ searchResults.get(position)
									.getMid());
					startActivity(registrationIntent);
				}
			});
			return convertView;
		}

		class SearchViewHolder {

			private ImageView coverImage;
			private ImageView goldBadge, goldIcon;
			private TextView nameText;
		}
	}
}
