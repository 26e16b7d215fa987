/*
 * Shows one magazine's detail screen: the newest issue's cover, description, download state and
 * favourite mark, with rows of recent issues, special issues, other editions and related
 * magazines. onViewCreated reads the locally stored issue ids from the database and starts a
 * details loader. Its result arrives in onIssueDetailsLoaded2, which fills the top card, the
 * edition picker and the issue row, then starts a price lookup. When the magazine flags special
 * issues, bindIssueDetails starts IssueDetailsTask, and onIssueDetailsLoaded fills the
 * special-issue row from a holder's special-issue list; otherwise related magazines load at once.
 * Gold status and the subscription and single-purchase lists from each result pick the access
 * type, and every navigation, login prompt and progress display goes to the host activity through
 * listener.
 */
package app.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.IssueListAdapter;
import app.adapters.IssueReadAdapter;
import app.adapters.RelatedMagazinesAdapter;
import listeners.IssueListHost;
import database.DatabaseHelper;
import app.config.Backend;
import app.magazine.tasks.AddFavouriteTask;
import app.magazine.tasks.IssueDetailsLoader;
import app.magazine.tasks.IssueDetailsTask;
import app.magazine.tasks.PriceLoadTask;
import app.magazine.tasks.RelatedMagazinesTask;

import com.bumptech.glide.load.engine.GlideException;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.GetPriceFromIdentifier;
import com.evrorex.maglibrary.models.GetPriceResult;
import com.evrorex.maglibrary.models.IssueDetailsHolder;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.models.OtherEditions;
import com.evrorex.maglibrary.models.PurchaseNotifyModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements six listener interfaces, so the tasks it starts and its own clickable views all
 * report back to this one instance. The host activity must implement IssueListHost, because
 * onAttach casts it to that type.
 */
public class IssueFragment extends Fragment implements
        IssueDetailsLoader.IssueDetailsCallback,
        PriceLoadTask.PriceListener,
        AddFavouriteTask.AddFavouriteListener,
        View.OnClickListener,
        IssueDetailsTask.IssueDetailsCallback,
        RelatedMagazinesTask.RelatedListener {

    /**
     * Both the arguments bundle from newInstance and the saved-state bundle use these keys, so
     * onCreate reads either source with the same names.
     */
    private static final String ARG_MAGAZINE_ID = "arg_magazine_id";
    private static final String ARG_LIBRARY_ID = "arg_library_id";
    private static final String ARG_ARTICLE_PATH = "arg_article_path";

    private String magazineId;
    private String libraryId;
    private String articlePath = "";

    /**
     * The host is set in onAttach and cleared in onDetach. Most calls check it for null because
     * task callbacks and click handlers can run after detach.
     */
    private IssueListHost listener;
    /**
     * Replaced by each details result and each purchase notice. Throughout the class, a user id
     * that is non-null, non-empty and not "0" counts as a logged-in user.
     */
    private UserDetails userDetails;
    private GetMagazineData magazineData;
    /**
     * Taken from the details holder, then passed to the price task and to the host's magazine
     * info.
     */
    private ForexPrice forexPrice;

    private DatabaseHelper database;
    /**
     * The first issue of the latest details result. onResume rereads its download percentage to
     * restore the download icons.
     */
    private Issues currentIssue;
    private IabHelper iabHelper;
    private com.bumptech.glide.RequestManager glideRequestManager;

    /**
     * Both adapters are created when their rows load, updated by onPurchaseNotify and released in
     * onDetach.
     */
    private IssueListAdapter  specialIssueAdapter;
    private IssueReadAdapter issuesAdapter;

    private AppCompatTextView magazineNameView;
    private AppCompatTextView dateView;
    private TextView publisherNameView;
    private TextView descriptionView;

    private ImageView coverImageView;
    private ImageView favouriteIcon;
    private ImageView downloadIcon;
    private ImageView downloadCompleteIcon;

    private LinearLayout mainLayout;
    private LinearLayout articlesLayout;
    private LinearLayout specialIssueLayout;
    private LinearLayout otherMagazineLayout;
    private LinearLayout issuesLayout;
    private LinearLayout descriptionLayout;
    private LinearLayout downloadPercentageLayout;

    private RelativeLayout topCardView;
    private RelativeLayout readLayout;
    private RelativeLayout editionsLayout;

    private FrameLayout downloadLayout;

    private ProgressBar downloadProgressBar;

    private RecyclerView specialIssueRecyclerView;
    private RecyclerView otherMagazineRecyclerView;
    private RecyclerView issuesRecyclerView;
    private RecyclerView articlesRecyclerView;

    private TextView editionSelectedView;
    private TextView relatedTitleView;
    private TextView downloadPercentageText;

    private AppCompatButton specialIssueLoadMoreButton;

    /**
     * The price of the first entry in the holder's issue price list, kept so onPurchaseNotify can
     * pass it again.
     */
    private String price;
    /**
     * Holds "1" or "2" for gold users, "3" when the holder reports that status, or "0" otherwise.
     * Only "1" and "2" lead to a gold access type when an issue is opened.
     */
    private String goldStatus = "0";
    /**
     * Given to geo-based gold users, so they open issues with access type "1".
     */
    private String defaultGoldStatus = "1";
    private String magazineName;
    private String editionName;
    private String editionDescription;
    private String editionImageUrl;
    private String editionId;
    private  String emptyText = "";

    /**
     * Set to true only in bindIssueDetails, either for gold status "1" or "2" or for a geo-based
     * gold user. When true, the subscription and purchase lists are not consulted.
     */
    private boolean isGoldUser;

    /**
     * After onViewCreated, holds the database's issue ids for this magazine with flag "1". Both
     * issue adapters receive it as their downloading ids.
     */
    private ArrayList<String> selectedIssueIds = new ArrayList<>();

    private int screenWidth;
    private int screenHeight;

    /**
     * getActivity() is the attached host at this point. A host that does not implement
     * IssueListHost throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (IssueListHost) getActivity();
        }
    }

    /**
     * Callers pass either the regular issue list or the special-issue list, with specialIssue set
     * to match. The PriceLoadTask instance is not kept here, so any work it does, and its callback
     * to onPricesLoaded, come from the task itself.
     */
    private void startPriceLookup(GetPriceFromIdentifier identifierModel) {
        preparePriceLookup();
        new PriceLoadTask(this, iabHelper, forexPrice, identifierModel);
    }

    // Intentionally empty.
    private void preparePriceLookup() {
    }

    @Override
    public void onPricesLoaded(GetPriceResult result) {
    }

    /**
     * Used by the download click when no logged-in user is present.
     */
    private void requestLogin() {
        if (listener != null) {
            listener.showLogin();
        }
    }

    /**
     * A missing "isNewUser" preference defaults to "0", so it counts as not new. Only "1", in any
     * letter case, returns true.
     */
    private boolean isNewUser() {
        return com.evrorex.maglibrary.utils.AppPreferences.getInstance(getActivity()).getString("isNewUser", "0")
                .equalsIgnoreCase("1");
    }

    /**
     * Only the two ids go in the arguments. articlePath keeps its "" default unless a saved state
     * restores it.
     */
    public static IssueFragment newInstance(String magazineId, String libraryId) {
        IssueFragment fragment = new IssueFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MAGAZINE_ID, magazineId);
        args.putString(ARG_LIBRARY_ID, libraryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments. onSaveInstanceState saves the magazine id, the
        // library id and the article path, so a restore keeps the library id in use.
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString(ARG_MAGAZINE_ID);
            libraryId = savedInstanceState.getString(ARG_LIBRARY_ID);
            articlePath = savedInstanceState.getString(ARG_ARTICLE_PATH);
        } else if (getArguments() != null) {
            magazineId = getArguments().getString(ARG_MAGAZINE_ID);
            libraryId = getArguments().getString(ARG_LIBRARY_ID);
        }
        // The helper is opened here, before onViewCreated, which reads issue ids through it.
        database = new DatabaseHelper(getActivity());
        if (!database.getDatabase().isOpen()) database.open();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Glide.with(this) ties image requests to this fragment's lifecycle. The same manager is
        // shared with both issue adapters.
        glideRequestManager = com.bumptech.glide.Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout;
        // A screen_type resource of "1" picks the mobile layout; any other value picks the tablet
        // layout. Every view looked up below is used without a null check, so both layouts must
        // contain all of these ids.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            layout = inflater.inflate(R.layout.fragment_issue_mobile_fragment_new, container, false);

        } else {
            layout = inflater.inflate(R.layout.fragment_issue_tab_fragment_new, container, false);
        }

        topCardView = (RelativeLayout) layout.findViewById(R.id.top_view_mobile_card_view);
        dateView = (AppCompatTextView) layout.findViewById(R.id.topissue_date);
        magazineNameView = (AppCompatTextView) layout.findViewById(R.id.top_issue_magazine_name);
        descriptionView = (TextView) layout.findViewById(R.id.tab_top_magazineDescription);
        publisherNameView = (TextView) layout.findViewById(R.id.tab_top_publisherName);
        descriptionLayout = (LinearLayout) layout.findViewById(R.id.tab_description_layout);

        // Falls back in two steps whenever the id is null, "" or "0": first the "libraryIdList"
        // preference, then "smartzone_libId". For example, an argument of "0" with libraryIdList
        // set to "12" gives "12", and the second step is skipped. The resolved value is what
        // onSaveInstanceState later stores.
        if (libraryId == null || libraryId.equals("") || libraryId.equals("0")) {
            libraryId = com.evrorex.maglibrary.utils.AppPreferences.getInstance(getActivity()).getString("libraryIdList", emptyText);
        }
        if (libraryId == null || libraryId.equals("") || libraryId.equals("0")) {
            libraryId = com.evrorex.maglibrary.utils.AppPreferences.getInstance(getActivity()).getString("smartzone_libId", emptyText);
        }
        mainLayout = (LinearLayout) layout.findViewById(R.id.top_issue_mobile_mainLayout);
        articlesLayout = (LinearLayout) layout.findViewById(R.id.mobile_fragment_articles_layout);
        specialIssueLayout = (LinearLayout) layout.findViewById(R.id.issue_fragment_special_issue_layout);
        otherMagazineLayout = (LinearLayout) layout.findViewById(R.id.issue_fragment_other_magazine_layout);
        readLayout = (RelativeLayout) layout.findViewById(R.id.top_issue_Read_Layout);
        articlesRecyclerView = (RecyclerView) layout.findViewById(R.id.mobile_fragment_article_recycler_view_list);
        // Articles scroll horizontally. setHasFixedSize tells RecyclerView that content changes
        // will not resize the list itself.
        LinearLayoutManager articlesLayoutManager = new LinearLayoutManager(getActivity());
        articlesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        articlesRecyclerView.setLayoutManager(articlesLayoutManager);
        articlesRecyclerView.setHasFixedSize(true);

        issuesLayout = (LinearLayout) layout.findViewById(R.id.mobile_fragment_issues_layout);
        editionsLayout = (RelativeLayout) layout.findViewById(R.id.mobile_fragment_editions_layout);
        editionSelectedView = (TextView) layout.findViewById(R.id.edition_selected);
        relatedTitleView = (TextView) layout.findViewById(R.id.related_magazine_text);
        downloadLayout = (FrameLayout) layout.findViewById(R.id.top_issue_read_layout_downloadLayout);
        downloadIcon = (ImageView) layout.findViewById(R.id.top_issue_mobile_readLayout_download);
        downloadCompleteIcon = (ImageView) layout.findViewById(R.id.top_issue_mobile_readLayout_download_complete);
        downloadProgressBar = (ProgressBar) layout.findViewById(R.id.top_issue_read_Layout_downloadProgress);
        downloadPercentageLayout = (LinearLayout) layout.findViewById(R.id.mobile_top_issue_download_percentage_layout);
        downloadPercentageText = (TextView) layout.findViewById(R.id.mobile_top_issue_download_percentage);

        LinearLayout infoLayout = (LinearLayout) layout.findViewById(R.id.info_layout);
        // These views route to onClick, which switches on view id. The download layout and the
        // edition picker get their own listeners later, once details have arrived.
        infoLayout.setOnClickListener(this);

        favouriteIcon = (ImageView) layout.findViewById(R.id.mobile_favourite_imageview);
        coverImageView = (ImageView) layout.findViewById(R.id.topIssue_mobile_imageView);
        coverImageView.setOnClickListener(this);

        issuesRecyclerView = (RecyclerView) layout.findViewById(R.id.mobile_fragment_issues_recycler_view_list);
        // The recent-issue row also scrolls horizontally, with items in normal order.
        LinearLayoutManager issuesLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        issuesRecyclerView.setLayoutManager(issuesLayoutManager);

        specialIssueRecyclerView = (RecyclerView) layout.findViewById(R.id.issue_fragment_special_issue_recycler_view_list);
        LinearLayoutManager specialIssueLayoutManager = new LinearLayoutManager(getActivity());
        specialIssueLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        specialIssueRecyclerView.setLayoutManager(specialIssueLayoutManager);
        specialIssueRecyclerView.setHasFixedSize(true);

        otherMagazineRecyclerView = (RecyclerView) layout.findViewById(R.id.issue_fragment_other_magazine_recycler_view_list);
        LinearLayoutManager otherMagazineLayoutManager = new LinearLayoutManager(getActivity());
        otherMagazineLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        otherMagazineRecyclerView.setLayoutManager(otherMagazineLayoutManager);
        otherMagazineRecyclerView.setHasFixedSize(true);

        specialIssueLoadMoreButton = (AppCompatButton) layout.findViewById(R.id.issue_fragment_special_issue_load_more);
        specialIssueLoadMoreButton.setOnClickListener(this);

        AppCompatButton issueLoadMoreButton = (AppCompatButton) layout.findViewById(R.id.mobile_fragment_issues_load_more);
        issueLoadMoreButton.setOnClickListener(this);

        AppCompatButton articleLoadMoreButton = (AppCompatButton) layout.findViewById(R.id.mobile_fragment_article_load_more);
        articleLoadMoreButton.setOnClickListener(this);

        AppCompatButton readButton = (AppCompatButton) layout.findViewById(R.id.top_issue_read_Layout_read);
        readButton.setOnClickListener(this);

        LinearLayout showMoreLayout = (LinearLayout) layout.findViewById(R.id.mobile_showmore);
        showMoreLayout.setOnClickListener(this);

        LinearLayout favouriteLayout = (LinearLayout) layout.findViewById(R.id.mobile_favourite_layout);
        favouriteLayout.setOnClickListener(this);

        return layout;
    }

    /**
     * Swaps between the selected and unselected drawable. The details result, purchase notices and
     * the favourite-task callback all call it.
     */
    private void setFavouriteIcon(boolean isFavourite) {
        if (isFavourite) {
            favouriteIcon.setImageResource(R.drawable.favouriteselected);
        } else {
            favouriteIcon.setImageResource(R.drawable.favorite);
        }
    }

    /**
     * forexPrice is stored and the main layout shown before the metadata check. Everything after
     * that reads element 0 of the issue list and of the issue price list, so both lists must be
     * non-empty.
     */
    private void bindIssueDetails(final IssueDetailsHolder holder) {
        if (holder == null) return;
        forexPrice = holder.getForexPrice();
        mainLayout.setVisibility(View.VISIBLE);

        if (magazineData == null) return;
        // dontTransform removes Glide's transformations, including the one Glide would otherwise
        // derive from the ImageView's scale type.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .dontTransform();

        glideRequestManager
                .load(Backend.url("https://cdn.publisher.example/" + holder.getIssueList().get(0).getEditionImage()))
                .apply(options)
                .addListener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    // Returning false from both callbacks lets Glide carry on with its default
                    // handling of the failure or the ready image.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(coverImageView);

        // Builds HTML with a bold label line before each text, for example
        // "<b>Label:</b><br/>magazine text<br/><b>Label:</b><br/>issue text". Html.fromHtml then
        // renders it as styled text.
        String description = "<b>" + getResources().getString(R.string.magdescription) + ":</b>" + "<br/>" + magazineData.getMag_description() +
                "<br/><b>" + getResources().getString(R.string.issuedescription) +
                ":</b>" + "<br/>"
                + holder.getIssueList().get(0).getEditionDescription();
        if (magazineData.getMag_Notes() != null && !magazineData.getMag_Notes().isEmpty() && !magazineData.getMag_Notes().equalsIgnoreCase("null")) {
            magazineData.getMag_Notes();
        }
        descriptionView.setText(Html.fromHtml(description));

        publisherNameView.setText(getActivity().getString(R.string.publishedby) + ": " + magazineData.getPublisherName());
        magazineNameView.setText(magazineData.getMag_Name());
        dateView.setText((holder.getIssueList().get(0).getEditionName()));

        // The read button, the cover click and the download click all use editionId.
        currentIssue = holder.getIssueList().get(0);
        editionId = holder.getIssueList().get(0).getEditionId();
        // The same URL as the cover. It goes to the host now and again on each purchase notice,
        // and to showMore.
        editionImageUrl = Backend.url("https://cdn.publisher.example/" + holder.getIssueList().get(0).getEditionImage());
        if (listener != null) {
            listener.updateMagazineInfo(userDetails, forexPrice, magazineData, editionImageUrl);
        }

        editionName = holder.getIssueList().get(0).getEditionName();
        editionDescription = holder.getIssueList().get(0).getEditionDescription();

        price = holder.getIssuePriceList().get(0).getPrice();
        // A percentage that does not parse as an integer only prints the stack trace and leaves
        // the progress bar as it was.
        try {
            downloadProgressBar.setProgress(Integer.parseInt(currentIssue.getDownloadPercentage()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only the exact string "100" counts as complete. In that case the bar and the download
        // icon are hidden and the done icon is shown. In any other case, the done icon is hidden,
        // the download icon is shown, and the bar's visibility is left unchanged.
        if (currentIssue.getDownloadPercentage().equals("100")) {
            downloadProgressBar.setVisibility(View.GONE);
            downloadCompleteIcon.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);

        } else {
            downloadCompleteIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        }

        // Maps the holder's status as follows. "1" and "2" mark a gold user and keep that status.
        // "3" is stored without gold. Any other value marks a gold user with status "1" only if
        // the holder reports a geo-based gold user. For example, status "0" with geo-based gold
        // gives isGoldUser true and goldStatus "1".
        if (holder.getGoldStatus().equalsIgnoreCase("1")
                || holder.getGoldStatus().equalsIgnoreCase("2")) {
            isGoldUser = true;
            goldStatus = holder.getGoldStatus();
        } else if (holder.getGoldStatus().equalsIgnoreCase("3")) {
            goldStatus = "3";
        } else {
            if (holder.isGeoBasedGoldUser()) {
                isGoldUser = true;
                goldStatus = defaultGoldStatus;
            }
        }

        // The holder is captured, so the click looks up editionId in this result's issue list. A
        // user who is not logged in gets the login prompt instead.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                    openIssueById(editionId, holder);

                } else {
                    requestLogin();
                }
            }
        });

        setFavouriteIcon(holder.isFavourite());

        updateSubscriptionState(holder.getGoldStatus(), holder.getSubscribedIssueListArray(), holder.getSingleIssuePurchasedList(), price);

        // A flag of "1" starts IssueDetailsTask with magazineId and "10". On that path, related
        // magazines load from onIssueDetailsLoaded or onIssueDetailsFailed rather than from here.
        if (magazineData.getIsSpecialIssueAvailable().equals("1")) {
            new IssueDetailsTask(this, magazineId, "10");
        } else {
            loadOtherMagazines();
        }
    }

    /**
     * Shows the read layout. It runs after each details bind and after each purchase notice.
     */
    private void updateSubscriptionState(String goldStatus, ArrayList<String> subscribedIssueListArray, ArrayList<String> singleIssuePurchasedList, String price) {
        readLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The access type comes from the caller. An issue whose special flag is "1", in any letter
     * case, is sent to the host with the special-issue argument set to true.
     */
    private void openIssue(Issues issuesModel, String type, String userId) {
        if (listener != null) {
            issuesModel.setMid(magazineId);
        }
        if (issuesModel.getIsSpecialIssue() != null && issuesModel.getIsSpecialIssue().equalsIgnoreCase("1")) {
            listener.openIssue(issuesModel, type, userId, true, true);
        } else {
            listener.openIssue(issuesModel, type, userId, false, true);
        }
    }

    /**
     * Mode "0" comes from the top card's read button and cover, and mode "1" comes from items in
     * the issue rows.
     */
    private void openReader(String editionId, String mode) {
        if (listener != null) {
            listener.openReader(magazineData.getMag_Name(), editionId, mode);
        }
    }

    /**
     * Returns early once detached, since task callbacks call it too. THREAD_POOL_EXECUTOR runs the
     * task in parallel rather than queueing it behind other AsyncTasks on the default serial
     * executor.
     */
    private void loadOtherMagazines() {
        if (!isAdded()) return;
        RelatedMagazinesTask task = new RelatedMagazinesTask();
        task.setup(IssueFragment.this, getActivity());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
    }

    /**
     * A null or empty result leaves the section hidden. A magazine whose category is "154"
     * switches the row title to the related-newspaper text; any other category keeps the layout's
     * own title.
     */
    @Override
    public void onRelatedLoaded(ArrayList<Magazines> relatedMagazines) {
        if (!isAdded()) return;
        if (relatedMagazines != null && relatedMagazines.size() > 0) {
            otherMagazineLayout.setVisibility(View.VISIBLE);
            if (magazineData.getPcat().equals("154")) {
                relatedTitleView.setText(getResources().getString(R.string.related_newspaper));
            }
            otherMagazineLayout.setVisibility(View.VISIBLE);
            RelatedMagazinesAdapter relatedAdapter = new RelatedMagazinesAdapter(relatedMagazines, getActivity(), libraryId);
            otherMagazineRecyclerView.setAdapter(relatedAdapter);
        }
    }

    /**
     * Sends the favourite change to the host only for a logged-in user; anyone else gets the login
     * prompt.
     */
    private void updateIssueFavourite(Issues issuesModel, String accessType, boolean isFavourite) {
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            if (listener != null) {
                listener.updateIssueFavourite(accessType, issuesModel, isFavourite);
            }
        } else {
            if (listener != null) {
                listener.showLogin();
            }
        }
    }

    /**
     * Called from outside this class after a purchase. It replaces userDetails and refreshes the
     * read layout, the favourite icon, both adapters and the host's magazine info, reusing the
     * price from the last bind. Nothing happens once the fragment is no longer added.
     */
    public void onPurchaseNotify(PurchaseNotifyModel model) {
        if (isAdded()) {
            userDetails = model.getUserDetails();
            updateSubscriptionState(model.getGoldStatus(), model.getSubscribedIssueList(), model.getSingleIssuePurchase(), price);
            setFavouriteIcon(model.isFavourite());
            if (issuesAdapter != null) {
                issuesAdapter.updatePurchases(model);
            }
            if (specialIssueAdapter != null) {
                specialIssueAdapter.updatePurchases(model);
            }
            if (listener != null) {
                listener.updateMagazineInfo(userDetails, forexPrice, magazineData, editionImageUrl);
            }
        }
    }

    /**
     * A new user, meaning the preference is "1", gets the prompt and nothing opens. Otherwise the
     * edition is found by a case-insensitive id match, and an id that is not found does nothing.
     * The caller must ensure userDetails is set, since its user id is read without a check.
     */
    public void openIssueById(String editionId, IssueDetailsHolder holder) {
        if (com.evrorex.maglibrary.utils.AppPreferences.getInstance(getActivity()).getValue("isNewUser").equals("1")) {
            AppUtils.promptNewUser(getActivity());
            return;
        }
        Issues issuesModel = null;
        for (int i = 0; i < holder.getIssueList().size(); i++) {
            if (holder.getIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)) {
                issuesModel = holder.getIssueList().get(i);
                break;
            }
        }
        if (issuesModel == null) return;
        // Gold users open with their status as the type, either "1" or "2". Everyone else gets "3"
        // for a subscribed edition, "4" for a single purchase, or "5" for neither. For example, a
        // non-gold user whose edition "E7" appears only in the single-purchase list opens with
        // "4".
        if (isGoldUser) {
            if (goldStatus.equalsIgnoreCase("1")) {
                openIssue(issuesModel, "1", userDetails.getUserID());
            } else if (goldStatus.equalsIgnoreCase("2")) {
                openIssue(issuesModel, "2", userDetails.getUserID());
            }
            return;
        }
        if (holder.getSubscribedIssueListArray().contains(issuesModel.getEditionId())) {
            openIssue(issuesModel, "3", userDetails.getUserID());
        } else if (holder.getSingleIssuePurchasedList().contains(issuesModel.getEditionId())) {
            openIssue(issuesModel, "4", userDetails.getUserID());
        } else {
            openIssue(issuesModel, "5", userDetails.getUserID());
        }
    }

    /**
     * Hides the progress that onFavouriteClick showed and sets the "home_favourite_refresh"
     * preference flag to true before updating the icon. Nothing happens when the fragment is
     * detached.
     */
    @Override
    public void onFavouriteChanged(boolean isFavourite) {
        if (isAdded()) {
            if (listener != null) {
                listener.hideProgress();
            }
            com.evrorex.maglibrary.utils.AppPreferences.getInstance(getActivity()).putBoolean("home_favourite_refresh", true);
            setFavouriteIcon(isFavourite);
        }
    }

    /**
     * A fresh analytics map is built for each click and is only sent by the cases that fill it.
     */
    @Override
    public void onClick(View v) {
        HashMap<String, Object> eventProperties = new HashMap<>();
        switch (v.getId()) {
            case R.id.top_issue_read_Layout_read:
            // The read button and the cover share this branch. Only the read button adds a Type,
            // and their Action texts differ. A new user gets the prompt first; otherwise a
            // logged-in user opens the reader in mode "0", and anyone else gets the login prompt.
            case R.id.topIssue_mobile_imageView:
                eventProperties.put("OS", "Android");
                if (v.getId() == R.id.top_issue_read_Layout_read) {
                    eventProperties.put("Type", "Magazine Reader Page");
                    eventProperties.put("Action", "MP - Read Click");
                } else {
                    eventProperties.put("Action", "MP - Image Click");
                }
                eventProperties.put("Page", "Magazine Page");
                AppUtils.trackEvent(getActivity(), eventProperties);
                if (isNewUser()) {
                    if (listener != null) {
                        listener.showNewUserPrompt();
                    }
                } else {
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                        openReader(editionId, "0");
                    } else {
                        if (listener != null) {
                            listener.showLogin();
                        }
                    }
                }
                break;
            case R.id.mobile_favourite_layout:
                // New users get the prompt; all other users go on to onFavouriteClick, which
                // checks login itself.
                if (isNewUser()) {
                    if (listener != null) {
                        listener.showNewUserPrompt();
                    }
                } else onFavouriteClick();
                break;
            case R.id.info_layout:
                eventProperties.put("OS", "Android");
                eventProperties.put("Action", "MP - Issue Description Click");
                eventProperties.put("Page", "Magazine Page");
                AppUtils.trackEvent(getActivity(), eventProperties);
                // Does nothing until details have loaded. It passes the magazine name and
                // description, then the edition name and description.
                if (magazineData != null)
                    openIssueDescription(magazineData.getMag_Name(), magazineData.getMag_description(), editionName, editionDescription);
                break;
            case R.id.mobile_fragment_issues_load_more:
                eventProperties.put("OS", "Android");
                eventProperties.put("Type", "List All Issues");
                eventProperties.put("Action", "MP - Recent Issue - View All");
                eventProperties.put("Page", "Magazine Page");
                AppUtils.trackEvent(getActivity(), eventProperties);
                if (listener != null) {
                    listener.showAllIssues();
                }
                break;
            case R.id.mobile_fragment_article_load_more:
                eventProperties.put("OS", "Android");
                eventProperties.put("Type", "Article Page");
                eventProperties.put("Action", "MP - Recent Articles - View All");
                eventProperties.put("Page", "Magazine Page");
                AppUtils.trackEvent(getActivity(), eventProperties);
                if (listener != null) {
                    listener.showAllArticles();
                }
                break;
            case R.id.mobile_showmore:
                if (listener != null) {
                    listener.showMore(editionImageUrl, 4);
                }
                break;
            case R.id.issue_fragment_special_issue_load_more:
                eventProperties.put("OS", "Android");
                eventProperties.put("Type", "List All Special Issues");
                eventProperties.put("Action", "MP - Special Issues - View All");
                eventProperties.put("Page", "Magazine Page");
                AppUtils.trackEvent(getActivity(), eventProperties);
                if (listener != null) {
                    listener.showAllSpecialIssues();
                }
                break;
        }
    }

    /**
     * For a logged-in user, this shows progress, logs the click and starts AddFavouriteTask with
     * the device's ANDROID_ID. The progress is hidden again in onFavouriteChanged. magazineName
     * stays null until the first details result.
     */
    private void onFavouriteClick() {
        if (!isAdded()) return;
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            if (listener != null) {
                listener.showProgress();
            }
            HashMap<String, Object> eventProperties = new HashMap<>();
            eventProperties.put("OS", "Android");
            eventProperties.put("Type", "Favorite");
            eventProperties.put("Action", "MP - Favorite Click");
            eventProperties.put("Page", "Magazine Page");
            AppUtils.trackEvent(getActivity(), eventProperties);

            String userName = com.evrorex.maglibrary.utils.AppPreferences.getInstance(getContext()).getUserName(getContext());
            String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            AddFavouriteTask favouriteTask = new AddFavouriteTask();
            favouriteTask.addFavourite(this, magazineId, userName, magazineName, deviceId);
        } else {
            if (listener != null) {
                listener.showLogin();
            }
        }
    }

    /**
     * The four values go to the host in this order. List items reuse the call with their own
     * values in these slots, and special issues pass "" for the first two.
     */
    private void openIssueDescription(String librayName, String magNotes, String edtName, String description) {
        if (listener != null) {
            listener.showIssueDescription(librayName, magNotes, edtName, description);
        }
    }

    /**
     * Progress is hidden before any check, so an error result also clears it. A detached fragment,
     * a null holder or missing metadata is reported to the host as a details error.
     */
    @Override
    public void onIssueDetailsLoaded2(final IssueDetailsHolder holder) {
        if (listener != null) {
            listener.hideProgress();
        }
        if (!isAdded() || holder == null) {
            if (listener != null) {
                listener.onIssueDetailsError();
            }
            return;
        }
        magazineData = holder.getMetaData();
        userDetails = holder.getUserDetails();
        if (magazineData != null) {
            magazineName = magazineData.getMag_Name();
            listener.setMagazineName(magazineName);
            // Binds the top card first, then the edition picker, then the issue row. All three
            // read the same holder.
            bindIssueDetails(holder);
            bindOtherEditions(holder);

            // The row is filled only when there is more than one issue. With a single issue, the
            // section is hidden.
            if (holder.getIssueList().size() > 1) {
                try {
                    ((androidx.recyclerview.widget.SimpleItemAnimator) issuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                issuesAdapter = new IssueReadAdapter(getActivity(), true, glideRequestManager, holder, false);
                issuesRecyclerView.setAdapter(issuesAdapter);
                // selectedIssueIds was filled in onViewCreated, which runs before any details can
                // arrive.
                issuesAdapter.setDownloadingIds(selectedIssueIds);
                issuesAdapter.setActionListener(new IssueReadAdapter.IssueActionListener() {

                    @Override
                    public void onNewUserPrompt() {
                        if (listener != null) {
                            listener.showNewUserPrompt();
                        }
                    }

                    @Override
                    public void onIssueOpenRequested(String issueId) {
                        openReader(issueId, "1");
                    }

                    @Override
                    public void onIssueDetailsRequested(String issueName, String issueDate, String fullDate, String issueDescription) {
                        openIssueDescription(issueName, issueDate, fullDate, issueDescription);
                    }

                    // Picks the access type by the same rule as openIssueById, but uses the lists
                    // the adapter passes in. A null issue does nothing.
                    @Override
                    public void onDownloadRequested(Issues issuesModel, ArrayList<String> subscribedIssueListArray, ArrayList<String> singleIssuePurchasedList) {
                        if (com.evrorex.maglibrary.utils.AppPreferences.getInstance(getActivity()).getValue("isNewUser").equals("1")) {
                            AppUtils.promptNewUser(getActivity());
                        } else {
                            if (issuesModel != null) {
                                if (isGoldUser) {
                                    if (goldStatus.equalsIgnoreCase("1")) {
                                        openIssue(issuesModel, "1", userDetails.getUserID());
                                    } else if (goldStatus.equalsIgnoreCase("2")) {
                                        openIssue(issuesModel, "2", userDetails.getUserID());
                                    }
                                } else {
                                    if (subscribedIssueListArray.contains(issuesModel.getEditionId())) {
                                        openIssue(issuesModel, "3", userDetails.getUserID());
                                    } else if (singleIssuePurchasedList.contains(issuesModel.getEditionId())) {
                                        openIssue(issuesModel, "4", userDetails.getUserID());
                                    } else {
                                        openIssue(issuesModel, "5", userDetails.getUserID());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onPurchaseRequested() {
                        if (listener != null) {
                            listener.showLogin();
                        }
                    }
                });

            } else {
                issuesLayout.setVisibility(View.GONE);
            }
            // Prices cover the whole regular issue list, from position 0 up to its size.
            GetPriceFromIdentifier identifierModel = new GetPriceFromIdentifier();
            identifierModel.setStartPosition(0);
            identifierModel.setEndPosition(holder.getIssueList().size());
            identifierModel.setSpecialIssue(false);
            identifierModel.setIssuesArrayList(holder.getIssueList());
            startPriceLookup(identifierModel);
        } else {
            if (listener != null) {
                listener.onIssueDetailsError();
            }
        }
    }

    /**
     * Even when the special-issue request fails, the related-magazine row still loads.
     */
    @Override
    public void onIssueDetailsFailed() {
        loadOtherMagazines();
    }

    /**
     * The picker is shown only when the metadata lists other editions. Its label comes from the
     * edition marked current with "1"; if several are marked, the last one wins.
     */
    private void bindOtherEditions(final IssueDetailsHolder holder) {
        if (holder.getMetaData().getOtherEditions() != null && holder.getMetaData().getOtherEditions().size() > 0) {
            editionsLayout.setVisibility(View.VISIBLE);
            for (OtherEditions other : holder.getMetaData().getOtherEditions()) {
                if (other.getCurrentEdt().equals("1")) {
                    editionSelectedView.setText(other.getEdtName());
                }
            }
            editionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("OS", "Android");
                    eventProperties.put("Action", "MP - Newspaper Edition");
                    eventProperties.put("Page", "Magazine Page");
                    AppUtils.trackEvent(getActivity(), eventProperties);
                    EditionsDialogFragment fragment = new EditionsDialogFragment(getActivity(), holder.getMetaData().getOtherEditions());
                    fragment.show(getChildFragmentManager(), "dialog");
                    fragment.setListener(new EditionsDialogFragment.EditionSelectionListener() {
                        @Override
                        public void onSelected(String selectedMid) {
                            HashMap<String, Object> eventProperties = new HashMap<>();
                            eventProperties.put("OS", "Android");
                            eventProperties.put("Action", "MP - Newspaper Edition Item");
                            eventProperties.put("Page", "Magazine Page");
                            AppUtils.trackEvent(getActivity(), eventProperties);
                            // The storage key defaults to magazineId, but it becomes any edition's
                            // mid that is already a key in these preferences, with the last match
                            // in list order winning. For example, with editions A and B,
                            // magazineId A and a stored key B, the choice is written under B.
                            SharedPreferences preferences = getActivity().getSharedPreferences("Newspaper_Preference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();

                            String preferenceId = magazineId;
                            for (OtherEditions others : holder.getMetaData().getOtherEditions()) {
                                if (preferences.contains(others.getMid())) {
                                    preferenceId = others.getMid();
                                }
                            }

                            editor.putString(preferenceId, selectedMid);
                            // commit writes synchronously, so the choice is stored before this
                            // activity finishes.
                            editor.commit();

                            // A new issue activity opens for the chosen edition with the same
                            // library id, and the current activity is then closed.
                            Intent issueIntent = new Intent(getActivity(), IssueActivityNew.class);
                            issueIntent.putExtra("magazine_id", selectedMid);
                            issueIntent.putExtra("libraryId", libraryId);
                            startActivity(issueIntent);
                            getActivity().finish();
                        }
                    });
                }
            });
        } else {
            editionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adapters are released and Glide requests paused. listener is nulled, so callbacks that check
     * it skip the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (issuesAdapter != null) {
            issuesAdapter.release();
            issuesAdapter = null;
        }
        if (specialIssueAdapter != null) {
            specialIssueAdapter.release();
            specialIssueAdapter = null;
        }
        if (glideRequestManager != null) glideRequestManager.pauseRequests();
        glideRequestManager = null;
        listener = null;
    }

    /**
     * Repeats the icon choice from bindIssueDetails, using currentIssue's stored percentage,
     * whenever the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(currentIssue!=null){
            if (currentIssue.getDownloadPercentage().equals("100")) {
                downloadProgressBar.setVisibility(View.GONE);
                downloadCompleteIcon.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);

            } else {
                downloadCompleteIcon.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores libraryId after the fallback in onCreateView has resolved it, so a restore skips that
     * lookup only if the value was found.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_ARTICLE_PATH, articlePath);
        outState.putString(ARG_MAGAZINE_ID, magazineId);
        outState.putString(ARG_LIBRARY_ID, libraryId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // clear empties the list object that any earlier adapter still holds, before the field
        // moves to the new list read from the database.
        selectedIssueIds.clear();
        selectedIssueIds = database.getIssueIds(magazineId, "1");
        // Runs on the thread pool with magazineId and "11". The result reaches
        // onIssueDetailsLoaded2.
        new IssueDetailsLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, "11");
    }

    @Override
    public void onIssueDetailsLoaded(final IssueDetailsHolder holder) {
        // Returns without changes, and without loading related magazines, when detached, when the
        // holder is null, or when the special-issue list is null or empty.
        if (!isAdded()) return;
        if (holder == null) return;
        if (holder.getSpecialIssueList() == null || holder.getSpecialIssueList().size() <= 0) return;

        specialIssueLayout.setVisibility(View.VISIBLE);
        try {
            ((androidx.recyclerview.widget.SimpleItemAnimator) specialIssueRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        specialIssueAdapter = new IssueListAdapter(getActivity(), glideRequestManager, holder, false);
        specialIssueRecyclerView.setAdapter(specialIssueAdapter);
        Log.v("special", "libID" + libraryId);
        // The special-issue adapter gets the resolved library id and the same downloading ids as
        // the issue row.
        specialIssueAdapter.setLibId(libraryId);
        specialIssueAdapter.setDownloadingIds(selectedIssueIds);
        specialIssueAdapter.setListener(new IssueListAdapter.IssueActionListener() {
            @Override
            public void onNewUserPrompt() {
                if (listener != null) {
                    listener.showNewUserPrompt();
                }
            }

            @Override
            public void onReadRequested(String issueId) {
                openReader(issueId, "1");
            }

            @Override
            public void onSubscribeRequired() {
                if (listener != null) {
                    listener.showLogin();
                }
            }

            // Forwards to updateIssueFavourite, which requires a logged-in user.
            @Override
            public void onBuyRequested(boolean isFavourite, Issues issuesModel, String accessType) {
                updateIssueFavourite(issuesModel, accessType, isFavourite);
            }

            // Passes "" for the magazine name and notes slots, so only the issue's name and
            // description are filled.
            @Override
            public void showDescription(String issueName, String issueDescription) {
                openIssueDescription("", "", issueName, issueDescription);
            }

            // Chooses the access type by the same gold, subscribed, single-purchase and none rule
            // as the regular issue row.
            @Override
            public void onIssueSelected(Issues issuesModel, ArrayList<String> subscribedIssueListArray, ArrayList<String> singleIssuePurchasedList) {
                if (com.evrorex.maglibrary.utils.AppPreferences.getInstance(getActivity()).getValue("isNewUser").equals("1")) {
                    AppUtils.promptNewUser(getActivity());
                } else {
                    if (issuesModel != null) {
                        if (isGoldUser) {
                            if (goldStatus.equalsIgnoreCase("1")) {
                                openIssue(issuesModel, "1", userDetails.getUserID());
                            } else if (goldStatus.equalsIgnoreCase("2")) {
                                openIssue(issuesModel, "2", userDetails.getUserID());
                            }
                        } else {
                            if (subscribedIssueListArray.contains(issuesModel.getEditionId())) {
                                openIssue(issuesModel, "3", userDetails.getUserID());
                            } else if (singleIssuePurchasedList.contains(issuesModel.getEditionId())) {
                                openIssue(issuesModel, "4", userDetails.getUserID());
                            } else {
                                openIssue(issuesModel, "5", userDetails.getUserID());
                            }
                        }
                    }
                }
            }
        });
        // The view-all button is only ever made visible here, when the holder asks for it.
        if (holder.isHasToShowSpecialIssueViewAll()) {
            specialIssueLoadMoreButton.setVisibility(View.VISIBLE);
        }
        loadOtherMagazines();
        // Prices for the special-issue list are looked up with specialIssue set to true, over
        // positions 0 up to its size.
        GetPriceFromIdentifier identifierModel = new GetPriceFromIdentifier();
        identifierModel.setStartPosition(0);
        identifierModel.setEndPosition(holder.getSpecialIssueList().size());
        identifierModel.setSpecialIssue(true);
        identifierModel.setIssuesArrayList(holder.getSpecialIssueList());
        startPriceLookup(identifierModel);
    }

}
