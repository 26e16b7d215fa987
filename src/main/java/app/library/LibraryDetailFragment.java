/*
 * Shows one library's magazines and the user's own content resources in a single RecyclerView
 * adapter, and handles search, filtering, paging and background downloads. onCreate reads the
 * arguments set by newInstance, then onCreateView builds the views and adapter and starts two
 * loads: a Retrofit magazine search through loadMagazines, and a ResourceListTask whose result
 * reaches parseMyContents. The parsed resources then pass one at a time through resourceQueue:
 * each detail request's onResourceLoaded or onError callback starts the next one, so only one
 * request is in flight. Scrolling to the bottom pages through results using the currentPage and
 * totalPages of the last response. Download broadcasts arrive through the inner DownloadReceiver,
 * which records finished downloads in AppPreferences.
 */
package app.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evrorex.maglibrary.ApiService;
import com.evrorex.maglibrary.ConnectionChangeReceiver;
import com.evrorex.maglibrary.MagazineListFilterActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.ResourceDetail;
import com.evrorex.maglibrary.ResourceDetailListener;
import com.evrorex.maglibrary.download.DownloadContentReceiver;
import com.evrorex.maglibrary.download.PDFContentDownloadService;
import com.evrorex.maglibrary.models.MagData;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.models.UserContentModel;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.views.MProgress;
import com.evrorex.maglibrary.zip.SearchActivityNew;

import app.adapters.ContentsAdapter;
import app.adapters.LibraryContentsAdapter;
import app.magazine.tasks.ResourceListTask;
import app.network.ApiServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements five listener interfaces so that the search view, the adapter, the resource list
 * task, the resource detail request and the connectivity receiver all call back into this one
 * instance.
 */
public class LibraryDetailFragment extends Fragment implements SearchView.OnQueryTextListener, ContentsAdapter.Listener, ResourceListTask.ResourceListener, ResourceDetailListener, ConnectionChangeReceiver.ConnectivityListener {

    /**
     * Overwritten by every magazine response, whether it comes from the first search or from a
     * later page. loadNextPage requests currentPage + 1 only while that is below totalPages. For
     * example, with page 0 of 3 it asks for page 1, and with page 2 of 3 the next page would be 3,
     * which is not below 3, so paging stops.
     */
    private int currentPage;
    private int totalPages;
    private RecyclerView magazineList;
    private MProgress progressBar;
    private TextView emptyText;
    private TextView searchTextView;
    private IntentFilter receiverFilter = null;
    private LibraryContentsAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * The same list object is handed to LibraryContentsAdapter, and parseMyContents refills it in
     * place, so the adapter sees its contents without being given a new list.
     */
    private ArrayList<UserContentModel.Resources> resources = new ArrayList<>();
    private androidx.collection.ArrayMap<String, Magazines> magazinesById = new androidx.collection.ArrayMap<>();
    private ArrayList<Magazines> magazines = new ArrayList<>();
    private String libraryId;
    private String libraryName = "";
    private String screenType;
    private String myContentsName = "MY CONTENTS";
    private String searchQuery = "";
    private Call<MagDataResponse> responseCall;
    private int startPage = 0;
    private String logoUrl, bannerUrl;
    private boolean userExists;
    private int pageLimit = 200;
    private boolean hasMore = true;
    private boolean loadingDone = false;
    /**
     * True from onPreExecute to onPostExecute of a page task. loadNextPage skips while it is set,
     * which keeps at most one page request running.
     */
    private boolean pageLoading = false;
    private int itemHeight;
    private int itemWidth;
    private DisplayMetrics displayMetrics;
    private ImageLoader userSession;
    private String ageRating;
    private Context context;
    private String discoverAvail;
    private final int pageSize = 50;
    private int nextPage = 0;
    /**
     * Passed to the adapter as its magazine list and cleared before each full reload, so a new
     * search or filter starts from an empty list.
     */
    private List<MagData> searchResults = new ArrayList<>();
    /**
     * Holds the last page's hits. loadNextPage clears it before requesting a page, and the
     * background task accepts a response only while it is empty.
     */
    private List<MagData> pageResults = new ArrayList<>();
    private LinearLayout searchLayout;
    private int selectedLangPosition = 0;
    private int selectedCatPosition = 0;
    private String langCode = "";
    private String category = "";
    /**
     * Request codes that separate the results arriving in onActivityResult; only filterRequestCode
     * is acted on there.
     */
    public final int searchRequestCode = 104;
    private static int filterRequestCode = 754;
    private Button scrollTopButton;
    private ImageView filterButton;
    private DownloadReceiver downloadReceiver = null;
    private ConnectionChangeReceiver connectionReceiver;
    private String apiKey;
    private String apiCallPrefs;
    /**
     * Created by queueResources and drained by processNextResource; it stays null until the first
     * successful parseMyContents.
     */
    private Queue<UserContentModel.Resources> resourceQueue;

    /**
     * Shows the progress bar and runs ResourceListTask with this fragment as listener. The result
     * comes back through onSuccess, or through onError2 on failure.
     */
    private void loadLibraryDetails(String libraryId) {
        progressBar.setVisibility(View.VISIBLE);
        new ResourceListTask(this).execute(libraryId);
    }

    /**
     * Sends libID and query every time, and adds lang and cat only when the filter fields are
     * non-empty. The call is stored in responseCall so that onQueryTextChange can cancel it before
     * starting a new one. When offline it only hides the progress bar and shows emptyText.
     */
    private void loadMagazines(String libraryId, String libraryName, String query) {
        if (com.evrorex.maglibrary.utils.AppUtils.isNetworkAvailable(getActivity())) {

            progressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> data = new HashMap<>();
            data.put("libID", libraryId);
            data.put("query", query);

            if (!this.langCode.isEmpty()) {
                data.put("lang", this.langCode);
            }
            if (!this.category.isEmpty()) {
                data.put("cat", this.category);
            }

            responseCall = ApiServiceFactory.createDevMobileClApi().getLibraryMagazines(data);

            responseCall.enqueue(new Callback<MagDataResponse>() {
                @Override
                public void onResponse(Call<MagDataResponse> call, Response<MagDataResponse> response) {
                    // A null body, which can come from an error HTTP status, skips this whole
                    // block, including hiding the progress bar.
                    if (response.body() != null) {
                        List<MagData> magazines = new ArrayList<>();
                        magazines = response.body().getHits();
                        // These page counters are what loadNextPage reads to decide whether
                        // another page exists.
                        currentPage = response.body().getPage();
                        totalPages = response.body().getNbPages();

                        if (magazines != null && magazines.size() > 0) {
                            // Hits are appended to what the adapter already holds, so callers that
                            // want a fresh list must clear the adapter first, as onQueryTextChange
                            // and onActivityResult do.
                            adapter.addMagazines(magazines);
                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                            emptyText.setText("No magazine found");
                            // context is set in onAttach; the check keeps the dialog builder from
                            // running with no context.
                            if (context != null) {
                                showNoMagazineDialog();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<MagDataResponse> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs a synchronous Retrofit call on the thread-pool executor and delivers the hits on the
     * main thread in onPostExecute. The page number is captured from the parameter. The current
     * searchQuery, langCode and category are read on the background thread when it runs. Only
     * params[0] is read; the library name passed as the second parameter is not used.
     */
    private void loadMagazinesPage(String libraryId, String libraryName, int page) {
        if (AppUtils.isNetworkAvailable(context)) {

            new AsyncTask<String, Void, List<MagData>>() {
                @Override
                protected List<MagData> doInBackground(String... params) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("libID", params[0]);
                    data.put("page", String.valueOf(page));
                    // query is sent only when a non-empty search is active. Without a search, the
                    // page is of the library's unfiltered list, apart from any lang or cat filter.
                    if (searchQuery != null && !searchQuery.equals("") && searchQuery.length() > 0) {
                        data.put("query", searchQuery);
                    }

                    if (!langCode.isEmpty()) {
                        data.put("lang", langCode);
                    }
                    if (!category.isEmpty()) {
                        data.put("cat", category);
                    }

                    Call<MagDataResponse> pageCall = ApiServiceFactory.createDevMobileClApi().getLibraryMagazines(data);

                    try {
                        MagDataResponse respData = pageCall.execute().body();
                        // The response is taken only when pageResults is still empty, which
                        // loadNextPage guarantees by clearing it. If the list was already
                        // refilled, the response is dropped and null is returned.
                        if (respData != null && pageResults.size() == 0) {
                            pageResults = respData.getHits();
                            currentPage = respData.getPage();
                            totalPages = respData.getNbPages();
                            return pageResults;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returned both on exceptions and on a rejected or empty response.
                    // onPostExecute then adds nothing but still hides the progress bar and clears
                    // pageLoading, so paging is not left blocked.
                    return null;
                }

                @Override
                protected void onPostExecute(List<MagData> list) {
                    super.onPostExecute(list);
                    if (list != null && list.size() > 0) {
                        adapter.addMagazines(list);
                    }
                    progressBar.setVisibility(View.GONE);
                    pageLoading = false;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Set on the main thread before any background work starts, so a second scroll
                    // event in the meantime already sees the flag.
                    pageLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, libraryId, libraryName);
        } else {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bundle keys used here must match those read in onCreate. "libId", "libName", "logo",
     * "libBanner", "isUserExists", "libAgeRating" and "discoverAvail" are written here and read
     * there.
     */
    public static Fragment newInstance(String libraryId, String libraryName, String logoUrl, String bannerUrl, boolean userExists, String ageRating, String discoverAvail) {
        Fragment fragment = new LibraryDetailFragment();
        Bundle args = new Bundle();
        args.putString("libId", libraryId);
        args.putString("libName", libraryName);
        args.putString("libBanner", bannerUrl);
        args.putString("logo", logoUrl);
        args.putBoolean("isUserExists", userExists);
        args.putString("discoverAvail", discoverAvail);
        args.putString("libAgeRating", ageRating);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gson turns the task's JSON into a UserContentModel. Any exception, such as malformed JSON or
     * a null model, lands in the catch block, which leaves the adapter's resources as they were.
     */
    private void parseMyContents(String data) {
        List<UserContentModel.Resources> resList;
        try {
            UserContentModel model;
            Gson gson = new Gson();
            model = gson.fromJson(data, UserContentModel.class);
            resList = model.getResources();
            // The adapter's resources are cleared before resources is refilled, so a repeated load
            // replaces the list instead of duplicating it.
            adapter.clearResources();
            resources.clear();
            resources.addAll(resList);
            myContentsName = model.getName();
            // The list name is stored in preferences. On parse failure, or in onError2,
            // it is stored as "" instead.
            AppPreferences.getInstance(getContext()).putString("myContentsName", myContentsName);
            adapter.addResources(resources);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            // Starts the detail requests only after the adapter has been updated, using the
            // freshly parsed list.
            queueResources(resList);
        } catch (Exception e) {
            AppPreferences.getInstance(getContext()).putString("myContentsName", "");
            progressBar.setVisibility(View.GONE);
            Log.e("MainActivity", "Error parsing JSON response", e);
        }
    }

    /**
     * Takes one resource from the queue. If the preference "isApiCalled_<resid>" is already true,
     * it moves straight on by recursion. Otherwise it starts a detail request and returns, and the
     * chain resumes only when onResourceLoaded or onError calls back. For example, a queue of A
     * (already called) and B (not called) skips A and then requests B.
     */
    private void processNextResource() {
        if (resourceQueue.isEmpty()) return;
        UserContentModel.Resources nextRes = resourceQueue.poll();
        boolean isApiCallDone = AppPreferences.getInstance(getContext()).getBoolean("isApiCalled_" + nextRes.getResid(), false);
        if (!isApiCallDone) {
            ApiService.INSTANCE.getResourceDetail(apiKey, nextRes.getLibraryid(),
                    nextRes.getResid(), this, nextRes);
        } else {
            processNextResource();
        }
    }

    /**
     * Replaces any earlier queue with a fresh copy of the list, so a reload starts the chain again
     * from the first resource.
     */
    private void queueResources(List<UserContentModel.Resources> resources) {
        resourceQueue = new LinkedList<>(resources);
        processNextResource();
    }

    /**
     * Builds the dialog from the custom_alert_dialog layout; its OK button only dismisses it. It
     * uses the context field captured in onAttach.
     */
    private void showNoMagazineDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View layoutView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
        builder.setView(layoutView);

        TextView alertTextView = (TextView) layoutView.findViewById(R.id.alertText);
        Button okButton = (Button) layoutView.findViewById(R.id.alertButton);
        alertTextView.setText("No Magazine Found");

        AlertDialog dialog = builder.create();

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /* Service related starts here */
    private void onDownloadProgress(String resourceId, int progress) {
    }

    /**
     * The null check makes repeated calls register only once; onDestroy unregisters the same
     * receiver. On Android O and later it is registered as not exported, limiting it to broadcasts
     * from within the app.
     */
    public void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
            receiverFilter = new IntentFilter();
            receiverFilter.addAction(PDFContentDownloadService.contentAction);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().registerReceiver(downloadReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(downloadReceiver, receiverFilter);
            }
        }
    }

    /**
     * Lets the base receiver handle the broadcast first, then reads type, resource id and progress
     * from the same intent.
     */
    class DownloadReceiver extends DownloadContentReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            handleDownloadIntent(intent);
        }

        /**
         * Processes the intent to extract type, resource ID, and progress from a download-related intent.
         *
         * @param intent The Intent containing the data.
         */
        private void handleDownloadIntent(Intent intent) {
            if (intent == null) {
                // Early return if the intent is null
                return;
            }

            // These defaults remain when extraction throws. A type of -1 then falls through to the
            // default branch and is only logged.
            int type = -1;  // Default invalid value for type
            String resourceId = "0";  // Default for resource ID
            int progress = 0;  // Default for progress
            String progressString = "0";

            try {
                // Retrieve the type and resource ID from the intent
                type = intent.getIntExtra("type", -1);
                resourceId = intent.getStringExtra("resource_id");

                // Retrieve progress, handle parsing only when applicable
                progressString = intent.getStringExtra("process_progress");
                if (progressString != null) {
                    // Parsing happens only when the extra is present, so a missing progress leaves
                    // 0.
                    progress = Integer.parseInt(progressString);  // Could throw NumberFormatException
                }
            } catch (NumberFormatException e) {
                // Handle invalid progress value
                Log.e("handleIntent", "NumberFormatException: Invalid progress value: " + progressString, e);
            } catch (Exception e) {
                // Catch any other exceptions
                Log.e("handleIntent", "Exception: " + e.getMessage(), e);
            }

            // Log the received intent data for debugging
            Log.d("handleIntent", "Type: " + type + ", Resource ID: " + resourceId + ", Progress: " + progress);

            // Handle different types of download events
            switch (type) {
                // Only progress values from 0 to 100 are forwarded; anything else is logged and
                // dropped.
                case 0:
                    if (progress >= 0 && progress <= 100) {
                        onDownloadProgress(resourceId, progress);
                    } else {
                        Log.e("handleIntent", "Invalid progress value: " + progress);
                    }
                    break;

                case 1:
                    // This flag is what onResourceLoaded checks, so a finished download is not
                    // started again on a later pass over the queue.
                    AppPreferences.getInstance(getContext()).putBoolean("isDownloaded_" + resourceId, true);
                    onDownloadProgress(resourceId, 100);
                    break;

                case 4:
                    // Types 4 and 6 are passed on as -2 and -1, values outside the 0 to 100
                    // progress range.
                    onDownloadProgress(resourceId, -2);
                    break;

                case 6:
                    onDownloadProgress(resourceId, -1);
                    break;

                default:
                    // Handle unknown types
                    Log.w("handleIntent", "Unknown type: " + type);
                    break;
            }
        }
    }

    /**
     * Finds the views, records the age rating and library id in preferences, and builds the
     * adapter before starting either load, because both load callbacks write into the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_library_detail, container, false);
        magazineList = (RecyclerView) v.findViewById(R.id.library_magazine_list_view);
        progressBar = (MProgress) v.findViewById(R.id.library_detail_progress);
        emptyText = (TextView) v.findViewById(R.id.library_detail_internet_text_view);
        scrollTopButton = (Button) v.findViewById(R.id.btn_to_scroll_top);
        scrollTopButton.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        searchTextView = (TextView) v.findViewById(R.id.lib_magazine_searchView);
        filterButton = (ImageView) v.findViewById(R.id.imgFilter);
        searchLayout = (LinearLayout) v.findViewById(R.id.searchlayout);

        AppPreferences.getInstance(getContext()).putString("libAgeRating", ageRating);
        AppPreferences.getInstance(getContext()).putString("current_lib_id", libraryId);

        // Uses the context field from onAttach, which runs before onCreateView.
        apiKey = AppPreferences.getInstance(context).getApiKey(context);
        apiCallPrefs = AppPreferences.getInstance(getContext()).getString("ApiCallPrefs", "");
        // Name and id are normalized to "" before they go into the adapter and the request maps.
        // The preference write above still stores whatever value the arguments held.
        if (libraryName == null) {
            libraryName = "";
        }
        if (libraryId == null) {
            libraryId = "";
        }
        final TextView searchHintText = (TextView) v.findViewById(R.id.lib_magazine_searchView);

        magazineList.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        magazineList.setLayoutManager(linearLayoutManager);
        // searchResults is cast to ArrayList, which holds because the field is created as an
        // ArrayList.
        adapter = new LibraryContentsAdapter(this, getActivity(), resources, (ArrayList<MagData>) searchResults, libraryName, libraryId, this.screenType);
        magazineList.setAdapter(adapter);

        // Computes itemWidth and itemHeight from the current display before any items are shown.
        updateGridSpan();
        loadMagazines(libraryId, libraryName, "");
        loadLibraryDetails(libraryId);
        magazineList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load the next page once the end of the list is reached while scrolling down
                if (!recyclerView.canScrollVertically(1) && dy > 0) {
                    loadNextPage(1);
                }
            }
        });
        // Hides the soft keyboard on any touch of the list. It returns false so the RecyclerView
        // still receives the event and scrolls normally.
        magazineList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });

        registerDownloadReceiver();

        // SNAP_TO_START aligns the target item with the top edge of the list, so scrolling to
        // position 0 ends with the first item fully at the top.
        RecyclerView.SmoothScroller mScroller;
        mScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Lollipop and later the search hint view is shared with the search screen
                // under the transition name "search_hint_txt".
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), searchHintText,
                            "search_hint_txt");
                    openSearch(options);
                } else {
                    openSearch(null);
                }
            }
        });
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(mScroller);
            }
        });

        TextView logoOnly = v.findViewById(R.id.txtLibNameWithImage);
        TextView nameOnly = v.findViewById(R.id.txtLibOnlyName);
        ImageView logoImage = v.findViewById(R.id.imgLibraryLogo);
        float imageWidthDp = 120;
        float imageHeightDp = 40;
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageWidthDp, getResources().getDisplayMetrics());
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageHeightDp, getResources().getDisplayMetrics());

        ImageView bannerImage = v.findViewById(R.id.img_banner);
        bannerImage.setVisibility(View.GONE);

        // Header choice follows a priority order. A non-empty banner URL shows only the banner.
        // Otherwise a logo URL shows the logo with the name beside it. With neither, only the name
        // text is shown.
        if ((bannerUrl != null) && (!TextUtils.isEmpty(bannerUrl))) {
            bannerImage.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.GONE);
            logoOnly.setVisibility(View.GONE);
            nameOnly.setVisibility(View.GONE);
            Glide.with(this).load(bannerUrl)
                    .into(bannerImage);
        } else if ((logoUrl != null) && (!TextUtils.isEmpty(logoUrl))) {
            Glide.with(this).load(logoUrl)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                    .into(logoImage);
            logoImage.setVisibility(View.VISIBLE);
            logoOnly.setVisibility(View.VISIBLE);
            nameOnly.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
            logoOnly.setText(libraryName);
        } else {
            // Set visibility of image and text views
            logoImage.setVisibility(View.GONE);
            logoOnly.setVisibility(View.GONE);
            nameOnly.setVisibility(View.VISIBLE);
            bannerImage.setVisibility(View.GONE);
            nameOnly.setText(libraryName);
        }

        // Passes the current filter state so the filter screen can preselect it. The chosen values
        // come back in onActivityResult under the same extra names.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent filterIntent = new Intent(getActivity(), MagazineListFilterActivity.class);
                filterIntent.putExtra("lang_code", langCode);
                filterIntent.putExtra("selected_lang_position", selectedLangPosition);
                filterIntent.putExtra("cat", category);
                filterIntent.putExtra("selected_cat_position", selectedCatPosition);
                startActivityForResult(filterIntent, filterRequestCode);
            }
        });

        return v;
    }

    /**
     * Requests the page after currentPage unless it is past totalPages or a page is already
     * loading. For example, with currentPage 1 and totalPages 4, nextPage becomes 2 and is loaded.
     * Clearing pageResults first is what lets the background task accept the response.
     */
    public void loadNextPage(int offset) {

        nextPage = currentPage;
        nextPage++;
        if (totalPages > nextPage && !pageLoading) {
            pageResults.clear();

            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadMagazinesPage(libraryId, libraryName, nextPage);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing search activity in the task instead of stacking a
     * new one. The library id, age rating and discoverAvail are passed along so the search screen
     * applies the same library context.
     */
    public void openSearch(ActivityOptionsCompat options) {
        Intent searchIntent = new Intent(getActivity(), SearchActivityNew.class);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        searchIntent.putExtra("discoverAvail", discoverAvail);
        searchIntent.putExtra("libAgeRating", ageRating);
        searchIntent.putExtra("libId", libraryId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivityForResult(searchIntent, searchRequestCode, options.toBundle());
        } else {
            startActivityForResult(searchIntent, searchRequestCode);
        }
    }

    /**
     * Picks the column count from the screen_type string resource. "1" gives 2 columns; "2" gives
     * 3 in portrait and 4 in landscape; "3" gives 4 and 6; any other value keeps 2. Then itemWidth
     * is width / span - 20 and itemHeight is width / span + 120. For example, a width of 1080 with
     * 3 columns gives 340 and 480.
     */
    public void updateGridSpan() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int spanCount = 2;

        if (getActivity().getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            spanCount = 2;
        } else if (getActivity().getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 3;
            } else {
                spanCount = 4;
            }
        } else if (getActivity().getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 4;
            } else {
                spanCount = 6;
            }
        }

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        itemWidth = (width / spanCount) - 20;
        itemHeight = (width / spanCount) + 120;
    }

    /**
     * Cancelling responseCall stops an older request from appending stale hits after the list is
     * cleared. Both branches clear the list and reload; they differ only in the query string sent.
     * Returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        this.searchQuery = newText;
        if (null != responseCall) {
            responseCall.cancel();
        }
        if (newText == null || newText.equals("")) {
            searchResults.clear();
            if (adapter != null) {
                adapter.clearMagazines();
                adapter.notifyDataSetChanged();
            }
            loadMagazines(libraryId, libraryName, "");
        } else {
            searchResults.clear();
            if (adapter != null) {
                adapter.clearMagazines();
                adapter.notifyDataSetChanged();
            }
            loadMagazines(libraryId, libraryName, newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }

    /**
     * The task's JSON result goes straight to parsing.
     */
    @Override
    public void onSuccess(String result) {
        parseMyContents(result);
    }

    /**
     * Hides the progress bar and leaves the adapter and resource queue unchanged.
     */
    @Override
    public void onError2(String error) {
        AppPreferences.getInstance(getContext()).putString("myContentsName", "");
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResourceLoaded(ResourceDetail resourceDetail, UserContentModel.Resources resources) {
        // The flag is set before anything is started, so a later queueResources pass skips this
        // resource. processNextResource is called whether or not the resource is already downloaded.
        AppPreferences.getInstance(getContext()).putBoolean("isApiCalled_" + resources.getResid(), true);
        boolean isDownloaded = AppPreferences.getInstance(getContext()).getBoolean("isDownloaded_" + resources.getResid(), false);
        if (!isDownloaded) {
            // PDF resources are handed to PDFContentDownloadService as a foreground service on O
            // and later, with type 6 and the detail's URL. Link resources open WebPageActivity
            // right away. Other file types start nothing.
            if (resources.getFiletype().equalsIgnoreCase("pdf")) {
                Intent i = new Intent(context, PDFContentDownloadService.class);
                i.setAction(PDFContentDownloadService.serviceAction);
                i.putExtra("type", 6);
                i.putExtra("resource_id", "" + resources.getResid());
                i.putExtra("url", "" + resourceDetail.getResources());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(i);
                } else {
                    context.startService(i);
                }
            } else if (resources.getFiletype().equalsIgnoreCase("link")) {
                Intent i = new Intent(context, WebPageActivity.class);
                i.putExtra("url", "" + resourceDetail.getResources());
                startActivity(i);
            }
        }
        processNextResource();
    }


    /**
     * Keeps the context for the dialog, the API key lookup and starting download services.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Recomputes the item sizes because the orientation decides the column count for screen types
     * 2 and 3.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateGridSpan();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens PDFActivity in single-document mode for the tapped resource, identified by its resid.
     */
    @Override
    public void onOpenContent(int id, UserContentModel.Resources res) {
        Intent intent = new Intent(getActivity(), PDFActivity.class);
        intent.putExtra("isOnePDF", true);
        intent.putExtra("resourceId", res.getResid());
        startActivity(intent);
    }

    /**
     * screenType is read before the arguments and is later passed to the adapter. libName replaces
     * the "" default only when present, so libraryName is not set to null from here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.screenType = getActivity().getResources().getString(R.string.screen_type);
        if (getArguments() != null) {
            this.libraryId = getArguments().getString("libId");
            if (getArguments().getString("libName") != null) {
                this.libraryName = getArguments().getString("libName");
            }
            this.logoUrl = getArguments().getString("logo");
            this.bannerUrl = getArguments().getString("libBanner");
            this.userExists = getArguments().getBoolean("isUserExists");
            this.ageRating = getArguments().getString("libAgeRating");
            this.discoverAvail = getArguments().getString("discoverAvail");
        }
        userSession = new ImageLoader(getContext());
    }

    /**
     * Only filter results with RESULT_OK are acted on. The language position defaults to 0 and the
     * category position to -1 when missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == filterRequestCode && resultCode == Activity.RESULT_OK) {
            langCode = data.getStringExtra("lang_code");
            selectedLangPosition = data.getIntExtra("selected_lang_position", 0);
            selectedCatPosition = data.getIntExtra("selected_cat_position", -1);
            category = data.getStringExtra("cat");

            // Both branches clear the list and reload with the current searchQuery and the new
            // filters. They differ only in the icon: filter_new marks an active filter. For
            // example, langCode "en" with category "" takes the second branch.
            if (langCode.isEmpty() && category.isEmpty()) {
                searchResults.clear();
                if (adapter != null) {
                    adapter.clearMagazines();
                    adapter.notifyDataSetChanged();
                }
                loadMagazines(libraryId, libraryName, searchQuery);
                filterButton.setImageResource(R.drawable.filter);
            } else {
                searchResults.clear();
                if (adapter != null) {
                    adapter.clearMagazines();
                    adapter.notifyDataSetChanged();
                }
                filterButton.setImageResource(R.drawable.filter_new);
                loadMagazines(libraryId, libraryName, searchQuery);
            }
        }
    }

    /**
     * Unregistering the download receiver is wrapped in try so that a failure there is logged and
     * the rest of the teardown still runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (downloadReceiver != null) {
                getActivity().unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connectionReceiver != null) {
            getActivity().unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The type argument is not used. The request is the same one the queue makes, so its result
     * also passes through onResourceLoaded, which marks the resource and advances the queue.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void onDownloadContent(int type, UserContentModel.Resources res) {
        ApiService.INSTANCE.getResourceDetail(apiKey, res.getLibraryid(),
                res.getResid(), this, res);
    }

    /**
     * Advancing the queue here keeps one failed detail request from stopping the requests for the
     * remaining resources.
     */
    @Override
    public void onError(String error) {
        System.out.println("Error: " + error);
        processNextResource();
    }
}
