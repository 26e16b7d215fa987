/*
 * Lists languages for a filter screen, with a search box above the list. initViews reads the
 * cached languages from the injected DatabaseHelper. If the cache is empty, or its first entry has
 * no display name, it runs LoadLanguagesTask to fetch them from the network instead. showLanguages
 * puts an "All" entry in front, keeps the full list in allLanguages and builds the adapter. Search
 * text filters that list, and the empty state is reported to the host. Selections from the adapter
 * are stored and forwarded to the host, which must implement LanguageListener and must be a
 * MagazineListFilterActivity for loading to work.
 */
package app.library;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LanguageFilterAdapter;
import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.MagazineListFilterActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.GetLanguages;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.views.LoadingDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import database.DatabaseHelper;

import retrofit2.Call;
import retrofit2.Response;

public class LanguageFragment extends Fragment implements SearchView.OnQueryTextListener,LanguageFilterAdapter.OnLanguageSelectedListener {

    /**
     * Set in onAttach. Used for the loading dialog, the search service, the adapter and the layout
     * manager.
     */
    private Context context;
    private SearchView searchView;
    private View rootView;
    private RecyclerView languagesList;
    private LanguageFilterAdapter adapter;
    /**
     * Injected through setRepository. It must be set before onCreateView, because initViews reads
     * from it immediately.
     */
    private DatabaseHelper repository;
    private LoadingDialog progressDialog;

    private LanguageListener listener;

    /**
     * The unfiltered list, with "All" at index 0. It is the source for every filter and is
     * restored when the query is cleared.
     */
    private final ArrayList<GetLanguages> allLanguages = new ArrayList<>();

    /**
     * The current selection. It starts from the fragment arguments and is updated by
     * onLanguageSelected, so clearing the search restores the same highlight.
     */
    private String langCode = "";
    private int selectedPos = 0;

    public interface LanguageListener {
        void onLanguageSelected(int selectedPos,String langCode);
        void setEmptyState(boolean isEmpty);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_paper_country, container, false);
        // Uses the context stored in onAttach. The dialog is dismissed in showLanguages, or when
        // loading yields nothing.
        progressDialog=new LoadingDialog(context);
        if (!progressDialog.isShowing()&true)
            progressDialog.show();
        initViews();
        return rootView;
    }

    private void initViews() {
        languagesList = rootView.findViewById(R.id.languagesRecyclerview);
        searchView = rootView.findViewById(R.id.categorySearchView);
        
        ArrayList<GetLanguages> languages = repository.getLanguages();
        for (GetLanguages language : languages) {
            Log.v("GETLANG", "displayname : "+language.getDisplay_name()+"langCode : "+language.getLang_code());
        }
        // The cache is used only when it is non-empty and its first row has a display name. For
        // example, rows saved without names give a null or empty first name, which triggers a
        // fresh network load.
        if (languages.size() != 0){
            if (languages.get(0).getDisplay_name() == null || languages.get(0).getDisplay_name().equals("")){
                loadLanguages();
            }else{
                showLanguages(languages);
            }
        }else{
            loadLanguages();
        }
        setupSearchView();
        // Touching the list hides the keyboard. Returning false lets the list still scroll and
        // handle clicks.
        languagesList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Keeps the search box expanded, with no submit button, and reports each text change to
     * onQueryTextChange.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        final EditText searchEditText = searchView.findViewById(com.facebook.R.id.search_src_text);
        searchEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Hind-Light.ttf"));
        ImageView cancelIcon = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
        cancelIcon.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        // Sets a private TextView field. Any failure is only printed, and the default cursor
        // stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.grey_cursor); // Applies the grey cursor drawable through reflection

        } catch (Exception e) {
            e.printStackTrace();
        }

        searchEditText.setHint("Search your language");
        searchEditText.setTextAppearance(getActivity(), R.style.text_style_grey_black_white);
        searchEditText.setTextSize(14.0f);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);
    }

    /**
     * The keys written here are read back in onCreate.
     */
    public static LanguageFragment newInstance(int selectedPos, String langCode) {
        LanguageFragment fragment = new LanguageFragment();
        Bundle args = new Bundle();
        args.putInt("selected_pos",selectedPos);
        args.putString("lang_code",langCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * A non-empty query is lowercased and filtered. An empty or null query clears the empty state
     * and gives the adapter the full list with the stored selection. Returning true marks the
     * change as handled.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (query != null && !query.equals("")) {
            filterLanguages(query.toLowerCase());
        } else {
            if (listener != null) {
                listener.setEmptyState(false);
            }
            if (adapter != null) {
                adapter.setLanguages(langCode,allLanguages,selectedPos);
            }
        }
        return true;
    }

    /**
     * Called by the adapter. The values are stored before being forwarded to the host.
     */
    @Override
    public void onLanguageSelected(String langCode, int selectedPos) {
        this.selectedPos = selectedPos;
        this.langCode = langCode;
        if (listener != null) {
            listener.onLanguageSelected(selectedPos, langCode);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement LanguageListener, or this cast throws ClassCastException.
        listener = (LanguageListener)context;
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the defaults stay as "" and 0.
        if (getArguments() != null) {
            selectedPos = getArguments().getInt("selected_pos");
            langCode = getArguments().getString("lang_code");
        }
    }

    /**
     * A non-static inner class, so it can reach progressDialog and showLanguages. The activity is
     * held only weakly, so onPostExecute can tell whether the activity is gone.
     */
    private class LoadLanguagesTask extends AsyncTask<Void,Void,ArrayList<GetLanguages>> {

        private WeakReference<MagazineListFilterActivity> activityRef;
        private DatabaseHelper repository;

        public LoadLanguagesTask(MagazineListFilterActivity activity, DatabaseHelper repository) {
            this.activityRef = new WeakReference<>(activity);
            this.repository = repository;
        }

        @Override
        protected ArrayList<GetLanguages> doInBackground(Void... voids) {
                try {
                // A blocking call on the background thread. Any exception falls through to return
                // null.
                Call<List<GetLanguages>> callLangauges = ApiServiceFactory.createMagServicesDefaultApi().getLanguage();
                Response<List<GetLanguages>> responseLanguages = callLangauges.execute();
                List<GetLanguages> languagesList = responseLanguages.body();
                // A null or empty body returns null. A non-empty list is sorted, saved to the
                // repository and marked with the "first" preference before it is returned.
                if (languagesList != null && languagesList.size() > 0) {
                    Collections.sort(languagesList);
                    repository.saveLanguages(languagesList);
                    AppPreferences.getInstance(getActivity()).putInt("first", 1);
                    return (ArrayList<GetLanguages>) languagesList;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<GetLanguages> languages) {
            super.onPostExecute(languages);
            MagazineListFilterActivity activity = activityRef.get();
            // Languages are shown only if the activity is still referenced and data arrived.
            // Otherwise the loading dialog is closed.
            if (activity != null && languages != null && languages.size() > 0) {
                showLanguages(languages);
            } else if (activity != null && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * For example, a result of [English, French] becomes allLanguages [All, English, French]. The
     * adapter receives a separate copy, so allLanguages stays the source for filtering. The
     * loading dialog is dismissed at the end.
     */
    private void showLanguages(ArrayList<GetLanguages> languages) {
        GetLanguages allCountry = new GetLanguages();
        allCountry.setDisplay_name("All");
        allCountry.setLang("all");
        allCountry.set_lang("all");
        allCountry.setLang_code("all");
        allLanguages.clear();
        allLanguages.add(allCountry);
        allLanguages.addAll(languages);
        ArrayList<GetLanguages> languagesArrayList = new ArrayList<>();
        languagesArrayList.addAll(allLanguages);
        adapter = new LanguageFilterAdapter(context,languagesArrayList,selectedPos,this,langCode);
        LinearLayoutManager countryLayoutManager = new LinearLayoutManager(context);
        languagesList.setLayoutManager(countryLayoutManager);
        languagesList.setAdapter(adapter);
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    private void loadLanguages() {
        // The context is cast to MagazineListFilterActivity. The thread pool executor lets the
        // task run in parallel rather than queuing behind other AsyncTasks.
        new LoadLanguagesTask((MagazineListFilterActivity) context, repository).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes focus from the search box each time the fragment resumes.
        searchView.clearFocus();
    }

    /**
     * Matches the lowercased query against get_lang in lowercase, not against the display name.
     * The "All" entry has _lang "all", so a query of "al" keeps it. The filtered list is passed
     * with selection 0, whatever selectedPos holds, and an empty result sets the empty state to
     * true.
     */
    private void filterLanguages(String queryText) {
        ArrayList<GetLanguages> imageFilter = new ArrayList<>();
        for (GetLanguages item : allLanguages) {
            if (item.get_lang().toLowerCase().contains(queryText)) {
                imageFilter.add(item);
            }
        }
        if (imageFilter.size() == 0) {
            if (listener != null) {
                listener.setEmptyState(true);
            }
        } else {
            if (listener != null) {
                listener.setEmptyState(false);
            }
        }
        if (adapter != null) {
            adapter.setLanguages(langCode, imageFilter,0);
        }
    }

    public void setRepository(DatabaseHelper repository) {
        this.repository = repository;
    }
}
