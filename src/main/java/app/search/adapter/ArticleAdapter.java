/*
 * Binds article search results to RecyclerView rows, each showing magazine name, issue name and
 * title parsed as HTML, plus a thumbnail loaded by Glide. The constructor reads the screen_type
 * string resource and the display metrics. It casts the context both to Activity and to
 * OnArticleClickListener, so the hosting activity must implement that interface or construction
 * throws ClassCastException. screenType picks the row layout in onCreateViewHolder and decides
 * whether each new view holder applies imageHeight. A row tap either goes to the new-user flow or
 * passes a copy of the list and the tapped index to the listener.
 */
package app.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {
    private List<Articles> articles;
    private Context context;
    private DisplayMetrics metrics;
    private int imageHeight;
    private String screenType;
    private OnArticleClickListener listener;

    /**
     * Receives a new ArrayList holding the same Articles objects as the adapter's list, together
     * with the index of the tapped article in that list.
     */
    public interface OnArticleClickListener {
        void onArticleClick(ArrayList<Articles> articleList, int position);
    }

    public ArticleAdapter(List<Articles> articles, Context context) {
        this.articles = articles;
        this.context = context;
        screenType = context.getResources().getString(R.string.screen_type);
        metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setImageHeight(context);
        listener = (OnArticleClickListener) context;
    }

    /**
     * Maps screen_type to a fixed image height: "1" gives 300dp, "2" gives 400dp and any other
     * value 500dp, each converted with AppUtils.convertDpToPixel.
     */
    private void setImageHeight(Context context) {
        screenType = context.getResources().getString(R.string.screen_type);
        if(screenType.equals("1")) {
            imageHeight = (int) AppUtils.convertDpToPixel(300,context);
        } else if(screenType.equals("2")) {
            imageHeight = (int) AppUtils.convertDpToPixel(400,context);
        } else {
            imageHeight = (int) AppUtils.convertDpToPixel(500,context);
        }
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(final ArticleViewHolder holder, final int position) {
        // position indexes straight into articles, so the list must not change size without the
        // adapter being notified.
        Articles currentObject = articles.get(position);
        Log.v("ArticleHit Adapter","Current Object : "+new Gson().toJson(currentObject));
        holder.magNameView.setText(Html.fromHtml(currentObject.getMagname()));
        holder.issueNameView.setText(Html.fromHtml(currentObject.getIssuename()));
        holder.titleView.setText(Html.fromHtml(currentObject.getTitle()));

        int imageHeight = (metrics.heightPixels/2);
        String imageLink = currentObject.getThumb().replaceAll("\\/", "/");
        Log.v("ArticleHit Adapter","Article Image Path"+imageLink);

        RequestOptions options = new RequestOptions();
        // DiskCacheStrategy.ALL caches both the source and the transformed image on disk, and the
        // horizontal placeholder shows until the load finishes; thumbnail(0.5f) first shows a
        // half-size version of the same image.
        options = options.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.thumb_horizontal_image);
        Glide.with(context)
                .load(imageLink)
                .thumbnail(0.5f)
                .apply(options)
                .into(holder.imageView);

        holder.articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored isNewUser of "1" sends the tap to AppUtils.handleNewUser and opens no
                // article; when the preference is missing it defaults to "0".
                String isNewUser = AppPreferences.getInstance(context).getString("isNewUser", "0");
                if(isNewUser.equals("1")){
                    AppUtils.handleNewUser(context);
                } else {
                    String currentId = articles.get(position).getArtid();
                    ArrayList<Articles> currentArticles = new ArrayList<>();
                    int currentPosition = 0;

                    // Copies the references into a new list, so the listener gets its own list
                    // while the article objects stay shared with the adapter.
                    for (int i = 0; i < articles.size(); i++) {
                        currentArticles.add(articles.get(i));
                    }
                    // the last article with the clicked id wins
                    for (int i = 0; i < currentArticles.size(); i++) {
                        // Example: with ids [a, b, a] and a tap on index 0, the loop ends with
                        // currentPosition 2.
                        if(currentId.equals(currentArticles.get(i).getArtid()))
                            currentPosition = i;
                    }
                    if (listener != null) {
                        listener.onArticleClick(currentArticles, currentPosition);
                    }
                }
            }
        });
    }


    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // screen_type "1" gets the mobile row layout; every other value uses the larger layout,
        // whose image height the view holder then sets.
        if(screenType.equalsIgnoreCase("1")) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_mobile, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list, parent, false);
        }
        ArticleViewHolder vh = new ArticleViewHolder(v);
        return vh;

    }

    /**
     * Non-static, so it can read screenType and imageHeight from the enclosing adapter.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView magNameView, issueNameView, titleView;
        private ImageView imageView;
        private FrameLayout articleLayout;

        public ArticleViewHolder(View v) {
            super(v);
            magNameView = (TextView) v.findViewById(R.id.mTxtArticleMagName);
            issueNameView = (TextView) v.findViewById(R.id.mTxtArticleIssueName);
            titleView = (TextView) v.findViewById(R.id.mTxtArticleTitle);
            imageView = (ImageView) v.findViewById(R.id.mArticleImage);
            articleLayout = (FrameLayout) v.findViewById(R.id.search_articles_layout);

            // Only non-mobile layouts take imageHeight, in pixels from setImageHeight; the mobile
            // layout keeps the height from its XML.
            if(!screenType.equalsIgnoreCase("1")) {
                imageView.getLayoutParams().height = imageHeight;
            }
        }
    }
}
