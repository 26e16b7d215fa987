/*
 * Shows one news source's articles split into category pages: a tab strip over a ViewPager, where
 * each page is a RecyclerView of article cards. onCreate settles which feed to show, and
 * onCreateView builds the views and, when online, calls loadSourceFeeds. The response to that call
 * fills the shared categories list and hands it to setupTabs. setupTabs binds the tabs and a
 * SourcePagerAdapter to that same list, and each page the adapter creates fetches its own
 * category's articles into an ArticleAdapter. Tapping a card opens DetailedNewsActivity, and the
 * screenType resource string picks item layouts, padding, spacing and title scale throughout.
 */
package app.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrorex.maglibrary.DetailedNewsActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.GetCategoriesFeeds;
import com.evrorex.maglibrary.models.NewsLiveModel;
import com.evrorex.maglibrary.models.NewsSourceFeedModel;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.CustomTypefaceSpan;
import com.evrorex.maglibrary.utils.ImageLoader;

import app.network.ApiServiceFactory;
import app.recycler.AdapterWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SourceArticleFragment extends Fragment {
    private TabLayout tabLayout;
    private RelativeLayout animationLayout, internetFailureLayout;
    private ViewPager viewPager;
    private String feedId;
    /**
     * Read from resources in onCreate; "1" selects the mobile row layout and compact spacing,
     * while "2" and "3" get wider padding and a larger title scale.
     */
    private String screenType;
    /**
     * Title size factor for tablet-style rows; instantiateItem writes it for screen types "2" and
     * "3" and rows read it when they bind, so every page shares the last value written.
     */
    private float textScale;
    /**
     * 1 selects the magazine tab colours and any other value the news colours; it is also
     * forwarded to DetailedNewsActivity.
     */
    private int fromWhere = 0;
    private ImageLoader imageLoader;
    private LinearLayout backButtonLayout;
    /**
     * Categories shown as tabs; the same list instance is handed to SourcePagerAdapter, so
     * clearing and refilling it here changes what the pager reports.
     */
    private List<GetCategoriesFeeds> categories;

    /**
     * Defaults that stay in place when onCreate finds no saved state, no feedId intent extra and
     * no arguments.
     */
    public SourceArticleFragment() {
        feedId = "5";
        categories = new ArrayList<>();
    }

    /**
     * Requests the category list of feedId and then shows either the failure layout or the tabbed
     * pager. With no network it does nothing, so the caller must show its own offline state, as
     * onCreateView does.
     */
    private void loadSourceFeeds() {
        if (AppUtils.isNetworkAvailable(getActivity()))
            ApiServiceFactory.createNewsFeedsApi()
                    .getSourceFeeds(feedId)
                    .enqueue(new Callback<NewsSourceFeedModel>() {
                        @Override
                        public void onFailure(Call<NewsSourceFeedModel> call, Throwable t) {
                            t.printStackTrace();
                            // A failed call hides the tabs, pager and loading animation and shows
                            // the failure layout instead.
                            internetFailureLayout.setVisibility(View.VISIBLE);
                            tabLayout.setVisibility(View.GONE);
                            viewPager.setVisibility(View.GONE);
                            animationLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(Call<NewsSourceFeedModel> call, Response<NewsSourceFeedModel> response) {
                            // Stops if the fragment was detached while the request ran, because
                            // setupTabs needs an attached fragment for getChildFragmentManager.
                            if (!isAdded()) return;

                            // A missing body or an empty category list is handled the same way as
                            // a network failure.
                            if (response == null || response.body() == null || response.body().getCategory() == null || response.body().getCategory().size() <= 0) {
                                internetFailureLayout.setVisibility(View.VISIBLE);
                                animationLayout.setVisibility(View.GONE);
                                tabLayout.setVisibility(View.GONE);
                                viewPager.setVisibility(View.GONE);
                                return;
                            }

                            // Only categories without sub-categories get a tab
                            categories.clear();
                            // For example, categories A with no sub-categories, B with two and C
                            // with none give tabs A and C; if every category has sub-categories
                            // the list ends empty and setupTabs adds no tabs.
                            for (int i = 0; i < response.body().getCategory().size(); i++) {
                                if (response.body().getCategory().get(i).getSub().size() == 0) {
                                    categories.add(response.body().getCategory().get(i));
                                }
                            }

                            // The loading animation is hidden only after the tabs and pager are in
                            // place.
                            setupTabs();
                            animationLayout.setVisibility(View.GONE);
                        }
                    });

    }

    /**
     * Starts DetailedNewsActivity with the page's whole model and the tapped row index rather than
     * a single article; language is fixed to "en" and categoryId to an empty string.
     */
    private void openArticle(int tappedPosition, NewsLiveModel newsLiveModel) {
        Intent detailedViewIntent = new Intent(getActivity(), DetailedNewsActivity.class);
        detailedViewIntent.putExtra("newsModel", newsLiveModel);
        detailedViewIntent.putExtra("language", "en");
        detailedViewIntent.putExtra("tappedPosition", tappedPosition);
        detailedViewIntent.putExtra("fromWhere", fromWhere);
        detailedViewIntent.putExtra("categoryId", "");
        getActivity().startActivity(detailedViewIntent);
    }


    /**
     * Restores the list to full opacity and fades the animation view out over the long animation
     * time, setting it GONE only when the fade ends. The isAdded check guards getResources, which
     * needs an attached fragment.
     */
    private void hideLoading(final View dimmerView, final View animationView) {
        if (!isAdded()) return;
        dimmerView.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);

        animationView.animate()
                .alpha(0.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Dims the list to 30% opacity and fades the animation view in over the short animation time,
     * marking it VISIBLE when the fade ends.
     */
    private void showLoading(View dimmerView, final View animationView) {
        dimmerView.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        animationView.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Rebuilds the tabs from categories in list order, so tab i and pager page i refer to the same
     * category. Each call creates a new SourcePagerAdapter and registers one more page-change
     * listener on the pager.
     */
    public void setupTabs() {
        tabLayout.removeAllTabs();
        for (int i = 0; i < categories.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getName()));
        }
        internetFailureLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        final SourcePagerAdapter adapter = new SourcePagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(adapter);
        // Page swipes move the tab selection through this listener, while the tab listener below
        // moves the pager, keeping both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenType = getActivity().getResources().getString(R.string.screen_type);
        // Sources are tried in order: saved state first, so a recreated fragment keeps its feed,
        // then a feedId extra on the activity intent, then fragment arguments.
        if (savedInstanceState != null) {
            feedId = savedInstanceState.getString("feedId");
            fromWhere = savedInstanceState.getInt("fromWhere");
        } else if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("feedId")) {
            feedId = getActivity().getIntent().getStringExtra("feedId");
            fromWhere = getActivity().getIntent().getIntExtra("fromWhere", 0);
        } else if (getArguments() != null) {
            feedId = getArguments().getString("feedId");
            fromWhere = getArguments().getInt("fromWhere", 0);
        }
        // One loader serves both row layouts on every page.
        imageLoader = new ImageLoader(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.source_article, null, false);

        FrameLayout mFrameSourceArticle = (FrameLayout) view.findViewById(R.id.mFrameSourceArticle);
        mFrameSourceArticle.setVisibility(View.GONE);
        tabLayout = (TabLayout) view.findViewById(R.id.sourceTabLyout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_source);
        backButtonLayout = (LinearLayout) view.findViewById(R.id.mLinearSource_BackButton);
        animationLayout = (RelativeLayout) view.findViewById(R.id.source_article_animation_layout);
        internetFailureLayout = (RelativeLayout) view.findViewById(R.id.source_article_internet_failure);

        // fromWhere has already been settled by onCreate, so the colours match the feed's origin.
        if (fromWhere == 1) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.magazineColor));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.magazineAscentColor));
        } else {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.newsColor));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.newsAscentColor));
        }

        // Offline, only the failure layout is shown and no request is made.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            animationLayout.setVisibility(View.VISIBLE);
            loadSourceFeeds();
        } else {
            internetFailureLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        }

        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back first in onCreate, ahead of intent extras and arguments.
        outState.putString("feedId", feedId);
        outState.putInt("fromWhere", fromWhere);
    }

    /**
     * Binds the articles of one category page. Its NewsLiveModel is fixed at construction, so new
     * data needs a new adapter, which is what onProgressUpdate creates.
     */
    private class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private NewsLiveModel liveModel;
        private LayoutInflater inflater;

        public ArticleAdapter(Context context, NewsLiveModel liveModel) {
            this.context = context;
            this.liveModel = liveModel;
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * viewType 2 gives the tablet row with TabViewHolder and any other value the mobile row
         * with MobileViewHolder; onBindViewHolder casts by the same getItemViewType result, so
         * holder and branch always agree.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_list_item, parent, false);
                return new TabViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_mobile_list_item, parent, false);
                return new MobileViewHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) == 1) {
                final MobileViewHolder mobileViewHolder = (MobileViewHolder) holder;
                // The date shows only when addeddate is non-empty, and the thumbnail only when its
                // URL is non-empty; otherwise each view is GONE so recycled rows drop stale
                // content.
                if (liveModel.getArticles().get(position).getAddeddate() != null && !liveModel.getArticles().get(position).getAddeddate().isEmpty()) {
                    mobileViewHolder.date.setText(AppUtils.formatDate(liveModel.getArticles().get(position).getAddeddate()));
                    mobileViewHolder.date.setVisibility(View.VISIBLE);
                } else {
                    mobileViewHolder.date.setVisibility(View.GONE);
                }

                mobileViewHolder.title.setText(Html.fromHtml(liveModel.getArticles().get(position).getTitle()));

                if (liveModel.getArticles().get(position).getThumb() != null && !liveModel.getArticles().get(position).getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadImage(liveModel.getArticles().get(position).getThumb(), mobileViewHolder.image);
                    mobileViewHolder.image.setVisibility(View.VISIBLE);
                } else {
                    mobileViewHolder.image.setVisibility(View.GONE);
                }

                // position is captured at bind time; openArticle receives that index together with
                // the whole page model.
                mobileViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SourceArticleFragment.this.openArticle(position, liveModel);
                    }
                });
            } else {
                final TabViewHolder tabViewHolder = (TabViewHolder) holder;
                if (liveModel.getArticles().get(position).getAddeddate() != null && !liveModel.getArticles().get(position).getAddeddate().isEmpty()) {
                    tabViewHolder.date.setText(AppUtils.formatDate(liveModel.getArticles().get(position).getAddeddate()));
                    tabViewHolder.date.setVisibility(View.VISIBLE);
                } else {
                    tabViewHolder.date.setVisibility(View.GONE);
                }
                // Title and description are first turned from HTML into plain strings so
                // title.length() counts visible characters, then joined with <br> and parsed again
                // for a line break. Example: title "Hi" and description "There" give "Hi\nThere",
                // length 8; spans 0 to 2 style the title and 2 to 8 the newline plus description.
                String title = String.valueOf(Html.fromHtml(liveModel.getArticles().get(position).getTitle().trim()));
                String shortDesc = "";
                if (liveModel.getArticles().get(position).getShortDesc() != null)
                    shortDesc = String.valueOf(Html.fromHtml(liveModel.getArticles().get(position).getShortDesc().trim()));
                // Title and short description share one text view, styled separately
                final SpannableString styledString = new SpannableString(Html.fromHtml(title + "<br>" + shortDesc));
                styledString.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, title.length(), 0);
                // textScale is the fragment-wide value last set by instantiateItem for screen
                // types "2" and "3".
                styledString.setSpan(new RelativeSizeSpan(textScale), 0, title.length(), 0);
                // SPAN_EXCLUSIVE_INCLUSIVE extends each typeface span over text inserted right at
                // the end of its range.
                styledString.setSpan(new CustomTypefaceSpan("", Typeface.MONOSPACE), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                styledString.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), title.length(), styledString.length(), 0);
                styledString.setSpan(new RelativeSizeSpan(0.9f), title.length(), styledString.length(), 0);
                styledString.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), title.length(), styledString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tabViewHolder.title.setText(styledString);

                if (liveModel.getArticles().get(position).getThumb() != null && !liveModel.getArticles().get(position).getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadImage(liveModel.getArticles().get(position).getThumb(), tabViewHolder.image);
                    tabViewHolder.image.setVisibility(View.VISIBLE);
                } else {
                    tabViewHolder.image.setVisibility(View.GONE);
                }

                tabViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SourceArticleFragment.this.openArticle(position, liveModel);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return liveModel.getArticles().size();
        }

        // Screen type "1" uses the mobile item layout, every other type the tablet one
        @Override
        public int getItemViewType(int position) {
            if (screenType.equalsIgnoreCase("1"))
                return 1;
            else {
                return 2;
            }
        }


        /**
         * Holds the mobile row views, found by ids in news_mobile_list_item.
         */
        public class MobileViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView date, title;
            private CardView container;

            public MobileViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.subImg);
                date = (TextView) itemView.findViewById(R.id.date);
                title = (TextView) itemView.findViewById(R.id.subTitle);
                container = (CardView) itemView.findViewById(R.id.mobile_news_item_container);
            }
        }


        /**
         * Holds the tablet row views from news_tab_list_item; its title view receives the
         * combined, styled title and description.
         */
        public class TabViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView date, title;
            CardView container;

            public TabViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.subImg_type_two);
                date = (TextView) itemView.findViewById(R.id.date_type_two);
                title = (TextView) itemView.findViewById(R.id.subTitle_type_two);
                container = (CardView) itemView.findViewById(R.id.news_tab_list_container);
            }
        }

    }

    /**
     * Gives the first row double spacing above and single spacing below, and every other row
     * single spacing on both sides. With spacing 4, the first row gets 8 above and 4 below, and
     * each gap between rows is 4 + 4 = 8.
     */
    public class RelaxedItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public RelaxedItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = outRect.top = spacing;
            }
        }
    }

    /**
     * Same offsets as RelaxedItemDecoration; instantiateItem passes it 3dp on mobile screens, so
     * the first row gets about 6dp above it and rows sit about 6dp apart.
     */
    public class CompactItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public CompactItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = outRect.top = spacing;
            }
        }
    }

    /**
     * Builds each category page as a plain view inflated from source_fragment and keyed by that
     * view itself.
     */
    public class SourcePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private List<GetCategoriesFeeds> categories;
        private LayoutInflater inflater;


        public SourcePagerAdapter(FragmentManager fm, List<GetCategoriesFeeds> categories) {
            this.categories = categories;
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // Counts the fragment's categories list, the same instance setupTabs passes in, so
            // tabs and pages match in number.
            return SourceArticleFragment.this.categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels are set directly in setupTabs, so this title stays empty.
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The root of source_fragment must be a FrameLayout, since destroyItem and
            // isViewFromObject cast the page object to one.
            final View sourceFragment = inflater.inflate(R.layout.source_fragment, null, false);
            final RecyclerView recyclerView = (RecyclerView) sourceFragment.findViewById(R.id.mSourceRecycleView);
            // A one-column grid lays the rows out as a vertical list.
            LinearLayoutManager llm = new GridLayoutManager(getActivity(), 1);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.smoothScrollToPosition(position);
            // Screen type "3" gets 50dp side padding and title scale 1.15, and "2" gets 25dp and
            // 1.1. Type "1" gets 10dp and leaves textScale unchanged, because its mobile rows
            // never read it.
            if (screenType.equalsIgnoreCase("3")) {
                int gridPadding = (int) AppUtils.dpToPx(50.0f, getActivity());
                recyclerView.setPadding(gridPadding, 0, gridPadding, 0);
                textScale = 1.15f;
            } else if (screenType.equalsIgnoreCase("2")) {
                int gridPadding = (int) AppUtils.dpToPx(25.0f, getActivity());
                recyclerView.setPadding(gridPadding, 0, gridPadding, 0);
                textScale = 1.1f;
            } else if (screenType.equalsIgnoreCase("1")) {
                int gridPadding = (int) AppUtils.dpToPx(10.0f, getActivity());
                recyclerView.setPadding(gridPadding, 0, gridPadding, 0);
            }

            if (screenType.equalsIgnoreCase("1")) {
                recyclerView.addItemDecoration(new CompactItemDecoration((int) AppUtils.dpToPx(3.0f, getActivity())));
            } else {
                recyclerView.addItemDecoration(new RelaxedItemDecoration((int) AppUtils.dpToPx(4.0f, getActivity())));
            }

            final FrameLayout animateLayout = (FrameLayout) sourceFragment.findViewById(R.id.source_list_animate_layout);
            // enqueue returns without waiting, so doInBackground finishes at once; the articles
            // reach the list later, when the response callback calls publishProgress.
            new AsyncTask<Integer, NewsLiveModel, Void>() {
                @Override
                protected Void doInBackground(Integer... params) {
                    // position picks the category for this page; if the fragment is detached or
                    // there is no network, the request is skipped and the page stays empty.
                    if (isAdded() && AppUtils.isNetworkAvailable(getActivity())) {
                        ApiServiceFactory.createNewsFeedsApi()
                                .getLiveSource(feedId, SourceArticleFragment.this.categories.get(position).getId())
                                .enqueue(new Callback<NewsLiveModel>() {
                                    @Override
                                    public void onFailure(Call<NewsLiveModel> call, Throwable t) {
                                        // A failed page request is only logged, and the page keeps
                                        // no rows.
                                        t.printStackTrace();
                                    }

                                    @Override
                                    public void onResponse(Call<NewsLiveModel> call, Response<NewsLiveModel> response) {
                                        // Each article is tagged with the current feedId as its
                                        // source id and an empty source name before display.
                                        if (!isAdded() || response.body() == null) return;
                                        for (int i = 0; i < response.body().getArticles().size(); i++) {
                                            response.body().getArticles().get(i).setSrc_id(feedId);
                                            response.body().getArticles().get(i).setSrcname("");
                                        }
                                        publishProgress(response.body());
                                    }
                                });
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(NewsLiveModel... values) {
                    super.onProgressUpdate(values);
                    // Each delivered model replaces the page adapter with a new ArticleAdapter
                    // wrapped in AdapterWrapper.
                    ArticleAdapter adapter = new ArticleAdapter(getActivity(), values[0]);
                    recyclerView.setAdapter(new AdapterWrapper(adapter));
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the UI thread before the background step, dimming the list and
                    // fading in the page's loading animation.
                    showLoading(recyclerView, animateLayout);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // hideLoading checks isAdded itself, so a detached fragment leaves the
                    // animation as it is.
                    hideLoading(recyclerView, animateLayout);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
            // The page view is added to the pager and returned as its key object, which
            // isViewFromObject compares against.
            container.addView(sourceFragment);
            return sourceFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as the key object.
            container.removeView((FrameLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object fragment) {
            return view == ((FrameLayout) fragment);
        }
    }
}
