/*
 * Renders discover search hits, one card per magazine issue, showing the magazine and issue names,
 * a cover image loaded by Glide and highlighted text from one of the hit's matching pages. Up to
 * three page buttons switch which page's highlight is shown, and each records that page on the Hit
 * through setClickedPage. A "more" link opens DiscoverMoreActivity with the query, issue id and
 * country. Tapping the card or the read-more text reports the hit's magazine, issue and recorded
 * page to the hosting activity, which the constructor casts to OnHitClickListener. setQuery should
 * run before rows bind, because highlightQuery passes query to Pattern.quote, which fails on null.
 */
package app.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.search.DiscoverMoreActivity;
import com.evrorex.maglibrary.search.model.discoverpages.Hit;
import com.evrorex.maglibrary.search.model.discoverpages.Page;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.HitViewHolder> {
    private List<Hit> hits;
    private Context context;
    private DisplayMetrics metrics;
    private int imageHeight;
    private String screenType;
    private String query;
    boolean expanded = false;
    /**
     * Overwritten on every bind with the first page number of the hit being bound, so it holds no
     * per-row value.
     */
    private Integer firstPage;
    private OnHitClickListener listener;
    /**
     * Passed unchanged to DiscoverMoreActivity as the "country" extra.
     */
    private String country;

    /**
     * All four values arrive as strings built with String.valueOf from the hit's ids and its
     * recorded clicked page.
     */
    public interface OnHitClickListener {
        void onHitSelected(String magId, String magName, String issueId, String clickedPage);
    }

    public DiscoverAdapter(String country, List<Hit> hits, Context context) {
        this.hits = hits;
        this.context = context;
        this.country = country;
        metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setImageHeight(context);
        listener = (OnHitClickListener) context;
    }

    /**
     * Every branch converts 200dp, so imageHeight is the same on all screen types.
     */
    private void setImageHeight(Context context) {
        screenType = context.getResources().getString(R.string.screen_type);
        if(screenType.equals("1")) {
            imageHeight = (int) AppUtils.convertDpToPixel(200,context);
        } else if(screenType.equals("2")) {
            imageHeight = (int) AppUtils.convertDpToPixel(200,context);
        } else {
            imageHeight = (int) AppUtils.convertDpToPixel(200,context);
        }
    }

    // Marks every occurrence of the search query in the given HTML text; null if the text contains "+"
    private SpannableStringBuilder highlightQuery(String html) {
        SpannableStringBuilder spannable = null;

        // The "+" test runs on the raw HTML; when it returns null, the TextView receiving it shows
        // empty text, because setText treats null as an empty string.
        if(!html.contains("+")) {
            spannable = new SpannableStringBuilder(Html.fromHtml(html));
            // Pattern.quote makes the query match literally, so characters such as "." or "("
            // typed by the user are not read as regex syntax. CASE_INSENSITIVE lets "Car" match
            // "car".
            Pattern pat = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            // The matcher runs over a second parse of the same HTML, so the match offsets line up
            // with the plain text inside spannable, not with the raw tags. Example: for "<b>Red
            // car</b>" and query "car" the parsed text is "Red car" and the span covers offsets 4
            // to 7.
            Matcher matcher = pat.matcher(Html.fromHtml(html));
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();

                int color = androidx.core.content.ContextCompat.getColor(context, R.color.search_hint);
                spannable.setSpan(new BackgroundColorSpan(color), start, end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Uses the clicked page recorded on the hit by the latest bind or page-button tap, so the
     * listener gets the page whose highlight is currently shown.
     */
    private void notifyHitClicked(List<Page> pages, Hit hit) {
        String clickedPage = String.valueOf(hit.getClickedPage());
        String magId = String.valueOf(hit.getMagDetails().getMagId());
        String issueId = String.valueOf(hit.getIssue().getIssId());
        String magTitle = hit.getMagDetails().getMagName();

        if(listener != null)
            listener.onHitSelected(magId, magTitle, issueId, clickedPage);
    }

    @Override
    public int getItemCount() {
        return hits.size();
    }


    @Override
    public void onBindViewHolder(final HitViewHolder holder, final int position) {
        final Hit currentObject = hits.get(position);
        final List<Page> pages = currentObject.getPages();
        // Assumes each hit has at least one page; an empty pages list throws
        // IndexOutOfBoundsException here.
        firstPage = pages.get(0).getPage();
        Log.v("Discover Adapter","Current Object : "+new Gson().toJson(currentObject));
        holder.magNameView.setText(Html.fromHtml(currentObject.getMagDetails().getMagName()));
        // Concatenating with a String turns the Spanned into plain text, so any HTML styling in
        // the issue name is dropped, while decoded entities stay.
        holder.issueNameView.setText(" , "+Html.fromHtml(currentObject.getIssue().getIssName()));

        // The cover URL is a fixed image-service prefix followed by the issue's image path.
        String imageLink = "https://images.example/300x400"+currentObject.getIssue().getImg().replaceAll("\\/", "/");
        Log.v("Discover Adapter","Discover Image Path"+imageLink);

        RequestOptions options = new RequestOptions();
        options = options.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.thumb_horizontal_image);
        Glide.with(context)
                .load(imageLink)
                .apply(options)
                .into(holder.imageView);

        // Every bind starts on the first page: its highlight is shown and it is recorded as the
        // clicked page. This also resets any page chosen before the row was recycled.
        holder.highlightView.setText(highlightQuery(pages.get(0).getHighLight()));
        currentObject.setClickedPage(pages.get(0).getPage());

        // All page controls are hidden first, so a recycled row does not keep buttons left from a
        // hit with more pages; the branch below shows the ones this hit needs.
        holder.page1Button.setVisibility(View.GONE);
        holder.page2Button.setVisibility(View.GONE);
        holder.page3Button.setVisibility(View.GONE);
        holder.pageMoreButton.setVisibility(View.GONE);

        // View.setBackground only exists from API 16, so older devices use setBackgroundResource.
        // Both paths select the first button and unselect the other two.
        if (Build.VERSION.SDK_INT < 16) {
           holder.page1Button.setBackgroundResource(R.drawable.round_button_select);
           holder.page2Button.setBackgroundResource(R.drawable.round_button_unselect);
           holder.page3Button.setBackgroundResource(R.drawable.round_button_unselect);
        } else {
            holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
            holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
            holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
        }

        // getFIn sets how many page buttons show: 1, 2 or 3 show that many, each labelled with the
        // page number at the same index in pages. Any other value shows three buttons plus the
        // more link, so pages must then hold at least three entries.
        if(currentObject.getFIn() == 1) {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));

        } else if(currentObject.getFIn() == 2) {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page2Button.setVisibility(View.VISIBLE);

            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
            holder.page2Button.setText(String.valueOf(pages.get(1).getPage()));

        } else if(currentObject.getFIn() == 3) {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page2Button.setVisibility(View.VISIBLE);
            holder.page3Button.setVisibility(View.VISIBLE);

            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
            holder.page2Button.setText(String.valueOf(pages.get(1).getPage()));
            holder.page3Button.setText(String.valueOf(pages.get(2).getPage()));
        } else {
            holder.page1Button.setVisibility(View.VISIBLE);
            holder.page2Button.setVisibility(View.VISIBLE);
            holder.page3Button.setVisibility(View.VISIBLE);

            holder.page1Button.setText(String.valueOf(pages.get(0).getPage()));
            holder.page2Button.setText(String.valueOf(pages.get(1).getPage()));
            holder.page3Button.setText(String.valueOf(pages.get(2).getPage()));

            holder.pageMoreButton.setVisibility(View.VISIBLE);
        }

        // Each page button records its page on the hit, moves the selected background to itself
        // and shows that page's highlight; the three handlers differ only in the index they use.
        holder.page1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentObject.setClickedPage(pages.get(0).getPage());

                if (Build.VERSION.SDK_INT < 16) {
                    holder.page1Button.setBackgroundResource(R.drawable.round_button_select);
                    holder.page2Button.setBackgroundResource(R.drawable.round_button_unselect);
                    holder.page3Button.setBackgroundResource(R.drawable.round_button_unselect);
                } else {
                    holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
                    holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                    holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                }
                holder.highlightView.setText(highlightQuery(pages.get(0).getHighLight()));
            }
        });

        holder.page2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentObject.setClickedPage(pages.get(1).getPage());

                if (Build.VERSION.SDK_INT < 16) {
                    holder.page1Button.setBackgroundResource(R.drawable.round_button_unselect);
                    holder.page2Button.setBackgroundResource(R.drawable.round_button_select);
                    holder.page3Button.setBackgroundResource(R.drawable.round_button_unselect);
                } else {
                    holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                    holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
                    holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                }

                holder.highlightView.setText(highlightQuery(pages.get(1).getHighLight()));
            }
        });

        holder.page3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentObject.setClickedPage(pages.get(2).getPage());

                if (Build.VERSION.SDK_INT < 16) {
                    holder.page1Button.setBackgroundResource(R.drawable.round_button_unselect);
                    holder.page2Button.setBackgroundResource(R.drawable.round_button_unselect);
                    holder.page3Button.setBackgroundResource(R.drawable.round_button_select);
                } else {
                    holder.page1Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                    holder.page2Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_unselect));
                    holder.page3Button.setBackground(context.getResources().getDrawable(R.drawable.round_button_select));
                }

                holder.highlightView.setText(highlightQuery(pages.get(2).getHighLight()));
            }
        });

        // Opens the full page list for this issue, passing the current query, the issue id and the
        // country as extras.
        holder.pageMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DiscoverMoreActivity.class)
                        .putExtra("q", query)
                        .putExtra("issueid", currentObject.getIssue().getIssId())
                        .putExtra("country", country);
                context.startActivity(i);
            }
        });

        Log.v("Search", "Discover - Fin" + currentObject.getFIn());

        // The card and the read-more text report the same values, using the clicked page recorded
        // on the hit.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyHitClicked(pages, currentObject);
            }
        });

        holder.readMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyHitClicked(pages, currentObject);
            }
        });
    }


    @Override
    public HitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_row, parent, false);
        final HitViewHolder vh = new HitViewHolder(v);
        return vh;

    }

    /**
     * Does not rebind rows: highlights already on screen keep the old matches until their rows
     * bind again or a page button is tapped.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Non-static, so it can read the adapter's metrics; it looks up the row's views once and
     * starts with every page control hidden.
     */
    public class HitViewHolder extends RecyclerView.ViewHolder {
        private TextView magNameView, issueNameView, highlightView;
        private ImageView imageView;
        private TextView readMoreView;
        private CardView cardView;
        private Button page1Button, page2Button, page3Button;
        private  TextView pageMoreButton;

        public HitViewHolder(View v) {
            super(v);
            magNameView = (TextView) v.findViewById(R.id.discover_mag_name);
            issueNameView = (TextView) v.findViewById(R.id.discover_issue_name);
            highlightView = (TextView) v.findViewById(R.id.discover_highlight);
            imageView = (ImageView) v.findViewById(R.id.discover_image);
            readMoreView = (TextView) v.findViewById(R.id.discover_read_more);
            cardView = (CardView) v.findViewById(R.id.discover_cardview);
            page1Button = (Button) v.findViewById(R.id.btn_page_1);
            page2Button = (Button) v.findViewById(R.id.btn_page_2);
            page3Button = (Button) v.findViewById(R.id.btn_page_3);
            pageMoreButton = (TextView) v.findViewById(R.id.btn_page_more);

            page1Button.setVisibility(View.GONE);
            page2Button.setVisibility(View.GONE);
            page3Button.setVisibility(View.GONE);
            pageMoreButton.setVisibility(View.GONE);

            int imageHeight = metrics.heightPixels/3;
        }
    }
}
