/*
 * Shows one magazine's special issues in a grid and hands the user's actions to the hosting
 * activity. The magazine id and name travel in the fragment arguments and are read in onCreate.
 * onCreateView sets the grid's column count from the screen type, and onViewCreated starts an
 * IssueDetailsTask. Its callback, onIssueDetailsLoaded, records the gold and user state, builds
 * the adapter and starts a PriceLoadTask over the whole special-issue list. onPricesLoaded then
 * pushes those prices into the adapter. The adapter's listener routes reading, buying and login
 * prompts through a few helpers to IssueListHost.
 */
package app.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapters.IssueListAdapter;
import app.magazine.tasks.IssueDetailsTask;
import app.magazine.tasks.PriceLoadTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetPriceFromIdentifier;
import com.evrorex.maglibrary.models.GetPriceResult;
import com.evrorex.maglibrary.models.IssueDetailsHolder;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.PurchaseNotifyModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import listeners.IssueListHost;
import database.DatabaseHelper;

import java.util.ArrayList;

public class IssueListFragment2 extends Fragment implements IssueDetailsTask.IssueDetailsCallback, PriceLoadTask.PriceListener {
    /**
     * Bundle keys used by newInstance to write the arguments and by onCreate to read them back.
     */
    private static final String ARG_MAGAZINEID = "arg_magazineId";
    private static final String ARG_MAGAZINE_NAME = "arg_magazine_name";

    private RecyclerView recyclerView;
    private String magazineId;
    private String magazineName;
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment has no
     * activity.
     */
    private IssueListHost host;
    /**
     * Read from a resource string in onCreateView; the values "1", "2" and "3" each select a grid
     * layout.
     */
    private String screenType;


    private GridLayoutManager layoutManager;
    private IssueListAdapter issueAdapter;
    private RequestManager glideManager;
    private UserDetails userDetails;

    private IabHelper iabHelper;
    private ForexPrice forexPrice;


    /**
     * Set together with goldStatus in onIssueDetailsLoaded; it is true only for status "1" or "2"
     * or for a geo-based gold user.
     */
    private boolean goldUser;

    /**
     * Starts at "0". When goldUser is true it holds "1" or "2", and onIssueSelected passes that
     * value on as the purchase type.
     */
    private String goldStatus = "0";

    private DatabaseHelper libraryDatabase;
    /**
     * Ids that getIssueIds returns for this magazine with flag "1"; the adapter receives them as
     * its downloading ids.
     */
    private ArrayList<String> purchasedIssueIds = new ArrayList<>();


    /**
     * Starts empty so the first onCreateView fills it from preferences. Because it is a field, a
     * recreated view keeps the value already found.
     */
    private String libraryIds = "";



    private void forwardIssueAction(String mid, String issueId, String title, String pdfUrl) {
        if (host != null) {
            host.showDescription(mid, issueId, title, pdfUrl);
        }
    }

    /**
     * The task gets this fragment as its PriceListener, so its results come back through
     * onPricesLoaded.
     */
    private void fetchPrices(GetPriceFromIdentifier request) {
        resetPriceState();
        new PriceLoadTask(this, iabHelper, forexPrice, request);
    }
    /**
     * Values in the arguments Bundle survive when Android recreates the fragment, while plain
     * fields are lost.
     */
    public static IssueListFragment2 newInstance(String magazineId, String magazineName) {
        IssueListFragment2 fragment =new IssueListFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_MAGAZINEID, magazineId);
        args.putString(ARG_MAGAZINE_NAME, magazineName);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Stamps this fragment's magazine id onto the issue before handing it over. purchaseType is
     * one of the codes "1" to "5" chosen in onIssueSelected.
     */
    private void purchaseIssue(Issues recentIsses, String purchaseType, String userID) {
        if (host != null) {
            recentIsses.setMid(magazineId);
        }
        host.purchaseIssue(recentIsses, purchaseType, userID, true, true);
    }

    /**
     * Reads the host field once into a local, so the null check and the call use the same
     * reference.
     */
    private void openMagazineIssues(String issuesUrl,String is_subscribed) {
        IssueListHost host = this.host;
        if(host!=null) {
            host.openIssues(magazineName,issuesUrl,is_subscribed);
        }
    }

    /**
     * A user counts as logged in only if the id is non-null, non-empty and not "0". For example,
     * id "0" leads to showLogin, while "57" opens the issue.
     */
    private void handleIssueClick(Issues recentIsses, String descText, boolean openDetail) {
        if(userDetails != null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            IssueListHost host = this.host;
            if (host != null) {
                host.openIssue(descText, recentIsses, openDetail);
            }
        }else {
            IssueListHost host = this.host;
            if (host != null) {
                host.showLogin();
            }
        }
    }

    /**
     * Ignored before the details load creates the adapter, and after onDetach has released it.
     */
    public void notifyPurchase(PurchaseNotifyModel recentIssesPurchaseResponse) {
        if (isAdded() && issueAdapter != null) {
            issueAdapter.updatePurchases(recentIssesPurchaseResponse);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the activity does not implement IssueListHost.
        if (context instanceof Activity){
            host = (IssueListHost) getActivity();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            magazineId = getArguments().getString(ARG_MAGAZINEID);
            magazineName = getArguments().getString(ARG_MAGAZINE_NAME);
        }
        // The helper is rebuilt on each onCreate and opened only if its database is not already
        // open.
        libraryDatabase = new DatabaseHelper(getActivity());
        if(!libraryDatabase.getDatabase().isOpen()){
            libraryDatabase.open();
        }
        // Ties image requests to this fragment's lifecycle.
        glideManager = Glide.with(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);

        screenType = getResources().getString(R.string.screen_type);

        recyclerView = view.findViewById(R.id.issues_fragment_recycler_view_list);

        recyclerView.setHasFixedSize(true);
        // Looks up the id in order: "libraryIdList" first, then "smartzone_libId". A null, empty
        // or "0" result counts as unset, so a stored "0" falls through to the second key.
        if(libraryIds == null || libraryIds.equals("") || libraryIds.equals("0"))
            libraryIds = AppPreferences.getInstance(getActivity()).getString(("libraryIdList"),"");
        if(libraryIds == null || libraryIds.equals("") || libraryIds.equals("0"))
            libraryIds = AppPreferences.getInstance(getActivity()).getString(("smartzone_libId"),"");

        // Type "1" gives 2 columns. Type "2" gives 3 columns in portrait and 4 otherwise. Type "3"
        // gives 4 columns in portrait and 6 otherwise.
        if(screenType.equalsIgnoreCase("1")){
            layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding( 5, 5,  5, 0);
        }else if(screenType.equalsIgnoreCase("2")){
            int noOfColumns = 4;
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                noOfColumns = 3;
            layoutManager = new GridLayoutManager(getActivity(), noOfColumns);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding( 10, 10 , 10, 0);
        }else if(screenType.equalsIgnoreCase("3")){
            int noOfColumns = 4;
            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                noOfColumns = 6;
            layoutManager = new GridLayoutManager(getActivity(), noOfColumns);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding( 15, 10 , 15, 0);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Setting the adapter to null makes late price or purchase callbacks return early through
        // their isAdded/null guards.
        if (issueAdapter != null) {
            issueAdapter.release();
            issueAdapter = null;
        }
        // Pauses Glide loads while the fragment is detached; onViewCreated resumes them.
        if(glideManager !=null)glideManager.pauseRequests();
        host = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        glideManager.resumeRequests();
        // The loaded result comes back through onIssueDetailsLoaded, or onIssueDetailsFailed on
        // failure.
        new IssueDetailsTask(this, magazineId,"");
    }

    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder result) {
        // If there are no special issues, no adapter is created and no prices are requested, so
        // the grid stays empty.
        if (!isAdded() || result == null || result.getSpecialIssueList() == null || result.getSpecialIssueList().size() <= 0) return;
        userDetails = result.getUserDetails();
        forexPrice = result.getForexPrice();
        // Status "1" or "2" marks a gold user and keeps the status. Status "3" is recorded without
        // gold. Otherwise a geo-based gold user is treated as status "1".
        if (result.getGoldStatus().equalsIgnoreCase("1") || result.getGoldStatus().equalsIgnoreCase("2")) {
            goldUser = true;
            goldStatus = result.getGoldStatus();
        } else if (result.getGoldStatus().equalsIgnoreCase("3")) {
            goldStatus = "3";
        } else if (result.isGeoBasedGoldUser()) {
            goldUser = true;
            goldStatus = "1";
        }
        // Turns off change animations so that updating prices and purchases in place does not make
        // items flash. The cast is wrapped because the animator may not be a SimpleItemAnimator.
        try {
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }catch (Exception e){
            e.printStackTrace();
        }

        issueAdapter = new IssueListAdapter(getActivity(), glideManager, result, true);
        recyclerView.setAdapter(issueAdapter);
        issueAdapter.setLibId(libraryIds);
        // This lookup runs only after the database was opened in onCreate.
        purchasedIssueIds = libraryDatabase.getIssueIds(magazineId, "1");

        issueAdapter.setDownloadingIds(purchasedIssueIds);
        issueAdapter.setListener(new IssueListAdapter.IssueActionListener() {

            @Override
            public void showDescription(String description, String name) {
                // Description actions carry no magazine or issue id, so both are passed as empty
                // strings.
                forwardIssueAction("", "", description, name);
            }

            @Override
            public void onBuyRequested(boolean openDetail, Issues recentIsses, String descText) {
                handleIssueClick(recentIsses, descText, openDetail);
            }

            @Override
            public void onIssueSelected(Issues purchase, ArrayList<String> purchasedList, ArrayList<String> subscribedList) {
                // A stored "isNewUser" of "1" sends the user to the new-user flow instead of any
                // purchase.
                if(AppPreferences.getInstance(getActivity()).get("isNewUser").equals("1")) {
                    AppUtils.handleNewUser(getActivity());
                }else {
                    if (purchase != null) {
                        // Gold users get type "1" or "2". Others get "3" if the edition is in
                        // purchasedList, else "4" if it is in subscribedList, else "5". For
                        // example, a non-gold user whose edition appears only in subscribedList
                        // gets "4".
                        if (goldUser) {
                            if (goldStatus.equalsIgnoreCase("1")) {
                                purchaseIssue(purchase, "1", userDetails.getUserID());
                            } else if (goldStatus.equalsIgnoreCase("2")) {
                                purchaseIssue(purchase, "2", userDetails.getUserID());
                            }
                        } else if (purchasedList.contains(purchase.getEditionId())) {
                            purchaseIssue(purchase, "3", userDetails.getUserID());
                        } else if (subscribedList.contains(purchase.getEditionId())) {
                            purchaseIssue(purchase, "4", userDetails.getUserID());
                        } else {
                            purchaseIssue(purchase, "5", userDetails.getUserID());
                        }
                    }
                }
            }

            @Override
            public void onReadRequested(String editionId) {
                // The edition id goes in the issues-URL slot, with the subscribed flag fixed at
                // "1".
                openMagazineIssues(editionId,"1");
            }
            @Override
            public void onNewUserPrompt() {
                if (host != null) host.showNewUserPrompt();
            }

            @Override
            public void onSubscribeRequired() {
                if (host != null) host.showLogin();
            }
        });

        // The request spans positions 0 to the list size, so one request prices every special
        // issue. For 8 issues that is 0 to 8.
        GetPriceFromIdentifier request = new GetPriceFromIdentifier();
        request.setStartPosition(0);
        request.setEndPosition(result.getSpecialIssueList().size());
        request.setSpecialIssue(true);
        request.setIssuesArrayList(result.getSpecialIssueList());
        fetchPrices(request);
    }

    @Override
    public void onIssueDetailsFailed() {
    }

    @Override
    public void onPricesLoaded(GetPriceResult result) {
        // Prices can arrive after onDetach has released the adapter, so results are dropped in
        // that case.
        if (!isAdded() || issueAdapter == null) {
            return;
        }
        issueAdapter.updatePrices(result.getPriceArrayList(), result.getStartPosition(), result.getEndPosition());
    }

    private void resetPriceState() {
    }
}
