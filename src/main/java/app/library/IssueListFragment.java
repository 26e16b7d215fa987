/*
 * Shows a magazine's issues in a scrolling grid and pages in older issues as the user reaches the
 * end. Once the view exists, IssueDetailsLoader fetches the first page; its callback builds the
 * adapter, works out the gold status and wires the scroll and click listeners. Reaching the end
 * starts a MoreIssuesTask, whose result is appended by onMoreIssuesLoaded. After each page, prices
 * are requested for just that page's position range, and onPricesLoaded writes them into the
 * adapter. The hosting activity receives open, purchase and loading events through IssueListHost.
 */
package app.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapters.IssueReadAdapter;
import listeners.IssueListHost;
import database.DatabaseHelper;
import app.magazine.tasks.IssueDetailsLoader;
import app.magazine.tasks.MoreIssuesTask;
import app.magazine.tasks.PriceLoadTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.ItemSpacingDecoration;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.GetPriceFromIdentifier;
import com.evrorex.maglibrary.models.GetPriceResult;
import com.evrorex.maglibrary.models.IssueDetailsHolder;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.PurchaseNotifyModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;

/**
 * The hosting activity must implement IssueListHost, because onAttach casts it to that type.
 * Callbacks that arrive after detach are ignored through isAdded checks.
 */
public class IssueListFragment extends Fragment implements IssueDetailsLoader.IssueDetailsCallback, MoreIssuesTask.MoreIssuesListener, PriceLoadTask.PriceListener {

    private static String libraryIdArg;
    private RecyclerView issuesRecyclerView;
    private Button scrollTopButton;
    private GridLayoutManager gridLayoutManager;
    private String screenType;
    private IssueReadAdapter adapter;
    private GetMagazineData magazineData;
    private IssueListHost host;
    private DatabaseHelper database;
    private String magazineId;
    private String libraryId;
    private String magazineName;
    /**
     * Set before a MoreIssuesTask starts and cleared when its result arrives, so repeated
     * end-of-list scroll events start at most one page load at a time.
     */
    private boolean loadingMore;
    /**
     * Mirrors the issues added to the adapter, so its size gives the next page's start position
     * and its last element gives the date to page from.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    private RequestManager requestManager;
    private boolean isGoldUser;
    /**
     * Holds "1" or "2" for gold users, "3" for status 3, and stays "0" otherwise;
     * onDownloadRequested uses it to choose the open type.
     */
    private String goldStatus = "0";
    private ForexPrice forexPrice;
    private UserDetails userDetails;
    private IabHelper iabHelper;
    /**
     * Edition ids the database marks with "1" for this magazine; they are passed to the adapter as
     * its downloading ids.
     */
    private ArrayList<String> ownedEditionIds = new ArrayList<>();

    public IssueListFragment() {
    }

    /**
     * Hands a position range to PriceLoadTask together with the billing helper and the forex price
     * from the last details load; onPricesLoaded receives the matching GetPriceResult.
     */
    private void fetchPrices(GetPriceFromIdentifier targeted) {
        onFetchStart();
        new PriceLoadTask(this, iabHelper, forexPrice, targeted);
    }

    /**
     * The bundle keys written here are the ones onCreate reads back into magazineId and libraryId.
     */
    public static IssueListFragment newInstance(String magazineId, String libraryId) {
        IssueListFragment ourFragment = new IssueListFragment();
        libraryIdArg = libraryId;
        Bundle varBundle = new Bundle();
        varBundle.putString("arg_magazineId", magazineId);
        varBundle.putString("arg_library_id", libraryId);
        ourFragment.setArguments(varBundle);
        return ourFragment;
    }

    private void openIssue(Issues currentIssue, String openType, String userId) {
        if (host != null) {
            currentIssue.setMid(magazineId);
        }
        host.openIssue(currentIssue, openType, userId, false, true);
    }

    /**
     * Forwards a purchase update to the adapter only while the fragment is attached and the first
     * page has built an adapter.
     */
    public void notifyPurchase(PurchaseNotifyModel m) {
        if (this.isAdded() && this.adapter != null) {
            this.adapter.updatePurchases(m);
        }
    }

    @Override
    public void onIssueDetailsLoaded2(IssueDetailsHolder holder) {
        if (isAdded()) {
            // Everything below runs only when the load returned metadata and at least one issue;
            // otherwise the list stays empty and no listeners are set.
            if (holder != null && holder.getMetaData() != null && holder.getIssueList() != null && holder.getIssueList().size() > 0) {
                this.issues.clear();
                this.issues.addAll(holder.getIssueList());
                this.magazineData = holder.getMetaData();
                magazineName = holder.getMetaData().getMag_Name();
                forexPrice = holder.getForexPrice();
                userDetails = holder.getUserDetails();
                // Status "1" or "2" makes the user gold with that status, "3" records the status
                // without gold access, and any other value grants status "1" only when the holder
                // marks the user as a geo-based gold user.
                if (holder.getGoldStatus().equalsIgnoreCase("1") || holder.getGoldStatus().equalsIgnoreCase("2")) {
                    isGoldUser = true;
                    goldStatus = holder.getGoldStatus();
                } else if (holder.getGoldStatus().equalsIgnoreCase("3")) {
                    goldStatus = "3";
                } else {
                    if (holder.isGeoBasedGoldUser()) {
                        isGoldUser = true;
                        goldStatus = "1";
                    }
                }
                // Turning off change animations stops rows from cross-fading each time prices or
                // purchases update them; the catch covers an animator that is null or not a
                // SimpleItemAnimator.
                try {
                    ((SimpleItemAnimator) this.issuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter = new IssueReadAdapter(getActivity(), false, requestManager, holder, true);
                adapter.setFilterId(libraryId);
                issuesRecyclerView.setAdapter(adapter);
                // Loaded after the adapter is created so it can be passed to the adapter straight
                // away.
                this.ownedEditionIds = database.loadEditionIds(magazineId, "1");
                adapter.setDownloadingIds(ownedEditionIds);
                adapter.setActionListener(new IssueReadAdapter.IssueActionListener() {
                    @Override
                    public void onIssueDetailsRequested(String magazineId, String editionId, String ownedType, String freeIssue) {
                        if (host != null) {
                            host.requestIssueDetails(magazineId, editionId, ownedType, freeIssue);
                        }
                    }

                    @Override
                    public void onNewUserPrompt() {
                        if (host != null) {
                            host.promptNewUser();
                        }
                    }

                    @Override
                    public void onDownloadRequested(Issues issue, ArrayList<String> subscriptionIds, ArrayList<String> singleIssueIds) {
                        // A user flagged as new with "1" is sent to the new-user flow and never
                        // reaches the open-type choice below.
                        String isNewUser = AppPreferences.getInstance(getActivity()).getString("isNewUser");
                        if (isNewUser.equals("1")) {
                            AppUtils.handleNewUser(getActivity());
                        } else {
                            if (issue != null) {
                                // Open types: "1" or "2" follow the gold status; otherwise "3" if
                                // the edition is among the subscription ids, "4" if it is among
                                // the single-issue ids, and "5" if it is in neither list.
                                if (isGoldUser) {
                                    if (goldStatus.equalsIgnoreCase("1")) {
                                        openIssue(issue, "1", userDetails.getUserID());
                                    } else if (goldStatus.equalsIgnoreCase("2")) {
                                        openIssue(issue, "2", userDetails.getUserID());
                                    }

                                } else {
                                    if (subscriptionIds.contains(issue.getEditionId())) {
                                        openIssue(issue, "3", userDetails.getUserID());

                                    } else {
                                        if (singleIssueIds.contains(issue.getEditionId())) {
                                            openIssue(issue, "4", userDetails.getUserID());

                                        } else {
                                            openIssue(issue, "5", userDetails.getUserID());

                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onIssueOpenRequested(String editionId) {
                        if (host != null) {
                            host.openIssueFor(magazineName, editionId, "1");
                        }

                    }

                    @Override
                    public void onPurchaseRequested() {
                        if (host != null) {
                            host.purchase();
                        }
                    }
                });
                RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView view, int scrollState) {
                        // Glide requests pause while the user drags and resume once scrolling
                        // stops.
                        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            requestManager.resumeRequests();
                        }
                        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            requestManager.pauseRequests();
                        }
                        super.onScrollStateChanged(view, scrollState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int visibleItemCount = issuesRecyclerView.getChildCount();
                        int totalItemCount = gridLayoutManager.getItemCount();
                        int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();


                        // The scroll-to-top button appears once the first visible position reaches
                        // 10, for example when item 10 or a later one is at the top.
                        if (pastVisiblesItems >= 10) {
                            scrollTopButton.setVisibility(View.VISIBLE);
                        } else {
                            scrollTopButton.setVisibility(View.GONE);
                        }

                        // Load the next page once the end of the list is reached
                        if ((pastVisiblesItems + visibleItemCount) == totalItemCount) {
                            if (!loadingMore) {
                                if (magazineData != null && issues != null && issues.size() > 0) {
                                    String editionPublished = "";
                                    try {
                                        // The last loaded issue's publish date becomes the cursor
                                        // for the next page; if reading it fails, the value stays
                                        // empty and no page is requested.
                                        editionPublished = issues.get(issues.size() - 1).getEditionPublished();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    if (!editionPublished.equals("")) {

                                        // Stop when the oldest issue has already been loaded
                                        if (!magazineData.getAnd_first_issue_date().equals(editionPublished)) {
                                            loadingMore = true;

                                            if (host != null) {
                                                host.showLoadingMore();
                                            }

                                            // Runs on the thread pool with the magazine id and
                                            // that date; the result comes back through
                                            // onMoreIssuesLoaded.
                                            MoreIssuesTask moreIssuesTask = new MoreIssuesTask();
                                            moreIssuesTask.setListener(IssueListFragment.this);
                                            moreIssuesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, editionPublished);
                                        }
                                    }
                                }

                            }
                        }
                    }
                };
                issuesRecyclerView.addOnScrollListener(onScrollListener);

                // The first page is priced over positions 0 to its size, for example 0 to 20 for
                // 20 issues.
                GetPriceFromIdentifier forexPrice = new GetPriceFromIdentifier();
                forexPrice.setStartPosition(0);
                forexPrice.setEndPosition(holder.getIssueList().size());
                forexPrice.setSpecialIssue(false);
                forexPrice.setIssuesArrayList(holder.getIssueList());
                fetchPrices(forexPrice);
                if (host != null) {
                    host.onIssuesLoaded();
                }
                // SNAP_TO_START makes the smooth scroll end with position 0 aligned to the top of
                // the list.
                final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                scrollTopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smoothScroller.setTargetPosition(0);
                        gridLayoutManager.startSmoothScroll(smoothScroller);
                    }
                });
            }
        }
    }

    @Override
    public void onMoreIssuesLoaded(MoreIssuesTask.MoreIssuesResult moreIssuesResult) {
        if (this.isAdded()) {
            if (moreIssuesResult != null) {
                // The adapter is given the new issues together with their owned and purchased ids,
                // and the local list is then extended to match.
                adapter.addIssues(moreIssuesResult.getIssues(), moreIssuesResult.getOwnedIds(), moreIssuesResult.getPurchasedIds());
                // Read before appending, so the price range covers only the new page; with 20
                // issues loaded and 10 added, prices are requested for 20 to 30.
                int positionStart = issues.size();
                issues.addAll(moreIssuesResult.getIssues());
                loadingMore = false;
                GetPriceFromIdentifier forexPrice = new GetPriceFromIdentifier();
                forexPrice.setStartPosition(positionStart);
                forexPrice.setEndPosition(issues.size());
                forexPrice.setSpecialIssue(false);
                forexPrice.setIssuesArrayList(moreIssuesResult.getIssues());
                fetchPrices(forexPrice);
            }
            // The host is told loading has finished even when the result is null, so it can
            // dismiss the indicator shown by showLoadingMore.
            if (host != null) {
                host.onIssuesLoaded();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.host = (IssueListHost) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            magazineId = getArguments().getString("arg_magazineId");
            libraryId = getArguments().getString("arg_library_id");

        }
        // Glide requests are tied to this fragment's lifecycle; the scroll listener, onDetach and
        // onViewCreated pause and resume the same manager.
        requestManager = Glide.with(this);
        new RequestOptions();
        database = new DatabaseHelper(getActivity());
        // The database must be open before onIssueDetailsLoaded2 reads the owned edition ids.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);
        screenType = getResources().getString(R.string.screen_type);
        issuesRecyclerView = (RecyclerView) rootView.findViewById(R.id.issues_fragment_recycler_view_list);
        issuesRecyclerView.setHasFixedSize(true);

        scrollTopButton = (Button) rootView.findViewById(R.id.btn_to_scroll_top);


        // The screen_type resource chooses the grid: "1" gives 2 columns with spacing 5; "2" gives
        // 3 columns in portrait or 4 in landscape with spacing 10; "3" gives 4 or 6 columns with
        // spacing 15.
        if (screenType.equalsIgnoreCase("1")) {
            issuesRecyclerView.addItemDecoration(new ItemSpacingDecoration(5));
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            issuesRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (screenType.equalsIgnoreCase("2")) {
            issuesRecyclerView.addItemDecoration(new ItemSpacingDecoration(10));
            int columns_p = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
            gridLayoutManager = new GridLayoutManager(getActivity(), columns_p);
            issuesRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (screenType.equalsIgnoreCase("3")) {
            issuesRecyclerView.addItemDecoration(new ItemSpacingDecoration(15));
            int columns_p = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6;
            gridLayoutManager = new GridLayoutManager(getActivity(), columns_p);
            issuesRecyclerView.setLayoutManager(gridLayoutManager);
        }


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing and dropping the adapter and host means later callbacks neither draw into a
        // detached list nor call the activity.
        if (this.adapter != null) {
            this.adapter.clearIssues();
            this.adapter = null;
        }
        if (this.requestManager != null) {
            this.requestManager.pauseRequests();
        }
        this.host = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resumes Glide after any pause left by onDetach or a drag, then loads the first page for
        // this magazine, passing an empty second argument.
        requestManager.resumeRequests();
        new IssueDetailsLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{magazineId, ""});
    }

    @Override
    public void onPricesLoaded(GetPriceResult result) {
        if (this.isAdded()) {
            // The result's start and end positions tell the adapter which rows the price list
            // belongs to, since first-page and later-page prices arrive separately.
            this.adapter.updatePrices(result.getPriceArrayList(), result.getStartPosition(), result.getEndPosition());
        }
    }

    private void onFetchStart() {
    }
}
