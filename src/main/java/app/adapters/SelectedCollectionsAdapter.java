/*
 * Lists the chosen collections as rows with a close icon. Tapping a row asks the
 * OnCollectionRemoveListener to remove it, except for the item flagged first, which shows no close
 * icon and ignores taps.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.CollectionsData;

import java.util.List;

public class SelectedCollectionsAdapter extends RecyclerView.Adapter<SelectedCollectionsAdapter.SelectedCollectionViewHolder> {

    private List<CollectionsData> collections;
    private Context context;
    private OnCollectionRemoveListener listener;

    public SelectedCollectionsAdapter(List<CollectionsData> collections, Context context, OnCollectionRemoveListener listener) {
        this.collections = collections;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SelectedCollectionViewHolder holder, final int position) {

        final CollectionsData collection = collections.get(position);
        // isFirst is checked on every bind, so the icon is set both ways on recycled holders.
        holder.closeIcon.setVisibility(collection.isFirst() ? View.GONE : View.VISIBLE);
        // Same capitalisation as CollectionsAdapter: a null or empty name is shown as blank text,
        // and the result is parsed as HTML.
        String rawName = collection.getName();
        String name = (rawName == null || rawName.isEmpty()) ? "" : rawName.substring(0, 1).toUpperCase() + rawName.substring(1);
        holder.nameText.setText(Html.fromHtml(name));

        // Taps on the first item are dropped, matching its hidden close icon. Other taps pass the
        // item and the position captured at bind time, not the holder's current adapter position.
        holder.selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && !collection.isFirst())
                    listener.onRemoveCollection(collection, position);
            }
        });
    }

    @Override
    public SelectedCollectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collections_selected_list, viewGroup, false);
        SelectedCollectionViewHolder cvh = new SelectedCollectionViewHolder(v);

        return cvh;
    }

    /**
     * The count follows the caller's list, which the adapter keeps rather than copies.
     */
    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Holds the name text, the tappable row layout and the close icon from the
     * collections_selected_list layout.
     */
    public class SelectedCollectionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private LinearLayout selectedLayout;
        private ImageView closeIcon;

        public SelectedCollectionViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.txt_colllection_name);
            selectedLayout = itemView.findViewById(R.id.layout_selected_collections);
            closeIcon = itemView.findViewById(R.id.img_close);
        }
    }

    /**
     * Receives the item to remove and its bound position. The adapter does not change its own
     * list.
     */
    public interface OnCollectionRemoveListener {
        void onRemoveCollection(CollectionsData data, int position);
    }
}
