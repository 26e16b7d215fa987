/*
 * Shows the editions saved on the device in a grid, read from the local database, with sorting,
 * filtering to one magazine, text search and removal of several editions at once. onCreate opens
 * the database, and onCreateView binds the views, builds the adapter over the shared devices list
 * and calls loadDevices. loadDevices fills devices, groups it into devicesByName and sorts and
 * shows it through sortAndRefresh. The sort and group dialogs change sortOrder or refill devices,
 * then call sortAndRefresh again. Removal goes from the confirmation in onArchiveRequested to
 * deleteSelected, which deletes files and updates the database off the main thread, then updates
 * the list and adapter on the main thread.
 */
package app.library;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.AccountActivity;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.models.OnMyDevice;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;
import com.evrorex.maglibrary.views.LoadingDialog;

import app.adapters.OnMyDeviceAdapter;
import app.adapters.OnMyDeviceAdapter.OnMyDeviceListener;
import database.DatabaseHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment listing the editions downloaded to the device, with sorting, grouping by magazine,
 * search and removal.
 */

public class OnMyDeviceFragment extends Fragment implements SearchView.OnQueryTextListener , OnMyDeviceListener {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private LinearLayout contentLayout;
    private SearchView searchView;

    // sorting labels of drop down
    public String[] sortLabels = new String[5];
    /**
     * currentSortText holds the label of the active sort order and is passed to the sort dialog as
     * its current choice; groupSortText holds the chosen magazine name or the all-magazines label.
     */
    private TextView currentSortText, groupSortText;
    private RelativeLayout coordinateLayout;
    private OnMyDeviceAdapter adapter;
    private UserDetails userDetails;
    private RelativeLayout filterLayout;
    private LoadingDialog progressDialog;
    private ImageView selectAllIcon;
    private ImageView deleteButton;


    private FragmentHost homeCallback;

    /**
     * Maps each magazine name (getMn) to its editions; groupDevicesByName rebuilds it from
     * devices, and it is handed to the group dialog as the list of choices.
     */
    HashMap<String, ArrayList<OnMyDevice>> devicesByName = new HashMap<>();
    /**
     * Cleared and refilled in place, never reassigned; the same instance goes to the adapter's
     * constructor and to sortAndRefresh.
     */
    private ArrayList<OnMyDevice> devices = new ArrayList<>();
    /**
     * Constants follow the order of sortLabels, because showSortDialog turns the dialog index into
     * a constant with values()[index]; reordering either one breaks that mapping.
     */
    public enum SortOrder {
        RECENTLY_READ,
        NAME_ASC,
        NAME_DESC,
        DATE_ASC,
        DATE_DESC
    }
    private SortOrder sortOrder = SortOrder.RECENTLY_READ;
    private Context context;
    private DatabaseHelper db;

    /**
     * Renames the directory by appending the current millisecond time, e.g. ".../345" becomes
     * ".../345" plus that number, then deletes the renamed path recursively so the original path
     * is freed before the deletion runs.
     */
    private void moveAndDelete(File src) {
        // change name of the dir
        File dst = new File(src.getAbsolutePath() + System.currentTimeMillis());
        src.renameTo(dst);

        // delete the directory
        deleteRecursive(dst);
    }

    /**
     * Deletes depth first: files and subdirectories go before the directory itself, since
     * File.delete only removes empty directories. A path that does not exist skips the loop and
     * only reaches the final delete call.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            File[] children = fileOrDirectory.listFiles();
            if (children == null) return;
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory())
                    deleteRecursive(children[i]);
                else
                    children[i].delete();
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Rebuilds the map from scratch in the current order of devices; e.g. editions a1, b1, a2 of
     * magazines "A" and "B" give {"A": [a1, a2], "B": [b1]}.
     */
    private void groupDevicesByName() {
        devicesByName.clear();
        for (OnMyDevice device : devices) {
            if (devicesByName.containsKey(device.getMn())) {
                ArrayList<OnMyDevice> list = devicesByName.get(device.getMn());
                list.add(device);
                devicesByName.put(device.getMn(), list);
            } else {
                ArrayList<OnMyDevice> list = new ArrayList<>();
                list.add(device);
                devicesByName.put(device.getMn(), list);
            }
        }
    }

    /**
     * Sorts the given list in place with DeviceComparator, which reads sortOrder. With a search
     * query, re-submitting it runs onQueryTextSubmit and the adapter filter again, so the filtered
     * items show in the new order; with no query the list goes to the adapter directly. Both
     * branches call onSelectionChanged to update the select-all icon and delete button. searchView
     * must already be bound, and any exception is printed and swallowed.
     */
    private void sortAndRefresh(List<OnMyDevice> argDevices) {
        try {
            Collections.sort(argDevices, new DeviceComparator());
            if (!searchView.getQuery().toString().equalsIgnoreCase("")) {
                searchView.setQuery(searchView.getQuery(), true);

                //load selected ids to update select all and fab right away
                onSelectionChanged(adapter.getSelectedEids());

            } else {
                if (adapter != null) {
                    adapter.setItems(argDevices);

                    //load selected ids to update select all and fab right away
                    onSelectionChanged(adapter.getSelectedEids());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to hide soft keyboard
     */
    private void hideKeyboard() {
        // Needs the fragment to be attached; when no view has focus there is no window token and
        // nothing is hidden.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if(getActivity().getCurrentFocus()!=null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Configures the search bar used to find magazines by name.
     */
    private void setupSearchView() {
        // Needs context from onCreate and searchView from onCreateView. Registering this fragment
        // as the query listener sends each text change and submit to the adapter filter. The field
        // is kept expanded rather than iconified.
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(33554432);
        searchView.setFocusable(false);
        searchView.setIconified(false);
        EditText txtSearch = ((EditText) searchView.findViewById(com.facebook.R.id.search_src_text));
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "Hind-Light.ttf");
        txtSearch.setTypeface(myTypeface);
        ImageView closeButton = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
        closeButton.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);
        try {
            // Sets the cursor drawable through a private TextView field by reflection; if that
            // fails the error is printed and the remaining styling below still applies.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(txtSearch, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtSearch.setHint(getResources().getString(R.string.search_magazines));
        txtSearch.setTextAppearance(getActivity(), R.style.text_style_grey_black_white);
        txtSearch.setTextSize(14);
        txtSearch.setCursorVisible(true);
        txtSearch.setPadding(0, 0, 0, 0);
    }

    /**
     * Shows the sort order dialog.
     */
    private void showSortDialog() {
        // The dialog gets the labels, a title and the current label. The callback index picks both
        // the label and the sort constant, e.g. index 2 gives title_mag_za and NAME_DESC. After
        // tracking the event, the current devices list is re-sorted, so a magazine filter stays in
        // place.
        FragmentManager fm = getChildFragmentManager();
        SortDialogFragment sort = new SortDialogFragment(context, sortLabels, getResources().getString(R.string.sortbyn), currentSortText.getText().toString());
        sort.setListener((index, label) -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Action", "MC - On My Device - Filter - " + sortLabels[index]);
            map.put("Page","My Collections Page");
            AppUtils.trackEvent(context, map);
            currentSortText.setText(sortLabels[index]);
            sortOrder = SortOrder.values()[index];
            sortAndRefresh(devices);
        });
        sort.show(fm, "dialog");
    }

    /**
     * In the callback, index 0 means all magazines and reloads every edition from the database.
     * Any other index supplies that magazine's editions, and the label comes from the first item's
     * name. devicesByName is not regrouped here, so the dialog keeps offering every magazine. The
     * result is sorted with the current order.
     */
    private void showGroupDialog() {
        FragmentManager fm = getChildFragmentManager();
        SortDialogFragment2 sort = new SortDialogFragment2(context, devicesByName, getString(R.string.grpsortbyn), groupSortText.getText().toString());
        sort.setSortListener((index, list) -> {
            devices.clear();
            if (index == 0) {
                groupSortText.setText(R.string.all_magazine_1);
                devices.addAll(db.getDevices(""));
            } else {
                groupSortText.setText(list.get(0).getMn());
                devices.addAll(list);
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Action", "MC - On My Device - Filter - " + groupSortText.getText().toString());
            map.put("Page","My Collections Page");
            AppUtils.trackEvent(context, map);

            sortAndRefresh(devices);
        });
        sort.show(fm, "dialog");
    }



    /**
     * Callback for OnMyDeviceAdapter when selection of items have changed.
     * Eids may have been selected or deselected.
     *
     * @param eids : Arraylist of the currently selected eids.
     */
    @Override
    public void onSelectionChanged(ArrayList<String> eids) {

        // update select icon if all were selected
        if (selectAllIcon != null) {
            // The icon counts as selected only when the selection count equals the full devices
            // list, e.g. 3 of 3; this compares against devices, not against search-filtered items.
            selectAllIcon.setSelected(eids.size() == devices.size());
        }

        // show fab only if magazine are there to delete
        deleteButton.setVisibility(eids.size() == 0 ? View.GONE : View.VISIBLE);
        // Runs on every selection change, including the calls from sortAndRefresh, so the soft
        // keyboard is dismissed each time.
        hideKeyboard();
    }

    /**
     * Hides the content, reads the user details and refills devices from the database with an
     * empty argument, the same call used for all magazines. A non-empty result is regrouped and
     * sorted; an empty one shows the empty text and leaves the content hidden.
     */
    public void loadDevices() {
        contentLayout.setVisibility(View.GONE);
        userDetails = db.getUserDetails();

        devices.clear();
        devices.addAll(db.getDevices(""));

        if (devices.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            groupDevicesByName();
            sortAndRefresh(devices);
        } else {
            emptyText.setText("You have not downloaded any title to your device");
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tracked action is chosen by count and checked in order: 1 eid gives Single, 5 of 5 gives
     * All and 2 of 5 gives Multi. When only one edition exists and it is removed, the event is
     * reported as Single.
     */
    public void deleteSelected(final ArrayList<String> eids) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("OS", "Android");
        map.put("Page", "My Collections Page");
        // tracking event - based on how many to be deleted
        if (eids.size() == 1) {
            map.put("Action", "MC - On My Device - Single Remove");
        } else if (eids.size() == devices.size()) {
            map.put("Action", "MC - On My Device - All Remove");
        } else {
            map.put("Action", "MC - On My Device - Multi Remove");
        }
        AppUtils.trackEvent(context, map);

        // Runs on the thread pool; onPreExecute shows the progress dialog first, and onPostExecute
        // applies the results on the main thread.
        new AsyncTask<String, Void, Void>() {
            private final List<OnMyDevice> removed = new ArrayList<>();

            @Override
            protected Void doInBackground(String... params) {
                // Iterates over a copy of devices. Matching entries are collected here and removed
                // from the list and the adapter on the main thread in onPostExecute.
                List<OnMyDevice> downloadedEnabledItems = new ArrayList<>();
                downloadedEnabledItems.addAll(devices);

                for (OnMyDevice device : downloadedEnabledItems) {
                    if (eids.contains(device.getEid())) {
                        // The path nests the magazine id twice before the edition id, e.g. mid
                        // "12" and eid "345" give basePath + "/12/12/345".
                        File fullPath = new File(EvrorexApp.basePath + "/" + device.getMid() + "/" + device.getMid() + "/" + device.getEid());
                        moveAndDelete(fullPath);

                        // Files are deleted for every selected edition, but only editions the
                        // database still reports as downloaded get their status updated and are
                        // collected for removal from the list.
                        if (db.isEditionDownloaded(device.getEid())) {
                            db.updateEditionStatus(device.getMid(), device.getEid(), "1", "0", "");
                            removed.add(device);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Dismisses the dialog, removes each collected edition from both the list and the
                // adapter, and then clears the selection.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                for (OnMyDevice device : removed) {
                    devices.remove(device);
                    adapter.removeItem(device);
                }

                adapter.clearSelection();
                // When a magazine filter has been emptied by the removal, the view falls back to
                // all magazines from the database and resets the group label.
                if (devices.size() == 0) {
                    groupSortText.setText(R.string.all_magazine_1);
                    devices.addAll(db.getDevices(""));
                }

                // Regrouping lets the group dialog reflect the removals; sortAndRefresh then
                // pushes the list and updates the selection controls.
                groupDevicesByName();

                sortAndRefresh(devices);

                // update empty state message
                onEmptyStateChanged(adapter.getItems().size() != 0);
                // Runs after onEmptyStateChanged, so an empty devices list always ends with the
                // not-downloaded message and hidden content.
                if (devices.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }else{
                    emptyText.setText("You have not downloaded any title to your device");
                    emptyText.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onPreExecute() {
                // progressDialog is created in onCreateView, so deletion needs the view to exist.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Public entry point that repeats the full load from the database.
     */
    public void reload() {
        loadDevices();
    }


    @Override
    public void onArchiveRequested(final ArrayList<String> eids, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.Theme_pdfPreview));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder
                .setPositiveButton(context.getResources().getString(R.string.delete),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteSelected(eids);
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
    }

    /**
     * Search (magazine) method
     * </p>
     * filters the device items by the query text
     *
     * @param newText: searched text will accept as a new text
     * @return false
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke; returning false leaves the SearchView's default handling in
        // place.
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        return false;
    }

    @Override
    public void onEmptyItemClick() {
        // Shows the loading dialog; the only dismissal in this class is in deleteSelected's
        // onPostExecute.
        progressDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // homeCallback is set only when the host is HomeActivity; otherwise it stays null and the
        // scroll callbacks do nothing. The database is opened here when it is not already open.
        super.onCreate(savedInstanceState);
        Log.v("Onmydevice new", "onmydeivce new");
        context = getActivity();
        if(getActivity() instanceof HomeActivity){
            homeCallback = (FragmentHost) getActivity();
        }
        db = new DatabaseHelper(context);

        if (!db.getDatabase().isOpen()) {
            db.open();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The progress dialog is created here, so deleteSelected and onEmptyItemClick rely on the
        // view having been created.
        View rootView = inflater.inflate(R.layout.onmydevice_layout, null);
        progressDialog = new LoadingDialog(context, false);
        coordinateLayout = (RelativeLayout) rootView.findViewById(R.id.coordinateLayout);
        filterLayout = (RelativeLayout) rootView.findViewById(R.id.filter_layout);
        LinearLayout groupSortLayout = (LinearLayout) rootView.findViewById(R.id.onmydevicegrpSorting);
        LinearLayout sortContainerLayout = (LinearLayout) rootView.findViewById(R.id.onmydeviceSortingContainerFrag);
        deleteButton = (ImageView) rootView.findViewById(R.id.fab_delete);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mGridFavourite);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        emptyText = (TextView) rootView.findViewById(R.id.mTxtNothingFoundFavFrag);
        emptyText.setText("You have not downloaded any title to your device");
        currentSortText = (TextView) rootView.findViewById(R.id.curentSortFrag);
        groupSortText = (TextView) rootView.findViewById(R.id.grpSortFrag);
        searchView = (SearchView) rootView.findViewById(R.id.lib_magazine_searchView);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);

        // Rebuilt in the same order as SortOrder, so each dialog index maps to the matching
        // constant.
        sortLabels = new String[5];
        sortLabels[0] = getResources().getString(R.string.recently_read);
        sortLabels[1] = getResources().getString(R.string.title_mag_az);
        sortLabels[2] = getResources().getString(R.string.title_mag_za);
        sortLabels[3] = getResources().getString(R.string.date_new);
        sortLabels[4] = getResources().getString(R.string.date_old);

        sortContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        groupSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupDialog();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Scrolling asks the host to hide or show its bottom navigation, but only when
        // homeCallback is set.
        recyclerView.setOnScrollListener(new LibraryScrollListener() {
            @Override
            public void onHideRequested() {
                if (homeCallback != null) homeCallback.onHideBottomNavRequested();
            }

            @Override
            public void onShowRequested() {
                if (homeCallback != null) homeCallback.showBottomNavigation();
            }
        });

        // The column count comes from a separate integer resource for portrait and for landscape.
        if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_onmydevcie));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
        } else {
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_onmydevcie_land));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
        }

        // The adapter wraps devices with this fragment as its listener. setupSearchView and
        // loadDevices run after it is set, because sortAndRefresh uses both the adapter and
        // searchView.
        adapter = new OnMyDeviceAdapter(context, devices, this);
        adapter.loadDownloadedEids();
        recyclerView.setAdapter(adapter);
        setupSearchView();

        ImageView userAccount = (ImageView) rootView.findViewById(R.id.imgAccount);
        // Tracks the account event and then opens AccountActivity.
        userAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Action", "On My Device - Account");
                map.put("Page", "My Collections");
                AppUtils.trackEvent(context, map);
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                startActivity(intent);
            }
        });

        loadDevices();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes focus from the search field when the fragment resumes, so the field is not left
        // focused.
        searchView.clearFocus();
    }

    /**
     * Notifies this fragment whether the list has items or not
     *
     * @param hasItems : true when the list shows at least one item
     */
    @Override
    public void onEmptyStateChanged(boolean hasItems) {
        // The message depends on the query: "abc" gives "No Results Found", while an empty query
        // gives the not-downloaded message.
        if (hasItems) {
            emptyText.setVisibility(View.GONE);
        } else {

            // search string
            if (searchView.getQuery() != null && searchView.getQuery().length() > 0) {
                emptyText.setText("No Results Found");
            } else {
                emptyText.setText("You have not downloaded any title to your device");
            }
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
        return false;
    }

    /**
     * Reads sortOrder at each comparison, so setting sortOrder and then calling sortAndRefresh is
     * enough to re-sort. RECENTLY_READ puts larger last-read values first, the NAME cases compare
     * getMn, and the DATE cases compare getEditionPublishedDate in opposite directions.
     */
    private class DeviceComparator implements Comparator<OnMyDevice> {
        @Override
        public int compare(OnMyDevice d1, OnMyDevice d2) {
            switch (sortOrder) {
                case RECENTLY_READ:
                    return d2.getLastReadMilliSec().compareTo(d1.getLastReadMilliSec()); // descending
                case NAME_ASC:
                    return d1.getMn().compareTo(d2.getMn()); // ascending
                case NAME_DESC:
                    return d2.getMn().compareTo(d1.getMn()); // descending
                case DATE_ASC:
                    return d2.getEditionPublishedDate().compareTo(d1.getEditionPublishedDate()); // descending
                case DATE_DESC:
                    return d1.getEditionPublishedDate().compareTo(d2.getEditionPublishedDate()); // ascending
            }
            return 0;
        }
    }

}
