/*
 * Shows a list of articles in three row layouts, chosen by each article's item type, and opens the
 * article reader when a row is tapped. Binding fills in the title, magazine name, read time and
 * HTML description, fits the description to the title's line count after layout, starts the
 * thumbnail load and calls setBusy(true) on the OnLoadStateListener. A row tap logs an event
 * through trackClick. It then shows the welcome screen for a new user, or starts MainActivity1 for
 * a result with a window of nearby articles and the clicked article's index in that window.
 * addArticles appends to the same list the caller passed in.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.MainActivity1;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;

import images.ImageUrlResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.StoryViewHolder> {
    Context context;
    private ArrayList<Articles> articles;
    private OnLoadStateListener listener;
    private boolean showImage = true;
    private ImageLoader imageLoader;
    private int readType;
    private String pageName;
    private ImageUrlResolver tracker;

    public StoriesAdapter(Context context, Fragment fragment, ArrayList<Articles> items, int readType, String pageName, OnLoadStateListener listener) {
        // The list is kept by reference, so addArticles also grows the caller's list.
        this.articles = items;
        this.context = context;
        this.readType = readType;
        this.pageName = pageName;
        this.listener = listener;
        this.imageLoader = new ImageLoader(context);
        this.tracker = new ImageUrlResolver(context);
    }

    public void addArticles(ArrayList<Articles> items) {
        articles.addAll(items);
        // notifyDataSetChanged redraws every row, not only the appended ones.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final StoryViewHolder holder, int position) {
        holder.article = articles.get(position);
        holder.title.setText(articles.get(position).getTitle());
        // Locale.ENGLISH keeps the uppercasing independent of the device language; in Turkish, for
        // example, "i" would become a dotted capital.
        holder.magName.setText(articles.get(position).getMagname().toUpperCase(Locale.ENGLISH));
        holder.minRead.setText(AppUtils.formatReadTime(articles.get(position).getTime_read()));
        holder.shortDescription.setVisibility(View.VISIBLE);
        // The description gets the lines the title leaves free, up to four in total
        holder.title.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.title.getLineCount() == 1) {
                            holder.shortDescription.setMaxLines(4);
                        } else if (holder.title.getLineCount() == 2) {
                            holder.shortDescription.setMaxLines(3);
                        } else if (holder.title.getLineCount() == 3){
                            holder.shortDescription.setMaxLines(2);
                        } else if (holder.title.getLineCount() == 4){
                            holder.shortDescription.setMaxLines(1);
                        } else {
                            // Any other count, including 0, caps the title at four lines and hides
                            // the description.
                            holder.title.setMaxLines(4);
                            holder.shortDescription.setVisibility(View.GONE);
                        }
                    }
                }
        );

        holder.shortDescription.setText(Html.fromHtml(articles.get(position).getShort_desc().trim()));
        // setBusy(true) is sent on every bind; nothing in this adapter sends false.
        listener.setBusy(true);
        imageLoader.load(articles.get(position).getThumb(), holder.mainImage);

        if (showImage) {
            holder.imageCard.setVisibility(View.VISIBLE);
        } else {
            holder.imageCard.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public interface OnLoadStateListener {
        void setBusy(boolean busy);
    }

    @Override
    public int getItemViewType(int position) {
        // The article's item type is the view type, and onCreateViewHolder maps it to a layout.
        return articles.get(position).getItem_type();
    }


    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 uses the big layout and type 2 the medium one; every other value falls back to
        // the plain list item.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stories_list_item_big, parent, false);
            return new StoryViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stories_list_item_medium, parent, false);
            return new StoryViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stories_list_item, parent, false);
            return new StoryViewHolder(view);
        }

    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public Articles article;
        public TextView title;
        public TextView minRead;
        public TextView shortDescription;
        public ImageView mainImage;
        public CardView imageCard;
        public TextView magName;

        public StoryViewHolder(View view) {
            super(view);
            itemView = view;
            title = (TextView) itemView.findViewById(R.id.article_title);
            minRead = (TextView) itemView.findViewById(R.id.min_read);
            magName = (TextView) itemView.findViewById(R.id.mag_name);
            imageCard = itemView.findViewById(R.id.image_Card);
            shortDescription = (TextView) itemView.findViewById(R.id.short_description);
            mainImage = (ImageView) itemView.findViewById(R.id.mainImg);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    trackClick();
                    // When isNewUser is "1", the tap shows the welcome screen and no article
                    // opens.
                    if (AppPreferences.getInstance(context).getString("isNewUser").equals("1")) {
                        AppUtils.showWelcome(context);
                    } else {
                        Intent subIntent = new Intent(context, MainActivity1.class);
                        // NO_POSITION means the row is no longer bound to an item, so there is
                        // nothing to open.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Articles article = articles.get(getAdapterPosition());
                        ArrayList<Articles> articlesList = new ArrayList<>();
                        // Pass up to 20 articles on each side of the clicked one
                        int startIndex = getAdapterPosition() - 20 > 0 ? getAdapterPosition() - 20 : 0;
                        int endIndex = articles.size() > getAdapterPosition() + 20 ? getAdapterPosition() + 20 : articles.size();
                        articlesList.addAll(articles.subList(startIndex, endIndex));
                        subIntent.putExtra("articlemodel", articlesList);
                        // indexOf finds the clicked article's place within the window rather than
                        // within the full list.
                        subIntent.putExtra("position", articlesList.indexOf(article));
                        // The extras tell the reader whether it was opened from the issue reader
                        // or from an article listing.
                        if (context instanceof IssueActivityNew) {
                            subIntent.putExtra("from", "pdf");
                            subIntent.putExtra("isFrom", "Reader");
                        } else {
                            subIntent.putExtra("from", "articles");
                            subIntent.putExtra("isFrom", "Articles");
                        }
                        ((Activity) context).startActivityForResult(subIntent, 600);
                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                }
            });
        }

        private void trackClick() {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("OS", "Android");
            hashMap.put("Type", "Stories Reader Page");
            hashMap.put("Action", pageName + " - Story Click");
            // Read type 10 adds an extra ReadType attribute to the event.
            if (readType == 10) {
                hashMap.put("ReadType", "COVID");
            }

            // Only the exact page name "StoryP - Latest" is logged as the Stories Page; every
            // other page name counts as a listing page.
            if (pageName.equals("StoryP - Latest")) {
                hashMap.put("Page", "Stories Page");
            } else {
                hashMap.put("Page", "Stories Listing Page");
            }

            AppUtils.trackEvent(context, hashMap);
        }
    }
}
