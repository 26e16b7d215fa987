/*
 * Lists a library's categories in a searchable RecyclerView and reports the chosen one to the host
 * activity. setupViews first reads categories cached under key "1" through the DatabaseHelper. If
 * there are none, fetchCategories loads them from the categories API on a pool thread, caches them
 * and sorts them. showCategories then puts an "All" row in front and builds the adapter. Typed
 * text filters that list by lower-case substring, and the listener's showEmptyState and
 * onCategoryChanged carry the results back. setRepository must be called before the view is
 * created, and the host must implement CategorySelectionListener because onAttach casts it.
 */
package app.library;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CountryFilterAdapter;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.views.LoadingDialog;

import database.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CategorySearchFragment extends Fragment implements SearchView.OnQueryTextListener,
        CountryFilterAdapter.OnCountrySelectedListener {

    /**
     * Unfiltered rows shown when the query is empty: a synthetic "All" entry at index 0 followed
     * by the loaded categories. Each showCategories call rebuilds it.
     */
    private ArrayList<Category> allCategories = new ArrayList<>();
    private RecyclerView recyclerView;
    private CountryFilterAdapter categoryAdapter;
    private SearchView searchView;
    /**
     * Selected category id, passed to the adapter with every list change. It starts from the
     * "cat_id" argument and is replaced on each selection.
     */
    private String categoryId = "";
    /**
     * Sent as "libID". Nothing here sets it from arguments, so fetchCategories fills it from
     * preferences whenever it is null, empty or "0".
     */
    private String libraryId;
    /**
     * Row index of the selection in the unfiltered list, which counts the "All" row as position 0.
     */
    private int selectedPosition = 0;
    private Context context;
    private View rootView;
    private CategorySelectionListener listener;
    private LoadingDialog loadingDialog;
    private DatabaseHelper repository;
    /**
     * Written on the pool thread in doInBackground and read in onPostExecute. While it is
     * non-empty, later fetches skip the request.
     */
    private ArrayList<Category> fetchedCategories = new ArrayList<>();

    /**
     * Three fetched categories give four rows: "All" at 0 and the categories at 1 to 3. The
     * adapter receives a copy, so clearing allCategories in a later call does not change rows it
     * already holds.
     */
    private void showCategories(ArrayList<Category> categories) {

        Category category = new Category();
        category.setCategory_id("All");
        category.setName("All");
        allCategories.clear();
        allCategories.add(category);
        allCategories.addAll(categories);
        ArrayList<Category> categoryArray = new ArrayList(allCategories);
        categoryAdapter = new CountryFilterAdapter(context, categoryArray, selectedPosition, this,categoryId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(categoryAdapter);

        // Closes the dialog opened in onCreateView on both the cached path and the network path.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Expects text already lower-cased by onQueryTextChange and matches it as a substring of each
     * lower-cased name, so "new" matches "News". The "All" row matches too when its name contains
     * the text, for example "al". Filtered rows go to the adapter with position 0 instead of
     * selectedPosition.
     */
    private void filterCategories(String text) {
        ArrayList<Category> arrayList = new ArrayList<>();
        for (Category category : allCategories) {

            String countryName = category.getName().toLowerCase();

            if (countryName.contains(text))
                arrayList.add(category);
        }
        // When no row matches, the host is asked to show its empty state. Any match hides it
        // again.
        if (arrayList.size() == 0) {
            if (listener != null)
                listener.showEmptyState(true);
        } else {
            if (listener != null)
                listener.showEmptyState(false);
        }

        if (categoryAdapter != null)
            categoryAdapter.setCountries(categoryId, arrayList, 0);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, because filtering
        // already runs on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A null or empty query restores the full list with the saved selection and hides the
        // empty state. Returning true marks the change as handled.
        if (newText != null && !newText.equals("")) {
            String searchText = newText.toLowerCase();
            filterCategories(searchText);
        } else {
            if (listener != null)
                listener.showEmptyState(false);
            if (categoryAdapter != null)
                categoryAdapter.setCountries(categoryId, allCategories, selectedPosition);
        }
        return true;
    }

    /**
     * The request runs synchronously on a pool thread. An exception is printed and logged and
     * leaves fetchedCategories as it was, so onPostExecute may then show only the "All" row.
     */
    private void fetchCategories() {

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {

                // Skips the request when an earlier fetch by this fragment already filled the
                // list.
                if (fetchedCategories == null || fetchedCategories.size() == 0) {

                    try {
                        HashMap<String,String> queryMap = new HashMap<>();
                        String langCode = Locale.getDefault().getLanguage();
                        if (langCode == null || langCode.equalsIgnoreCase("")) { // Fall back to English when no system language is set
                            langCode = "en";
                        }

                        // Two preference keys are tried in order, and the first value that is
                        // neither empty nor "0" is used. If both fail, an empty id is sent.
                        if (libraryId == null || libraryId.equals("") || libraryId.equals("0")) {
                            libraryId = AppPreferences.getInstance(context).getString("libraryIdList", "");
                        }

                        if (libraryId == null || libraryId.equals("") || libraryId.equals("0")) {
                            libraryId = AppPreferences.getInstance(context).getString("smartzone_libId", "");
                        }

                        queryMap.put("libID",libraryId);
                        queryMap.put("lang",langCode);

                        // A null body or an empty list leaves fetchedCategories unchanged.
                        List<Category> categories = ApiServiceFactory.createMagServicesApi().getCategories(queryMap).execute().body();

                        if (categories != null && categories.size() > 0) {
                            // Caching under key "1", the key setupViews reads, lets the next
                            // creation skip the network. The list is saved before Collections.sort
                            // orders it by Category's natural ordering.
                            repository.saveCategories("1",categories);
                            Collections.sort(categories);
                            fetchedCategories = (ArrayList<Category>) categories;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(e);
                    }

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The fragment may have left its activity while the request ran.
                if (!isAdded()) return;

                // The empty state is hidden only when categories arrived. showCategories runs in
                // either case, so the loading dialog always closes.
                if (fetchedCategories != null && fetchedCategories.size() > 0) {
                    if (listener != null)
                        listener.showEmptyState(false);
                }

                showCategories(fetchedCategories);
            }
        };

        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of queueing it on the
        // default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs rootView and repository already set. Cached categories are shown at once; otherwise
     * the fetch fills the list later.
     */
    private void setupViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.languagesRecyclerview);
        searchView = (SearchView) rootView.findViewById(R.id.categorySearchView);

        ArrayList<Category> categories = repository.loadCategories("1");

        if (categories == null || categories.size() == 0) {
            fetchCategories();
        } else  {
            showCategories(categories);
        }

        // Touching the list hides the keyboard. Returning false lets the RecyclerView still
        // receive the scroll or tap.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });

        configureSearchView();

    }

    /**
     * onCreate reads these arguments back under the same keys.
     */
    public static CategorySearchFragment newInstance(String categoryID, int selectedPos) {
        CategorySearchFragment fragment = new CategorySearchFragment();
        Bundle arg = new Bundle();
        arg.putString("cat_id", categoryID);
        arg.putInt("selected_pos", selectedPos);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Keeps the SearchView expanded with no submit button. IME_FLAG_NO_FULLSCREEN stops the
     * keyboard from taking over the whole screen. The cursor drawable is set through reflection on
     * a private TextView field; any failure is only printed, and the default cursor stays.
     */
    private void configureSearchView() {
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        EditText searchEditText = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);
        searchEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Hind-Light.ttf"));
        ImageView searchClose = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
        searchClose.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchEditText.setHint("Search Category");
        searchEditText.setTextAppearance(getActivity(), R.style.text_style_grey_black_white);
        searchEditText.setTextSize(14.0f);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // CategorySelectionListener.
        listener = (CategorySelectionListener) context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getString("cat_id");
            selectedPosition = getArguments().getInt("selected_pos");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_paper_country, container, false);
        // The dialog is shown before setupViews so it stays visible during either the cached load
        // or the network load.
        loadingDialog = new LoadingDialog(context);
        if (!loadingDialog.isShowing() & true)
            loadingDialog.show();
        setupViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, callbacks are dropped, because every use of listener checks for null.
        if (listener != null)
            listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing focus on resume keeps the search field from taking focus on its own.
        searchView.clearFocus();
    }

    @Override
    public void onCountrySelected(String countryId, int position) {
        selectedPosition = position;
        categoryId = countryId;
        if (listener != null)
            listener.onCategoryChanged(categoryId, selectedPosition);
    }

    public void setRepository(DatabaseHelper repository) {
        this.repository = repository;
    }

    public interface CategorySelectionListener {

        void onCategoryChanged(String categoryId, int selectedPos);

        void showEmptyState(boolean isToShow);
    }
}
