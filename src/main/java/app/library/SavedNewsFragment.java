/*
 * Shows the signed-in user's saved news articles in a grid and lets the user open or delete them.
 * loadSavedArticles reads the user details on a pool thread, then on the main thread either shows
 * a login prompt (no UUID) or loads the saved articles from the DatabaseHelper. After a one-second
 * delay it attaches SavedArticlesAdapter or shows an empty message. The Edit/Done label doubles as
 * the edit-mode flag, which the adapter reads on every bind to show or hide delete buttons. The
 * shared articles and newsModel fields are the adapter's data, and deleting an article reloads
 * both whole; a preference flag makes onResume reload.
 */
package app.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.DetailedNewsActivity;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.NewsSideMenuActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.NewsLiveModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.MProgress;

import database.DatabaseHelper;

import java.util.ArrayList;

public class SavedNewsFragment extends Fragment {

    private Context context;
    /**
     * A screenType of "1", read from a string resource, gives a one-column grid and 15sp text; any
     * other value gives two columns and 17sp. source comes from the "commimgFrom" argument,
     * defaults to "MyCollections", and picks the progress bar colour.
     */
    private String screenType, source = "MyCollections";
    private DatabaseHelper repository;
    private ImageLoader imageLoader;
    private AppPreferences preferences;
    private UserDetails userDetails;

    private FragmentHost homeListener;

    private LinearLayout editLayout, loginLayout, noFollowingLayout, followingLayout, addLayout;
    private TextView liveFollowingText, titleText, editDoneText, descText;
    private RecyclerView recyclerView;
    private FrameLayout animateLayout;
    private MProgress progressWheel;
    /**
     * Latest result of getSavedNews. It goes whole to DetailedNewsActivity together with the
     * tapped position, so its article order is the order the adapter shows.
     */
    private NewsLiveModel newsModel;
    private View divider;
    private Button loginButton;

    private SavedArticlesAdapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * Data source for SavedArticlesAdapter, which reads it through this field. Replacing the list
     * is therefore picked up on the next notifyDataSetChanged.
     */
    private ArrayList<NewsLiveModel.Article> articles = new ArrayList<NewsLiveModel.Article>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getActivity() instanceof HomeActivity) {

            homeListener = (FragmentHost) getActivity();
        }

        screenType = context.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());

        // One helper serves every read and delete in this fragment. It is opened here only if its
        // database is not already open.
        repository = new DatabaseHelper(context);
        if (!repository.getDatabase().isOpen()) {
            repository.openDatabase();
        }
        if (getArguments() != null) {
            source = getArguments().getString("commimgFrom");
        }
        preferences = AppPreferences.getInstance(context);
        initState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View news_following = inflater.inflate(R.layout.following_keyword, null);

        recyclerView = (RecyclerView) news_following.findViewById(R.id.mFollowingGrid);
        animateLayout = (FrameLayout) news_following.findViewById(R.id.following_list_animate_layout);

        // One column when screenType is "1", two otherwise.
        if (screenType.equals("1"))
            layoutManager = new GridLayoutManager(context, 1);
        else
            layoutManager = new GridLayoutManager(context, 2);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        editLayout = (LinearLayout) news_following.findViewById(R.id.mTxtFollowingEdit);
        loginLayout = (LinearLayout) news_following.findViewById(R.id.mLinearFollowingLogin);
        noFollowingLayout = (LinearLayout) news_following.findViewById(R.id.mLinearNoFollowing);
        editDoneText = (TextView) news_following.findViewById(R.id.mTxtEditDone);
        liveFollowingText = (TextView) news_following.findViewById(R.id.mTxtLiveFollowing);
        titleText = (TextView) news_following.findViewById(R.id.mTxtLiveTitle);
        loginButton = (Button) news_following.findViewById(R.id.mBtn_FollowingLogin);
        followingLayout = (LinearLayout) news_following.findViewById(R.id.mLinearFollowing);
        divider = news_following.findViewById(R.id.mViewDivider);
        addLayout = (LinearLayout) news_following.findViewById(R.id.mTxtFollowingAdd);

        // The divider and the add control are always hidden on this screen.
        divider.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        progressWheel = (MProgress) news_following.findViewById(R.id.progress_wheel_collection);
        if (source.equalsIgnoreCase("MyCollections"))
            progressWheel.setBarColor(getResources().getColor(R.color.collectionColor));
        else
            progressWheel.setBarColor(getResources().getColor(R.color.newsColor));
        descText = (TextView) news_following.findViewById(R.id.mTxtFollowingDesc);

        // Wraps the edit control's width, fills the height and leaves a 25 px right margin.
        LinearLayout.LayoutParams paramsEditText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsEditText.setMargins(0, 0, 25, 0);
        editLayout.setLayoutParams(paramsEditText);

        // The label starts as the localized "edit" string, meaning edit mode is off.
        editDoneText.setText(getActivity().getResources().getString(R.string.edit));
        titleText.setText(getActivity().getResources().getString(R.string.saved_news));

        if (screenType.equals("1")) {
            titleText.setTextSize(15f);
            editDoneText.setTextSize(15f);
        } else {
            titleText.setTextSize(17f);
            editDoneText.setTextSize(17f);
        }
        loadSavedArticles();
        setupClickListeners();
        return news_following;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once each time the flag is true, then clears it so later resumes skip the
        // reload.
        if (preferences.getBoolean("hasToRefreshNewsSavedArticle")) {
            loadSavedArticles();
            preferences.putBoolean("hasToRefreshNewsSavedArticle", false);
        }
    }

    private void initState() {

    }

    private void setupClickListeners() {

        editLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles by comparing the label with the localized "edit" string, so any other
                // text switches it back to edit. notifyDataSetChanged rebinds every row so the
                // delete buttons follow the new mode.
                if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.edit))) {
                    editDoneText.setText(getActivity().getResources().getString(R.string.done));
                } else {
                    editDoneText.setText(getActivity().getResources().getString(R.string.edit));
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears "collection_store_instance" first. Starting through the activity with
                // request code 300 sends the result to the activity's onActivityResult, not to
                // this fragment.
                AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                getActivity().startActivityForResult(intent, 300);
            }
        });
    }

    /**
     * Only the user lookup runs off the main thread; getSavedNews and every view change happen in
     * onPostExecute.
     */
    public void loadSavedArticles() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... params) {
                userDetails = repository.getUserDetails();
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Skips all view work once the fragment is no longer attached.
                if (isAdded()) {
                    // A non-empty UUID counts as signed in. Any other value shows the login prompt
                    // with its localized description.
                    if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
                        // Dims the list and brings up the loading layout. fadeInAndHide reverses
                        // this inside the delayed runnable.
                        fadeOutAndShow(recyclerView, animateLayout);
                        loginLayout.setVisibility(View.GONE);
                        noFollowingLayout.setVisibility(View.GONE);

                        newsModel = repository.getSavedNews(userDetails.getUuID());
                        articles = (ArrayList<NewsLiveModel.Article>) newsModel.getArticles();

                        // The Handler is created on the main thread, so the runnable runs there
                        // about 1000 ms later.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                if (articles.size() > 0) {

                                    titleText.setVisibility(View.VISIBLE);
                                    editDoneText.setVisibility(View.VISIBLE);
                                    followingLayout.setVisibility(View.VISIBLE);

                                    // Each load attaches a new adapter, which reads the articles
                                    // field that was just filled.
                                    adapter = new SavedArticlesAdapter(context);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    titleText.setVisibility(View.VISIBLE);
                                    editDoneText.setVisibility(View.GONE);
                                    followingLayout.setVisibility(View.GONE);
                                    noFollowingLayout.setVisibility(View.VISIBLE);
                                    liveFollowingText.setText("No Saved News are available");
                                }

                                fadeInAndHide(recyclerView, animateLayout);
                            }
                        }, 1000);

                    } else {
                        titleText.setVisibility(View.GONE);
                        editDoneText.setVisibility(View.GONE);
                        followingLayout.setVisibility(View.GONE);
                        noFollowingLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        descText.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_saved_news));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * position is the row index captured when the row was bound. User details are read on the main
     * thread after the network check; the delete and reload happen in onPostExecute.
     */
    private void deleteArticle(final int position) {
        final String url = articles.get(position).getUrl();
        AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Dims the list while the delete is in progress.
                fadeOutAndShow(recyclerView, animateLayout);
            }

            @Override
            protected Void doInBackground(Void... params) {
                userDetails = repository.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The URL was read from the list as it was when the button was tapped. The list is then
                // replaced wholesale, so no position arithmetic is needed afterwards.
                repository.deleteSavedArticle(url);

                // The old list is cleared, then the field is pointed at a freshly loaded list for
                // the same user.
                articles.clear();
                newsModel = repository.getSavedNews(userDetails.getUuID());
                articles = (ArrayList<NewsLiveModel.Article>) newsModel.getArticles();

                // Removing the last article swaps the grid for the "No Saved News" message. The
                // adapter is still notified so it reports zero rows.
                if (articles.size() == 0) {

                    titleText.setVisibility(View.VISIBLE);
                    editDoneText.setVisibility(View.GONE);
                    followingLayout.setVisibility(View.GONE);
                    noFollowingLayout.setVisibility(View.VISIBLE);
                    liveFollowingText.setText("No Saved News are available");
                }
                adapter.notifyDataSetChanged();
                fadeInAndHide(recyclerView, animateLayout);
            }

        };

        // The delete task runs only when AppUtils reports an available network; otherwise a long
        // toast is shown and nothing is removed.
        if (AppUtils.isNetworkAvailable(context)) {

            deleteTask.execute();
        } else {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the outer fragment's articles, newsModel, editDoneText and imageLoader directly, and
     * reports articles.size() as its row count.
     */
    private class SavedArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        LayoutInflater inflater;

        public SavedArticlesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = inflater.inflate(R.layout.live_savedarticles, null);
            ArticleViewHolder viewHolder = new ArticleViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
            viewHolder.titleView.setText(Html.fromHtml(articles.get(position).getTitle()));
            // A thumbnail is loaded unless its value is "null", "" or "0". For example, "0" hides
            // the whole image container.
            if (!articles.get(position).getThumb().equals("null") && !articles.get(position).getThumb().equals("") && !articles.get(position).getThumb().equals("0")) {

                viewHolder.imageContainer.setVisibility(View.VISIBLE);
                viewHolder.imageView.setVisibility(View.VISIBLE);
                imageLoader.load(articles.get(position).getThumb(), viewHolder.imageView);

            } else
                viewHolder.imageContainer.setVisibility(View.GONE);

            // Delete buttons are visible only while the label reads the localized "done" string,
            // meaning edit mode is on.
            if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.done)))
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            else
                viewHolder.deleteButton.setVisibility(View.GONE);

            String iso8601Date = articles.get(position).getDate();

            String simpleDate = AppUtils.formatDate(iso8601Date);

            if (!simpleDate.equals(""))
                viewHolder.dateView.setText("");
            else
                viewHolder.dateView.setText("");

            // The listener captures the bind-time position and passes it to deleteArticle as the
            // index into articles.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteArticle(position);
                }
            });

            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the whole saved model and the tapped index.
                    // FLAG_ACTIVITY_CLEAR_TOP clears activities stacked above an existing
                    // DetailedNewsActivity in the task.
                    AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                    Intent intent = new Intent(context, DetailedNewsActivity.class);
                    intent.putExtra("newsModel", newsModel);
                    intent.putExtra("language", "en");
                    intent.putExtra("tappedPosition", position);
                    intent.putExtra("categoryId","");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Inside NewsSideMenuActivity the fragment starts the activity for a result
                    // with code 100. Other hosts reset "clicked_collection_pos" to 0 and start it
                    // normally.
                    if (getActivity() instanceof NewsSideMenuActivity) {
                        startActivityForResult(intent, 100);
                    } else {
                        AppPreferences.getInstance(getActivity()).putInt("clicked_collection_pos", 0);
                        startActivity(intent);

                    }
                }
            });

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        private class ArticleViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView, dateView;
            private ImageView deleteButton, imageView;
            private FrameLayout imageContainer;
            private CardView cardView;

            public ArticleViewHolder(View view) {
                super(view);

                titleView = (TextView) view.findViewById(R.id.mTxtLiveSavedArticlesDesc);
                deleteButton = (ImageView) view.findViewById(R.id.mLiveSavedArticlesDelete);
                imageView = (ImageView) view.findViewById(R.id.mImgLiveSavedArticles);
                dateView = (TextView) view.findViewById(R.id.mTxtLiveSavedArticleDate);
                imageContainer = (FrameLayout) view.findViewById(R.id.mFrameImg);
                cardView = (CardView) view.findViewById(R.id.mCardViewSavedArticles);
            }
        }

    }

    /**
     * Over the platform's long animation time the list returns to full opacity and hideLayout
     * fades to 0, becoming GONE when the fade ends. It does nothing when the fragment is not
     * attached, since getResources needs an attached fragment.
     */
    private void fadeInAndHide(final View visibleLayout, final View hideLayout) {

        if (isAdded()) {
            visibleLayout.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            hideLayout.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    hideLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Over the short animation time the list dims to 0.3 and hideLayout fades to 1, becoming
     * VISIBLE only when its animation ends.
     */
    private void fadeOutAndShow(View visibleLayout, final View hideLayout) {
        visibleLayout.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        hideLayout.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideLayout.setVisibility(View.VISIBLE);
            }
        });
    }

}
