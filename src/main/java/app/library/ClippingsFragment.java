/*
 * Shows the signed-in user's saved clippings as an image grid, and lets the user filter them by
 * note text, open one in a viewer activity, or delete one on the server and in the local database.
 * Lifecycle order matters: onAttach stores the context that onCreate uses to build the image
 * loader, dialog, database helper and image size, and onCreateView then binds the views and starts
 * loadClippings. loadClippings reads the user on a background thread and then, on the UI thread,
 * either shows a login prompt or fills the lists after a short delay between two fade animations.
 * Two lists are shared: clippings keeps the full loaded set used for filtering and deleting, while
 * allClippings is the very list the adapter holds, so replacing or removing adapter items rewrites
 * it and it reflects what the grid shows.
 */
package app.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.AccountActivity;
import com.evrorex.maglibrary.ClippingActivity;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.Clippings;
import com.evrorex.maglibrary.models.DeleteClippings;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserId;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;
import com.evrorex.maglibrary.views.LoadingDialog;

import webservice.BookmarkWebService;
import database.DatabaseHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the SearchView query listener so that typing in the search field filters the grid
 * through onQueryTextChange.
 */
public class ClippingsFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Read from the database on a background thread in loadClippings and deleteClipping; an empty
     * or null user ID selects the login prompt.
     */
    private UserDetails userDetails;
    private ImageLoader imageLoader;
    private ClippingsAdapter adapter;
    private Context context;
    private LinearLayout nothingFoundLayout;
    private RecyclerView clippingGrid;
    private LinearLayout loginLayout;
    private LinearLayout clippingParentLayout;
    private Button loginButton;
    /**
     * Opened in onCreate if needed; supplies user details and clippings, and removes a deleted
     * clipping by cid.
     */
    private DatabaseHelper store;
    private TextView nothingFoundText;
    /**
     * Full list from the last load, replaced by a new list object on each load; filtering searches
     * it and an empty query restores it into the grid.
     */
    private ArrayList<Clippings> clippings = new ArrayList<Clippings>();
    /**
     * The same list instance the adapter is built on, so adapter updates rewrite it; it is also
     * the list handed to the viewer activity.
     */
    private ArrayList<Clippings> allClippings = new ArrayList<Clippings>();
    /**
     * Value of the screen_type string resource; "2" and "3" pick image heights in
     * setupItemLayoutParams.
     */
    private String screenType;
    private LoadingDialog progressDialog;
    /**
     * Shared size for each row image; it stays null in landscape when screenType is neither "2"
     * nor "3", and rows then keep their layout's own size.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private SearchView searchView;
    private RelativeLayout accountLayout;
    private FrameLayout animateLayout;
    /**
     * Set only when the host is HomeActivity, otherwise null, in which case the scroll callbacks
     * do nothing.
     */
    private FragmentHost homeCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreate runs after this and relies on the stored context being set.
        this.context = context;
    }

    private void init() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs HomeActivity to implement FragmentHost.
        if (getActivity() instanceof HomeActivity) {
            homeCallback = (FragmentHost) getActivity();
        }
        screenType = context.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(context);
        progressDialog = new LoadingDialog(context, false);
        store = new DatabaseHelper(context);
        // Opens the database only when it is not already open.
        if (!store.getDatabase().isOpen()) {
            store.open();
        }
        init();
        // Needs the context to be an Activity, since setupItemLayoutParams casts it to read the
        // display size.
        setupItemLayoutParams();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.clipping_layout, container, false);
        clippingParentLayout = (LinearLayout) view.findViewById(R.id.mLinearClippingParent);
        loginLayout = (LinearLayout) view.findViewById(R.id.mLinearClippingLogin);
        nothingFoundLayout = (LinearLayout) view.findViewById(R.id.mNothingFoundClipppingFrag);
        clippingGrid = (RecyclerView) view.findViewById(R.id.mClippingGridFrag);
        animateLayout = (FrameLayout) view.findViewById(R.id.clipping_list_animate_layout);
        loginButton = (Button) view.findViewById(R.id.mBtnLogClippingFrag);
        searchView = (SearchView) view.findViewById(R.id.lib_magazine_searchView);
        accountLayout = (RelativeLayout) view.findViewById(R.id.accountLayout);

        nothingFoundText = (TextView) view.findViewById(R.id.mTxtNothingFoundClippingFrag);
        // Scrolling up shows the host's bottom navigation and scrolling down asks the host to hide
        // it.
        clippingGrid.setOnScrollListener(new LibraryScrollListener() {
            @Override
            public void onScrollUp() {
                if (homeCallback != null) {
                    homeCallback.showBottomNavigation();
                }
            }

            @Override
            public void onScrollDown() {
                if (homeCallback != null) {
                    homeCallback.onHideBottomNavRequested();
                }
            }
        });

        ImageView accountIcon = (ImageView) view.findViewById(R.id.imgAccount);
        // Passes OS, action and page labels to AppUtils.trackEvent before opening the account
        // screen.
        accountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,Object> paramsMap=new HashMap<String, Object>();
                paramsMap.put("OS","Android");
                paramsMap.put("Action","Clipping - Account");
                paramsMap.put("Page","My Collections");
                AppUtils.trackEvent(context,paramsMap);
                Intent accountIntent = new Intent(getActivity(), AccountActivity.class);
                startActivity(accountIntent);
            }
        });
        // Loading starts here, but the adapter is created later, inside setupGrid, once the load
        // has finished.
        loadClippings();
        setLoginClickListener();
        setupSearchView();

        return view;
    }

    /**
     * Looks up the user off the UI thread and chooses what to show in onPostExecute, which does
     * nothing if the fragment is no longer added. It is public so that refresh and other callers
     * can rerun it.
     */
    public void loadClippings() {
        AsyncTask<Void, Void, Void> loadClippingTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                userDetails = store.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isAdded()) {
                    // A non-empty user ID counts as signed in; otherwise the grid is set up empty
                    // and only the login layout is shown.
                    if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                        // The grid dims to 0.3 alpha while the overlay layout fades in; after 500
                        // ms the clippings are read and fadeInGrid reverses both fades.
                        fadeOutGrid(clippingGrid, animateLayout);
                        loginLayout.setVisibility(View.GONE);
                        clippings.clear();
                        // The Handler is created on the UI thread in onPostExecute, so the delayed
                        // database read and the view changes run on that thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the clippings for the user's UUID with the flag "1". The
                                // result replaces clippings, while allClippings is cleared and
                                // refilled in place, so the adapter keeps working on the same list
                                // object.
                                clippings = store.getClippings(userDetails.getUuID(), "1");
                                allClippings.clear();
                                allClippings.addAll(clippings);
                                // With items, the account bar and the grid are shown and setupGrid
                                // attaches or refreshes the adapter; with none, only the
                                // nothing-found layout is shown.
                                if (clippings.size() > 0) {
                                    accountLayout.setVisibility(View.VISIBLE);
                                    nothingFoundLayout.setVisibility(View.GONE);
                                    clippingParentLayout.setVisibility(View.VISIBLE);
                                    setupGrid();
                                } else {
                                    accountLayout.setVisibility(View.GONE);
                                    clippingParentLayout.setVisibility(View.GONE);
                                    nothingFoundLayout.setVisibility(View.VISIBLE);
                                }
                                fadeInGrid(clippingGrid, animateLayout);
                            }
                        }, 500);
                    } else {
                        // setupGrid still runs when signed out, so the grid gets a layout manager
                        // and an adapter over the empty list.
                        setupGrid();
                        clippingParentLayout.setVisibility(View.GONE);
                        nothingFoundLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);

                    }
                }
            }
        };
        // The thread pool executor lets this load run without waiting behind tasks queued on
        // AsyncTask's default serial executor.
        loadClippingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setLoginClickListener() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the collection_store_instance preference, then starts login with request
                // code 501; onActivityResult does not check the request code.
                AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent intent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(intent, 501);
            }
        });
    }

    /**
     * The adapter does not copy the list it is given: the constructor keeps that reference, so
     * clear, addAll and remove also act on the caller's list.
     */
    private class ClippingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        LayoutInflater inflater;
        Context context;
        private List<Clippings> items = new ArrayList<Clippings>();

        public ClippingsAdapter(Context context, List<Clippings> objects) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            items = objects;
        }

        /**
         * Removes by adapter position and redraws the whole grid rather than a single row.
         */
        public void removeItem(int position) {
            items.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Clears before adding, so passing the adapter's own list would leave it empty; callers
         * pass clippings or a filtered copy.
         */
        public void replaceItems(List<Clippings> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Binds the date, notes, image and two click handlers for one row; the tap and delete
         * handlers capture this position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ClippingViewHolder clippingViewHolder = (ClippingViewHolder) viewHolder;
            try {
                // Full month name, two-digit day and four-digit year, in the device's default time
                // zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                Calendar cal = Calendar.getInstance();
                // getAd holds epoch seconds as text, so it is multiplied to milliseconds, e.g.
                // "1500000000" becomes 1500000000000. A null or non-numeric value throws, and the
                // date text is then cleared.
                cal.setTimeInMillis(Long.parseLong(items.get(position).getAd()) * 1000);
                clippingViewHolder.dateText.setText("Saved on " + sdf.format(cal.getTime()));
            } catch (Exception e) {
                clippingViewHolder.dateText.setText("");
                e.printStackTrace();
            }
            clippingViewHolder.notesText.setText(items.get(position).getNotes());
            clippingViewHolder.notesText.setTextSize(15);
            clippingViewHolder.dateText.setTextSize(13);
            String mid = items.get(position).getMid();
            String iid = items.get(position).getIid();
            String cid = items.get(position).getCid();
            // The image address joins the Backend.url result with mid, iid and cid as path
            // segments and a .jpg suffix, and ImageLoader puts the image into the row.
            String uri = app.config.Backend.url("http://media.example/app/clip/") + mid + "/" + iid + "/" + cid + ".jpg";
            imageLoader.displayImage(uri, clippingViewHolder.image);
            // Tapping the row sends a tracking event and then opens the viewer at this position.
            clippingViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String,Object> paramsMap=new HashMap<String, Object>();
                    paramsMap.put("OS","Android");
                    paramsMap.put("Action","MC - Clips - Click");
                    paramsMap.put("Page","My Collections Page");
                    paramsMap.put("Type","Clips");

                    AppUtils.trackEvent(context,paramsMap);
                    openClipping(position);
                }
            });
            // Delete sends its own tracking event, then passes the row's position, its cid and the
            // item itself to deleteClipping.
            clippingViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String,Object> paramsMap=new HashMap<String, Object>();
                    paramsMap.put("OS","Android");
                    paramsMap.put("Action","MC - Clips - Delete");
                    paramsMap.put("Page","My Collections Page");

                    AppUtils.trackEvent(context,paramsMap);
                    deleteClipping(position, items.get(position).getCid(),
                            items.get(position).getIid(),
                            items.get(position).getMid(), items.get(position).getNotes(),
                            items.get(position).getPage(), items.get(position).getUid(),
                            items.get(position).getAd(), items.get(position));
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.clipping_row, null);
            return new ClippingViewHolder(view);
        }

        /**
         * Holds one row's views. When itemLayoutParams is set, each holder gives its image that
         * one shared size, so row images match in height.
         */
        private class ClippingViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView notesText;
            private TextView dateText;
            private TextView deleteButton;
            private LinearLayout rowLayout;

            public ClippingViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.mImgClipping);
                notesText = (TextView) view.findViewById(R.id.mTxtClippingDesc);
                dateText = (TextView) view.findViewById(R.id.mTxtClippingDate);
                deleteButton = (TextView) view.findViewById(R.id.mBtnClipDelete);
                rowLayout = (LinearLayout) view.findViewById(R.id.mLinearParentClipRow);
                if (itemLayoutParams != null) {
                    image.setLayoutParams(itemLayoutParams);
                }
            }
        }
    }

    /**
     * Image height is the screen width divided by a column count. In portrait, "3" gives width/3,
     * while "2" and any other value give width/2. In landscape, "2" gives width/3 and "3" gives
     * width/4; for example, 1920 px wide with "3" gives 480 px.
     */
    private void setupItemLayoutParams() {
        int orientation = context.getResources().getConfiguration().orientation;
        DisplayMetrics metrics = new DisplayMetrics();
        // The cast assumes the attached context is an Activity.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("2")) {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (metrics.widthPixels) / 2);
                itemLayoutParams.gravity = Gravity.CENTER;
            } else if (screenType.equals("3")) {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (metrics.widthPixels) / 3);
                itemLayoutParams.gravity = Gravity.CENTER;
            } else {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (metrics.widthPixels) / 2);
                itemLayoutParams.gravity = Gravity.CENTER;
            }

        } else {
            if (screenType.equals("2")) {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (metrics.widthPixels) / 3);
                itemLayoutParams.gravity = Gravity.CENTER;
            } else if (screenType.equals("3")) {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (metrics.widthPixels) / 4);
                itemLayoutParams.gravity = Gravity.CENTER;
            }

        }

    }

    /**
     * Takes the column count from grid_count_clipping in portrait or from grid_count_clipping_land
     * otherwise, and does nothing while detached.
     */
    private void setupGrid() {
        if (isAdded()) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                final GridLayoutManager layoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_clipping));
                clippingGrid.setHasFixedSize(true);
                clippingGrid.setLayoutManager(layoutManager);
            } else {
                final GridLayoutManager layoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_clipping_land));
                clippingGrid.setHasFixedSize(true);
                clippingGrid.setLayoutManager(layoutManager);
            }

            // The adapter is built only once, over allClippings. A recreated grid that lacks it
            // gets it reattached, and a grid that already has it is just notified of the refilled
            // list.
            if (adapter == null) {
                adapter = new ClippingsAdapter(context, allClippings);
                clippingGrid.setAdapter(adapter);
            } else if (clippingGrid.getAdapter() != adapter) {
                clippingGrid.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Deletes one clipping on the server and, on success, locally as well. Without a network
     * connection only a toast is shown and no request is made.
     */
    private void deleteClipping(final int position, final String cid, final String iid, final String mid, String tags, final String page, final String uid, final String ad, final Clippings clip) {
        AsyncTask<Void, Void, DeleteClippings> deleteClippingTask = new AsyncTask<Void, Void, DeleteClippings>() {

            @Override
            protected DeleteClippings doInBackground(Void... params) {
                // Builds the request from the user's UUID, the clipping cid, the OS label and the
                // device's ANDROID_ID, and returns the service's reply, which may be null.
                userDetails = store.getUserDetails();
                BookmarkWebService webService = new BookmarkWebService(context);
                UserId userId = new UserId();
                userId.setUid(userDetails.getUuID());
                userId.setCid(cid);
                userId.setOs("android");
                userId.setUdid(Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                DeleteClippings deleteClippings = webService.deleteClippings(userId);
                return deleteClippings;
            }

            @Override
            protected void onPostExecute(DeleteClippings deleteClippings) {
                super.onPostExecute(deleteClippings);
                // A null reply shows the internet message and any status other than "Success"
                // shows a failure toast; in every case the dialog is dismissed afterwards.
                if (deleteClippings != null) {
                    if (deleteClippings.getStatus().equals("Success")) {
                        // On success the clipping is removed from the database by cid, from
                        // clippings by object, and from the grid by the captured position; if
                        // clippings is left empty, the account bar is hidden and the nothing-found
                        // text is shown.
                        store.deleteClipping(cid);
                        clippings.remove(clip);
                        adapter.removeItem(position);
                        if (clippings == null || clippings.size() == 0) {
                            accountLayout.setVisibility(View.GONE);
                            nothingFoundText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(context, "failure", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                }

                dismissProgress();

            }

            // The progress dialog shows before the request starts, and showProgress skips it if it
            // is already showing.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }
        };
        if (AppUtils.isNetworkAvailable(context)) {
            deleteClippingTask.execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Dims the first view to 0.3 alpha and brings the second to full alpha over the platform's
     * short animation time, making the second visible when its fade ends.
     */
    private void fadeOutGrid(final View fadeOutView, final View fadeInView) {
        fadeOutView.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        fadeInView.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeInView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Restores the first view to full alpha and fades the second to transparent over the long
     * animation time, setting it to GONE at the end; it is skipped when detached, because
     * getResources then throws.
     */
    private void fadeInGrid(final View fadeInView, final View fadeOutView) {
        if (isAdded()) {
            fadeInView.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            fadeOutView.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOutView.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Returning false leaves submit handling to the SearchView, since filtering already happens as
     * the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Non-empty text filters the grid, and empty text puts the full clippings list back into
        // the grid when that list has items.
        if (!query.equals("")) {
            if (!query.equals("")) {
                filterClippings(query);
            }
        } else {
            if (clippings != null && clippings.size() > 0) {
                adapter.replaceItems(clippings);
            }
        }
        return false;
    }

    /**
     * Case-insensitive substring match on notes, e.g. "Tax" matches "new tax rules". Matches
     * replace the grid items and hide the nothing-found text; with no match the grid keeps its
     * current items and only the text is shown.
     */
    private void filterClippings(String query) {
        ArrayList<Clippings> filteredList = new ArrayList<Clippings>();
        for (Clippings clip : clippings) {
            if (clip.getNotes().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(clip);
            }
        }
        if (filteredList.size() > 0) {
            adapter.replaceItems(filteredList);
            nothingFoundText.setVisibility(View.GONE);
        } else {
            nothingFoundText.setVisibility(View.VISIBLE);
        }
    }

    private void openClipping(int position) {
       // Same preference reset as the login button; the viewer is then started with request code
       // 503.
       AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", false);
        Intent intent = new Intent(context, ClippingActivity.class);
        intent.putExtra("position", position);
        // The activity receives the list currently shown together with the tapped index.
        intent.putParcelableArrayListExtra("clipList", allClippings);
        startActivityForResult(intent, 503);
    }

    /**
     * The searchable info comes from the host activity's component, the field stays expanded,
     * there is no submit button and no fullscreen keyboard, and this fragment listens to it.
     */
    private void setupSearchView() {
        SearchManager searchManager =
                (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(false);
        searchView.setIconified(false);

        // Styles the inner text field and close button, found by the SearchView's own view ids;
        // the font is loaded from the app's assets.
        EditText searchET = (EditText) searchView.findViewById(R.id.search_src_text);
        Typeface hindLight = Typeface.createFromAsset(context.getAssets(), "Hind-Light.ttf");
        searchET.setTypeface(hindLight);
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);
        // The cursor drawable is set through the private TextView field
        try {
            // If the private field is absent or cannot be set, the exception is printed and the
            // default cursor stays.
            Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorField.setAccessible(true);
            cursorField.set(searchET, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }


        searchET.setHint(getResources().getString(R.string.search_magazines));
        searchET.setTextAppearance(getActivity(), R.style.text_style_grey_black_white);
        searchET.setTextSize(14);
        searchET.setCursorVisible(true);
        searchET.setPadding(0, 0, 0, 0);
    }

    /**
     * Public entry that reloads the user and the clippings through loadClippings.
     */
    public void refresh() {
        loadClippings();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns result code 104 with non-null data only redraws the grid from
        // its current list and does not reload from the database.
        if (data != null) {
            if (resultCode == 104) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Shows the dialog only when it is not already visible, so repeated calls do not open it
     * again.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
