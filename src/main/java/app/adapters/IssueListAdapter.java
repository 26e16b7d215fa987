/*
 * Shows a magazine's special issues in two row styles: a buy row for issues the user cannot yet
 * read, and a read row with download state for those they can. The constructor copies issues,
 * prices, purchased and subscribed ids and gold status from an IssueDetailsHolder, marks issues
 * with an empty price as free, and sizes cover images from the screen. getItemViewType chooses the
 * style from gold status, the accessible ids and libId. updatePurchases, updatePrices, setLibId
 * and setDownloadingIds change that state later. Clicks go through the holders' onClick methods,
 * which log a tracking event and then call the IssueActionListener.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.IssueDetailsHolder;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.PurchaseNotifyModel;
import com.evrorex.maglibrary.models.SingleIssuePrice;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IssueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for a buy row; readItemType marks a read row. getItemViewType returns one of the
     * two, and onCreateViewHolder uses it to pick the layout.
     */
    private final int newItemType = 1;
    private final int readItemType = 2;
    /**
     * Gold status "1" or "2" makes every issue readable, and "4" hides the read/download controls.
     * It must be non-null, since every bind compares it with equalsIgnoreCase.
     */
    private String goldStatus;
    private String magGold;
    /**
     * Issues and prices are parallel lists: the price at index i belongs to the issue at index i.
     * The constructor, the bind code and the buy path all rely on this.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    private RequestManager imageLoader;
    private ArrayList<SingleIssuePrice> prices = new ArrayList<>();
    private ArrayList<String> purchasedIssueIds = new ArrayList<>(); // Issues purchased using in-app payment
    /**
     * Editions whose price string is empty. Filled once in the constructor and kept by
     * updatePurchases.
     */
    private ArrayList<String> freeIssueIds = new ArrayList<>();
    private ArrayList<String> subscribedIssueIds = new ArrayList<>(); // Issues accessible through Subscription
    /**
     * Union of purchased and free edition ids. An id here makes its row a read row.
     */
    private ArrayList<String> accessibleIssueIds = new ArrayList<>();
    private Context context;
    private AppPreferences preferences;
    private IssueActionListener listener;
    private UserDetails userDetails;
    /**
     * Cover size in pixels. Computed once in the constructor and applied when each view holder is
     * created.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Edition ids currently downloading. Their rows show the pause icon instead of the download
     * icon.
     */
    private ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Any value other than empty or "0" turns every row into a read row.
     */
    private String libId = "";

    public IssueListAdapter(Activity context, RequestManager imageLoader, IssueDetailsHolder magazineData, boolean isTablet) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.issues.addAll(magazineData.getSpecialIssueList());
        this.purchasedIssueIds.addAll(magazineData.getSingleIssuePurchasedList());
        // Starts as the purchased ids; the loop below adds the free ones.
        this.accessibleIssueIds.addAll(magazineData.getSingleIssuePurchasedList());
        this.prices.addAll(magazineData.getSpecialIssuePriceList());
        this.subscribedIssueIds.addAll(magazineData.getSubscribedIssueListArray());
        this.goldStatus = magazineData.getGoldStatus();
        this.magGold = magazineData.getMetaData().getMag_gold();

        // An empty price marks the issue at the same index as free. Example: prices ["", "2.99"]
        // makes issues[0] free and accessible, while issues[1] stays a buy row. The loop runs over
        // prices, so prices must not be longer than issues.
        for (int i = 0; i < prices.size(); i++) {
            if (prices.get(i).getPrice().isEmpty()) {
                accessibleIssueIds.add(issues.get(i).getEditionId());
                freeIssueIds.add(issues.get(i).getEditionId());
            }
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        userDetails = magazineData.getUserDetails();

        // Tablet rows split the width into columns. screen_type "1" keeps 2 columns, "2" gives 3
        // in portrait and 4 otherwise, "3" gives 4 in portrait and 6 otherwise, and any other
        // value keeps 2. Example: a width of 1200 px with 3 columns gives itemWidth 1200/3-20 =
        // 380 and itemHeight 1200/3+120 = 520.
        if (isTablet) {
            int columns = 2;
            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                columns = 2;
            } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                    columns = 4;
                else
                    columns = 3;
            } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                    columns = 6;
                else
                    columns = 4;
            }

            itemWidth = (screenWidth / columns) - 20;
            itemHeight = (screenWidth / columns) + 120;
        } else {
            // Case: Mobile
            if (AppUtils.getDeviceType(context) == 1) {
                if (context.getResources().getString(R.string.screen_type).equals("2") || context.getResources().getString(R.string.screen_type).equals("3")) {
                    itemHeight = screenHeight / 5;
                    itemWidth = itemHeight / 5 * 4;
                } else {
                    itemHeight = screenHeight / 4;
                    itemWidth = itemHeight / 5 * 4;
                }
            } else {
                itemHeight = screenWidth / 5;
                itemWidth = itemHeight / 5 * 4;
            }
        }

        preferences = AppPreferences.getInstance(context);
    }

    /**
     * True only when the "isNewUser" preference is "1". A missing key reads as "0", so it gives
     * false.
     */
    private boolean isNewUser() {
        return preferences.getString("isNewUser", "0").equalsIgnoreCase("1");
    }

    /**
     * Logged in means a user id that is non-null, non-empty and not "0". A null UserDetails counts
     * as logged out.
     */
    private boolean isLoggedIn() {
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    @Override
    public int getItemViewType(final int position) {
        String issueId = issues.get(position).getEditionId();
        Log.v("LibID", "libId" + libId);
        // Example: goldStatus "0", libId "" and an id absent from accessibleIssueIds give a buy
        // row. Setting libId to "12" makes the same row a read row. setLibId does not refresh the
        // list, so the new type appears only on the next rebind or notify.
        if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || accessibleIssueIds.contains(issueId) || !(libId.equals("") || libId.equals("0"))) {
            return readItemType;
        } else {
            return newItemType;
        }
    }

    /**
     * Empties the issue, price and id lists, except subscribedIssueIds. The list is not notified
     * here.
     */
    public void clearIssues() {
        issues.clear();
        prices.clear();
        purchasedIssueIds.clear();
        freeIssueIds.clear();
        accessibleIssueIds.clear();
    }

    /**
     * Rebuilds access from the notification: accessible ids become the constructor's free ids plus
     * the new purchases. User details and gold status are replaced before the full refresh, so
     * getItemViewType sees the new state. Subscribed ids are left unchanged.
     */
    public void updatePurchases(PurchaseNotifyModel notifyModel) {
        this.purchasedIssueIds.clear();
        this.purchasedIssueIds.addAll(notifyModel.getSingleIssuePurchase());

        this.accessibleIssueIds.clear();
        this.accessibleIssueIds.addAll(freeIssueIds);
        this.accessibleIssueIds.addAll(purchasedIssueIds);

        this.userDetails = notifyModel.getUserDetails();
        this.goldStatus = notifyModel.getGoldStatus();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The cast relies on onCreateViewHolder having built this holder for the same type.
        // getItemViewType has to give the same answer here as it did when the holder was created.
        if (getItemViewType(position) == newItemType) {
            NewIssueViewHolder holder = (NewIssueViewHolder) viewHolder;
            if (!magGold.equals("1")) {
                holder.goldIconLayout.setVisibility(View.GONE);
            }

            holder.titleView.setText(issues.get(position).getEditionName() + " ");
            // The buy button shows the raw price string for this index. The cover URL is a fixed
            // base plus the edition's image path.
            holder.buyButton.setText(prices.get(position).getPrice());
            String imgurl = "https://cdn.example/" + issues.get(position).getEditionImage();
            imageLoader.load(imgurl).into(holder.issueImageView);

        } else {
            ReadIssueViewHolder holder = (ReadIssueViewHolder) viewHolder;
            // Gold status "4" hides the read/download controls in every case. Otherwise they are
            // hidden when libId is longer than two characters and gold status is neither "1" nor
            // "2", and shown in all other cases.
            if (!goldStatus.equalsIgnoreCase("4")) {
                if (libId != null && libId.length() > 2 && !(goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2"))) {
                    holder.readDownloadLayout.setVisibility(View.GONE);
                    holder.downloadPercentageText.setVisibility(View.GONE);
                } else {
                    holder.readDownloadLayout.setVisibility(View.VISIBLE);
                    holder.downloadPercentageText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.readDownloadLayout.setVisibility(View.GONE);
                holder.downloadPercentageText.setVisibility(View.GONE);
            }
            // A percentage of exactly "100" shows the finished icon; any other value shows the
            // progress bar.
            if (issues.get(position).getDownloadPercentage().equals("100")) {
                holder.downloadImageView.setVisibility(View.GONE);
                holder.downloadCompleteView.setVisibility(View.VISIBLE);
                holder.downloadProgressBar.setVisibility(View.GONE);
                holder.downloadPercentageText.setVisibility(View.GONE);
                holder.dummyText.setVisibility(View.GONE);
                holder.dummyText.setVisibility(View.GONE);
            } else {
                holder.downloadProgressBar.setVisibility(View.VISIBLE);

                // Example: "45" shows the text "45%" and sets the progress to 45. An empty or "0"
                // value hides the percentage text. A non-numeric string makes parseInt throw; the
                // catch prints it, and the lines after the block still show the icon and the bar.
                try {
                    if (downloadingIds.contains(issues.get(position).getEditionId())) {
                        holder.downloadImageView.setImageResource(R.drawable.pause);
                    } else {
                        holder.downloadImageView.setImageResource(R.drawable.download);
                    }
                    if (!issues.get(position).getDownloadPercentage().equals("") && !issues.get(position).getDownloadPercentage().equals("0")) {
                        holder.dummyText.setVisibility(View.INVISIBLE);
                        holder.downloadPercentageText.setText(issues.get(position).getDownloadPercentage() + "%");
                    } else {
                        holder.downloadPercentageText.setVisibility(View.GONE);
                        holder.dummyText.setVisibility(View.GONE);
                    }
                    holder.downloadProgressBar.setProgress(Integer.parseInt(issues.get(position).getDownloadPercentage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.downloadImageView.setVisibility(View.VISIBLE);
                holder.downloadProgressBar.setVisibility(View.VISIBLE);
                holder.downloadCompleteView.setVisibility(View.GONE);
            }

            // Tapping the download area passes the issue at the position captured when this row
            // was bound. It also passes the adapter's own subscribed and purchased id lists.
            holder.readDownloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onIssueSelected(issues.get(position), subscribedIssueIds, purchasedIssueIds);
                }
            });

            holder.readTitleView.setText(issues.get(position).getEditionName() + " ");

            String imgurl = "https://cdn.example/" + issues.get(position).getEditionImage();
            imageLoader.load(imgurl).into(holder.readImageView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == newItemType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.issue_new_list_item, viewGroup, false);
            NewIssueViewHolder viewHolder = new NewIssueViewHolder(v);
            return viewHolder;
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.issue_new_list_read_item, viewGroup, false);
            ReadIssueViewHolder viewHolder = new ReadIssueViewHolder(v);
            return viewHolder;
        }
    }

    /**
     * Glide's clear cancels any pending load into the cover view and releases its image. Without
     * it, a recycled holder could briefly show or receive an old cover.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        if (holder != null) {
            if (holder instanceof NewIssueViewHolder) {
                ImageView imageView = ((NewIssueViewHolder) holder).issueImageView;
                if (imageView != null) {
                    Glide.with(context).clear(imageView);
                }
            } else if (holder instanceof ReadIssueViewHolder) {
                ImageView imageView = ((ReadIssueViewHolder) holder).readImageView;
                if (imageView != null) {
                    Glide.with(context).clear(imageView);
                }
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Each click helper logs a tracking event first, then calls the listener only if one is set.
     */
    private void openDescription(int position) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("OS", "Android");
        properties.put("Action", "MP - Special Issues - Description");
        properties.put("Page", "Magazine Page");
        AppUtils.trackEvent(context, properties);

        if (listener != null) {
            listener.showDescription(issues.get(position).getEditionName(), issues.get(position).getEditionDescription());
        }
    }

    private void handleBuyClick(int position) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("OS", "Android");
        properties.put("Action", "MP - Special Issues - Subscribe");
        properties.put("Type", "Payment Page");
        properties.put("Page", "Magazine Page");
        AppUtils.trackEvent(context, properties);

        // New users get a prompt. Logged-in users get a purchase request with the price and that
        // price's payment flag. Anyone else is asked to subscribe.
        if (isNewUser()) {
            if (listener != null) listener.onNewUserPrompt();
        } else if (isLoggedIn()) {
            if (listener != null) {
                listener.onBuyRequested(prices.get(position).isPaymentThroughGoogle(),
                        issues.get(position),
                        prices.get(position).getPrice());
            }
        } else {
            if (listener != null) listener.onSubscribeRequired();
        }
    }

    private void openReader(int position) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("OS", "Android");
        properties.put("Action", "MP - Special Issues - Magazine Click");
        properties.put("Type", "Magazine Reader Page");
        properties.put("Page", "Magazine Page");
        AppUtils.trackEvent(context, properties);

        if (listener != null) {
            String issueId = issues.get(position).getEditionId();
            // An issue not covered by gold status, purchase or free access goes straight to
            // onReadRequested, skipping the user checks. Readable issues go through the new-user
            // and login checks first.
            if (!goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2") && !purchasedIssueIds.contains(issueId) && !freeIssueIds.contains(issueId)) {
                listener.onReadRequested(issueId);
            } else {
                if (isNewUser()) {
                    listener.onNewUserPrompt();
                } else if (isLoggedIn()) {
                    listener.onReadRequested(issueId);
                } else {
                    listener.onSubscribeRequired();
                }
            }
        }
    }

    /**
     * The previous list is cleared, then the field is set to the caller's list itself, so the
     * adapter and caller share it. The rows are not refreshed here.
     */
    public void setDownloadingIds(ArrayList<String> downloadingIds) {
        this.downloadingIds.clear();
        this.downloadingIds = downloadingIds;
    }

    public void setLibId(String libId) {
        this.libId = libId;
    }

    public void setListener(IssueActionListener listener) {
        this.listener = listener;
    }

    /**
     * Called when the hosting fragment goes away: no more callbacks.
     */
    public void release() {
        listener = null;
    }

    /**
     * Overwrites prices[start, end) with priceList starting at index 0. Example: start 10, end 13
     * copies priceList[0..2] into prices[10..12]. prices must already hold at least end entries
     * and priceList at least end - start, or set or get throws.
     */
    public void updatePrices(ArrayList<SingleIssuePrice> priceList, int start, int end) {
        int j = 0;

        for (int i = start; i < end; i++) {
            prices.set(i, priceList.get(j));
            j++;
        }

        notifyDataSetChanged();
    }

    /**
     * Read row holder. The cover, title and read button send their clicks through onClick, and the
     * cover is sized to itemWidth by itemHeight when the holder is created.
     */
    private class ReadIssueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView readImageView;
        private AppCompatTextView readTitleView;
        private AppCompatButton readButton;
        private FrameLayout readDownloadLayout;
        private FrameLayout readGoldIconLayout;
        private ImageView downloadImageView;
        private TextView downloadPercentageText;
        private TextView dummyText;
        private ProgressBar downloadProgressBar;
        private ImageView downloadCompleteView;

        public ReadIssueViewHolder(View v) {
            super(v);
            readImageView = v.findViewById(R.id.issue_list_item_read_image_view);
            readDownloadLayout = v.findViewById(R.id.mFrameDwldlayout);
            readImageView.setOnClickListener(this);

            readTitleView = v.findViewById(R.id.issue_list_item_read_title);
            readTitleView.setOnClickListener(this);

            readButton = v.findViewById(R.id.issue_list_item_read_button);
            readGoldIconLayout = v.findViewById(R.id.mag_issue_gold_icon);
            readButton.setOnClickListener(this);

            downloadCompleteView = (ImageView) v.findViewById(R.id.mDownComplete);
            downloadProgressBar = (ProgressBar) v.findViewById(R.id.mDownloadProgress);
            downloadPercentageText = (TextView) v.findViewById(R.id.download_percentage);
            dummyText = (TextView) v.findViewById(R.id.dummy_textview);
            downloadImageView = (ImageView) v.findViewById(R.id.mDownloadImg);

            readImageView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

            // The title is as wide as the cover and cut to one line with a trailing ellipsis.
            readTitleView.setWidth(itemWidth);
            readTitleView.setMaxLines(1);
            readTitleView.setEllipsize(TextUtils.TruncateAt.END);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time. NO_POSITION, given for a holder being removed or
            // whose position awaits an update, is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.issue_list_item_read_image_view:
                    openReader(position);
                    break;
                case R.id.issue_list_item_read_title:
                    openDescription(position);
                    break;
                case R.id.issue_list_item_read_button:
                    openReader(position);
                    break;
            }
        }
    }

    /**
     * Buy row holder. Its cover gets the same fixed size as a read row's cover.
     */
    private class NewIssueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView titleView;
        private AppCompatImageView issueImageView;
        private AppCompatButton previewButton;
        private AppCompatButton buyButton;
        private FrameLayout goldIconLayout;

        public NewIssueViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.issue_list_item_title);
            issueImageView = v.findViewById(R.id.issue_list_item_image_view);
            previewButton = v.findViewById(R.id.issue_list_item_preview);
            buyButton = v.findViewById(R.id.issue_list_item_buy);
            goldIconLayout = v.findViewById(R.id.mag_issue_gold_icon);
            issueImageView.setOnClickListener(this);
            previewButton.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            titleView.setOnClickListener(this);

            issueImageView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                // Buy starts the purchase flow, preview and cover open the reader, and the title
                // shows the description.
                case R.id.issue_list_item_buy:
                    handleBuyClick(position);
                    break;
                case R.id.issue_list_item_preview:
                    openReader(position);
                    break;
                case R.id.issue_list_item_image_view:
                    openReader(position);
                    break;
                case R.id.issue_list_item_title:
                    openDescription(position);
                    break;
            }
        }
    }

    /**
     * Callbacks for the host. The click helpers skip every call while no listener is set, for
     * example after release.
     */
    public interface IssueActionListener {
        void onBuyRequested(boolean isInApp, Issues issue, String price);

        void onIssueSelected(Issues issue, ArrayList<String> subscribedIds, ArrayList<String> purchasedIds);

        void onNewUserPrompt();

        void onSubscribeRequired();

        void onReadRequested(String parentId);

        void showDescription(String title, String description);
    }
}
