/*
 * Shows a list of Category models in a RecyclerView, each row with a title and an icon loaded by
 * Glide. onCreateViewHolder inflates the row and builds the RequestOptions field, which
 * onBindViewHolder then applies to every icon load, so a view must be created before any bind. A
 * row tap records an analytics event through AppUtils.trackEvent and then passes the category's
 * name and position to the optional CategoryClickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for displaying popular category items.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Context context;
    /**
     * Replaced by the list given to the constructor. The adapter keeps that reference, so changes
     * the caller makes to the list appear once the adapter is notified.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Written in onCreateViewHolder and read in onBindViewHolder for each icon load.
     */
    private RequestOptions requestOptions;
    /**
     * May be null; taps are then still tracked but reported to no one.
     */
    private CategoryClickListener listener;

    /**
     * Interface for handling category click events.
     */
    public interface CategoryClickListener {
        /**
         * Called when a category is clicked.
         *
         * @param categoryName the name of the clicked category
         * @param position the position of the category in the list
         */
        void onCategoryClick(String categoryName, int position);
    }

    /**
     * Constructor for CategoryAdapter.
     *
     * @param categories list of categories to display
     * @param context the Android context
     * @param listener callback for category click events (can be null)
     */
    public CategoryAdapter(List<Category> categories, Context context, CategoryClickListener listener) {
        // Stored by reference, not copied.
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Custom ViewHolder for category items.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView categoryImage;
        private TextView categoryTitle;
        private LinearLayout categoryLayout;
        private RequestOptions requestOptions;

        /**
         * Constructor for ViewHolder.
         *
         * @param itemView the root view of the item
         * @param requestOptions Glide request options for image loading
         */
        public CategoryViewHolder(View itemView, RequestOptions requestOptions) {
            super(itemView);
            this.requestOptions = requestOptions;
            categoryImage = itemView.findViewById(R.id.popular_cat_image);
            categoryTitle = itemView.findViewById(R.id.popular_cat_title);
            categoryLayout = itemView.findViewById(R.id.parent_relative_layout);
        }
    }

    /**
     * Binds by position: the title, the icon, and a click handler that keeps the position this row
     * had when it was bound.
     */
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        final Category categoryData = categories.get(position);
        // Concatenating an empty string turns a null name into the text "null" instead of passing
        // null to setText.
        holder.categoryTitle.setText(categoryData.getName() + "");

        final String coverImageLink = categoryData.getCat_icon();
        // The same drawable is the placeholder while loading and the image shown when the load
        // fails, so a failed link still leaves an icon in the row.
        Glide.with(context)
                .load(coverImageLink)
                .apply(requestOptions)
                .error(R.drawable.all_categories)
                .placeholder(R.drawable.all_categories)
                .into(holder.categoryImage);

        holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from tracking or JSON parsing is printed and swallowed; if it
                // happens before the listener call, that tap reaches no listener.
                try {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("OS", "Android");
                    map.put("Type", "Category Page");
                    map.put("Action", "MP - Popular Categories");
                    map.put("Page", "Magazine Page");
                    AppUtils.trackEvent(context, map);
                    // The name is read back from the Gson JSON of the category. Gson leaves out
                    // null fields by default, and optString then falls back to null, so the
                    // listener receives null when the category has no name.
                    String catJson = new Gson().toJson(categories.get(position));
                    JSONObject jsonObject = new JSONObject(catJson);
                    String categoryName = jsonObject.optString("name", null);

                    if (listener != null) {
                        listener.onCategoryClick(categoryName, position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_categories_new, parent, false);
        // Rebuilt on each view creation and stored in the field that onBindViewHolder reads.
        // Integer.MIN_VALUE for both sides is Glide's SIZE_ORIGINAL, so icons load at their full
        // pixel size instead of being scaled to the view.
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.drawable.all_categories)
                .placeholder(R.drawable.all_categories)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE);

        return new CategoryAdapter.CategoryViewHolder(view, requestOptions);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
