/*
 * Shows magazine covers in sized cards and opens the issue screen for a tapped magazine.
 * categoryType picks the data source: 0, 3, 4, 5 and 11 read the MagData list, 1 the search
 * results and 2 the Magazines list, and getItemCount, onBindViewHolder and the click listener all
 * branch the same way. Cell size is computed by updateItemSize from the display, screen_type
 * resource and orientation, and applied when each holder is built. Each card gets a
 * MagazineClickListener holding that magazine's id, which logs a category event for MagData types
 * and starts IssueActivityNew.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.MagazineCategoryActivity;
import com.evrorex.maglibrary.MagazineCategoryDetailActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.MagData;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.models.SearchMagazinesModel;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagazineAdapter2 extends RecyclerView.Adapter<MagazineAdapter2.MagazineViewHolder> {
    private Context context;
private ArrayList<SearchMagazinesModel.Magazines> searchMagazines;
    private List<Magazines> magazineList;
    private List<MagData>magazines = new ArrayList<>();
    /**
     * The constructor used must supply the list this value reads, since each constructor sets only
     * its own lists.
     */
    private int categoryType = -1;
    private DisplayMetrics displayMetrics;
    private String categoryName;
    private int itemWidth,itemHeight;
    private ImageLoader imageLoader;
    /**
     * Passed to IssueActivityNew as extras; null unless the six-argument constructor is used.
     */
    private String libraryId, libAgeRating;

    public MagazineAdapter2(Activity context, List<MagData> magazines, int categoryType, String categoryName) {
        this.context = context;
        this.magazines = magazines;
        this.categoryType = categoryType;
        updateItemSize(context);
        imageLoader = new ImageLoader(context);
        this.categoryName = categoryName;
    }


    public MagazineAdapter2(Activity context, List<MagData> magazines, int categoryType, String categoryName, String libraryId, String libAgeRating) {
        this.context = context;
        this.magazines = magazines;
        this.categoryType = categoryType;
        this.libraryId = libraryId;
        this.libAgeRating = libAgeRating;
        updateItemSize(context);
        imageLoader = new ImageLoader(context);
        this.categoryName = categoryName;
    }

    public MagazineAdapter2(Activity context, ArrayList<SearchMagazinesModel.Magazines> magazinesList, ArrayList<Magazines>magazineList, int categoryType, String categoryName) {
        this.context = context;
        this.searchMagazines = magazinesList;
        this.magazineList = magazineList;
        this.categoryType = categoryType;
        updateItemSize(context);
        imageLoader = new ImageLoader(context);
        this.categoryName = categoryName;
    }

    /**
     * Any other categoryType shows no rows.
     */
    @Override
    public int getItemCount() {
        if(categoryType == 0 ||
                categoryType == 3 ||
             categoryType == 4 ||
             categoryType == 11||
                categoryType == 5)
            return magazines.size();
        else if(categoryType == 1)
            return searchMagazines.size();
        else if(categoryType == 2)
            return magazineList.size();
        return 0;
    }

    /**
     * The constructor stores the caller's list as is, so this appends to the caller's list too;
     * only the MagData types read it.
     */
    public void addMagazines(List<MagData> catalogList) {
        magazines.addAll(catalogList);
        notifyDataSetChanged();
    }

    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The hosting activity picks the layout: MagazineCategoryActivity gets its own item
        // layout.
        if (context instanceof MagazineCategoryActivity) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.magazine_content_itemnew, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.magazine_content_item, parent, false);
        }

        return new MagazineViewHolder(itemView);
    }

    /**
     * Rounds dp times screen density: 8 dp at density 2.0 gives 16 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onBindViewHolder(MagazineViewHolder viewHolder, final int i) {

        if(categoryType == 0 ||
                categoryType == 3||
                categoryType == 4 ||
                categoryType == 11||
                categoryType == 5) {
            viewHolder.nameView.setText(magazines.get(i).getMagName());
            String url = "https://cdn.reader.example/"+magazines.get(i).getImgPath();
            imageLoader.loadImage(url,viewHolder.coverView);
            viewHolder.cardView.setOnClickListener(new MagazineClickListener(magazines.get(i).getObjectID()));
        }else if(categoryType == 1){
            viewHolder.nameView.setText(searchMagazines.get(i).getMagname());
            // Search results supply a full thumbnail URL, while the other sources join the CDN
            // base with a path.
            imageLoader.loadImage(searchMagazines.get(i).getThumb(),viewHolder.coverView);
            viewHolder.cardView.setOnClickListener(new MagazineClickListener(searchMagazines.get(i).getMagid()));
        }
        else if(categoryType == 2){
            viewHolder.nameView.setText(magazineList.get(i).getMn());
            String url = "https://cdn.reader.example/"+magazineList.get(i).getAn_lmi();
            imageLoader.loadImage(url,viewHolder.coverView);
            viewHolder.cardView.setOnClickListener(new MagazineClickListener(magazineList.get(i).getMid()));
        }
    }


    @Override
    public void onViewRecycled(MagazineViewHolder holder) {
        // Cancels the cover's pending Glide load so it cannot appear on the card's next magazine;
        // failures are only printed.
        if(holder != null) {
            if (holder.coverView != null) {
                try {
                    com.bumptech.glide.Glide.with(this.context)
                            .clear(holder.coverView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onViewRecycled(holder);
    }

    public class MagazineViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        TextView nameView;
        ImageView coverView, goldShadow;
        MagazineViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cv);
            nameView = (TextView)itemView.findViewById(R.id.magazineName);
            coverView = (ImageView) itemView.findViewById(R.id.magazineImg);
            goldShadow=(ImageView)itemView.findViewById(R.id.imageView_Mag_Gold_Shadow);
            FrameLayout goldLayout=(FrameLayout)itemView.findViewById(R.id.goldIconLayout);

            // Cover and gold icon layout share one params object sized when the holder is built,
            // so a later updateItemSize reaches only holders created after it.
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(itemWidth,itemHeight);
            coverView.setLayoutParams(parms);
            goldLayout.setLayoutParams(parms);
        }
    }

    public class MagazineClickListener implements View.OnClickListener {

        private String magazineId;

        public MagazineClickListener(String id) {
            this.magazineId = id;
        }

        @Override
        public void onClick(View v) {
            // Only MagData types with a category name log the event; the issue screen opens in
            // every case.
            if((categoryType == 0 || categoryType == 3
          || categoryType == 4||categoryType == 11||
                    categoryType == 5) && categoryName!=null) {
                HashMap<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("OS", "Android");
                eventValues.put("Action", "CP - " + categoryName + " - Magazine Click");
                eventValues.put("Page", "Category Page");
                eventValues.put("Type", "Magazine Page");
                AppUtils.logEvent(context, eventValues);
            }
            Intent intent = new Intent(context, IssueActivityNew.class);

            intent.putExtra("magazine_id", magazineId);
            // These two extras are null unless the adapter was built with library details.
            intent.putExtra("libraryId", libraryId);
            intent.putExtra("libAgeRating", libAgeRating);
            context.startActivity(intent);
        }
    }

    /**
     * screen_type "1" uses two columns, "2" three or four and "3" four or six by orientation; an
     * unmatched value keeps two columns and no spacing.
     */
    public void updateItemSize(Activity context){
        displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int columnNumber = 2;
        int spacingInPixels = 0;

        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            columnNumber = 2;
            spacingInPixels = MagazineCategoryDetailActivity.spacingSmall;
        } else {
            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    columnNumber = 3;
                } else {
                    columnNumber = 4;
                }
                spacingInPixels = MagazineCategoryDetailActivity.spacingMedium;
            } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    columnNumber = 4;
                } else {
                    columnNumber = 6;
                }
                spacingInPixels = MagazineCategoryDetailActivity.spacingLarge;
            }
        }


        // Counts columns + 1 gaps, both outer edges included. Example: 8 dp at density 2 with two
        // columns and width 1080 gives 16*3 = 48 px, item width (1080-48)/2 = 516 and height
        // (int)(516/0.76666) = 673.
        int spacingInPixelsTotal = dpToPx(spacingInPixels) * (columnNumber + 1);
        this.itemWidth = (displayMetrics.widthPixels - (spacingInPixelsTotal)) / (columnNumber);
        this.itemHeight = (int)(itemWidth/0.76666);
    }
}
