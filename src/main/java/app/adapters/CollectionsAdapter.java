/*
 * Shows a list of CollectionsData as tappable rows. Each row's background colour comes from the
 * item's belongsTo value and its text from the item's name. A tap hands the item and its position
 * to the OnCollectionClickListener given to the constructor. The adapter keeps the list passed in
 * as its data, so the row count follows that list's size.
 */
package app.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.CollectionsData;

import java.util.List;

public class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.CollectionViewHolder> {

    /**
     * The caller's list is kept as is, not copied, so later changes to it show up on the next
     * refresh.
     */
    private List<CollectionsData> collections;
    private Context context;
    private OnCollectionClickListener listener;

    public CollectionsAdapter(List<CollectionsData> collections, Context context, OnCollectionClickListener listener) {
        this.collections = collections;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, final int position) {

        final CollectionsData collection = collections.get(position);
        // belongsTo picks the row background: null or empty gives green, "cat" in any case gives
        // blue, and "lang" in any case gives orange. Any other value leaves the background the
        // layout already has. Below API level 16 the older setBackgroundDrawable is used, because
        // setBackground is not available there.
        if (collection.getBelongsTo() == null || collection.getBelongsTo().equalsIgnoreCase("")) {
            if (Build.VERSION.SDK_INT < 16) {
                holder.collectionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_green));
            } else {
                holder.collectionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_green));
            }
        } else {
            if (collection.getBelongsTo() != null && collection.getBelongsTo().equalsIgnoreCase("cat")) {
                if (Build.VERSION.SDK_INT < 16) {
                    holder.collectionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_blue));
                } else {
                    holder.collectionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_blue));
                }
            } else if (collection.getBelongsTo() != null && collection.getBelongsTo().equalsIgnoreCase("lang")) {
                if (Build.VERSION.SDK_INT < 16) {
                    holder.collectionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_orange));
                } else {
                    holder.collectionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_orange));
                }
            }
        }
        // Capitalises only the first character; a null or empty name is shown as blank text.
        // The result is parsed as HTML, so markup in a name is
        // rendered.
        String rawName = collection.getName();
        String name = (rawName == null || rawName.isEmpty()) ? "" : rawName.substring(0, 1).toUpperCase() + rawName.substring(1);
        holder.nameText.setText(Html.fromHtml(name));

        // The tap passes the position captured at bind time, not the holder's current adapter
        // position. A null listener makes the tap do nothing.
        holder.collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onCollectionClicked(collection, position);
            }
        });
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collections_list, viewGroup, false);
        CollectionViewHolder cvh = new CollectionViewHolder(v);

        return cvh;
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Returning the position makes every row its own view type. A holder is therefore only ever
     * rebound to the same position and is never reused for another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the name text and the clickable, coloured row layout from the collections_list layout.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private LinearLayout collectionLayout;

        public CollectionViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.txt_colllection_name);
            collectionLayout = itemView.findViewById(R.id.layout_collections);
        }
    }

    /**
     * Receives the tapped item and the position it was bound at.
     */
    public interface OnCollectionClickListener {
        void onCollectionClicked(CollectionsData data, int position);
    }
}
