/*
 * Shows search categories as checkable rows and, whenever one changes, reports the full set of
 * selected category names to a listener. Selection is stored on each Categories object: binding
 * reads isSelected, and a tap flips both the checkmark and the model flag before notifySelection
 * rebuilds the name list. deselectCategory lets outside code uncheck a category by name, and it
 * reports the result in the same way.
 */
package app.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.search.model.Categories;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private List<Categories> categories;
    private Context context;
    private int selectedPosition = -1;
    private OnCategoryChangeListener listener;
    /**
     * Rebuilt in place by notifySelection; the listener receives this same instance each time, so
     * its contents change on the next notification.
     */
    ArrayList<String> selectedNames = new ArrayList<>();

    public interface OnCategoryChangeListener {
        void onSelectionChanged(List<String> selectedCategories);
    }

    public CategoryAdapter(List<Categories> categories, Context context, OnCategoryChangeListener listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Walks the categories in list order, so names arrive in adapter order rather than click
     * order, and a name shared by two selected categories appears twice.
     */
    private void notifySelection() {
        selectedNames.clear();
        for(Categories category : categories) {
            if(category.isSelected()) {
                selectedNames.add(category.getCategoryName());
            }
        }
        listener.onSelectionChanged(selectedNames);
    }

    /**
     * Empties only the cached name list; the isSelected flags stay as they are, so the next
     * notifySelection rebuilds the names from them.
     */
    public void clearSelections() {
        selectedNames.clear();
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        final Categories category = categories.get(position);
        holder.checkedView.setText(category.getCategoryName());

        // Both branches are needed because view holders are recycled and would otherwise keep the
        // check state of an earlier row.
        if(categories.get(position).isSelected()) {
            holder.checkedView.setChecked(true);
        } else {
            holder.checkedView.setChecked(false);
        }

        holder.checkedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because this listener is attached to checkedView, which is an
                // AppCompatCheckedTextView.
                AppCompatCheckedTextView checkedTextView = (AppCompatCheckedTextView) v;
                if(checkedTextView.isChecked()) {
                    checkedTextView.setChecked(false);
                    category.setSelected(false);
                } else {
                    checkedTextView.setChecked(true);
                    category.setSelected(true);
                }

                notifySelection();
            }
        });

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_list, parent, false);
        CategoryViewHolder vh = new CategoryViewHolder(v);
        return vh;
    }

    /**
     * Unchecks every category whose name equals categoryName, with TextUtils.equals treating two
     * nulls as equal. It then reports the selection even when nothing matched.
     */
    public void deselectCategory(String categoryName) {
        for(Categories category : categories) {
            if(TextUtils.equals(category.getCategoryName(), categoryName)) {
                category.setSelected(false);
                notifyDataSetChanged();
            }
        }

        notifySelection();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private AppCompatCheckedTextView checkedView;

        public CategoryViewHolder(View v) {
            super(v);
            checkedView = (AppCompatCheckedTextView) v.findViewById(R.id.search_categoryName);
        }
    }
}
