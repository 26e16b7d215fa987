/*
 * Shows a grid of magazines in a RecyclerView. Items come either from arguments (search results
 * for flag 1, interest lists for flags 2 and 5) or from a paged network query by category.
 * onCreate loads user details from the database, then reads arguments and store settings.
 * onCreateView builds the grid, and onActivityCreated chooses the source from listType. For
 * network lists, loadFirstPage fetches page 0 and creates the adapter. A scroll listener then
 * calls loadPage for the next page whenever the last item is visible, guarded by loadingPage and
 * totalPages, and appends the results to that adapter. A progress overlay fades in and out around
 * each request.
 */
package app.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapters.MagazineAdapter2;
import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.MagData;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.models.SearchMagazinesModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;
import com.evrorex.maglibrary.views.MProgress;
import com.evrorex.maglibrary.views.SubscriptionHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class MagazineGridFragment extends Fragment {

	/**
	 * Stays null until loadUserDetails runs; readArguments reads the country, store ID and age
	 * rating from it, so it must be loaded first.
	 */
	private UserDetails userDetails = null;
	private RecyclerView magazineGrid;
	private TextView noMagazinesText;
	/**
	 * Page number reported by the last response; the next request asks for this value plus one.
	 */
	private int responsePage;
	private FrameLayout progressLayout;
	private String categoryId;
	/**
	 * Starts empty and is replaced in readArguments only when the flag is 1.
	 */
	private ArrayList<SearchMagazinesModel.Magazines> searchMagazines = new ArrayList<>();
	/**
	 * Always empty; passing it to showEmptyState takes the size-zero branch, which shows the
	 * no-magazines text.
	 */
	private ArrayList<Magazines> emptyMagazines = new ArrayList<>();
	private ArrayList<Magazines> interestMagazines;
	private DatabaseHelper dbHelper;
	private String countryCode = "";
	private String storeId = "";
	private String language = "";
	private String ageRating = "";
	private String searchQuery = "";
	private String categoryName;
	/**
	 * Stays -1 if no arguments are given. 1 means search results, 2 and 5 mean interest lists, 3
	 * keeps the content padding, and other values load by category.
	 */
	private int listType = -1;
	private ViewPager pager;
	private MagazineAdapter2 adapter;
	private Button scrollTopButton;
	private GridLayoutManager layoutManager;

	private final int pageSize = 50;
	private int requestedPage = 0;
	/**
	 * True while a loadPage request is in flight, so further scroll events do not start a second
	 * request.
	 */
	private boolean loadingPage = false;
	/**
	 * Page count reported by the server; paging stops once the next page would reach it.
	 */
	private int totalPages;

	/**
	 * Holds the hits of the latest loadPage call. The scroll listener clears it before each load,
	 * and for flag 5 it is shown if it already holds items.
	 */
	private List<MagData> cachedHits = new ArrayList<MagData>();

	private FragmentHost homeListener;
	private SubscriptionHost homeCallback;

	/**
	 * Fades the list to full opacity and the overlay to transparent over the long animation time,
	 * then removes the overlay. Returns early when detached, because getResources would then
	 * throw.
	 */
	private void showContent(RecyclerView list,final View progressView){

		if(!isAdded() || progressView==null || list==null){
			return;
		}

		final int mediumAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
		list.animate().alpha(1f).setDuration(mediumAnimTime)
				.setListener(null);
		progressView.animate().alpha(0f).setDuration(mediumAnimTime).setListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {progressView.setVisibility(View.GONE);}
		});
	}

	/**
	 * Dims the list to 0.3 and fades the overlay in; the overlay is marked visible only when its
	 * animation ends.
	 */
	private void showProgress(RecyclerView list,View progressView){
		if(progressView == null || list==null){
			return;
		}
		final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		list.animate().alpha(0.3f).setDuration(shortAnimTime).setListener(null);
		progressView.animate().alpha(1f).setDuration(shortAnimTime).setListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {progressView.setVisibility(View.VISIBLE);}
		});

	}

	private void readArguments() {
		if (getArguments() != null) {
			categoryId = getArguments().getString("categoryid");
			listType = getArguments().getInt("flag");
			// flag 1: search results, flags 2 and 5: interest magazines passed in
			if (listType == 1) {
				searchMagazines = (ArrayList<SearchMagazinesModel.Magazines>) getArguments().getSerializable("mSearchMagazineModel");
			} else if (listType == 2) {
				interestMagazines = (ArrayList<Magazines>) getArguments().getSerializable("myInterestModel");
			} else if (listType == 5) {
				interestMagazines = (ArrayList<Magazines>) getArguments().getSerializable("myInterestModel");
			}
		} else {
			// Without arguments the category is "FE", which the requests rewrite to "F".
			categoryId = "FE";
		}

		countryCode = userDetails.getCountry_Code();
		storeId = userDetails.getStoreID();
		// Defaults to "mag_lang='All'"; the requests omit the lang parameter for this value or
		// "All".
		language = "" + AppPreferences.getInstance(getActivity()).getString("store_language", "mag_lang='All'");
		ageRating = userDetails.getAgeRating();
	}

	public void loadUserDetails() {
		// Rebuilds the helper and rereads the user only when either one is missing, opening the
		// database if it is closed.
		if (userDetails == null || dbHelper == null) {
			dbHelper = new DatabaseHelper(getActivity());
			if(!dbHelper.getDatabase().isOpen()){
				dbHelper.openDatabase();
			}
			userDetails = dbHelper.getUserDetails();
		}
	}

	/**
	 * Chooses the span count from resources by orientation, as onCreateView does; does nothing
	 * while the fragment is not added.
	 */
	public void setupLayoutManager() {
		if(isAdded()) {
			if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
				layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));

			} else {
				layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
			}

			magazineGrid.setHasFixedSize(true);
			magazineGrid.setLayoutManager(layoutManager);
		}
	}

	/**
	 * Fetches page 0 and builds a fresh
	 * adapter. It records responsePage and totalPages for later paging.
	 */
	private void loadFirstPage(){

		new AsyncTask<Void, Void, List<MagData>>() {
			@Override
			protected List<MagData> doInBackground(Void... params) {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("storeID",storeId);
				// Rewrites the field itself, so later page requests and the category-name lookup
				// also use "F".
				if(categoryId.equalsIgnoreCase("FE"))
					categoryId = "F";
				map.put("categoryID",categoryId);
				map.put("page","0");
				if(language!=null && !language.equalsIgnoreCase("mag_lang='All'") && !language.equalsIgnoreCase("All")) {
					map.put("lang", language);
				}
				String gold = AppPreferences.getInstance(getContext()).getString("showMagazines");
				// The request sends gold=1 only when the showMagazines preference equals "2"; any
				// other value sends 0.
				map.put("gold",gold.equals("2") ? "1" : "0");
				Call<MagDataResponse> call = ApiServiceFactory.createMaglistsApi().getMagazinesBasedOnCategory(map);
				try {
					// Blocking call, allowed here because it runs on the thread pool. A failure or
					// a null body throws inside the try, and null is returned.
					MagDataResponse response = call.execute().body();
					List<MagData> responseHits = new ArrayList<>();
					if(responseHits.size()==0) {
						responseHits = response.getHits();
						// Records the server's page and page count; the scroll listener derives
						// the next request from them.
						responsePage = response.getPage();
						totalPages = response.getNbPages();
						return responseHits;
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(List<MagData> magDataList) {
				super.onPostExecute(magDataList);
				if(magDataList!=null && magDataList.size()>0) {
					// Takes the name from the database first, then the "categoryName" argument if
					// that result is empty.
					categoryName = dbHelper.getCategoryName(categoryId);
					if (categoryName.isEmpty() && getArguments().containsKey("categoryName")) {
						categoryName = getArguments().getString("categoryName");
					}
					adapter = new MagazineAdapter2(getActivity(), magDataList, listType, categoryName);
					magazineGrid.setAdapter(adapter);
				}else{
					// A null result shows the message view with its current text; an empty list
					// sets the no-magazines text.
					showEmptyState(magDataList,"");
				}
				showContent(magazineGrid,progressLayout);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress(magazineGrid,progressLayout);

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Requests the given page and appends its hits to the adapter built by loadFirstPage, so it
	 * must only run after that adapter exists. It fills cachedHits only when that list is empty,
	 * which the scroll listener ensures by clearing it first.
	 */
	private void loadPage(int page){

		new AsyncTask<Void, Void, List<MagData>>() {
			@Override
			protected List<MagData> doInBackground(Void... params) {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("storeID",storeId);
				if(categoryId.equalsIgnoreCase("FE"))
					categoryId = "F";
				map.put("categoryID",categoryId);
				map.put("page",String.valueOf(page));
				if(language!=null && !language.equalsIgnoreCase("mag_lang='All'") && !language.equalsIgnoreCase("All")) {
					map.put("lang", language);
				}
				String gold = AppPreferences.getInstance(getContext()).getString("showMagazines");
				map.put("gold",gold.equals("2") ? "1" : "0");
				Call<MagDataResponse> call = ApiServiceFactory.createMaglistsApi().getMagazinesBasedOnCategory(map);
				try {
					MagDataResponse response = call.execute().body();
					if(cachedHits.size()==0) {
						cachedHits = response.getHits();
						responsePage = response.getPage();
						totalPages = response.getNbPages();
						return cachedHits;
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(List<MagData> magDataList) {
				super.onPostExecute(magDataList);
				if(magDataList!=null && magDataList.size()>0) {
					adapter.addMagazines(magDataList);
				}
				// Reset even when the request fails, so the next scroll to the end can try the
				// page again.
				loadingPage = false;
				showContent(magazineGrid,progressLayout);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress(magazineGrid,progressLayout);

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Does nothing for a non-empty list; otherwise it hides the grid. A non-empty msg replaces the
	 * text only in the null case.
	 */
	private void showEmptyState(List list, String msg) {
		if(!isAdded()){
		  return;
		}
		if (list == null) {
			noMagazinesText.setVisibility(View.VISIBLE);
			if(!msg.equalsIgnoreCase("")){
				noMagazinesText.setText(""+msg);
			}
			magazineGrid.setVisibility(View.GONE);
		} else if (list.size() == 0) {
			noMagazinesText.setText(getResources().getString(R.string.no_magazines_found));
			noMagazinesText.setVisibility(View.VISIBLE);
			magazineGrid.setVisibility(View.GONE);
		}
	}

	public MagazineGridFragment() {

	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (listType == 1) {

			// Search results go in the second argument, with the interest list null; the flag 2
			// branch does the reverse.
			adapter = new MagazineAdapter2(getActivity(), searchMagazines,null, listType, categoryName);
			magazineGrid.setAdapter(adapter);
			showContent(magazineGrid, progressLayout);
			showEmptyState(searchMagazines, "");
		} else if (listType == 2) {

			adapter = new MagazineAdapter2(getActivity(), null, interestMagazines, listType, categoryName);
			magazineGrid.setAdapter(adapter);
			showContent(magazineGrid, progressLayout);
			showEmptyState(interestMagazines, "");
		} else {
			// For flag 5 nothing is fetched: cached hits are shown if present, and otherwise an
			// empty interest list shows the no-magazines text.
			if (listType == 5) {
				if(cachedHits!=null && cachedHits.size()>0) {
					adapter = new MagazineAdapter2(getActivity(), cachedHits, listType, categoryName);
					magazineGrid.setAdapter(adapter);
				}else if(interestMagazines.size()==0){
					showEmptyState(emptyMagazines,"");
				}
			} else if(AppUtils.isNetworkAvailable(getContext())){
				loadFirstPage();
			}else{
				// Uses the null-list branch so the no-internet message replaces the text.
				showEmptyState(null, getActivity().getResources().getString(R.string.no_internet));
			}

			// Paging is attached only for lists that are neither search results nor flag 2.
			magazineGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					int visibleItemCount = layoutManager.getChildCount();
					int totalItemCount = layoutManager.getItemCount();
					int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
					// The scroll-to-top button appears once the first visible item index is at
					// least 10.
					if(firstVisibleItemPosition >= 10){
						scrollTopButton.setVisibility(View.VISIBLE);
					}else {
						scrollTopButton.setVisibility(View.GONE);
					}

					// True when the last item is on screen. For example, 6 visible items, a first
					// index of 44 and 50 items in total give 50, so page responsePage+1 is
					// requested. With totalPages 3, loading stops once responsePage is 2, because
					// 3 is not greater than 3.
					if(visibleItemCount + firstVisibleItemPosition == totalItemCount){
						requestedPage = responsePage;
						requestedPage = requestedPage+1;
						if(totalPages>requestedPage && !loadingPage) {
							// Cleared so loadPage's empty-list check passes and it stores the new
							// page.
							cachedHits.clear();
							if(AppUtils.isNetworkAvailable(getActivity())) {
								// Set before starting the request; loadPage's onPostExecute clears
								// it.
								loadingPage = true;
								loadPage(requestedPage);
							}
						}
					}

				}
			});
		}

		// SNAP_TO_START aligns item 0 with the top edge when the button scrolls back.
		final LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
			@Override
			protected int getVerticalSnapPreference() {
				return LinearSmoothScroller.SNAP_TO_START;
			}
		};

		scrollTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smoothScroller.setTargetPosition(0);
				layoutManager.startSmoothScroll(smoothScroller);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: readArguments dereferences the userDetails loaded here.
		loadUserDetails();
		readArguments();
		// The host callbacks are set only for HomeActivity, and the casts expect it to implement
		// both interfaces; otherwise they stay null and the scroll callbacks do nothing.
		if(getActivity() instanceof HomeActivity) {
			homeListener = (FragmentHost)getActivity();
			homeCallback = (SubscriptionHost)getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.magazine_content, container, false);
		magazineGrid = (RecyclerView) rootView.findViewById(R.id.magazineGrid);
		noMagazinesText = (TextView) rootView.findViewById(R.id.noMagazineFound);
		if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
			layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
		} else {
			layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
		}
		magazineGrid.setHasFixedSize(true);
		magazineGrid.setLayoutManager(layoutManager);
		progressLayout = (FrameLayout) rootView.findViewById(R.id.progressLayout);
		scrollTopButton = (Button) rootView.findViewById(R.id.btn_to_scroll_top);
		MProgress progressBar = (MProgress) rootView.findViewById(R.id.progress_wheel);
		progressBar.setBarColor(R.color.magazineColor);

		// Padding is removed for every list type except 3.
		if (listType != 3) {
			FrameLayout magazineContentParent = (FrameLayout) rootView.findViewById(R.id.magazineContentLayout);
			magazineContentParent.setPadding(0, 0, 0, 0);
		}

		// Shows the host's bottom navigation when scrolling up and hides it when scrolling down;
		// the paging listener added in onActivityCreated runs as well.
		magazineGrid.setOnScrollListener(new LibraryScrollListener() {
			@Override
			public void onScrollUp() {
				if(homeListener!=null){
					homeListener.showBottomNavigation();
				}
			}

			@Override
			public void onScrollDown() {
				if(homeListener!=null) {
					homeListener.onHideBottomNavRequested();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
