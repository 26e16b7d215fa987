/*
 * Shows one magazine's page: cover, edition name, description and publisher, a horizontal row of
 * issues, related magazines, and share, favourite and read buttons. onCreate restores the magazine
 * id and opens the database, onCreateView binds the views and sizes the header, and onViewCreated
 * reads the downloading ids, then starts IssueDetailsLoader. Its callback, onIssueDetailsLoaded2,
 * checks the age rating, binds the first issue, builds the issue adapter and asks for prices.
 * Binding fills shared fields (user details, gold status, edition id, price) that the click
 * handlers later read to pick a purchase-type code before handing off to the hosting activity
 * through IssueListHost.
 */
package app.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapters.IssueReadAdapter;
import app.adapters.MagazineAdapter2;

import app.magazine.tasks.AddFavouriteTask;
import app.magazine.tasks.IssueDetailsLoader;
import app.magazine.tasks.PriceLoadTask;
import app.magazine.tasks.RelatedMagazinesTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.GetPriceFromIdentifier;
import com.evrorex.maglibrary.models.GetPriceResult;
import com.evrorex.maglibrary.models.IssueDetailsHolder;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.models.PurchaseNotifyModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import listeners.IssueListHost;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One object takes the results of the details, price, related and favourite tasks and also handles
 * clicks on its own views, so every result lands on fields this fragment shares.
 */
public class MagazinePageFragment extends Fragment implements IssueDetailsLoader.IssueDetailsCallback, PriceLoadTask.PriceListener,
        RelatedMagazinesTask.RelatedListener, AddFavouriteTask.AddFavouriteListener,
        View.OnClickListener {

    /**
     * Used both as the argument key and as the saved-state key, so a restored fragment reads the
     * id the same way it was first given.
     */
    private static final String ARG_MAGAZINE_ID = "arg_magazine_id";
    /**
     * Only ever read back from saved state; the arguments path in onCreate never sets the article
     * path.
     */
    private static final String ARG_ARTICLE_PATH = "arg_article_path";

    /**
     * Set in onCreate and passed to the database query, the details loader, the favourite task and
     * each issue opened through openIssue.
     */
    private String magazineId;
    private String articlePath = "";
    /**
     * Only compared in the cover click; any value other than "4" lets a priced issue go straight
     * to the reader without a login check.
     */
    private String purchaseType = "";
    private IabHelper iabHelper;

    private int screenHeight, screenWidth;

    private ImageView favouriteImage;
    private AppCompatImageView coverImage;
    private ImageView downloadIcon;
    private AppCompatTextView titleText,descriptionText,editionNameText,publisherText;
    private RecyclerView relatedRecycler,issuesRecycler;
    private LinearLayout relatedLayout,mainLayout,descriptionLayout,readLayout,issuesLayout;
    private RelativeLayout downloadPercentLayout;
    /**
     * Price text of the first entry in the issue price list; in the cover click an empty value or
     * "free" counts as free.
     */
    private String price;
    private FrameLayout readProgressLayout,goldImage;
    private ImageView completeIcon;
    private DatabaseHelper dbHelper;
    private ProgressBar downloadProgress;
    private TextView downloadPercentText;
    private RequestManager requestManager;
    /**
     * Replaced in onViewCreated with the ids the database reports for this magazine, then handed
     * to the issue adapter when it is built.
     */
    private ArrayList<String> downloadingIds = new ArrayList<>();
    private String editionName;
    private String editionDescription;
    private IssueReadAdapter issueAdapter;
    /**
     * The hosting activity, cast in onAttach and cleared in onDetach; each call on it goes to the
     * activity that holds this fragment.
     */
    private IssueListHost listener;
    private GetMagazineData magazineMeta;
    private UserDetails userDetails;
    private ForexPrice forexPrice;
    /**
     * The first issue of the last bound holder; onResume reads its download percentage again to
     * refresh the download icons.
     */
    private Issues currentIssue;
    private String editionId;

    private String highResUrl;
    private String magazineName;
    /**
     * Only set to true, in bindIssueDetails; when true, goldStatus decides the type code passed to
     * openIssue.
     */
    private boolean isGoldUser;
    /**
     * "1" or "2" come from the holder's gold status, "3" is kept without gold access, and a
     * geo-based gold user is given "1".
     */
    private String goldStatus = "0";
    /**
     * Filled in onCreateView from preferences, first "libraryIdList" and then "smartzone_libId",
     * whenever it is still null, empty or "0".
     */
    private String libraryIds = "";

    private void setFavouriteIcon(boolean favourite) {
        if (favourite) {
            favouriteImage.setImageResource(R.drawable.favouriteselected);
        } else {
            favouriteImage.setImageResource(R.drawable.favourite);
        }
    }

    /**
     * Fills the header from the first issue of the holder, records the fields the click handlers
     * use, and shows the download and favourite state. The forex price is stored before the guard,
     * so it is kept even when there is no metadata or no issue to show.
     */
    private void bindIssueDetails(final IssueDetailsHolder holder) {
        if (holder == null) {
            return;
        }

        forexPrice = holder.getForexPrice();

        if (magazineMeta == null || holder.getIssueList() == null || holder.getIssueList().size() <= 0) {
            return;
        }

        // Index 0 is the issue shown at the top; every read of the list below uses the same entry.
        requestManager.load("https://cdn.example/" + holder.getIssueList().get(0).getEditionImage()).into(coverImage);
        titleText.setText(magazineMeta.getMag_Name());

        String editionName2 = holder.getIssueList().get(0).getEditionName();
        // Builds "edition | language,country"; for edition "Spring", language "English" and
        // country "UK" this gives "Spring | English,UK".
        SpannableString mystring = new SpannableString(editionName2+" | "+magazineMeta.getMagLanguage()+","+magazineMeta.getMagCountry() );
        // The first span covers only the edition name (6 characters for "Spring") in dark grey;
        // the second covers the rest, from the separator to the end, in a lighter grey.
        mystring.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, editionName2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mystring.setSpan(new ForegroundColorSpan(Color.parseColor("#929292")), editionName2.length(), mystring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Markup with bold headings and line breaks, turned into styled text by Html.fromHtml
        // below; the magazine text comes first, then the issue text.
        String description = "<b>" + getResources().getString(R.string.magdescription) + ":</b>"+ "<br/>"+
                magazineMeta.getMag_description()+ "<br/>" +
                "<b>" + getResources().getString(R.string.issuedescription) + ":</b>" + "<br/>"+
                holder.getIssueList().get(0).getEditionDescription();

        if(magazineMeta.getMag_Notes()!=null && !magazineMeta.getMag_Notes().isEmpty() && !magazineMeta.getMag_Notes().equalsIgnoreCase("null"))
        {
            String description2 = magazineMeta.getMag_Notes();
        }

        descriptionText.setText(Html.fromHtml(description));

        publisherText.setText(getActivity().getString(R.string.publishedby) + ": " + magazineMeta.getPublisherName());
        editionNameText.setText(editionName2);

        // The holder's gold status must not be null here. "1" and "2" grant gold access and are
        // stored as is; "3" is stored without access; any other value grants access as "1" only
        // when the holder marks the user as geo-based gold.
        if(holder.getGoldStatus().equalsIgnoreCase("1") || holder.getGoldStatus().equalsIgnoreCase("2")) {
            isGoldUser = true;
            goldStatus = holder.getGoldStatus();
        } else {
            if(holder.getGoldStatus().equalsIgnoreCase("3")) {
                goldStatus = "3";
            } else if (holder.isGeoBasedGoldUser()) {
                isGoldUser = true;
                goldStatus = "1";
            }
        }

        // The handler keeps this holder, so checkIssueAccess searches this load's issue list.
        // editionId is set a few lines below, before any click can run, and a user id that is
        // missing, empty or "0" counts as logged out.
        readProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                        !userDetails.getUserID().equals("0")) {
                    checkIssueAccess(editionId, holder);
                } else {
                    showLogin();
                }
            }
        });

        currentIssue = holder.getIssueList().get(0);
        editionId = holder.getIssueList().get(0).getEditionId();
        highResUrl = holder.getIssueList().get(0).getHighRes();
        editionName = holder.getIssueList().get(0).getEditionName();
        editionDescription = holder.getIssueList().get(0).getEditionDescription();
        // Takes the first price entry, which pairs with the first issue read above.
        price = holder.getIssuePriceList().get(0).getPrice();

        // The host gets the magazine info only once a forex price is known.
        if (listener != null && forexPrice != null) {
            listener.updateMagazineInfo(userDetails, forexPrice, magazineMeta, highResUrl);
        }

        // The percentage text may not be a number, so a parse failure is printed and the bar keeps
        // its previous progress.
        try {
            downloadProgress.setProgress(Integer.parseInt(currentIssue.getDownloadPercentage()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exactly "100" means the issue is fully downloaded: the bar and download icon are hidden
        // and the complete icon shown. Any other value shows the download icon.
        if (currentIssue.getDownloadPercentage().equals("100")) {
            downloadProgress.setVisibility(View.GONE);
            completeIcon.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
        } else {
            completeIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        }

        setFavouriteIcon(holder.isFavourite());

        updatePurchaseState(holder.getGoldStatus(), holder.getSubscribedIssueListArray(), holder.getSingleIssuePurchasedList(), price);
    }

    /**
     * Makes the read layout visible; it is called both after binding and after a purchase
     * notification.
     */
    private void updatePurchaseState(String goldStatus, ArrayList<String> subscribedIssueList, ArrayList<String> singleIssuePurchased, String price) {
        readLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stamps the magazine id on the issue when a host is attached, then asks the host to open the
     * reader with the given type code. The special flag is true only when isSpecialIssue is "1",
     * ignoring case. Type codes passed in from this class are "1" or "2" for gold users, "3" for
     * subscribed, "4" for a single purchase and "5" otherwise.
     */
    private void openIssue(Issues issue,String type,String userId) {
        if(listener != null) {
            issue.setMid(magazineId);
        }
        if(issue.getIsSpecialIssue() != null && issue.getIsSpecialIssue().equalsIgnoreCase("1")) {
            listener.openIssueReader(issue,type,userId,true,true);
        } else {
            listener.openIssueReader(issue,type,userId,false,true);
        }
    }

    /**
     * The purchase type is "0" from the read button and cover clicks and "1" when the issue
     * adapter asks to open an edition.
     */
    private void openReader(String editionId, String purchaseTypeId) {
        if (listener != null) {
            listener.openReader(magazineMeta.getMag_Name(), editionId, purchaseTypeId);
        }
    }

    /**
     * Checks run in order: a new user gets the new-user prompt, a user with a missing, empty or
     * "0" id gets the login screen, and only then is progress shown, the event tracked and
     * AddFavouriteTask started. The task gets the device's Android id and the stored user token,
     * and its result comes back through onFavouriteChanged.
     */
    private void onFavouriteClick() {
        if (!isAdded()) {
            return;
        }

        if (isNewUser()) {
            if (listener != null) {
                listener.showNewUserPrompt();
            }
            return;
        }

        if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
            if (listener != null) {
                listener.showLogin();
            }
            return;
        }

        if (listener != null) {
            listener.showFavouriteProgress();
        }

        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("OS", "Android");
        eventMap.put("Type", "Favorite");
        eventMap.put("Action", "MP - Favorite Click");
        eventMap.put("Page", "Magazine Page");
        AppUtils.trackEvent(getActivity(), eventMap);

        String android_id = android.provider.Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String userToken = AppPreferences.getInstance(getContext()).getUserToken(getContext());
        new AddFavouriteTask().start(this, magazineId, userToken, magazineName, android_id);
    }

    // Missing or zero ratings count as 8
    private boolean isAgeAllowed(String userAge, String magazineRating) {
        // Access is allowed when the magazine rating is at or below the user's age rating: user
        // "12" with rating "16" gives false, while a missing user age against rating "0" compares
        // 8 with 8 and gives true.
        if (userAge == null || userAge.isEmpty() || userAge.equals("0")) {
            userAge = "8";
        }
        if (magazineRating == null || magazineRating.isEmpty() || magazineRating.equals("0")) {
            magazineRating = "8";
        }
        int userRat = Integer.parseInt(userAge);
        int magRat = Integer.parseInt(magazineRating);
        return magRat <= userRat;
    }

    /**
     * Forwards the names and descriptions to the host, which does the showing.
     */
    private void openMagazineDescription(String magName, String magDes, String editionName, String editionDes)
    {
        if(listener != null)
            listener.showMagazineDescription(magName, magDes, editionName, editionDes);
    }

    /**
     * Builds a PriceLoadTask with this fragment as its listener, the billing helper and the
     * current forex price; results come back through onPricesLoaded.
     */
    private void fetchPrice(GetPriceFromIdentifier identifier) {
        clearPendingPrice();
        new PriceLoadTask(this, iabHelper, forexPrice, identifier);
    }

    private void clearPendingPrice() {
    }

    private void showLogin() {
        if (listener != null) {
            listener.showLogin();
        }
    }

    /**
     * The "isNewUser" preference defaults to "0", so only a stored "1", in any case, counts as a
     * new user.
     */
    private boolean isNewUser() {
        String isNewUser = AppPreferences.getInstance(getActivity()).getString("isNewUser", "0");
        return isNewUser.equalsIgnoreCase("1");
    }

    /**
     * Refreshes the page after a purchase: user details, favourite icon, read layout, the issue
     * adapter's purchase lists and the host's magazine info. The price passed on is the one kept
     * from the last binding.
     */
    public void onPurchaseNotified(PurchaseNotifyModel payload) {
        if (!isAdded()) {
            return;
        }
        userDetails = payload.getUserDetails();
        String status = payload.getGoldStatus();
        ArrayList<String> subscriptionId = payload.getSubscribedIssueList();
        setFavouriteIcon(payload.isFavourite());
        updatePurchaseState(status, subscriptionId, payload.getSingleIssuePurchase(), price);

        if (issueAdapter != null) {
            issueAdapter.updatePurchases(payload);
        }
        if (listener != null) {
            listener.updateMagazineInfo(userDetails, forexPrice, magazineMeta, highResUrl);
        }
    }

    @Override
    public void onPricesLoaded(GetPriceResult result) {
    }

    /**
     * Finds the first issue whose edition id matches, ignoring case; with no match nothing
     * happens. Gold users open with their gold status as the type, and others with "3" if
     * subscribed, "4" if bought singly, else "5". For example, a non-gold user whose edition is in
     * the single-purchase list but not in the subscribed list opens with "4".
     */
    public void checkIssueAccess(String Issueid,IssueDetailsHolder holder) {
        if(!AppPreferences.getInstance(getActivity()).getString("isNewUser").equals("1")) {
            Issues issueList = null;
            for (int i = 0; i < holder.getIssueList().size(); i++) {
                if (holder.getIssueList().get(i).getEditionId().equalsIgnoreCase(Issueid)) {
                    issueList = holder.getIssueList().get(i);
                    break;
                }
            }

            if (issueList != null) {
                if (isGoldUser) {
                    if(goldStatus.equalsIgnoreCase("1")) {
                        openIssue(issueList, "1", userDetails.getUserID());
                    } else if (goldStatus.equalsIgnoreCase("2")) {
                        openIssue(issueList, "2", userDetails.getUserID());
                    }
                } else {
                    if(holder.getSubscribedIssueListArray().contains(issueList.getEditionId()))
                    {
                        openIssue(issueList,"3",userDetails.getUserID());
                    } else {
                        if(holder.getSingleIssuePurchasedList().contains(issueList.getEditionId()))
                            openIssue(issueList,"4",userDetails.getUserID());
                        else
                            openIssue(issueList,"5",userDetails.getUserID());
                    }
                }
            }
        } else {
            AppUtils.showNewUserDialog(getActivity());
        }
    }

    /**
     * The related section is shown only for a non-empty list; with null or empty results its
     * visibility is left as it was.
     */
    @Override
    public void onRelatedLoaded(ArrayList<Magazines> magazinesList) {
        if (!isAdded()) {
            return;
        }
        if (magazinesList != null && magazinesList.size() > 0) {
            relatedLayout.setVisibility(View.VISIBLE);
            relatedRecycler.setAdapter(new MagazineAdapter2(getActivity(), null, magazinesList, 2, "Related magazines"));
        }
    }

    /**
     * Stores a true refresh flag under "home_favourite_refresh" before closing the loading
     * indicator and swapping the icon.
     */
    @Override
    public void onFavouriteChanged(boolean favourite) {
        if (!isAdded()) {
            return;
        }
        AppPreferences.getInstance(getActivity()).putBoolean("home_favourite_refresh",true);

        if (listener != null) {
            listener.dismissLoading();
        }
        setFavouriteIcon(favourite);
    }

    /**
     * The loading indicator is dismissed before the isAdded check, so the host closes it even when
     * this fragment is no longer attached.
     */
    @Override
    public void onIssueDetailsLoaded2(IssueDetailsHolder holder) {
        if (listener != null) {
            listener.dismissLoading();
        }
        if (!isAdded() || holder == null) {
            return;
        }
        // Metadata and user details are stored before binding because bindIssueDetails and the
        // click handlers read these fields. A missing metadata object shows the age-restricted
        // message, just as a failed age check does.
        magazineMeta = holder.getMetaData();
        userDetails = holder.getUserDetails();
        if (magazineMeta == null || !isAgeAllowed(userDetails.getAgeRating(), magazineMeta.getAge_rate())) {
            if(listener != null)
                listener.showAgeRestricted();
            return;
        }

        magazineName = magazineMeta.getMag_Name();
        listener.setTitle(magazineName);

        bindIssueDetails(holder);

        // The issue row is built only for more than two issues; otherwise the whole issues section
        // is hidden.
        if(holder.getIssueList().size()>2) {
            // Turning off change animations stops a changed item from cross-fading on each update;
            // the cast is wrapped because the animator may not be a SimpleItemAnimator.
            try {
                ((SimpleItemAnimator) issuesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            issueAdapter = new IssueReadAdapter(getActivity(), true, requestManager,holder,false);
            issuesRecycler.setAdapter(issueAdapter);
            // The adapter gets the downloading ids read from the database in onViewCreated.
            issueAdapter.setDownloadingIds(downloadingIds);
            issueAdapter.setActionListener(new IssueReadAdapter.IssueActionListener() {
                                               @Override
                                               public void onIssueDetailsRequested(String magName, String magDes, String editionName, String editionDes) {
                                                   openMagazineDescription(magName, magDes, editionName, editionDes);
                                               }

                                               @Override
                                               public void onNewUserPrompt() {
                                                   if (listener != null) {
                                                       listener.showNewUserPrompt();
                                                   }
                                               }

                                               // Uses the same type-code rules as checkIssueAccess,
                                               // but with the subscribed and single-purchase lists
                                               // supplied by the adapter instead of the holder's.
                                               @Override
                                               public void onDownloadRequested(Issues issue, ArrayList<String> subscribedIssuesList, ArrayList<String> singleIssuePurchasedList) {
                                                   if (AppPreferences.getInstance(getActivity()).getString("isNewUser").equals("1")) {
                                                       AppUtils.showNewUserDialog(getActivity());
                                                   } else {
                                                       if (issue != null) {
                                                           if (isGoldUser) {
                                                               if (goldStatus.equalsIgnoreCase("1")) {
                                                                   openIssue(issue, "1", userDetails.getUserID());
                                                               } else if (goldStatus.equalsIgnoreCase("2")) {
                                                                   openIssue(issue, "2", userDetails.getUserID());
                                                               }
                                                           } else {
                                                               if (subscribedIssuesList.contains(issue.getEditionId())) {
                                                                   openIssue(issue, "3", userDetails.getUserID());
                                                               } else {
                                                                   if (singleIssuePurchasedList.contains(issue.getEditionId()))
                                                                       openIssue(issue, "4", userDetails.getUserID());
                                                                   else
                                                                       openIssue(issue, "5", userDetails.getUserID());
                                                               }
                                                           }
                                                       }
                                                   }
                                               }

                                               @Override
                                               public void onIssueOpenRequested(String editionId) {
                                                   openReader(editionId,"1");
                                               }

                                               @Override
                                               public void onPurchaseRequested() {
                                                   if (listener != null) {
                                                       listener.showLogin();
                                                   }
                                               }
                                           }
            );
        } else {
            issuesLayout.setVisibility(View.GONE);
        }

        // Asks for prices over the whole issue list, positions 0 up to its size, as regular issues
        // rather than special ones.
        GetPriceFromIdentifier identifier = new GetPriceFromIdentifier();
        identifier.setStartPosition(0);
        identifier.setEndPosition(holder.getIssueList().size());
        identifier.setSpecialIssue(false);
        identifier.setIssuesArrayList(holder.getIssueList());
        fetchPrice(identifier);

    }

    /**
     * The activity is cast to IssueListHost, so a host that does not implement it makes the cast
     * throw a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (IssueListHost) getActivity();
        }
    }

    /**
     * Each tracked click sends its analytics event before acting. Share buttons pass codes 1 to 4
     * with the high-res cover link. The read and cover paths require a logged-in user, meaning
     * user details with a non-empty id other than "0".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobile_fragment_issues_load_more:
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "List All Issues");
                eventMap.put("Action", "MP - Recent Issue - View All");
                eventMap.put("Page", "Magazine Page");
                AppUtils.trackEvent(getActivity(), eventMap);
                if(listener != null)
                    listener.listAllIssues();
                break;

            case R.id.tab_top_magazineDescription:
                eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Action", "MP - Issue Description Click");
                eventMap.put("Page", "Magazine Page");
                AppUtils.trackEvent(getActivity(), eventMap);
                if (magazineMeta != null)
                    openMagazineDescription(magazineMeta.getMag_Name(), magazineMeta.getMag_description(), editionName, editionDescription);
                break;

            // New users get the prompt first; only then is the login check made, and the reader
            // opens with type "0".
            case R.id.tab_top_issue_read_readTextview:
                eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Type", "Magazine Reader Page");
                eventMap.put("Action", "MP - Read Click");
                eventMap.put("Page", "Magazine Page");
                AppUtils.trackEvent(getActivity(), eventMap);
                if (isNewUser()) {
                    if (listener != null) {
                        listener.showNewUserPrompt();
                    }
                } else if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
                    listener.showLogin();
                } else {
                    openReader(editionId, "0");
                }
                break;

            case R.id.tab_facebook_layout:
                if (listener != null) {
                    listener.shareIssue(highResUrl, 1);
                }
                break;
            case R.id.tab_twitter_layout:
                if (listener != null) {
                    listener.shareIssue(highResUrl, 2);
                }
                break;
            case R.id.tab_whatsapp_layout:
                if (listener != null) {
                    listener.shareIssue(highResUrl, 3);
                }
                break;
            case R.id.tab_showMore_layout:
                if (listener != null) {
                    listener.shareIssue(highResUrl, 4);
                }
                break;
            case R.id.tab_favourite_layout:
                onFavouriteClick();
                break;

            // A priced issue, meaning a non-empty price other than "free", opens directly unless
            // purchaseType is "4", which needs a login first. A free or missing price always needs
            // a logged-in user.
            case R.id.tab_top_issue_imageView:
                eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Action", "MP - Image Click");
                eventMap.put("Page", "Magazine Page");
                AppUtils.trackEvent(getActivity(), eventMap);
                if(price != null && !price.isEmpty() && !price.equalsIgnoreCase("free")) {
                    if(purchaseType ==null || !purchaseType.equalsIgnoreCase("4")) {
                        openReader(editionId, "0");
                    } else {
                        if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
                            listener.showLogin();
                        } else {
                            openReader(editionId, "0");
                        }
                    }
                } else {
                    if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
                        listener.showLogin();
                    } else {
                        openReader(editionId, "0");
                    }
                }
                break;
        }
    }

    /**
     * Saved state wins over arguments, so a recreated fragment keeps the id it was saved with. The
     * database is opened only if it is closed, and the image loader is tied to this fragment's
     * lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (savedInstance != null) {
            magazineId = savedInstance.getString(ARG_MAGAZINE_ID);
            articlePath = savedInstance.getString(ARG_ARTICLE_PATH);
        } else if (getArguments() != null) {
            magazineId = getArguments().getString(ARG_MAGAZINE_ID);
        }
        dbHelper = new DatabaseHelper(getActivity());
        if(!dbHelper.getDatabase().isOpen())
            dbHelper.openDatabase();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        requestManager = Glide.with(this);
    }

    /**
     * Clears the adapter, pauses pending image loads and drops the host, so callbacks that arrive
     * later skip their host calls.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (issueAdapter != null) {
            issueAdapter.clearIssues();
            issueAdapter = null;
        }
        if (requestManager != null) {
            requestManager.pauseRequests();
        }
        requestManager = null;
        listener = null;
    }

    /**
     * Repeats the download-state display from bindIssueDetails when the page returns, but only
     * once an issue has been bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(currentIssue != null) {
            if (currentIssue.getDownloadPercentage().equals("100")) {
                downloadProgress.setVisibility(View.GONE);
                completeIcon.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
            } else {
                completeIcon.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saves the same keys that onCreate restores from.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_ARTICLE_PATH, articlePath);
        outState.putString(ARG_MAGAZINE_ID, magazineId);
    }

    /**
     * The database gives the downloading ids for this magazine with "1" before the loader starts,
     * so they are ready when the adapter is built. The loader runs on the thread pool executor
     * with the magazine id and "11".
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadingIds.clear();
        downloadingIds = dbHelper.getDownloadingIds(magazineId, "1");
        new IssueDetailsLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, "11");
    }

    /**
     * Finds and wires every view used elsewhere, then sets the header height from the screen size.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_issue_tab_fragment_new, container, false);
        favouriteImage = (ImageView) view.findViewById(R.id.tab_favourite_imageView);
        goldImage = (FrameLayout) view.findViewById(R.id.tab_top_issue_gold_imageView);
        coverImage = (AppCompatImageView) view.findViewById(R.id.tab_top_issue_imageView);
        coverImage.setOnClickListener(this);
        titleText = (AppCompatTextView) view.findViewById(R.id.tab_top_magazine_title);

        // Falls back through two preference keys, checking each time, so the second key is read
        // only when the first gives nothing usable.
        if(libraryIds==null || libraryIds.equals("") || libraryIds.equals("0"))
        {
            libraryIds = AppPreferences.getInstance(getActivity()).getString("libraryIdList","");
        }
        if(libraryIds==null || libraryIds.equals("") || libraryIds.equals("0"))
        {
            libraryIds = AppPreferences.getInstance(getActivity()).getString("smartzone_libId","");
        }

        titleText.setVisibility(View.GONE);

        editionNameText = (AppCompatTextView) view.findViewById(R.id.tab_top_editionName);
        publisherText = (AppCompatTextView) view.findViewById(R.id.tab_top_publisherName);
        descriptionText = (AppCompatTextView) view.findViewById(R.id.tab_top_magazineDescription);
        descriptionText.setOnClickListener(this);
        relatedLayout = (LinearLayout) view.findViewById(R.id.issue_fragment_other_magazine_layout);
        mainLayout = (LinearLayout) view.findViewById(R.id.tab_top_issue_main_layout);
        readLayout = (LinearLayout) view.findViewById(R.id.tab_top_issue_Read_layout);
        descriptionLayout = (LinearLayout) view.findViewById(R.id.tab_top_magazine_description_layout);
        issuesLayout = (LinearLayout) view.findViewById(R.id.mobile_fragment_issues_layout);
        readProgressLayout = (FrameLayout) view.findViewById(R.id.tab_top_issue_read_progress_layout);
        downloadIcon = (ImageView) view.findViewById(R.id.tab_top_issue_read_download);
        completeIcon = (ImageView) view.findViewById(R.id.tab_top_issue_read_complete);
        downloadProgress = (ProgressBar) view.findViewById(R.id.tab_top_issue_read_progressBar);
        downloadPercentText = (TextView) view.findViewById(R.id.tab_top_issue_download_percentage);
        downloadPercentLayout = (RelativeLayout) view.findViewById(R.id.tab_top_issue_download_percentage_lay);

        issuesRecycler = (RecyclerView) view.findViewById(R.id.mobile_fragment_issues_recycler_view_list);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        issuesRecycler.setLayoutManager(layoutManager2);
        issuesRecycler.setHasFixedSize(true);

        relatedRecycler = (RecyclerView) view.findViewById(R.id.issue_fragment_other_magazine_recycler_view_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        relatedRecycler.setLayoutManager(layoutManager);
        relatedRecycler.setHasFixedSize(true);
        LinearLayout facebook = (LinearLayout) view.findViewById(R.id.tab_facebook_layout);
        LinearLayout twitter = (LinearLayout) view.findViewById(R.id.tab_twitter_layout);
        LinearLayout whatsapp = (LinearLayout) view.findViewById(R.id.tab_whatsapp_layout);
        LinearLayout more = (LinearLayout) view.findViewById(R.id.tab_showMore_layout);
        LinearLayout favourite = (LinearLayout) view.findViewById(R.id.tab_favourite_layout);

        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
        whatsapp.setOnClickListener(this);
        more.setOnClickListener(this);
        favourite.setOnClickListener(this);

        AppCompatButton read=(AppCompatButton)view.findViewById(R.id.tab_top_issue_read_readTextview);
        read.setOnClickListener(this);

        // In portrait the header is 38% of the screen height on screen type "2", else 34%; for a
        // 1920-pixel-tall screen of another type that is (int) 652.8 = 652 pixels.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            LinearLayout.LayoutParams mainParam = null;

            if(getResources().getString(R.string.screen_type).equalsIgnoreCase("2"))
                mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(screenHeight*0.38));
            else
                mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(screenHeight*0.34));
            mainLayout.setLayoutParams(mainParam);


        } else {
            // In landscape the width and height are swapped, so screenHeight holds widthPixels:
            // 45% on screen type "2", else 36%, giving 864 pixels for a 1920-pixel-wide screen of
            // type "2".
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;

            LinearLayout.LayoutParams mainParam = null;

            if(getResources().getString(R.string.screen_type).equalsIgnoreCase("2"))
                mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(screenHeight*0.45));
            else
                mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(screenHeight*0.36));
            mainLayout.setLayoutParams(mainParam);

        }
        return view;
    }
}
