/*
 * Lists magazine issues with cover, title, issue name and download progress, and lets the user
 * read, archive, select or search them. items holds the rows on screen. allItems is the full list
 * that getFilter searches, and publishResults swaps the matches into items and reports whether any
 * remain. A long press starts selection mode, after which taps toggle edition ids in selectedEids
 * until none are left; archive requests, taps on rows that are not downloaded, and selection
 * changes go out through OnMyDeviceListener. loadDownloadedEids must run before any tap reaches a
 * handler that reads downloadedEids, since that field starts null.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.OnMyDevice;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the On My Device tab, showing downloaded magazines.
 * Supports selection mode, filtering, and archive functionality.
 */
public class OnMyDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The list passed to the constructor, kept by reference and searched by the filter.
     */
    private List<OnMyDevice> allItems;
    private Context mContext;
    private com.evrorex.maglibrary.utils.ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    private DatabaseHelper mDb;
    private OnMyDeviceListener listener;
    /**
     * Rows on screen. It starts as a separate copy of allItems, and each filter result replaces it
     * with a new list object. An empty query makes it the very same object as allItems, so
     * removeItem then changes allItems too.
     */
    private List<OnMyDevice> items;
    /**
     * Edition ids of the selected rows in the order they were picked. Each id appears at most
     * once, because toggleSelection adds an id only when it is absent.
     */
    private ArrayList<String> selectedEids;
    /**
     * Set by a long press on a row or cover. Cleared when the last selected id is toggled off or
     * when clearSelection runs.
     */
    private boolean selectionMode;
    /**
     * Null until loadDownloadedEids runs. openIssue, toggleSelection and several click handlers
     * call contains on it, so that order matters.
     */
    private ArrayList<String> downloadedEids;
    /**
     * Computed once by applyLayoutParams; coverLayoutParams is set on the cover image of every
     * view holder.
     */
    private LinearLayout.LayoutParams coverLayoutParams, smallLayoutParams;

    /**
     * Callback interface for user interactions with On My Device items.
     */
    public interface OnMyDeviceListener {
        /**
         * Called when the selection changes.
         *
         * @param selectedEids list of selected edition IDs
         */
        void onSelectionChanged(ArrayList<String> selectedEids);

        /**
         * Called when the filtered list has been published.
         *
         * @param hasItems true if items exist, false if list is empty
         */
        void onEmptyStateChanged(boolean hasItems);

        /**
         * Called when an item that is not in the downloaded list is clicked.
         */
        void onEmptyItemClick();

        /**
         * Called when archiving is requested for the given editions.
         *
         * @param eids list of edition IDs to archive
         * @param confirmationMessage message to display in confirmation dialog
         */
        void onArchiveRequested(ArrayList<String> eids, String confirmationMessage);
    }

    /**
     * Constructor for OnMyDeviceAdapter.
     *
     * @param context the context
     * @param items list of on-my-device items
     * @param listener callback for user interactions
     */
    public OnMyDeviceAdapter(Context context, ArrayList<OnMyDevice> items,
                             OnMyDeviceListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.mInflater = LayoutInflater.from(context);
        this.selectedEids = new ArrayList<>();
        this.items = new ArrayList<>();
        this.mImageLoader = new ImageLoader(context);
        // items gets its own copy of the entries while allItems keeps the caller's list, so
        // removeItem and filtering work on items without changing the source list.
        this.items.addAll(items);
        this.selectionMode = false;
        this.allItems = items;

        // The database is opened here if needed, because later clicks and loadDownloadedEids query
        // it.
        mDb = new DatabaseHelper(mContext);
        if (!mDb.getDatabase().isOpen())
            mDb.open();

        // Must run before any view holder is created, since each holder sets coverLayoutParams on
        // its cover.
        applyLayoutParams();
    }

    /**
     * Applies layout parameters based on screen type.
     */
    private void applyLayoutParams() {
        // screen_type values "2" and "3" get the larger sizes and any other value the smaller
        // ones. For example, "2" gives a cover of 120 by 160 dp, converted to pixels by
        // AppUtils.dpToPx and truncated to int.
        String screenType = mContext.getResources().getString(com.evrorex.maglibrary.R.string.screen_type);

        if (screenType.equals("2") || screenType.equals("3")) {
            coverLayoutParams = new LinearLayout.LayoutParams(
                    (int) AppUtils.dpToPx(120, mContext), (int) AppUtils.dpToPx(160, mContext));
            smallLayoutParams = new LinearLayout.LayoutParams(
                    (int) AppUtils.dpToPx(55, mContext), (int) AppUtils.dpToPx(150, mContext));
        } else {
            coverLayoutParams = new LinearLayout.LayoutParams(
                    (int) AppUtils.dpToPx(80, mContext), (int) AppUtils.dpToPx(100, mContext));
            smallLayoutParams = new LinearLayout.LayoutParams(
                    (int) AppUtils.dpToPx(55, mContext), (int) AppUtils.dpToPx(120, mContext));
        }

        // The 10 dp margin goes above and below the cover; the left and right margins stay 0.
        int margins = (int) AppUtils.dpToPx(10, mContext);
        coverLayoutParams.setMargins(0, margins, 0, margins);
    }

    /**
     * Checks if the device is in phone mode.
     *
     * @return true if phone mode, false if tablet mode
     */
    private boolean isPhoneScreen() {
        // Only "1", in any letter case, counts as a phone here, while applyLayoutParams treats
        // every value other than "2" and "3" as small.
        return mContext.getResources().getString(com.evrorex.maglibrary.R.string.screen_type)
                .equalsIgnoreCase("1");
    }


    /**
     * Opens an issue for reading in the PDF reader.
     *
     * @param position the position of the item in the adapter
     */
    private void openIssue(int position) {
        UserDetails userDetails = mDb.getUserDetails();

        // A null or empty user id sends the user to LoginNewActivity with request code 111 instead
        // of the reader. Both branches cast mContext to Activity, so the adapter must be built
        // with an Activity context.
        if (userDetails.getUserID() != null
                && !userDetails.getUserID().equals("")) {
            // position must be valid in items; the click handlers reject NO_POSITION before
            // calling.
            OnMyDevice item = items.get(position);

            // getPdfPath must return a non-null string here, because equals is called on its
            // result directly.
            if (downloadedEids.contains(item.getEid())) {
                String pdfPath = mDb.getPdfPath(item.getMid(),
                        "1", item.getEid());

                if (!pdfPath.equals("")) {
                    updateDownloadState(pdfPath, item.getEid(), item.getMid());
                }
            }

            // Reset to false before either activity starts, in both branches.
            AppPreferences.getInstance(mContext).putBoolean("collection_store_instance", false);
            Intent intent = new Intent(mContext, PDFActivity.class);
            String libIdsString = com.evrorex.maglibrary.utils.AppPreferences.getInstance(mContext).getString("libraryIdList", "");

            // Only the first id of the comma-separated list is sent, so for "12,34" the libraryId
            // extra is "12".
            if (libIdsString != null && !libIdsString.isEmpty()) {
                intent.putExtra("isLib", true);
                intent.putExtra("libraryId", libIdsString.split(",")[0]);
            }

            intent.putExtra("magazineName", item.getMn());
            intent.putExtra("magazineId", item.getMid());
            // Concatenating with "" always passes a String extra, which becomes the text "null"
            // for a null edition id.
            intent.putExtra("editionId", "" + item.getEid());
            intent.putExtra("comingFrom", "onmydevice");
            intent.setAction(Intent.ACTION_VIEW);
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing PDFActivity in the task has the activities
            // above it finished and receives this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // getDownloadType must not be null; only the value "2" adds the readType extra.
            if (item.getDownloadType().equals("2")) {
                intent.putExtra("readType", "2");
            }

            ((Activity) mContext).startActivityForResult(intent, 107);
        } else {
            AppPreferences.getInstance(mContext).putBoolean("collection_store_instance", false);
            ((Activity) mContext).startActivityForResult(
                    new Intent(mContext, LoginNewActivity.class),
                    111);
        }
    }

    /**
     * Toggles selection state for an item at the given position.
     *
     * @param position the position of the item to toggle
     */
    private void toggleSelection(int position) {
        // Adds the id when absent and removes it otherwise. The whole list is then redrawn, so
        // each row's remove button follows selectionMode. The listener receives the live
        // selectedEids list, not a copy.
        String eid = items.get(position).getEid();

        if (!selectedEids.contains(eid)) {
            if (downloadedEids.contains(eid)) {
                String pdfPath = mDb.getPdfPath(items.get(position).getMid(),
                        "1", eid);

                if (!pdfPath.equals("")) {
                    updateDownloadState(pdfPath, eid, items.get(position).getMid());
                }
            }
            selectedEids.add(eid);
        } else {
            selectedEids.remove(eid);
        }

        notifyDataSetChanged();

        if (listener != null) {
            listener.onSelectionChanged(selectedEids);
        }
    }

    /**
     * Removes an item from the adapter.
     *
     * @param item the item to remove
     */
    public void removeItem(OnMyDevice item) {
        // Removes by equals from items only and sends no notify call, so the caller must notify
        // for the row to disappear.
        items.remove(item);
    }

    /**
     * Loads the list of downloaded edition IDs from the database.
     */
    public void loadDownloadedEids() {
        // Replaces downloadedEids with a fresh list from the database. Clicks after this call see
        // only the downloads that existed when it ran.
        downloadedEids = mDb.getDownloadedEids("", "1");
    }

    /**
     * ViewHolder for On My Device items.
     */
    private class OnMyDeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView titleText, issueText, percentText, waitingText;
        private ImageView downloadIcon, completeIcon;
        private ProgressBar progressBar;
        private Button removeButton;

        /**
         * Constructor for On My Device ViewHolder.
         *
         * @param itemView the item view
         */
        public OnMyDeviceViewHolder(View itemView) {
            super(itemView);
            RelativeLayout layout = (RelativeLayout) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.lay1);
            downloadIcon = (ImageView) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.mDownloadImg);
            waitingText = (TextView) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.waiting_to_download);
            completeIcon = (ImageView) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.mDownComplete);
            progressBar = (ProgressBar) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.mDownloadProgress);
            coverImage = (ImageView) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.mImg);
            titleText = (TextView) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.mTxtMagName);
            issueText = (TextView) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.mTxtIssueName);
            Button readButton = (Button) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.mBtnRead);
            removeButton = (Button) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.mBtnRemove);
            percentText = (TextView) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.mPercentage);
            RelativeLayout layoutVertical = (RelativeLayout) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.layout_vertical);
            LinearLayout buttonLayout = (LinearLayout) itemView
                    .findViewById(com.evrorex.maglibrary.R.id.button_layout);

            // On phones the button row stretches to the parent's full width; otherwise it keeps
            // the width set in the layout.
            if (isPhoneScreen()) {
                buttonLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // Every holder is given the same LayoutParams object built in applyLayoutParams.
            coverImage.setLayoutParams(coverLayoutParams);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because rows shift after filtering or
                    // removal. NO_POSITION means the row has no current place, so the tap is
                    // ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // Outside selection mode a tap on the row itself does nothing here; the inner
                    // layout, the cover and the buttons have their own handlers.
                    if (selectionMode) {
                        toggleSelection(position);
                        // Deselecting the last id ends selection mode.
                        if (selectedEids.size() == 0) {
                            selectionMode = false;
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }

                    // A long press only starts selection mode, clearing old ids and selecting this
                    // row, and returns true so the press is consumed. Once selection mode is on,
                    // it returns false and changes nothing.
                    if (!selectionMode) {
                        selectionMode = true;
                        selectedEids.clear();
                        toggleSelection(position);
                        return true;
                    }
                    return false;
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // Archiving is requested for this row alone, as a one-element list, together
                    // with the confirmarchive text for the dialog; the listener carries out the
                    // archive.
                    String eid = items.get(position).getEid();
                    ArrayList<String> eidList = new ArrayList<>();

                    if (downloadedEids.contains(eid)) {
                        String pdfPath = mDb.getPdfPath(items.get(position).getMid(),
                                "1", eid);

                        if (!pdfPath.equals("")) {
                            updateDownloadState(pdfPath, eid, items.get(position).getMid());
                        }
                    }

                    eidList.add(eid);

                    if (listener != null) {
                        listener.onArchiveRequested(eidList,
                                mContext.getResources().getString(
                                        com.evrorex.maglibrary.R.string.confirmarchive));
                    }
                }
            });

            readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Magazine Reader Page");
                    map.put("Action", "MC - On My Device - Magazine Read Click");
                    map.put("Page", "My Collections Page");

                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Reading works the same in or out of selection mode; openIssue handles both
                    // the login case and the reader launch.
                    openIssue(position);
                }
            });

            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // In selection mode a cover tap toggles like a row tap; otherwise it opens the
                    // issue.
                    if (selectionMode) {
                        toggleSelection(position);
                        if (selectedEids.size() == 0) {
                            selectionMode = false;
                        }
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Type", "Magazine Reader Page");
                        map.put("Action", "MC - On My Device - Magazine Image Click");
                        map.put("Page", "My Collections Page");

                        openIssue(getAdapterPosition());
                    }
                }
            });

            coverImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }

                    // Mirrors the row's long press, so long-pressing the cover also starts
                    // selection mode.
                    if (!selectionMode) {
                        selectionMode = true;
                        selectedEids.clear();
                        toggleSelection(position);
                        return true;
                    }
                    return false;
                }
            });

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    OnMyDevice item = items.get(position);

                    // A downloaded edition has its stored path looked up. An edition missing from
                    // downloadedEids is reported through onEmptyItemClick.
                    if (downloadedEids.contains(item.getEid())) {
                        String pdfPath = mDb.getPdfPath(item.getMid(),
                                "1", item.getEid());

                        if (!pdfPath.equals("")) {
                            updateDownloadState(pdfPath, item.getEid(), item.getMid());
                        }
                    } else if (listener != null) {
                        listener.onEmptyItemClick();
                    }
                }
            });
        }
    }

    @Override
    public OnMyDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root view's XML width and height are not applied; the
        // RecyclerView's LayoutManager supplies default layout parameters instead.
        View view = mInflater.inflate(R.layout.home_onmydev_row_new, null);
        return new OnMyDeviceViewHolder(view);
    }

    /**
     * Hook for a stored issue path; currently does nothing.
     *
     * @param pdfPath the path to the PDF file
     * @param eid the edition ID
     * @param mid the magazine ID
     */
    private void updateDownloadState(String pdfPath, String eid, String mid) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates OnMyDeviceViewHolder instances.
        OnMyDeviceViewHolder onMyDeviceViewHolder = (OnMyDeviceViewHolder) holder;
        OnMyDevice item = items.get(position);

        onMyDeviceViewHolder.titleText.setText(item.getMn());
        onMyDeviceViewHolder.issueText.setText(item.getEn());
        // INVISIBLE hides the remove button but keeps its space, so rows keep their size while
        // selecting.
        onMyDeviceViewHolder.removeButton.setVisibility(
                selectionMode ? View.INVISIBLE : View.VISIBLE);

        // A null or empty image clears the cover, so a recycled view does not keep an earlier image.
        if (item.getIssueImage() != null && !item.getIssueImage().isEmpty()) {
            // A value starting with "http" is loaded as a full URL. Any other value is appended to
            // the fixed base URL, so "covers/a.jpg" becomes that base followed by "covers/a.jpg".
            if (items.get(position).getIssueImage() != null && !items.get(position).getIssueImage().isEmpty() && (items.get(position).getIssueImage().startsWith("http") || items.get(position).getIssueImage().startsWith("https"))) {
                mImageLoader.displayImage(items.get(position).getIssueImage(), onMyDeviceViewHolder.coverImage);
            } else {
                mImageLoader.displayImage("https://cdn.media.example/" + items.get(position).getIssueImage().replaceAll("\\/", "/"), onMyDeviceViewHolder.coverImage);
            }
        } else {
            onMyDeviceViewHolder.coverImage.setImageDrawable(null);
        }

        // The download percentage must be non-null. Exactly "100" shows the finished icon and
        // hides the progress views. Any other value must parse as an int: "45" sets the bar to 45
        // and the text to "45%", while a non-number throws NumberFormatException. waitingText is
        // hidden only in the finished branch.
        if (item.getDownloadPercentage().equalsIgnoreCase("100")) {
            onMyDeviceViewHolder.downloadIcon.setVisibility(View.GONE);
            onMyDeviceViewHolder.progressBar.setVisibility(View.GONE);
            onMyDeviceViewHolder.percentText.setVisibility(View.GONE);
            onMyDeviceViewHolder.completeIcon.setVisibility(View.VISIBLE);
            onMyDeviceViewHolder.waitingText.setVisibility(View.GONE);
        } else {
            onMyDeviceViewHolder.completeIcon.setVisibility(View.GONE);
            onMyDeviceViewHolder.progressBar.setVisibility(View.VISIBLE);
            onMyDeviceViewHolder.downloadIcon.setVisibility(View.VISIBLE);
            onMyDeviceViewHolder.percentText.setVisibility(View.VISIBLE);
            onMyDeviceViewHolder.progressBar.setProgress(
                    Integer.parseInt(item.getDownloadPercentage()));
            onMyDeviceViewHolder.percentText.setText(
                    item.getDownloadPercentage() + "%");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the row's place in items rather than the
        // issue.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // performFiltering runs on a worker thread, and query must not be null. An empty
                // query keeps every item. Otherwise the match is a case-insensitive substring test
                // on the magazine name or the issue name, so "vog" matches "Vogue".
                List<OnMyDevice> filteredList = new ArrayList<>();

                String searchQuery = query.toString();

                if (searchQuery.isEmpty()) {
                    filteredList = allItems;
                } else {
                    for (OnMyDevice mag : allItems) {
                        if (mag.getMn().toLowerCase().contains(searchQuery.toLowerCase())
                                || mag.getEn().toLowerCase().contains(searchQuery.toLowerCase())) {
                            filteredList.add(mag);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the main thread, so items is swapped and the view is
                // notified there; hasItems is false when nothing matched.
                if (filterResults.values != null) {
                    // The cast needs an ArrayList. filteredList is either a new ArrayList or
                    // allItems, which came from the constructor's ArrayList parameter.
                    items = (ArrayList<OnMyDevice>) filterResults.values;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onEmptyStateChanged(items.size() != 0);
                    }
                }
            }
        };
    }

    /**
     * Clears the current selection state.
     */
    public void clearSelection() {
        // Does not redraw; call notifyDataSetChanged afterwards so the remove buttons reappear.
        selectionMode = false;
        selectedEids.clear();
    }

    /**
     * Gets the list of selected edition IDs.
     *
     * @return list of selected edition IDs
     */
    public ArrayList<String> getSelectedEids() {
        // Returns the live list, so later toggles change what the caller holds.
        return selectedEids;
    }

    /**
     * Gets the current list of items.
     *
     * @return list of on-my-device items
     */
    public List<OnMyDevice> getItems() {
        return items;
    }

    /**
     * Sets the items in the adapter and refreshes the view.
     *
     * @param items the list of on-my-device items
     */
    public void setItems(List<OnMyDevice> items) {
        // Replaces items by reference without touching allItems, so the next filter searches the
        // original full list again.
        this.items = items;
        notifyDataSetChanged();
    }
}
