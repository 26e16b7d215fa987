/*
 * Shows the signed-in user's saved magazines as a grid of covers, with a search box that filters
 * them by name and separate panels for the logged-out and empty states. When the view is created,
 * user details are read off the main thread. If a user ID is present, the fragment waits one
 * second and then loads purchases from the local database, filtered by age rating and store
 * language. The purchases field keeps the unfiltered results, while magazineList backs the
 * adapter, so filtering copies matches from the first into the second. calculateItemSize runs in
 * onCreate so that itemWidth and itemHeight are set before any view holder sizes its cover.
 */
package app.library;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;
import com.evrorex.maglibrary.AccountActivity;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.Purchases;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserId;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;
import com.evrorex.maglibrary.views.LoadingDialog;
import database.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment registers itself as the SearchView's query listener in setupSearchView, so every
 * text change reaches onQueryTextChange.
 */
public class FavouritesFragment extends Fragment implements SearchView.OnQueryTextListener {

    private LinearLayout favouriteLayout, loginLayout,nothingFoundLayout;
    private RelativeLayout accountLayout;
    private ImageLoader imageLoader;
    private Button loginButton;
    private TextView nothingFoundText, loginDescText;
    private RecyclerView recyclerView;
    private MagazineAdapter adapter;
    /**
     * calculateItemSize fills itemWidth and itemHeight, and view holders read them. position is
     * read from the arguments bundle.
     */
    private int itemWidth, itemHeight,position;
    /**
     * Holds the full, unfiltered result of the last load and is the source that filterMagazines
     * searches. The background load replaces it with a new list rather than filling it.
     */
    ArrayList<Purchases> purchases=new ArrayList<>();
    private DatabaseHelper database;
    private String screenType;
    private DisplayMetrics displayMetrics;
    private SearchView searchView;
    private Context context;
    private FragmentHost scrollCallback;
    /**
     * "1" selects the favourites path. With any other value the delayed load does nothing, and the
     * logged-out text switches to the bookmarks message.
     */
    private String collectionType="1";
    private LoadingDialog progressDialog;
    /**
     * Handed to the adapter by reference, so the adapter's setMagazines clears and refills this
     * same list.
     */
    private  List<Purchases> magazineList =new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreate, which runs after onAttach and casts it to FragmentHost. A host
        // activity that does not implement that interface makes onCreate throw ClassCastException.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scrollCallback = (FragmentHost) context;
        screenType = context.getResources().getString(com.evrorex.maglibrary.R.string.screen_type);
        imageLoader = new ImageLoader(context);
        database = new DatabaseHelper(context);
        // Opens the shared database only when it is closed, so a connection that is already open
        // is reused.
        if (!database.getDatabase().isOpen())
            database.openDatabase();

        // Requires an arguments bundle. getArguments() returning null would throw here, and a
        // missing "position" key yields 0.
        position = getArguments().getInt("position");

        // Needs the host activity, which is available here because onCreate follows onAttach.
        calculateItemSize();
        collectionType="1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // a container.
        View favouriteView = inflater.inflate(com.evrorex.maglibrary.R.layout.favourite_layout, null);
        favouriteLayout = (LinearLayout) favouriteView.findViewById(com.evrorex.maglibrary.R.id.mLinearFavourite);
        loginLayout= (LinearLayout) favouriteView.findViewById(com.evrorex.maglibrary.R.id.mLinearFavLogin);
        nothingFoundLayout = (LinearLayout) favouriteView.findViewById(com.evrorex.maglibrary.R.id.mNothingFoundFavFrag);
        recyclerView= (RecyclerView) favouriteView.findViewById(com.evrorex.maglibrary.R.id.mGridFavourite);
        nothingFoundText= (TextView) favouriteView.findViewById(com.evrorex.maglibrary.R.id.mTxtNothingFoundFavFrag);
        loginDescText= (TextView) favouriteView.findViewById(com.evrorex.maglibrary.R.id.mTxtLoginMagazineDesc);
        loginButton= (Button) favouriteView.findViewById(com.evrorex.maglibrary.R.id.mBtnLogFavFrag);
        searchView= (SearchView) favouriteView.findViewById(com.evrorex.maglibrary.R.id.lib_magazine_searchView);
        accountLayout= (RelativeLayout) favouriteView.findViewById(com.evrorex.maglibrary.R.id.accountLayout);
        progressDialog = new LoadingDialog(context);

        // Forwards scroll-driven hide and show events to the host, so its bars collapse while the
        // grid scrolls.
        recyclerView.setOnScrollListener(new LibraryScrollListener() {
            @Override
            public void onHide() {
                if (scrollCallback != null) {
                    scrollCallback.hideBars();
                }
            }

            @Override
            public void onShow() {
                if (scrollCallback != null) {
                    scrollCallback.showBars();
                }
            }
        });

        favouriteView.findViewById(com.evrorex.maglibrary.R.id.imgAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Analytics event recording that the account icon was tapped on the collections
                // page.
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Action", "Favorites - Account");
                map.put("Page", "My Collections");
                AppUtils.logEvent(context, map);

                Intent intentAccount = new Intent(getActivity(), AccountActivity.class);
                startActivity(intentAccount);
            }
        });

        // Loading starts before the login button and search view are set up. Its results arrive
        // asynchronously, after this method has returned the view.
        loadUserCollection();

        setupLoginButton();
        setupSearchView();

        return favouriteView;
    }

    /**
     * Works in two stages: a background read of user details, then, on the main thread, a choice
     * between the logged-in path (a delayed background purchase load) and the logged-out panel.
     * Both stages skip all UI work if the fragment is no longer added.
     */
    public void loadUserCollection() {

            new AsyncTask<Void, Void, Void>() {

                private UserDetails userDetails;

                @Override
                protected Void doInBackground(Void... params) {
                    userDetails =  database.getUserDetails();

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Guards against touching views and resources after the fragment has been
                    // detached while the background read ran.
                    if(isAdded()) {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        // A user ID that is null or "" counts as logged out. userDetails itself
                        // must be non-null, or this line throws.
                        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                            loginLayout.setVisibility(View.GONE);
                            Handler handler = new Handler();
                            // The purchase load starts one second after the check, posted to a
                            // Handler on the main thread.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(collectionType.equals("1")){
                                        // Clears the current list on the main thread. The
                                        // background task then swaps in a fresh list from the
                                        // database.
                                        purchases.clear();
                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void... params) {

                                                String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                                                UserId userId = new UserId();
                                                userId.setUid(userDetails.getUuID());
                                                userId.setUdid(deviceId);
                                                userId.setDev("android");
                                                userId.setOs("android");

                                                // The stored language value, defaulting to
                                                // mag_lang='All', is passed unchanged to
                                                // getPurchases as its language filter.
                                                String storeLanguage = "" + AppPreferences.getInstance(getActivity()).getString("store_language", "mag_lang='All'");

                                                purchases = database.getPurchases(userDetails.getAgeRating(), storeLanguage);
                                                // Appends the new results to the list the adapter
                                                // displays. That list is only appended to here,
                                                // never cleared.
                                                magazineList.addAll(purchases);

                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(Void result) {
                                                super.onPostExecute(result);

                                                // A non-empty result shows the account header and
                                                // the grid. An empty one hides everything except the
                                                // nothing-found panel.
                                                if (purchases.size() > 0) {
                                                    accountLayout.setVisibility(View.VISIBLE);
                                                    nothingFoundLayout.setVisibility(View.GONE);
                                                    favouriteLayout.setVisibility(View.VISIBLE);
                                                    updateGridLayout();
                                                } else {
                                                    accountLayout.setVisibility(View.GONE);
                                                    favouriteLayout.setVisibility(View.GONE);
                                                    loginLayout.setVisibility(View.GONE);
                                                    nothingFoundLayout.setVisibility(View.VISIBLE);
                                                }
                                                // Dismisses the loading dialog only if it is still
                                                // showing, so a dialog closed elsewhere is not
                                                // dismissed twice.
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            }, 1000L);
                        } else {
                            // Even when logged out, the grid still gets its layout manager and
                            // adapter, so later calls to refreshGrid or to search find an adapter
                            // in place.
                            updateGridLayout();

                            favouriteLayout.setVisibility(View.GONE);
                            nothingFoundLayout.setVisibility(View.GONE);
                            loginLayout.setVisibility(View.VISIBLE);
                            if (collectionType.equals("1")) {
                                loginDescText.setText(context.getResources().getString(com.evrorex.maglibrary.R.string.please_login_to_view_your_favourite_magazines));
                            } else {
                                loginDescText.setText(context.getResources().getString(com.evrorex.maglibrary.R.string.please_login_to_view_your_bookmarks));
                            }
                            // Records "Logout" under the refreshMyCollection preference key.
                            AppPreferences.getInstance(context).putString("refreshMyCollection", "Logout");
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Public entry point so code outside this fragment can reapply the grid layout and refresh the
     * adapter.
     */
    public void refreshGrid() {
        updateGridLayout();
    }

    /**
     * Rebuilds the layout manager on every call and then either creates, reattaches or refreshes
     * the adapter. It is skipped entirely when the fragment is not added.
     */
    private void updateGridLayout() {
        if(isAdded()) {

            // The grid uses 2 columns in portrait and 4 otherwise. This is separate from the
            // magazinesPerRow count that calculateItemSize uses for cover size.
            if (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(gridLayoutManager);
            }

            // The first call creates the adapter over magazineList. If the RecyclerView holds a
            // different adapter, this one is reattached. Otherwise only a data-changed
            // notification is sent.
            if (adapter == null) {
                adapter = new MagazineAdapter(context, magazineList);
                recyclerView.setAdapter(adapter);
            } else if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Case-insensitive substring match on the magazine name, lowercased with the default locale.
     * For example, the query "OG" matches "Vogue" because "vogue" contains "og".
     */
    private void filterMagazines(String query) {
        ArrayList<Purchases> filteredMagazies = new ArrayList<>();
        for (Purchases magazine : purchases) {
            if (magazine.getMagName().toLowerCase().contains(query.toLowerCase())) {
                filteredMagazies.add(magazine);
            }
        }

        // With no matches, the grid is hidden and the nothing-found panel is shown. The adapter
        // keeps its previous contents until a later query matches.
        if (filteredMagazies.size() > 0) {
            adapter.setMagazines(filteredMagazies);
            nothingFoundLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            nothingFoundLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears collection_store_instance before opening login. Request code 501
                // identifies this launch among activity results.
                AppPreferences.getInstance(context).putBoolean("collection_store_instance", false);
                Intent intent=new Intent(context,LoginNewActivity.class);
                startActivityForResult(intent,501);
            }
        });
    }

    private void setupSearchView() {

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        // Searchable configuration comes from the hosting activity's component, so getActivity()
        // must be non-null here.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(33554432);
        searchView.setFocusable(false);
        searchView.setIconified(false);
        // The inner text field and the close button are found by ids from the imported R class.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);

        searchEditText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Light.ttf"));
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(getResources().getColor(com.evrorex.maglibrary.R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);
        // The cursor drawable has no public setter here, so it is set through reflection.
        try {
            // If the private field is missing or inaccessible, the exception is caught and
            // printed, and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, com.evrorex.maglibrary.R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchEditText.setHint(getResources().getString(com.evrorex.maglibrary.R.string.search_magazines));
        // Applied before setTextSize, so the 14sp size overrides whatever size the style sets.
        searchEditText.setTextAppearance(getActivity(), com.evrorex.maglibrary.R.style.text_style_grey_black_white);
        searchEditText.setTextSize(14);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);
    }

    /**
     * Derives the cover size from screen width and a per-row count chosen by screen_type and
     * orientation. For example, a 1080px-wide screen with type "2" in portrait gives 3 per row:
     * 1080 / 3 = 360, so itemWidth is 340 and itemHeight is 480.
     */
    public void calculateItemSize() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int magazinesPerRow = 2;

        // screen_type "1" keeps 2 per row. "2" gives 3 in portrait and 4 in landscape, and "3"
        // gives 4 or 6. Any other value falls back to the default of 2.
        if (getActivity().getResources().getString(com.evrorex.maglibrary.R.string.screen_type).equalsIgnoreCase("1")) {
            magazinesPerRow = 2;
        } else if (getActivity().getResources().getString(com.evrorex.maglibrary.R.string.screen_type).equalsIgnoreCase("2")) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                magazinesPerRow=3;
            } else {
                magazinesPerRow=4;
            }
        } else if (getActivity().getResources().getString(com.evrorex.maglibrary.R.string.screen_type).equalsIgnoreCase("3")) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                magazinesPerRow=4;
            } else {
                magazinesPerRow=6;
            }
        }

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Integer division drops the remainder. The cover is 20px narrower than its column and
        // 120px taller than the column width.
        int columnWidth = screenWidth / magazinesPerRow;
        itemWidth = columnWidth - 20;
        itemHeight = columnWidth + 120;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any non-empty text filters the list. Empty text restores the full list from purchases
        // and shows the grid again.
        if (!newText.equals("")) {
            if (!newText.equals(""))
                filterMagazines(newText);
        } else {
            if (purchases != null && purchases.size() > 0) {
                // Restores the full result only when there is one. With an empty or null list the
                // adapter keeps whatever it last showed.
                adapter.setMagazines(purchases);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Returning false leaves the SearchView to apply its default handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing beyond the default, because filtering already happens as the
        // text changes and the submit button is disabled.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing focus on resume stops the search field from grabbing focus and raising the
        // keyboard when the screen returns.
        searchView.clearFocus();
    }

    /**
     * Binds each magazine to a cover and name tile, and opens the issue screen when a cover is
     * tapped.
     */
    private class MagazineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        LayoutInflater inflater;
        private List<Purchases> magazines =new ArrayList<>();

        public MagazineAdapter(Context context, List<Purchases> magazines) {

            inflater = LayoutInflater.from(context);
            // Keeps the caller's list by reference rather than copying it, so the fragment's
            // magazineList and this field are the same object.
            this.magazines=magazines;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent. Sizing comes from the layout params set in the view
            // holder instead.
            View view = inflater.inflate(com.evrorex.maglibrary.R.layout.purchasescreen, null);
            MagazineViewHolder holder = new MagazineViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder view, final int position) {

            final MagazineViewHolder holder = (MagazineViewHolder) view;
            holder.nameText.setText(magazines.get(position).getMagName());
            // The cover is requested through ImageLoader from a fixed base address followed by the
            // magazine ID.
            imageLoader.displayImage("https://images.example/static/mag/"+magazines.get(position).getMagId(), holder.cover);

            // A new listener is attached on every bind and captures the bound position, so
            // recycled views open the magazine they currently show.
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Magazine Page");
                    map.put("Action", "MC - Faves - Magazine Click");
                    map.put("Page", "My Collections Page");
                    AppUtils.logEvent(context, map);

                    // The library extras are added only when current_lib_id is non-empty.
                    // libAgeRating defaults to "8" when it is unset.
                    String libraryId = AppPreferences.getInstance(getActivity()).getString("current_lib_id", "");
                    String libAgeRating = AppPreferences.getInstance(getActivity()).getString("libAgeRating", "8");
                    AppPreferences.getInstance(context).putBoolean("collection_store_instance", false);
                    Intent intent = new Intent(context, IssueActivityNew.class);
                    intent.putExtra("magazine_id", "" + magazines.get(position).getMagId());
                    if (libraryId != null && !libraryId.isEmpty()) {
                        intent.putExtra("isLib", true);
                        intent.putExtra("libraryId", libraryId);
                        intent.putExtra("libAgeRating", libAgeRating);
                    }
                    // Request code 104 identifies issue launches from this grid among activity
                    // results.
                    startActivityForResult(intent, 104);
                }
            });

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return magazines.size();
        }

        /**
         * Clears the backing list and then copies in the new one. Passing the backing list itself
         * would empty it before the copy, leaving nothing to show.
         */
        public void setMagazines(List<Purchases> magazineList) {

            magazines.clear();
            magazines.addAll(magazineList);
            notifyDataSetChanged();
        }

        private class MagazineViewHolder extends RecyclerView.ViewHolder {

            private ImageView cover;
            private TextView nameText;
            private ImageView goldBadge;

            /**
             * Sizes the cover and the gold badge to the same itemWidth by itemHeight box computed
             * by the fragment. They are given FrameLayout params, so both views' parent is
             * expected to be a FrameLayout.
             */
            public MagazineViewHolder(View itemView) {
                super(itemView);
                cover = (ImageView) itemView.findViewById(com.evrorex.maglibrary.R.id.img);
                cover.setAdjustViewBounds(true);
                cover.setScaleType(ImageView.ScaleType.FIT_XY);

                goldBadge = (ImageView) itemView.findViewById(com.evrorex.maglibrary.R.id.mag_Gold);
                goldBadge.setAdjustViewBounds(true);
                goldBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);

                nameText = (TextView) itemView.findViewById(com.evrorex.maglibrary.R.id.home_grid_mag_name);
                // Selecting the name view lets a marquee ellipsize scroll, if the layout sets one.
                nameText.setSelected(true);

                FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                cover.setLayoutParams(imageViewParams);
                goldBadge.setLayoutParams(imageViewParams);
            }
        }
    }
}
