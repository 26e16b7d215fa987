/*
 * Lists other editions by name and reports the tapped edition's id to a listener. Each row shows
 * the edition name rendered as HTML, and tapping the row layout forwards getMid to the listener
 * set through setListener. While no listener is set, taps do nothing.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.OtherEditions;

import java.util.List;

public class OtherEditionsAdapter extends RecyclerView.Adapter<OtherEditionsAdapter.EditionViewHolder> {

    private List<OtherEditions> editions;
    private OnEditionSelectedListener listener;

    public OtherEditionsAdapter(List<OtherEditions> editions, Context context) {
        this.editions = editions;
    }

    @Override
    public EditionViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.editions_list,parent,false);
        return new EditionViewHolder(view);
    }


    @Override
    public void onBindViewHolder(EditionViewHolder holder, int position) {

        final OtherEditions edition = editions.get(position);
        // Html.fromHtml renders any markup in the name, so tags and entities in getEdtName show as
        // formatted text, not as raw characters.
        holder.nameView.setText(Html.fromHtml(edition.getEdtName()));


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is optional and can be set after binding, because it is read at tap
                // time.
                if (listener != null) {
                    listener.onEditionSelected(edition.getMid());
                }

            }

        });
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type makes every row a distinct type, so a pooled holder
        // only goes back to rows of the same type.
        return position;
    }

    public void setListener (OnEditionSelectedListener listener) {
        // Replaces any earlier listener; passing null turns off selection callbacks.
        this.listener = listener;
    }

    public interface OnEditionSelectedListener {
        void onEditionSelected (String magID);
    }

    @Override
    public int getItemCount() {
        return editions.size();
    }

    public class EditionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private LinearLayout layout;

        public EditionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_colllection_name);
            layout = itemView.findViewById(R.id.layout_collections);
        }
    }
}
