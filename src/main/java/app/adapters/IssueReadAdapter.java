/*
 * Shows a magazine's issues as sized cover cells, decides for each issue what a tap does, and
 * shows its download progress. The constructor copies issues and their prices from an
 * IssueDetailsHolder into two lists paired by index and sizes cells from the display. It also
 * builds the set of accessible edition ids from free (empty-price), single-purchase and subscribed
 * ids. addIssues, updatePurchases, updatePrices and setDownloadingIds change that state later, and
 * binding reads it to pick icons and progress. Taps go to openIssue, showIssueDetails or the
 * download callback, which call the IssueActionListener set through setActionListener.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.IssueDetailsHolder;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.PurchaseNotifyModel;
import com.evrorex.maglibrary.models.SingleIssuePrice;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class IssueReadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder inflates the same layout for
     * each, so they only keep holders in separate RecyclerView recycling pools.
     */
    private final int TYPE_DEFAULT = 1;
    private final int TYPE_LOCKED = 2;
    private final int TYPE_GOLD = 3;

    private com.bumptech.glide.RequestManager glideRequests;
    /**
     * Kept index-aligned with issuePrices: entry i of each describes the same edition, which the
     * free-issue loops and updatePrices rely on.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    private ArrayList<SingleIssuePrice> issuePrices = new ArrayList<>();
    /**
     * Edition ids whose price was empty when loaded; kept apart so updatePurchases can rebuild
     * accessibleEditionIds without losing them.
     */
    private ArrayList<String> freeEditionIds = new ArrayList<>();
    private ArrayList<String> subscribedEditionIds = new ArrayList<>();
    private ArrayList<String> singleIssuePurchasedIds = new ArrayList<>();
    /**
     * Edition ids that show the pause icon instead of the download icon while not fully
     * downloaded.
     */
    private ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * A value that is not null, not empty and not "0" makes every issue TYPE_LOCKED; openIssue
     * only tests for non-empty, and onBindViewHolder hides the download frame when it is longer
     * than two characters.
     */
    private String filterId = "";
    /**
     * Compared against "1" to "4"; it must be non-null before the first getItemViewType, openIssue
     * or bind, since each calls equalsIgnoreCase on it.
     */
    private String goldStatus;
    /**
     * Union of free, single-purchase and subscribed ids; it may hold duplicates, which is harmless
     * because it is only queried with contains.
     */
    private ArrayList<String> accessibleEditionIds = new ArrayList<>();
    private String magGold;

    /**
     * Cover cell size in pixels, fixed in the constructor and applied to every holder created
     * afterwards.
     */
    private int itemWidth;
    private int itemHeight;
    int lastBoundPosition;
    Context context;
    private UserDetails userDetails;
    private IssueActionListener listener;
    private AppPreferences preferences;
    ImageLoader imageLoader;

    /**
     * Defaults to "0" when no value is stored, so an absent flag counts as not new; preferences is
     * assigned at the end of the constructor.
     */
    private boolean isNewUser(){
        String userType = preferences.getString("isNewUser","0");
        return userType.equalsIgnoreCase("1");
    }

    /**
     * A user counts as logged in only with a non-null, non-empty id other than "0".
     */
    private boolean isLoggedIn(){
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                !userDetails.getUserID().equalsIgnoreCase("0");
    }

    public IssueReadAdapter(Activity context, boolean is_read, com.bumptech.glide.RequestManager glideRequests, IssueDetailsHolder issueHolder, boolean isMultiScreen) {

        this.glideRequests = glideRequests;
        // Restarts any paused requests on the given Glide manager before covers are loaded.
        glideRequests.resumeRequests();
        this.context = context;
        imageLoader=new ImageLoader(context);

        // when reading, the first issue of the list is left out
        if(is_read) {
            for(int i =1;i<issueHolder.getIssueList().size();i++){
                issues.add(issueHolder.getIssueList().get(i));
                // The price at the same index is skipped too, so the two lists stay paired after
                // the first entry is dropped.
                issuePrices.add(issueHolder.getIssuePriceList().get(i));
            }
        }
        else {
            issues.addAll(issueHolder.getIssueList());
            issuePrices.addAll(issueHolder.getIssuePriceList());
        }
        this.goldStatus = issueHolder.getGoldStatus();
        userDetails = issueHolder.getUserDetails();
        this.magGold = issueHolder.getMetaData().getMag_gold();
        subscribedEditionIds.addAll(issueHolder.getSubscribedIssueListArray());
        singleIssuePurchasedIds.addAll(issueHolder.getSingleIssuePurchasedList());

        // issues without a price are free
        for(int i = 0; i<issuePrices.size(); i++){
            // The price index is also used on issues, so the price list must not be longer than
            // the issue list.
            if(issuePrices.get(i).getPrice().isEmpty()){
                accessibleEditionIds.add(issues.get(i).getEditionId());
                freeEditionIds.add(issues.get(i).getEditionId());
            }
        }
        accessibleEditionIds.addAll(issueHolder.getSingleIssuePurchasedList());
        accessibleEditionIds.addAll(issueHolder.getSubscribedIssueListArray());


        // Raw pixel size of the default display, used below to size covers.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Columns come from the screen_type resource and orientation, and an unmatched type keeps
        // two. Example: width 1080 with two columns gives cells 1080/2-20 = 520 wide and
        // 1080/2+120 = 660 high.
        if(isMultiScreen){
            int columnNumber = 2;
            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")){
                columnNumber = 2;
            } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")){
                if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    columnNumber = 3;
                } else{
                    columnNumber = 4;
                }
            } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")){
                if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    columnNumber = 4;
                } else {
                    columnNumber = 6;
                }
            }
            this.itemWidth = (width / columnNumber)-20;
            this.itemHeight = (width / columnNumber)+120;
        }else{
            // The size derives from the height when AppUtils.getScreenOrientation returns 1 and
            // from the width otherwise. Integer division truncates before the 4/5 scale: height
            // 1920 on screen_type "1" gives itemHeight 480 and itemWidth 480/5*4 = 384.
            if(AppUtils.getScreenOrientation(context) == 1){
                if(context.getResources().getString(R.string.screen_type).equals("2") || context.getResources().getString(R.string.screen_type).equals("3")){
                    itemWidth = (height / 5)/5*4;
                    itemHeight = height / 5;
                }else{
                    itemWidth = (height / 4)/5*4;
                    itemHeight = height / 4;
                }

            }
            else {
                itemWidth = (width / 5)/5*4;
                itemHeight = width / 5;
            }
        }



        preferences = AppPreferences.getInstance(context);
    }


    /**
     * Checks run in order, so an accessible edition, an active filter or gold status "1", "2" or
     * "4" yields TYPE_LOCKED even when gold status is "3"; only "3" with none of those yields
     * TYPE_GOLD.
     */
    @Override
    public int getItemViewType(int position){
        String editionId = issues.get(position).getEditionId();

        if((filterId != null && !filterId.isEmpty() && !filterId.equals("0")) || goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4")
                || accessibleEditionIds.contains(editionId)) {
            return TYPE_LOCKED;
        }else if (goldStatus.equalsIgnoreCase("3")){
            return TYPE_GOLD;
        }else{
            return TYPE_DEFAULT;
        }
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    /**
     * Makes no notify call and leaves downloadingIds, filterId and goldStatus unchanged; a
     * following addIssues reports its rows from position 0.
     */
    public void clearIssues(){
        issuePrices.clear();
        issues.clear();
        accessibleEditionIds.clear();
        subscribedEditionIds.clear();
        singleIssuePurchasedIds.clear();
        freeEditionIds.clear();
    }

    public void addIssues(ArrayList<Issues> issueList, ArrayList<String> editionIdAccessList, ArrayList<SingleIssuePrice> priceList){
        // The old size is where new rows start: with 10 issues and 5 added, the inserted range is
        // (10, 5).
        int lastPosition = issues.size();
        issues.addAll(issueList);
        // The caller's access list is appended as given; free ids are then found by pairing
        // priceList with issueList by index, so priceList must not be longer than issueList.
        accessibleEditionIds.addAll(editionIdAccessList);
        issuePrices.addAll(priceList);
        for(int i = 0; i<priceList.size(); i++){
            if(priceList.get(i).getPrice().isEmpty()){
                accessibleEditionIds.add(issueList.get(i).getEditionId());
                freeEditionIds.add(issueList.get(i).getEditionId());
            }
        }
        notifyItemRangeInserted(lastPosition, issueList.size());
    }

    /**
     * Rebuilds access from the new purchase lists plus the retained free ids, so ids that came
     * only through addIssues's access list are not carried over; it also replaces the user and
     * gold status and rebinds every row.
     */
    public void updatePurchases(PurchaseNotifyModel purchaseNotifyModel){
        subscribedEditionIds.clear();
        singleIssuePurchasedIds.clear();

        subscribedEditionIds.addAll(purchaseNotifyModel.getSubscribedIssueList());
        singleIssuePurchasedIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());

        accessibleEditionIds.clear();
        accessibleEditionIds.addAll(singleIssuePurchasedIds);
        accessibleEditionIds.addAll(subscribedEditionIds);
        accessibleEditionIds.addAll(freeEditionIds);
        userDetails = purchaseNotifyModel.getUserDetails();
        goldStatus = purchaseNotifyModel.getGoldStatus();
        notifyDataSetChanged();
    }

    /**
     * The holder itself is the click listener for the cover, title and read button.
     */
    private class IssueReadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView coverImage;
        private RelativeLayout itemLayout;
        private AppCompatTextView titleView;
        private AppCompatButton readButton;
        private FrameLayout downloadFrame, goldIcon;
        private ImageView downloadIcon, downloadCompleteIcon;
        private ProgressBar downloadProgress;
        private TextView percentageText, dummyText;

        public IssueReadViewHolder(View itemView) {
            super(itemView);
            coverImage = (AppCompatImageView) itemView.findViewById(R.id.issue_list_item_read_image_view);
            itemLayout=(RelativeLayout)itemView.findViewById(R.id.issue_item_layout);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.issue_list_item_read_title);
            readButton = (AppCompatButton) itemView.findViewById(R.id.issue_list_item_read_button);
            downloadFrame=(FrameLayout)itemView.findViewById(R.id.mFrameDwldlayout);
            downloadIcon=(ImageView)itemView.findViewById(R.id.mDownloadImg);
            downloadCompleteIcon=(ImageView)itemView.findViewById(R.id.mDownComplete);
            downloadProgress=(ProgressBar)itemView.findViewById(R.id.mDownloadProgress);
            percentageText = (TextView)itemView.findViewById(R.id.download_percentage);
            dummyText = (TextView)itemView.findViewById(R.id.dummy_textview);
            goldIcon = (FrameLayout)itemView.findViewById(R.id.mag_issue_gold_icon);
            titleView.setOnClickListener(this);

            coverImage.setOnClickListener(this);
            readButton.setOnClickListener(this);

            // The cover gets exactly the computed cell size; the item layout is the cover height
            // plus 80dp converted to pixels.
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            coverImage.setLayoutParams(parms);

            RelativeLayout.LayoutParams parmss = new RelativeLayout.LayoutParams(itemWidth, itemHeight+(int)AppUtils.dpToPixels(80.0F,context));
            itemLayout.setLayoutParams(parmss);


        }

        @Override
        public void onClick(View v) {
            // Position is looked up at click time, so it reflects moves since binding; cover and
            // read button both open the issue, the title shows details.
            int position=getAdapterPosition();
            switch (v.getId()){
                case R.id.issue_list_item_read_image_view:
                    openIssue(position);
                    break;
                case R.id.issue_list_item_read_button:
                    openIssue(position);
                    break;
                case R.id.issue_list_item_read_title:
                    showIssueDetails(position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends empty strings for image URL and price with the edition's name and description; the
     * event is logged even when no listener is set.
     */
    private void showIssueDetails(int position){
        HashMap<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("OS", "Android");
        eventValues.put("Action", "MP - Recent Issue - Description");
        eventValues.put("Page", "Magazine Page");
        AppUtils.logEvent(context, eventValues);
        if(listener != null){
            listener.onIssueDetailsRequested("", "", issues.get(position).getEditionName(), issues.get(position).getEditionDescription());
        }
    }

    private void openIssue(int position){
        HashMap<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("OS", "Android");
        eventValues.put("Action", "MP - Recent Issue - Magazine Click");
        eventValues.put("Type", "Magazine Reader Page");
        eventValues.put("Page", "Magazine Page");
        AppUtils.logEvent(context, eventValues);
        if(listener != null){
            String editionId = issues.get(position).getEditionId();

            // Free, subscribed, gold status "1", "2" or "4", or any non-empty filter (including
            // "0") goes through the user checks: a new user is prompted, a logged-in user opens
            // the issue, anyone else is sent to purchase. Editions matching none of these, such as
            // a paid edition with gold status "3" and no filter, open directly.
            if(freeEditionIds.contains(editionId) || subscribedEditionIds.contains(editionId) || goldStatus.equalsIgnoreCase("1")
                    || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4") || (filterId != null && !filterId.isEmpty())){
                if(isNewUser()){
                    listener.onNewUserPrompt();
                } else if(isLoggedIn()){
                    listener.onIssueOpenRequested(editionId);
                } else{
                    listener.onPurchaseRequested();
                }
            } else{
                listener.onIssueOpenRequested(editionId);
            }
        }
    }

    /**
     * Overwrites prices from index from up to to-1 with consecutive entries of newPriceList,
     * skipping indexes past either list's end; from 4, to 7 and three prices set positions 4, 5
     * and 6. The free and access sets are not recomputed.
     */
    public void updatePrices(ArrayList<SingleIssuePrice> newPriceList, int from, int to){
        int j = 0;
        for(int i = from ; i< to; i++){
            if(issuePrices.size() > i && newPriceList.size() > j){
                issuePrices.set(i,newPriceList.get(j));
                j++;
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // viewType is not used: every row inflates the same layout.
                View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.issue_new_list_read_item, parent, false);
        return new IssueReadViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancels any cover load still tied to the recycled view so a late image cannot land on
        // the row's next issue.
        if(holder != null) {
            IssueReadViewHolder gridViewHolder = (IssueReadViewHolder) holder;
            if (gridViewHolder.coverImage != null)
                com.bumptech.glide.Glide.with(context)
                        .clear(gridViewHolder.coverImage);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        lastBoundPosition=position;

        IssueReadViewHolder holder = (IssueReadViewHolder) viewHolder;

        // Gold status "4" hides the download frame and percentage, and so does a filter id longer
        // than two characters unless gold status is "1" or "2"; otherwise only the percentage is
        // made visible here.
        if(goldStatus.equalsIgnoreCase("4")){
            holder.downloadFrame.setVisibility(View.GONE);
            holder.percentageText.setVisibility(View.GONE);
        }else if (filterId != null && filterId.length() > 2 && (!goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2"))){
            holder.downloadFrame.setVisibility(View.GONE);
            holder.percentageText.setVisibility(View.GONE);
        }else{
            holder.percentageText.setVisibility(View.VISIBLE);
        }

        // A percentage of "100" shows the finished icon and hides progress and both texts.
        if(issues.get(position).getDownloadPercentage().equals("100")){
            holder.downloadIcon.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadCompleteIcon.setVisibility(View.VISIBLE);
            holder.percentageText.setVisibility(View.GONE);
            holder.dummyText.setVisibility(View.GONE);
        }else {
            try {
                if (downloadingIds.contains(issues.get(position).getEditionId())) {
                    holder.downloadIcon.setImageResource(R.drawable.pause);
                } else {
                    holder.downloadIcon.setImageResource(R.drawable.download);
                }

                // Empty or "0" hides both texts; any other value is shown with a percent sign,
                // with dummyText made INVISIBLE so it keeps its space.
                if(issues.get(position).getDownloadPercentage().equals("") || issues.get(position).getDownloadPercentage().equals("0")){
                    holder.percentageText.setVisibility(View.GONE);
                    holder.dummyText.setVisibility(View.GONE);
                }else{
                    holder.dummyText.setVisibility(View.INVISIBLE);
                    holder.percentageText.setText(issues.get(position).getDownloadPercentage()+"%");
                }
                // A non-numeric value, the empty string included, throws here; the catch only
                // prints it, so the progress keeps its previous value and the visibility lines
                // below still run.
                holder.downloadProgress.setProgress(Integer.parseInt(issues.get(position).getDownloadPercentage()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadCompleteIcon.setVisibility(View.GONE);
        }
        // Uses the position captured when bound, unlike the holder's clicks, and passes the
        // adapter's own subscription and purchase lists.
        holder.downloadFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadRequested(issues.get(position), subscribedEditionIds, singleIssuePurchasedIds);
            }
        });
        holder.titleView.setText(issues.get(position).getEditionName()+" ");

        // Cover URL is the CDN base joined with the edition's image path.
        String url = "https://cdn.reader.example/"+issues.get(position).getEditionImage();
        imageLoader.loadImage(url,holder.coverImage);
    }

    /**
     * The previous list is emptied, then the caller's list itself is kept, so the caller's later
     * changes show on the next bind; no notify is made here.
     */
    public void setDownloadingIds(ArrayList<String> downloadingIds) {
        this.downloadingIds.clear();
        this.downloadingIds = downloadingIds;
    }

    /**
     * No notify is made; the new filter affects view types, clicks and download visibility only
     * when rows are next bound or tapped.
     */
    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setActionListener(IssueActionListener listener){
        this.listener = listener;
    }

    /**
     * Called when the hosting fragment goes away: no more callbacks or image loads.
     */
    public void release() {
        // With no listener, openIssue and showIssueDetails still log their events but make no
        // callback.
        listener = null;
        glideRequests = null;
    }


    /**
     * onDownloadRequested receives the adapter's own subscribed and single-purchase lists, not
     * copies.
     */
    public interface IssueActionListener{
        void onIssueOpenRequested(String editionId);
        void onNewUserPrompt();
        void onPurchaseRequested();
        void onIssueDetailsRequested(String imageUrl, String price, String name, String description);
        void onDownloadRequested(Issues issue, ArrayList<String> subscribedEditions, ArrayList<String> singleIssuePurchaseEditions);
    }

}
