/*
 * Decorates an inner adapter so that a row fades from transparent to opaque, with a linear
 * animation, when it is bound at a position beyond any bound before. The inner adapter creates and
 * binds the views, and the wrapper adds only the alpha change. An observer registered on the inner
 * adapter forwards each change notice to the wrapper's own observers, so the RecyclerView sees
 * them.
 */
package app.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps another adapter and fades each row in the first time it is shown. Everything else
 * (rows, view types, ids, change notifications) is passed through to the wrapped adapter.
 */
public class AdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int duration = 300;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate. It is never
     * lowered, so rows shown again when scrolling back, or after a data change, appear at full
     * opacity.
     */
    private int lastPosition = -1;

    @SuppressWarnings("unchecked")
    public AdapterWrapper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        // The cast lets the wrapper pass its holders back to the inner adapter; those holders
        // always come from that adapter's onCreateViewHolder.
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is reported as a full data change rather than as a move of single rows.
                notifyDataSetChanged();
            }
        });
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        View view = holder.itemView;
        // Stops any fade still running from the holder's earlier position before the alpha is set
        // again.
        view.animate().cancel();
        if (position > lastPosition) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(duration).setInterpolator(new LinearInterpolator()).start();
            lastPosition = position;
        } else {
            // Rows at or before lastPosition are forced opaque, because a reused view may carry a
            // partial alpha.
            view.setAlpha(1f);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
        // Resets the view to opaque so that a holder recycled in the middle of a fade is not
        // reused half transparent.
        holder.itemView.animate().cancel();
        holder.itemView.setAlpha(1f);
        super.onViewRecycled(holder);
    }
}
