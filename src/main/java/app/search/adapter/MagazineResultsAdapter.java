/*
 * Binds each magazine search hit to a card showing its name, a cover that Glide loads from a fixed
 * image host path plus the hit's image path, and a gold frame. The frame is shown only when the
 * hit's gold flag is 1. A tap calls openMagazine on the hosting activity with the hit's object id
 * and name, and isFromRecent set to false.
 */
package app.search.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.search.model.MagHit;

import java.util.List;

/**
 * Magazine search hits as a grid of covers with their names. The Activity must implement
 * MagazineItemListener; a tap passes the hit's id and name to it.
 */
public class MagazineResultsAdapter extends RecyclerView.Adapter<MagazineResultsAdapter.MagazineViewHolder> {
    /**
     * Held by reference, not copied, so changes to the list show only after the owner notifies
     * this adapter.
     */
    private List<MagHit> hits;
    private Activity activity;
    private MagazineItemListener listener;

    public interface MagazineItemListener {
        void openMagazine(String magazineId, String magazineName, boolean isFromRecent);
    }

    public MagazineResultsAdapter(List<MagHit> hits, Activity activity) {
        this.hits = hits;
        this.activity = activity;
        // Throws ClassCastException if the activity does not implement MagazineItemListener, so
        // only such a host can build this adapter.
        listener = (MagazineItemListener) activity;
    }

    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.magazine_content_item, parent, false);
        return new MagazineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MagazineViewHolder holder, int position) {
        final MagHit hit = hits.get(position);
        holder.nameView.setText(hit.getMagName());
        // Gold magazines show the gold frame over their cover.
        holder.goldShadow.setVisibility(hit.getIsGold() == 1 ? View.VISIBLE : View.GONE);

        // Covers are cached on disk in every form, and the horizontal placeholder is shown until
        // the image loads.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.thumb_horizontal_image);
        Glide.with(activity)
                .load("https://cdn.reader.example/" + hit.getImgPath())
                .apply(options)
                .into(holder.coverView);

        // A new listener is set on each bind because holders are reused; it captures the hit for
        // this position, not the one first bound to the holder.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openMagazine(hit.getObjectID(), hit.getMagName(), false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hits.size();
    }

    /**
     * Looks up the card, name, cover and gold-frame views once per holder, so binding does not
     * search the layout again.
     */
    public class MagazineViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView nameView;
        ImageView coverView, goldShadow;

        MagazineViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            nameView = (TextView) itemView.findViewById(R.id.magazineName);
            coverView = (ImageView) itemView.findViewById(R.id.magazineImg);
            goldShadow = (ImageView) itemView.findViewById(R.id.imageView_Mag_Gold_Shadow);
        }
    }
}
