/*
 * Shows one library's screen: a header with banner, logo or name, the user's own resources for
 * that library, and a paged magazine list fetched over Retrofit with optional search, language and
 * category filters. onCreateView builds a LibraryContentsAdapter that holds references to
 * myContents and filteredMagazines, then starts the first magazine request and the resource-list
 * task together. The loaded resources go into a queue that is drained one detail request at a
 * time, each callback starting the next. Scrolling to the bottom requests the next page from
 * currentPage and totalPages, and a registered broadcast receiver turns download-service intents
 * into progress updates.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.evrorex.maglibrary.ApiService;
import com.evrorex.maglibrary.ConnectionChangeReceiver;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.MagazineListFilterActivity;
import com.evrorex.maglibrary.NotificationCenterActivity;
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
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;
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

public class LibraryDetailFragment2 extends Fragment implements ContentsAdapter.Listener, ResourceListTask.ResourceListener,ResourceDetailListener, ConnectionChangeReceiver.ConnectivityListener {

    /**
     * Request code for the search screen; onActivityResult reacts only to filterRequestCode, so
     * results from this code pass through unhandled.
     */
    public final int searchRequestCode = 104;


    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<Magazines> magazines = new ArrayList<>();
    private ArrayMap<String, Magazines> magazines_data = new ArrayMap<>();
    private Button btnToScrollTop;
    private DisplayMetrics displayMetrics;
    private IntentFilter downloadFilter = null;
    private String screenType;
    private String libId;
    private String libName = "";
    private String libAgeRating;
    private String logoUrl;
    private String bannerUrl;
    private String discoverAvail;
    private String apiKey;
    private boolean userExists;
    private FragmentHost homeCallback;
    private ImageView libraryLogo;
    private LibraryContentsAdapter magazineAdapter;
    private ImageLoader appHelper;
    private Call<MagDataResponse> magazinesCall;
    /**
     * isLoadingMore is set when a page task starts and cleared in its onPostExecute, so
     * loadNextPage starts no second page task while one is running.
     */
    private boolean isFirstPage = true;
    private boolean isLoadingMore = false;
    /**
     * Request code shared by the filter button and onActivityResult; it must match in both places
     * or filter results are ignored.
     */
    private static int filterRequestCode = 754;

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }


    /**
     * Receives broadcasts for PDFContentDownloadService.contentAction once
     * registerDownloadReceiver has run, and maps each intent's type code onto a progress value for
     * one resource.
     */
    class DownloadProgressReceiver extends DownloadContentReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            handleDownloadIntent(intent);
        }


        /**
         * Reads type, resource_id and process_progress and falls back to -1, "0" and 0 when they
         * are missing. For example, a progress extra "abc" throws NumberFormatException after type
         * and resourceId are already read. The error is logged and progress stays 0, so a type 0
         * intent still reports 0 for that resource.
         */
        private void handleDownloadIntent(Intent intent) {
            if (intent != null) {
                int type = -1;
                String resourceId = "0";
                int progress = 0;

                try {
                    type = intent.getIntExtra("type", -1);
                    resourceId = intent.getStringExtra("resource_id");

                    String progressStr = intent.getStringExtra("process_progress");
                    // A null progress string is not parsed, so finish and error intents without a
                    // progress extra keep the default of 0.
                    if (progressStr != null) {
                        progress = Integer.parseInt(progressStr);
                    }
                } catch (NumberFormatException e) {
                    Log.e("handleIntent", "NumberFormatException: Invalid progress value: " + intent.getStringExtra("process_progress"), e);
                } catch (Exception e) {
                    Log.e("handleIntent", "Exception: " + e.getMessage(), e);
                }

                Log.d("handleIntent", "Type: " + type + ", Resource ID: " + resourceId + ", Progress: " + progress);

                // 0: progress update, 1: download finished
                switch (type) {
                    case 0:
                        // Only 0 to 100 is passed on; a value such as 150 is logged and dropped.
                        if (progress >= 0 && progress <= 100) {
                            updateDownloadProgress(resourceId, progress);
                        } else {
                            Log.e("handleIntent", "Invalid progress value: " + progress);
                        }
                        break;

                    case 1:
                        // Records the download in preferences under "isDownloaded_" plus the id.
                        // onResourceLoaded checks this key, so the resource is not sent to the
                        // download service again.
                        AppPreferences.getInstance(getContext()).putBoolean("isDownloaded_" + resourceId, true);
                        updateDownloadProgress(resourceId, 100);
                        break;

                    case 4:
                        // Types 4 and 6 map to the sentinel progress values -2 and -1, which lie
                        // outside the 0 to 100 range of normal updates.
                        updateDownloadProgress(resourceId, -2);
                        break;

                    case 6:
                        updateDownloadProgress(resourceId, -1);
                        break;

                    default:
                        Log.w("handleIntent", "Unknown type: " + type);
                        break;
                }
            }
        }

    }

    private Context context ;
    /**
     * Shows the progress bar and runs ResourceListTask on the library id; its result arrives
     * through onSuccess or onError2 below, which hide the bar again.
     */
    private void fetchLibraryDetails(String libraryId) {
        progressBar.setVisibility(View.VISIBLE);
        new ResourceListTask(this).execute(libraryId);
    }

    /**
     * Requests the first magazine page. The query is always sent, even when empty, while lang and
     * cat are added only when a filter is set. No page parameter is sent, and the response's page
     * and nbPages seed currentPage and totalPages for loadNextPage.
     */
    private void loadMagazines( String libraryId, String libraryName, String query) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("libID", libraryId);
        params.put("query",query);
        if(!langCode.isEmpty()) {
            params.put("lang", langCode);
        }
        if(!category.isEmpty()) {
            params.put("cat", category);
        }
        magazinesCall = ApiServiceFactory.createDevMobileClApi().getLibraryMagazines(params);

        magazinesCall.enqueue(new Callback<MagDataResponse>() {
            @Override
            public void onResponse(Call<MagDataResponse> call, Response<MagDataResponse> response) {

                // A response without a body leaves the progress bar visible and the paging
                // counters unchanged.
                if (response.body() != null) {
                    List<MagData> newMagazines = new ArrayList<>();
                    newMagazines = response.body().getHits();
                    // These counters drive paging: after page 0 of 3, loadNextPage computes 1, and
                    // 3 > 1 lets it load.
                    currentPage = response.body().getPage();
                    totalPages = response.body().getNbPages();

                    if (newMagazines != null && newMagazines.size() > 0) {
                        magazineAdapter.addMagazines(newMagazines);
                        internetTextView.setVisibility(View.GONE);

                    } else if (filteredMagazines == null || filteredMagazines.size() == 0) {
                        internetTextView.setVisibility(View.GONE);
                        internetTextView.setText("No magazine found");
                        if (context != null) {
                            showNoMagazinesDialog();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<MagDataResponse> call, Throwable t) {
                // A network failure hides the progress bar and shows the connection message
                // instead of the list.
                progressBar.setVisibility(View.GONE);
                internetTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    public LibraryDetailFragment2() {
        // Required empty public constructor
    }

    private ConnectionChangeReceiver connectionReceiver;
    private String searchQuery = "";
    private int selectedLangPosition = 0;
    private String langCode = "";
    private int selectedCatPosition = 0;
    private String category = "";
    /**
     * Packs the arguments into a Bundle for onCreate to read back. Note the order: param6 is
     * stored as libAgeRating and param7 as discoverAvail.
     */
    public static LibraryDetailFragment2 newInstance(String param1, String param2, String param3, String param4,boolean param5,
                                                     String param6,String param7) {
        LibraryDetailFragment2 fragment = new LibraryDetailFragment2();
        Bundle args = new Bundle();
        args.putString("libId", param1);
        args.putString("libName", param2);
        args.putString("logo", param3);
        args.putString("banner", param4);
        args.putBoolean("isUserExists", param5);
        args.putString("discoverAvail",param7);
        args.putString("libAgeRating",param6);
        fragment.setArguments(args);
        return fragment;
    }


    private DownloadProgressReceiver downloadProgressReceiver = null;
    private String apiCallPrefs;
    /**
     * pageMagazines holds one page's hits. loadNextPage empties it before each page task, and the
     * background step keeps a response only while it is still empty.
     */
    private List<MagData> pageMagazines = new ArrayList();
    private int currentPage;
    private int totalPages;
    private final int pageSize = 50;
    private int nextPage = 0;
    /**
     * filteredMagazines is handed to the adapter in onCreateView, and onActivityResult clears it
     * before a filtered reload.
     */
    private List<MagData> filteredMagazines = new ArrayList<>();
    private ImageView filterImage;
    /**
     * myContents is handed to the adapter as well, so loadMyContents refills this list rather than
     * replacing it.
     */
    private ArrayList<UserContentModel.Resources> myContents = new ArrayList<>();;
    private String myContentsName="";
    private TextView internetTextView;
    /**
     * pendingResources is rebuilt for each resource list in queueResources and drained one item
     * per detail callback.
     */
    private Queue<UserContentModel.Resources> pendingResources;
    /**
     * Parses the resource-list JSON with Gson into UserContentModel and replaces the adapter's
     * resources with the new list. It saves the list name under "myContentsName" and then queues
     * every resource for detail requests. Any exception during parsing or setting, including a
     * null parse result, falls to the catch block, which clears the saved name and hides the
     * progress bar.
     */
    private void loadMyContents(String response) {
        try {
            // Parse JSON using GSON
            Gson gson = new Gson();
            UserContentModel parsedResponse = gson.fromJson(response, UserContentModel.class);
            // Set the data
            List<UserContentModel.Resources> myList = parsedResponse.getResources();
            // The adapter's resources are cleared before myContents is refilled, so a reload shows
            // no items from the previous list.
            magazineAdapter.clearResources();
            myContents.clear();
            myContents.addAll(myList);
            myContentsName = parsedResponse.getName();
            AppPreferences.getInstance(getContext()).putString("myContentsName", myContentsName);
            magazineAdapter.addResources(myContents);
            magazineAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            queueResources(myList);
        } catch (Exception e) {
            AppPreferences.getInstance(getContext()).putString("myContentsName", "");
            progressBar.setVisibility(View.GONE);
            Log.e("MainActivity", "Error parsing JSON response", e);
        }
    }

    /**
     * Takes the next queued resource and requests its details unless preferences show
     * "isApiCalled_" plus its id. Each detail callback calls back here, so only one request is in
     * flight at a time. An already-called item recurses straight to the next one, adding one stack
     * frame per skipped item.
     */
    private void processNextResource() {
        if (pendingResources.isEmpty()) {
            return;
        }

        UserContentModel.Resources resource = pendingResources.poll(); // Get next item from queue

        boolean isApiCalledII = AppPreferences.getInstance(getContext()).getBoolean("isApiCalled_" + resource.getResid(), false);
        if (!isApiCalledII) {
            ApiService.INSTANCE.getResourceDetail(apiKey, resource.getLibraryid(), resource.getResid(), this, resource);
        } else {
            processNextResource();
        }
    }

    /**
     * Copies the list into a new LinkedList, so later changes to myContents do not alter the
     * queue, and starts draining it.
     */
    private void queueResources(List<UserContentModel.Resources> resources) {
        pendingResources = new LinkedList<>(resources);
        processNextResource();
    }

    @Override
    public void onError(@Nullable String error) {
        System.out.println("Error: " + error);
        // A failed detail request does not stop the chain; the next queued resource is tried.
        processNextResource(); // Continue processing the next resource on error
    }

    @Override
    public void onResourceLoaded(@Nullable ResourceDetail resource, UserContentModel.Resources resources) {
        AppPreferences.getInstance(getContext()).putBoolean("isApiCalled_" + resources.getResid(), true);

        if (AppPreferences.getInstance(getContext()).getBoolean("isDownloaded_" + resources.getResid(), false)) {

        } else {
            if (resource != null && resources.getFiletype().equalsIgnoreCase("pdf")) {
                Intent contentIntent = new Intent(context, PDFContentDownloadService.class);
                contentIntent.setAction(PDFContentDownloadService.serviceAction);
                // The service is started with type 6, the same code the receiver maps to progress
                // -1.
                contentIntent.putExtra("type", 6);
                contentIntent.putExtra("resource_id", "" + resources.getResid());
                contentIntent.putExtra("url", "" + resource.getResources());
                // From Android O on, a service started while the app may be in the background must
                // go through startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(contentIntent);
                } else {
                    context.startService(contentIntent);
                }
            } else if (resource != null && resources.getFiletype().equalsIgnoreCase("link")) {
                Intent intentwebview = new Intent(context, WebPageActivity.class);
                intentwebview.putExtra("url", "" + resource.getResources());
                startActivity(intentwebview);
            }
        }
        processNextResource();
    }

    @Override
    public void onError2(@Nullable String error) {
        // A failed resource-list task clears the saved list name, so no name from an earlier list
        // is kept, and hides the progress bar.
        AppPreferences.getInstance(getContext()).putString("myContentsName", "");
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(@NonNull String body) {
        loadMyContents(body);
    }

    @Override
    public void onOpenContent(int position, UserContentModel.Resources resources){
        Intent contentIntent = new Intent(getActivity(), PDFActivity.class);
        contentIntent.putExtra("isOnePDF", true);
        contentIntent.putExtra("resourceId", resources.getResid());
        startActivity(contentIntent);
    }

    @Override
    @SuppressLint("UnsafeOptInUsageError")
    public void onDownloadContent(int position,UserContentModel.Resources resources) {
        // Uses the same detail request as the queue, so the result is handled by onResourceLoaded,
        // which checks the download flag and file type.
        ApiService.INSTANCE.getResourceDetail(apiKey, resources.getLibraryid(), resources.getResid(), this, resources);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Copies the chosen language and category, with their list positions, from the filter
        // screen. The category position defaults to -1 and the language position to 0 when absent.
        if (requestCode == filterRequestCode && resultCode == Activity.RESULT_OK) {
            // Retrieve selected language and category codes and positions
            langCode = data.getStringExtra("lang_code");
            selectedLangPosition = data.getIntExtra("selected_lang_position", 0);
            selectedCatPosition = data.getIntExtra("selected_cat_position",-1);
            category = data.getStringExtra("cat");

            // Update UI based on filter selections
            if (langCode.isEmpty() && category.isEmpty()) {
                // No filter applied
                filteredMagazines.clear();
                if (magazineAdapter != null) {
                    magazineAdapter.clearMagazines();
                    magazineAdapter.notifyDataSetChanged();
                }
                loadMagazines(libId, libName, searchQuery);
                filterImage.setImageResource(R.drawable.filter);
            } else {
                // Filters applied
                filterImage.setImageResource(R.drawable.filter_new);
                filteredMagazines.clear();
                if (magazineAdapter != null) {
                    magazineAdapter.clearMagazines();
                    magazineAdapter.notifyDataSetChanged();
                }
                loadMagazines(libId, libName, searchQuery);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attached context for later use, such as starting the download service and
        // building the no-magazine dialog.
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

        // Recomputes the column sizing before the framework handles the new configuration, so
        // orientation changes pick the 3/4 or 4/6 column count.
        updateGridSpan();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screen_type is a resource string read again in updateGridSpan and passed to the adapter;
        // its values "1", "2" and "3" select column counts.
        screenType = getActivity().getResources().getString(R.string.screen_type);
        if (getArguments() != null) {
            libId = getArguments().getString("libId");
            if(getArguments().getString("libName") != null) {
                // libName keeps its "" default when the argument is missing.
                libName = getArguments().getString("libName");
            }
            logoUrl = getArguments().getString("logo");
            bannerUrl = getArguments().getString("banner");
            userExists = getArguments().getBoolean("isUserExists");
            libAgeRating = getArguments().getString("libAgeRating");
            discoverAvail = getArguments().getString("discoverAvail");
        }
        appHelper = new ImageLoader(getContext());
    }
    private RecyclerView recyclerView;
    private LinearLayout libNameLayout;
    private MProgress progressBar;
    private TextView libNameWithImage;
    private LinearLayout searchLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_library, container, false);
        libNameLayout = view.findViewById(R.id.layout_lib_name);
        recyclerView =   view.findViewById(R.id.library_magazine_list_view);
        progressBar =   view.findViewById(R.id.library_detail_progress);
        internetTextView =   view.findViewById(R.id.library_detail_internet_text_view);
        internetTextView.setVisibility(View.GONE);
        btnToScrollTop = view.findViewById(R.id.btn_to_scroll_top);
        searchLayout = view.findViewById(R.id.search_layouts);
        TextView magazine_searchView = view.findViewById(R.id.magazine_searchView);
        btnToScrollTop.setVisibility(View.GONE);
        // The API key is read once here and used by every resource detail request.
        apiKey = AppPreferences.getInstance(context).getApiKey(context);
        filterImage = view.findViewById(R.id.imgFilter);
        // The library's age rating and id are written to preferences before any loading starts.
        AppPreferences.getInstance(getContext()).putString("libAgeRating", libAgeRating);
        AppPreferences.getInstance(getContext()).putString("current_lib_id", libId);
        apiCallPrefs = AppPreferences.getInstance(getContext()).getString("ApiCallPrefs", "");
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        updateGridSpan();
        // libName and libId are forced non-null before they reach the adapter and the request
        // parameter maps.
        if (libName == null) {
            libName = "";
        }
        if (libId == null) {
            libId = "";
        }
        magazineAdapter = new LibraryContentsAdapter(this, getActivity(), myContents, (ArrayList) filteredMagazines, libName, libId, screenType);
        recyclerView.setAdapter(magazineAdapter);
        // The first magazine page and the resource list are requested together; both share the
        // progress bar.
        loadMagazines(libId, libName, "");
        fetchLibraryDetails(libId);
        if (logoUrl != null && !logoUrl.isEmpty()) {
            libNameLayout.setVisibility(View.VISIBLE);
        }else {
            libNameLayout.setVisibility(View.GONE);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom of the list, and dy > 0 limits the
                // page request to real downward scrolls rather than layout passes with dy 0.
                if (!recyclerView.canScrollVertically(1)) {
                    if (dy > 0 ) {
                        loadNextPage(1);
                    }
                }
            }
        });
        // SNAP_TO_START aligns the target item with the top of the list rather than scrolling only
        // until it becomes visible.
        RecyclerView.SmoothScroller smoothScroller = new
                LinearSmoothScroller(getActivity()) {
                    @Override protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
        btnToScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smoothScroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(smoothScroller);

            }
        });
        libNameWithImage = view.findViewById(R.id.txtLibNameWithImage);
        TextView txtLibOnlyName = view.findViewById(R.id.txtLibOnlyName);
        libraryLogo = view.findViewById(R.id.imgLibraryLogo);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 120 dp by 40 dp converts to 240 by 80 pixels on a screen with density 2.0.
        float logoWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, displayMetrics);
        float logoHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
        ImageView imgBanner = view.findViewById(R.id.img_banner);
        imgBanner.setVisibility(View.GONE);
        // The banner takes precedence: when a banner URL is set, the logo and both name views are
        // hidden. A logo with the name comes second, and the plain name is shown only when neither
        // URL is set.
        if (bannerUrl != null && !TextUtils.isEmpty(bannerUrl)) {
            imgBanner.setVisibility(View.VISIBLE);
            libraryLogo.setVisibility(View.GONE);
            libNameWithImage.setVisibility(View.GONE);
            txtLibOnlyName.setVisibility(View.GONE);
            Glide.with(this)
                    .load(bannerUrl)
                    .into(imgBanner);
        } else if (logoUrl != null && !TextUtils.isEmpty(logoUrl)) {
            Glide.with(this)
                    .load(logoUrl)
                    .transform(new CenterCrop())
                    .into(libraryLogo);
            libraryLogo.setVisibility(View.VISIBLE);
            libNameWithImage.setVisibility(View.VISIBLE);
            txtLibOnlyName.setVisibility(View.GONE);
            imgBanner.setVisibility(View.GONE);
            libNameWithImage.setText(libName);
        } else {
            libraryLogo.setVisibility(View.GONE);
            libNameWithImage.setVisibility(View.GONE);
            imgBanner.setVisibility(View.GONE);
            txtLibOnlyName.setVisibility(View.VISIBLE);
            txtLibOnlyName.setText(libName);
        }

        filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current filter values are sent to the filter screen so it can show the
                // selection, and they come back through onActivityResult.
                Intent filter = new Intent(getActivity(), MagazineListFilterActivity.class);
                filter.putExtra("lang_code", langCode);
                filter.putExtra("selected_lang_position", selectedLangPosition);

                filter.putExtra("cat", category);
                filter.putExtra("selected_cat_position", selectedCatPosition);

                startActivityForResult(filter, filterRequestCode );
            }
        });

        // The bottom-navigation callbacks are used only when the host is a HomeActivity; otherwise
        // homeCallback stays null and scrolling does not touch navigation.
        if (getActivity() instanceof HomeActivity) {
            homeCallback =  (FragmentHost) getActivity();
        }
        recyclerView.setOnScrollListener(new LibraryScrollListener() {
            @Override
            public void onScrollUp() {
                if (homeCallback != null)
                    homeCallback.onHideBottomNavRequested();
            }

            @Override
            public void onScrollDown() {
                if (homeCallback != null)
                    homeCallback.showBottomNavigation();
            }
        });

        // Registered once the views exist, so download broadcasts can update this list; onDestroy
        // unregisters it.
        registerDownloadReceiver();

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 21 and up, the search hint view is shared with the search screen under
                // the transition name "search_hint_txt".
                if (Build.VERSION.SDK_INT >= 21) {
                    final ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(getActivity(), magazine_searchView, "search_hint_txt");
                    openSearch(options);


                } else {
                    openSearch(null);

                }
            }
        });


        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the soft keyboard; returning false leaves the touch
                // for the list to handle.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return false;
            }
        });

        ImageView magazinesNotifications = view.findViewById(R.id.imgNotification);

        magazinesNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent magazinesNotification = new Intent(getActivity(), NotificationCenterActivity.class);
                startActivityForResult(magazinesNotification, 780);
            }
        });
        // The icon with a dot is shown when preferences hold Notification_Dot_Enable true;
        // otherwise the plain icon.
        if (AppPreferences.getInstance(getActivity()).getBoolean("Notification_Dot_Enable", false)) {
            magazinesNotifications.setImageResource(R.drawable.hamburger_notification_dot);
        } else {
            magazinesNotifications.setImageResource(R.drawable.hamburger_notifications);
        }


        return view;
    }

    /**
     * Asks for the page after currentPage while that page still exists and no page task is
     * running. For example, with currentPage 2 and totalPages 3, nextPage is 3 and 3 > 3 is false,
     * so the last page requested is totalPages - 1. The flag argument is not read.
     */
    public void loadNextPage(int flag) {
        nextPage = currentPage;
        ++nextPage;
        if (totalPages > nextPage && !isLoadingMore) {
            // Emptying pageMagazines here lets the background step accept the next response.
            pageMagazines.clear();
            if(AppUtils.isNetworkAvailable(getActivity())) {
                loadPageAsync(libId, libName, nextPage);
            }
        }
    }

    private void loadPageAsync(String libraryId, String libraryName, int page) {

        // Offline, the call shows the connection message and starts no task, so isLoadingMore
        // stays false and a later scroll can try again.
        if (!AppUtils.isNetworkAvailable(context)) {
            progressBar.setVisibility(View.GONE);
            internetTextView.setVisibility(View.VISIBLE);
        }else {
            isLoadingMore = true;

            new AsyncTask<String, Void, List<MagData>>() {
                @Override
                protected List<MagData> doInBackground(String... params) {

                    String libraryId = params[0];
                    Call<MagDataResponse> call;

                    HashMap<String, String> params2 = new HashMap<>();
                    params2.put("libID", libraryId);
                    params2.put("page", String.valueOf(page));
                    // Unlike the first request, a page request sends the query only when it is
                    // non-empty, together with the page number.
                    if(searchQuery != null && !searchQuery.equals("") && searchQuery.length()>0) {
                        params2.put("query", searchQuery);
                    }
                    if(!langCode.isEmpty()) {
                        params2.put("lang", langCode);
                    }
                    if(!category.isEmpty()) {
                        params2.put("cat", category);
                    }
                    call = ApiServiceFactory.createDevMobileClApi().getLibraryMagazines(params2);


                    try {
                        MagDataResponse response = call.execute().body();
                        // Runs on THREAD_POOL_EXECUTOR; loadNextPage starts no new page task while
                        // one is still running.
                        // Only the first response after a clear in loadNextPage is kept, and it
                        // also updates currentPage and totalPages.
                        if (response != null && pageMagazines.size()==0) {
                            pageMagazines = response.getHits();
                            currentPage = response.getPage();
                            totalPages = response.getNbPages();
                            return pageMagazines;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<MagData> result) {
                    super.onPostExecute(result);

                    // isLoadingMore is reset whether or not hits arrived, so a failed page can be
                    // requested again on the next scroll to the bottom.
                    if(result != null && result.size() > 0) {

                        magazineAdapter.addMagazines(result);
                    }
                    progressBar.setVisibility(View.GONE);
                    isLoadingMore = false;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, libraryId, libraryName);
        }
    }


    /**
     * The null check keeps one receiver per fragment, so a second call registers nothing new; the
     * filter listens only for the download service's content action.
     */
    public void registerDownloadReceiver() {
        if (downloadProgressReceiver == null) {
            downloadProgressReceiver = new DownloadProgressReceiver();
            downloadFilter = new IntentFilter();
            downloadFilter.addAction(PDFContentDownloadService.contentAction);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O, the receiver is registered with the not-exported flag, which
                // limits it to broadcasts from this app.
                getActivity().registerReceiver(downloadProgressReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {

                getActivity().registerReceiver(downloadProgressReceiver, downloadFilter);
            }
        }


    }

    public void openSearch(ActivityOptionsCompat options) {
        Intent intent = new Intent(getActivity(), SearchActivityNew.class);
        // CLEAR_TOP reuses an existing search activity in the task, and NO_ANIMATION leaves the
        // transition to the scene animation options.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("discoverAvail",discoverAvail);
        intent.putExtra("libAgeRating",libAgeRating);
        intent.putExtra("libId", libId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivityForResult(intent, searchRequestCode, options != null ? options.toBundle() : null);
        } else {
            startActivityForResult(intent, searchRequestCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception is logged instead of escaping onDestroy.
        try {
            if (downloadProgressReceiver != null)
                getActivity().unregisterReceiver(downloadProgressReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connectionReceiver != null)
            getActivity().unregisterReceiver(connectionReceiver);
    }

    /**
     * Picks the column count from screen_type and orientation: "1" gives 2, "2" gives 3 in
     * portrait and 4 in landscape, "3" gives 4 or 6, and any other value gives 2. For example,
     * type "2" in portrait at 1080 pixels wide gives 3 columns, a 360 pixel cell, itemWidth 340
     * and itemHeight 480.
     */
    public void updateGridSpan() {


        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int numColumns;
        if (getActivity().getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            numColumns = 2;
        }
        else if (getActivity().getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                numColumns = 3;
            } else {
                numColumns = 4;
            }

        } else if (getActivity().getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                numColumns = 4;
            } else {
                numColumns = 6;
            }

        } else {
            numColumns = 2;
        }
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;


        int cellWidthPixels = width / numColumns;
        itemWidth = cellWidthPixels - 20;
        itemHeight = cellWidthPixels + 120;


    }
    private int itemWidth;
    private int itemHeight;


    /**
     * Builds the custom alert layout on the attached context with a fixed message; its button only
     * dismisses the dialog.
     */
    private void showNoMagazinesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
        builder.setView(dialogView);

        TextView alertText = dialogView.findViewById(R.id.alertText);
        Button alertButton = dialogView.findViewById(R.id.alertButton);

        alertText.setText("No Magazine Found");

        AlertDialog dialog = builder.create();

        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    private void updateDownloadProgress(String resourceId, int progress) {

    }
}
