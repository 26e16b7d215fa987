/*
 * Shows a grid of magazine categories that the user toggles as interests, and keeps the chosen
 * ids, in the order they were added, as a comma-separated string under the "mag_orderid"
 * preference. onCreateView builds the grid, opens the database and starts fetchCategories. When
 * online, that method fills the local category cache from the network if it is empty, then calls
 * loadCategories to flag saved ids and bind a new adapter. A tap in CategoryViewHolder flips a
 * category's flag, restyles its cell and informs the host through InterestsCallback. It then calls
 * updateSelectedOrder, which rewrites the id string and downloads that category's magazines in the
 * background.
 */
package app.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.SettingsActivity;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.CategoryMagazines;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.views.LoadingDialog;
import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

@SuppressLint({"NewApi" })
public class InterestsFragment extends Fragment {
    // Callbacks the host activity receives when it implements this interface, which onAttach
    // checks. Every call site guards them with a null check, so a host that doesn't implement it
    // simply gets no notifications.
    public interface InterestsCallback {
        void onFragmentNameReported(String fragmentName);

        void onCategorySelectionChanged(String categoryId, boolean checked);

        void onSelectionCountChanged(int totalCount);
    }

    // Binds categories to grid cells. The constructor copies the given list into the adapter's own
    // list, so later adds or removes on the source list are not seen. The Category objects
    // themselves are shared, though, so selection flags set elsewhere show up on the next bind.
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        private List<Category> categories = new ArrayList<>();
        private ImageLoader imageHelper;

        public CategoryAdapter(List<Category> launches) {
            categories.addAll(launches);
            imageHelper = new ImageLoader(InterestsFragment.this.getContext());
        }

        /**
         * Anything that is not a Category is ignored. A selected cell gets the selected
         * background, a white title and a visible tick; any other cell gets the unselected
         * background, a black title and no tick. The image is resized on every bind, so cells pick
         * up sizes recomputed by refreshLayout.
         */
        void bindCategory(CategoryViewHolder holder, Object item) {
            if (!(item instanceof Category)) {
                return;
            }

            Category category = (Category) item;
            // Names are upper-cased with the English locale so the result doesn't change with the
            // device language.
            holder.title.setText(category.getName().toUpperCase(Locale.ENGLISH));
            if (category.isSelected()) {
                holder.translucentImage.setBackgroundResource(R.drawable.interest_select);
                holder.title.setTextColor(getResources().getColor(R.color.white));
                holder.tickImage.setVisibility(View.VISIBLE);

            } else {
                holder.translucentImage.setBackgroundResource(R.drawable.interest_un_select);
                holder.title.setTextColor(getResources().getColor(R.color.black));
                holder.tickImage.setVisibility(View.GONE);

            }
            applyItemSize(holder.image, holder.translucentImage);
        }

        public Category getCategory(int position) {
            return categories.get(position);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            bindCategory(holder, categories.get(position));
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, null);
            return new CategoryViewHolder(rowView);
        }

        /**
         * Changes only the model flag and makes no notify call, so the caller must update the
         * cell's views itself, as onClick does.
         */
        public void setCategorySelected(int position, boolean isSelected) {
            categories.get(position).setSelected(isSelected);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    // Holds one grid cell's views and handles taps on the whole cell, toggling that category's
    // interest state.
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Views
        public final TextView title;
        public final ImageView image;
        public final ImageView translucentImage;
        public final ImageView tickImage;

        public CategoryViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            // Find subviews
            title = (TextView) view.findViewById(R.id.item_title);
            // The size is in sp, the unit setTextSize uses by default. setSelected(true) lets the
            // title scroll if the layout gives it marquee ellipsizing.
            title.setTextSize(14);
            title.setSelected(true);
            image = (ImageView) view.findViewById(R.id.item_img);
            translucentImage = (ImageView) view.findViewById(R.id.trasculent_img);
            tickImage = (ImageView) view.findViewById(R.id.tick_mark_img);

            // Sized when created as well as on each bind, using whatever cell sizes are current at
            // that moment.
            applyItemSize(image, translucentImage);
        }

        @Override
        public void onClick(View v) {
            // Get adapter position
            int position = getAdapterPosition();
            final ImageView image = ((ImageView) v.findViewById(R.id.item_remove));
            final ImageView translucetImage = (ImageView) v.findViewById(R.id.trasculent_img);
            final TextView title = (TextView) v.findViewById(R.id.item_title);
            final ImageView tickImage = (ImageView) v.findViewById(R.id.tick_mark_img);

            // The adapter position indexes allCategories directly. This relies on the adapter's
            // list holding the same categories in the same order, which loadCategories keeps by
            // building its list from allCategories in order.
            if (allCategories.get(position).isSelected()) {
                // Analytics are sent only when the fragment sits inside SettingsActivity; anywhere
                // else, toggling logs nothing.
                if (getActivity() instanceof SettingsActivity) {
                    HashMap<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("OS", "Android");
                    eventValues.put("Type", "My Interests Page");
                    eventValues.put("Action", "SP - My Interests Remove");
                    eventValues.put("Page", "Settings Page");
                    AppUtils.logEvent(context, eventValues);
                }

                // The flag is cleared before updateSelectedOrder runs, because that method reads
                // it back from the adapter to choose between removing and appending the id.
                categoryAdapter.setCategorySelected(position, false);
                image.setVisibility(View.INVISIBLE);
                allCategories.get(position).setSelected(false);
                translucetImage.setBackgroundResource(R.drawable.interest_un_select);
                this.title.setTextColor(getResources().getColor(R.color.black));
                tickImage.setVisibility(View.GONE);
                if (listener != null)
                    listener.onCategorySelectionChanged(allCategories.get(position).getCategory_id(), false);
                updateSelectedOrder(allCategories.get(position).getCategory_id(), allCategories.get(position).getName(), position);
            } else {
                if (getActivity() instanceof SettingsActivity) {
                    HashMap<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("OS", "Android");
                    eventValues.put("Type", "My Interests Page");
                    eventValues.put("Action", "SP - My Interests Add");
                    eventValues.put("Page", "Settings Page");
                    AppUtils.logEvent(context, eventValues);
                }

                // The flag is set to true first so that updateSelectedOrder sees the cell as
                // selected and appends its id to the end of the saved order.
                categoryAdapter.setCategorySelected(position, true);
                allCategories.get(position).setSelected(true);
                image.setVisibility(View.VISIBLE);
                translucetImage.setBackgroundResource(R.drawable.interest_select);
                title.setTextColor(getResources().getColor(R.color.white));
                tickImage.setVisibility(View.VISIBLE);
                if (listener != null)
                    listener.onCategorySelectionChanged(allCategories.get(position).getCategory_id(), true);
                updateSelectedOrder(allCategories.get(position).getCategory_id(), allCategories.get(position).getName(), position);
            }
            // The count is the number of ids stored in "mag_orderid" after the update. An empty
            // string counts as no ids.
            if (listener != null) {
                String sp = AppPreferences.getInstance(context).getString("mag_orderid");
                String[] spArr = sp.split(",");
                listener.onSelectionCountChanged(sp.length() == 0 ? 0 : spArr.length);
            }
        }
    }

    // Recycler view, adapters & model data
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CategoryAdapter categoryAdapter;
    // Categories handed to the adapter once the saved id list has been applied. The same list
    // object is cleared and refilled on each loadCategories call.
    private final ArrayList<Category> visibleCategories = new ArrayList<>();
    // Full category list from the database, replaced as a whole after each fetch. Click handling
    // indexes it by adapter position.
    private ArrayList<Category> allCategories = new ArrayList<>();
    // Only "1" is used. It selects which saved list loadCategories reads, and it makes
    // updateSelectedOrder save the order and fetch magazines.
    private String viewMode = "1";
    private TextView swipeText;
    private TextView dummyText;
    private android.content.Context context;
    private InterestsCallback listener;

    private Point point;

    // Pixel sizes derived from the screen width in computeItemSizes; they stay 0 until that method
    // has run.
    private int cellWidth;
    private int cellHeight;
    private int largeCellHeight;
    private int largeCellWidth;
    private DatabaseHelper database;
    private LoadingDialog loadingDialog;
    private TextView labelText;
    private String userId = "";
    private String source = "";
    private TextView myInterestText;
    // Value of the screen_type string resource. "1" switches to the two-column portrait grid with
    // taller cells.
    private String screenType = "";
    private String libraryId;

    // Applies the saved interest ids to allCategories and binds a new adapter. Example: with
    // "mag_temp_selected" holding "4,9", every non-null category goes into visibleCategories, and
    // those with id 4 or 9 are flagged selected; the others keep whatever flag they already had.
    // With no saved ids, allCategories is reloaded from the database and bound only if the cache
    // for the type has rows; otherwise the current adapter stays in place.
    private void loadCategories(String type) {
        visibleCategories.clear();

        String[] spArr = null;

        // The database is created and opened on demand in case this runs before initDatabase.
        if (database == null)
            database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen()) database.open();

        // userId becomes null when no user row exists; either way, the same preference is read
        // below.
        UserDetails userDetails = database.getUserDetails();
        if (userDetails != null)
            userId = userDetails.getUuID();
        else
            userId = null;

        // Each load starts from the "mag_temp_selected" value, which is copied over "mag_orderid"
        // before anything is read.
        AppPreferences.getInstance(context).setString("mag_orderid", AppPreferences.getInstance(context).getString("mag_temp_selected"));
        String sp = "";
        // Only type "1" reads a saved list; any other type leaves sp empty and takes the database
        // branch.
        if (type.equals("1")) {
            if (userId != null && !userId.equalsIgnoreCase("")) {
                sp = AppPreferences.getInstance(context).getString("mag_orderid");
            } else {
                sp = AppPreferences.getInstance(context).getString("mag_orderid");
            }
        }

        // For a String, this condition is true exactly when it is non-empty.
        if (sp.length() > 0 || !sp.equalsIgnoreCase("")) {
            spArr = sp.split(",");

            for (int i = 0; i < allCategories.size(); i++) {
                Category category = allCategories.get(i);
                if (category != null) {
                    // Ids are matched by exact, case-sensitive string equality against each entry
                    // of the split list.
                    if (Arrays.asList(spArr).contains(category.getCategory_id())) {
                        category.setSelected(true);
                        visibleCategories.add(category);
                    } else {
                        visibleCategories.add(category);
                    }
                }
            }
            categoryAdapter = new CategoryAdapter(visibleCategories);
            recyclerView.setAdapter(categoryAdapter);
        } else {
            if (database.getCachedCategories(type).size() > 0) {
                allCategories = database.getCategories(type);
                categoryAdapter = new CategoryAdapter(allCategories);
                recyclerView.setAdapter(categoryAdapter);
            }
        }
    }

    // Adds or removes selectedId in the "mag_orderid" list according to the category's current
    // flag, keeping earlier ids in their order. Both branches build sp with a comma before every
    // id and strip the first comma before saving. Example: with "3,7" stored and 9 selected, sp is
    // ",3,7,9" and "3,7,9" is saved. Deselecting 7 from that gives ",3,9" and saves "3,9". On
    // append, no check is made for an id that is already present.
    private void updateSelectedOrder(String selectedId, String selectedName, int pos) {
        boolean isSelected = ((CategoryAdapter) recyclerView.getAdapter()).getCategory(pos).isSelected();
        String sp = "";
        String tempSp = "";
        if (isSelected) {
            tempSp = AppPreferences.getInstance(context).getString("mag_orderid");
            // An empty preference takes the id alone, so the list never starts with a comma.
            if (tempSp.length() == 0) {
                tempSp = selectedId;
            } else {
                tempSp = AppPreferences.getInstance(context).getString("mag_orderid") + "," + selectedId;
            }

            AppPreferences.getInstance(context).setString("mag_orderid", tempSp);
            // The list is saved, read back and re-split; the loop rebuilds the same ids with a
            // leading comma each, so both branches feed the shared saving code below.
            tempSp = AppPreferences.getInstance(context).getString("mag_orderid");
            String[] tempSpArr = tempSp.split(",");
            int size = tempSpArr.length;
            for (int i = 0; i < size; i++) {
                sp += ("," + tempSpArr[i]);
            }
        } else {
            tempSp = AppPreferences.getInstance(context).getString("mag_orderid");
            String[] tempSpArr = tempSp.split(",");
            int size = tempSpArr.length;
            for (int i = 0; i < size; i++) {
                // Every entry equal to selectedId, ignoring case, is dropped. Removing from an
                // empty list splits into one empty entry, so sp becomes "," and an empty string is
                // saved.
                if (!tempSpArr[i].equalsIgnoreCase(selectedId)) {
                    sp += ("," + tempSpArr[i]);
                }
            }
        }
        if (viewMode.equals("1")) {
            if (sp.length() > 0) {
                String finalCategory = sp.substring(1, sp.length());
                AppPreferences.getInstance(context).setString("mag_orderid", finalCategory);
                // Four or more chosen ids switch the hint to the awsome_swipe text, and fewer show
                // the grid title text. With "3,7,9" the count is 3, so the title text is shown.
                if (finalCategory.split(",").length >= 4) {
                    swipeText.setText(getResources().getString(R.string.awsome_swipe));
                } else {
                    swipeText.setText(getResources().getString(R.string.gridview_TitleText));
                }
            } else {
                AppPreferences.getInstance(context).setString("mag_orderid", "");
            }

            // Runs both when adding and when removing, downloading magazines for the tapped
            // category in the background.
            fetchCategoryMagazines(selectedId);
        }
    }

    // Sets the image's height, and in the large landscape case also its width, from the cell
    // sizes. Example on a 1080 px wide screen: cellWidth is 216 and largeCellHeight is 432. A
    // large-screen portrait image is 432 high, a normal one 216 high, and a large-screen landscape
    // image is 216 by 216. The other cases keep the translucent overlay's width so the two images
    // line up.
    private void applyItemSize(ImageView imageView, ImageView translucentImage) {
        if (imageView == null || translucentImage == null)
            return;

        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {// Portrait
            if (screenType.equalsIgnoreCase("1")) {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(translucentImage.getLayoutParams().width, largeCellHeight));
            } else {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(translucentImage.getLayoutParams().width, cellWidth));
            }
        } else {
            if (screenType.equalsIgnoreCase("1")) {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(largeCellWidth, largeCellWidth));
            } else {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(translucentImage.getLayoutParams().width, cellHeight));
            }
        }
    }

    // Opens the database and, when a view exists, starts the category fetch. The fetch is
    // asynchronous, so the loadCategories call that comes next in onCreateView sees allCategories
    // as it stands at that point. The list is loaded again when the fetch finishes.
    private void initDatabase(View rootView) {
        database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen()) database.open();

        if (rootView == null)
            return;

        fetchCategories(viewMode);
    }

    // Both small sizes are a fifth of the screen width, and the tall height is two fifths,
    // truncated to int. Example: a screen 1440 px wide gives cellWidth and cellHeight of 288 and
    // largeCellHeight of 576; largeCellWidth equals cellWidth.
    private void computeItemSizes() {
        point = AppUtils.getScreenSize(context);

        cellWidth = (int) ((point.x / 5f));
        cellHeight = cellWidth;

        largeCellHeight = (int) ((point.x / 2.5));
        largeCellWidth = cellWidth;
    }

    // Must run before initDatabase and loadCategories, which need recyclerView and screenType.
    // Portrait grids get 2 columns when screenType is "1" and 3 otherwise; landscape always gets
    // 4.
    private void setupViews(View mainView) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.my_recycler_view);

        // Add spacing in-between adapter items
        recyclerView.addItemDecoration(new SpacingItemDecoration(15)); // 15 = Spacing pixels

        screenType = context.getString(R.string.screen_type);
        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {// Portrait
            if (screenType.equalsIgnoreCase("1")) {
                layoutManager = new GridLayoutManager(context, 2); // 2 = Column Length
            } else {
                layoutManager = new GridLayoutManager(context, 3); // 3 = Column Length
            }
        } else { // Landscape and other screen sizes
            layoutManager = new GridLayoutManager(context, 4); // 4 = Column Length
        }
        // A fixed size tells the RecyclerView that item changes don't resize it, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        swipeText = (TextView) mainView.findViewById(R.id.swipe_textView);
        dummyText = (TextView) mainView.findViewById(R.id.dummyTextView);
        labelText = (TextView) mainView.findViewById(R.id.mTxtLabel);
        myInterestText = (TextView) mainView.findViewById(R.id.mTxtMyInterest);
        // When opened from settings, the generic label is hidden and the My Interests heading is
        // shown. Otherwise only the label is made visible, and the heading keeps the visibility
        // its layout gives it.
        if (source.equals("settings")) {
            labelText.setVisibility(View.GONE);
            myInterestText.setVisibility(View.VISIBLE);
        } else {
            labelText.setVisibility(View.VISIBLE);
        }
    }

    // Fetch data
    private void fetchCategories(final String type) {
        // Without a network nothing is loaded, not even from the cache; only a toast is shown.
        if (AppUtils.isNetworkAvailable(getActivity())) {

            (new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    // Runs off the main thread: the database reads, preference reads and the
                    // blocking Retrofit execute call all happen here.
                    String type = params[0];

                    // On a cache hit nothing is read here; onPostExecute replaces allCategories
                    // from the database on the main thread before rebuilding the list.
                    if (database.getCachedCategories(type).size() > 0) {
                        return true;
                    } else {
                        // After a download only the database is filled here; onPostExecute then
                        // reads allCategories back from it.
                        HashMap<String, String> params1 = new HashMap<String, String>();
                        String language = Locale.getDefault().getLanguage();
                        // Falls back to "en" when the default locale reports no language.
                        if (language == null || language.equalsIgnoreCase("")) {
                            language = "en";
                        }
                        params1.put("lang", language);

                        // When libraryId is null, empty or "0", it falls back first to
                        // "libraryIdList" and then to "smartzone_libId". The value found stays in
                        // the field for later fetches.
                        if (libraryId == null || libraryId.equals("") || libraryId.equals("0"))
                            libraryId = AppPreferences.getInstance(context).getStringOrDefault("libraryIdList", "");

                        if (libraryId == null || libraryId.equals("") || libraryId.equals("0"))
                            libraryId = AppPreferences.getInstance(context).getStringOrDefault("smartzone_libId", "");

                        params1.put("libID", libraryId);

                        Call<List<Category>> imageCall = ApiServiceFactory.createMagServicesApi().getCategories(params1);
                        try {
                            // execute blocks until the response arrives. Only IOException is
                            // caught, and it ends the task with false, which leads to the toast.
                            List<Category> categories1 = imageCall.execute().body();
                            database.saveCategories(type, categories1);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    // Back on the main thread, the full list is reloaded from the database, then
                    // the saved ids are applied and the grid is rebound.
                    if (success) {
                        allCategories = database.getCategories(type);
                        loadCategories(type);
                    } else {
                        Toast.makeText(context, context.getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
        } else {
            Toast.makeText(context, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }
    }

    // Downloads the magazines for one category and stores them with the user's store id; nothing
    // in the UI changes. It needs a user row, because the country code and store id come from it.
    // On any exception the same request is tried once more, and a second failure is only printed.
    private void fetchCategoryMagazines(final String catId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                UserDetails userDetails = database.getUserDetails();
                if (AppUtils.isNetworkAvailable(context)) {
                    ApiServices devMobileClApi = ApiServiceFactory.createDevMobileClApi();
                    try {
                        String st = userDetails.getStoreID();
                        Call<CategoryMagazines> categoriesImages1 = devMobileClApi.getMagazineForCategories(userDetails.getCountry_Code(), st, String.valueOf(catId), "android");

                        CategoryMagazines categoriesImages = categoriesImages1.execute().body();
                        // A null body is skipped rather than saved.
                        if (categoriesImages != null) {
                            database.saveCategoryMagazines(categoriesImages.getMid(), categoriesImages.getCid(),
                                    categoriesImages.getCat_desc(),database.getUserDetails().getStoreID());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Retry once
                        try {
                            Call<CategoryMagazines> categoriesImages1 = devMobileClApi.getMagazineForCategories(userDetails.getCountry_Code(), userDetails.getStoreID(), String.valueOf(catId), "android");

                            CategoryMagazines categoriesImages = categoriesImages1.execute().body();
                            if (categoriesImages != null) {
                                database.saveCategoryMagazines(categoriesImages.getMid(), categoriesImages.getCid(),
                                        categoriesImages.getCat_desc(),database.getUserDetails().getStoreID());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Handle item spacing
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each item gets spacing pixels on its right and bottom only; the left and top offsets
            // stay 0.
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

    // Recomputes cell sizes, for example after a screen change, and rebinds every cell so that
    // applyItemSize uses them. categoryAdapter must already be set.
    public void refreshLayout() {
        computeItemSizes();
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reports this fragment's fully qualified class name to the host.
        if (listener != null)
            listener.onFragmentNameReported(InterestsFragment.class.getName());
    }

    @Override
    public void onAttach(android.content.Context activity) {
        super.onAttach(activity);

        // The passed context is checked, but the listener is taken from getActivity(). It is set
        // only when the host implements InterestsCallback; otherwise callbacks are skipped.
        if (activity instanceof InterestsCallback)
            this.listener = (InterestsCallback) getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the layout manager is swapped: normal screens get 3 columns in portrait or 4 in
        // landscape, while screenType "1" keeps the current manager. Cell sizes are not recomputed
        // here; refreshLayout does that.
        if (recyclerView != null) {
            if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {// Portrait
                if (!screenType.equalsIgnoreCase("1")) {
                    layoutManager = new GridLayoutManager(context, 3); // 3 = Column Length
                }
            } else if (!screenType.equalsIgnoreCase("1")) { // Landscape and other screen sizes
                layoutManager = new GridLayoutManager(context, 4); // 4 = Column Length
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locals
        context = getActivity();
        // context is the host activity. Every later step uses it, so it has to be set first.
        viewMode = "1";

        loadingDialog = new LoadingDialog(context, false);
        // The loading dialog shown here is dismissed in onStart if it is still up.
        loadingDialog.show();
        Bundle bundle = this.getArguments();
        // Without arguments, source stays "", which counts as not coming from settings.
        if (bundle != null)
            source = this.getArguments().getString("fromSettings");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // UI
        View mainView = inflater.inflate(R.layout.grid_fragment, null);
        // Order matters: views first, then the database and the background fetch, then an
        // immediate load from the saved ids or the database cache, and finally the cell sizes.
        setupViews(mainView);
        initDatabase(mainView);
        loadCategories(viewMode);
        computeItemSizes();

        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }
}
