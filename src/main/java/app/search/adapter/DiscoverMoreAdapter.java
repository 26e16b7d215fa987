/*
 * Lists the matching pages of one issue, each card showing a page number and that page's highlight
 * text parsed as HTML. Tapping a card reports the issue's ids and the page number, all as strings,
 * to the hosting activity, which the constructor casts to OnPageClickListener. magId, issueId and
 * country are fixed when the adapter is built and are shared by every row.
 */
package app.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.search.model.discoverpages.Page;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.List;

public class DiscoverMoreAdapter extends RecyclerView.Adapter<DiscoverMoreAdapter.PageViewHolder> {
    private List<Page> pages;
    private Context context;
    private DisplayMetrics metrics;
    private int imageHeight;
    private String screenType;
    private OnPageClickListener listener;
    private Integer magId, issueId;
    private String country;

    public interface OnPageClickListener {
        void onPageClick(String magId, String magName, String issueId, String page);
    }

    public DiscoverMoreAdapter(List<Page> pages, Integer magId, Integer issueId, String country,Context context) {
        this.pages = pages;
        this.context = context;
        this.magId = magId;
        this.issueId = issueId;
        this.country = country;
        metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setImageHeight(context);
        listener = (OnPageClickListener) context;
    }

    /**
     * Every branch converts 200dp, so imageHeight does not vary with screen_type.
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

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public void onBindViewHolder(final PageViewHolder holder, final int position) {
        // currentPage is captured by the click listener below, so a tap reports the page this
        // holder was last bound to.
        Page currentPage = pages.get(position);
        // Example: page number 12 shows as "Page : 12".
        holder.pageNumberView.setText("Page : "+String.valueOf(currentPage.getPage()));
        holder.highlightView.setText(Html.fromHtml(currentPage.getHighLight()));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Arguments go in the order magId, country, issueId, page; String.valueOf
                    // turns a null magId or issueId into the text "null".
                    listener.onPageClick(String.valueOf(magId), country, String.valueOf(issueId), String.valueOf(currentPage.getPage()));
                }
            }
        });
    }


    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_more_row, parent, false);
        PageViewHolder vh = new PageViewHolder(v);
        return vh;

    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        private TextView pageNumberView, highlightView;
        private CardView cardView;

        public PageViewHolder(View v) {
            super(v);
            pageNumberView = (TextView) v.findViewById(R.id.discover_more_page_number);
            highlightView = (TextView) v.findViewById(R.id.discover_more_highlight);
            cardView = (CardView) v.findViewById(R.id.discover_more_cardview);
        }
    }
}
