/*
 * Shows the user's favorite magazines as cover tiles with names, and each tile opens that
 * magazine's issue screen when tapped. The constructor reads the screen_type string and runs
 * computeLayout before any holder exists, because each FavoriteViewHolder copies the computed
 * itemLayoutParams onto its images when it is created. onBindViewHolder fills in the name, loads
 * the cover by the magazine's getMid value and sets a tap handler. That handler logs an event,
 * stores a preference flag and starts IssueActivityNew. The magazines list passed in is kept by
 * reference, so its size is the item count.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder>{


    LayoutInflater inflater;
    private DisplayMetrics metrics;
    private FrameLayout.LayoutParams itemLayoutParams;
    private int spacing;
    private String screenType;
    private Context context;
    private List<Magazines> magazines = new ArrayList<>();
    private ImageLoader imageLoader;
    private String sourceTag;

    /**
     * screenType must be assigned before computeLayout runs, because computeLayout compares it;
     * context must be an Activity, because computeLayout casts it to reach the window manager.
     */
    public FavoritesAdapter(Context context, List<Magazines> magazines, String sourceTag) {
        this.context      = context;
        inflater = LayoutInflater.from(context);
        screenType = context.getResources().getString(R.string.screen_type);

        computeLayout(context);

        imageLoader = new ImageLoader(context);
        this.magazines = magazines;
        this.sourceTag = sourceTag;
    }


    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.purchasescreen, parent, false);
        FavoriteViewHolder favoritesHolder = new FavoriteViewHolder(view);
        return favoritesHolder;
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {

        holder.magName.setText(magazines.get(position).getMn());
        // The cover address is a fixed prefix followed by the magazine's getMid value.
        imageLoader.load("https://images.example/static/mag/"+magazines.get(position).getMid(), holder.coverImage, 0);
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> properties = new HashMap<>(); // contains the attributes
                properties.put("OS", "Android");
                properties.put("Type","Magazine");
                properties.put("Section", "My Favorites");
                properties.put("Page", "Favorites");

                AppUtils.trackEvent(context, properties);
                // The collection_store_instance flag is written as false on every cover tap,
                // before the issue screen starts.
                AppPreferences.getInstance(context).putBoolean("collection_store_instance", false);
                Intent openMagazine;

                openMagazine = new Intent(context, IssueActivityNew.class);
                // Concatenating with a string turns getMid into a String extra, whatever type it
                // returns.
                openMagazine.putExtra("magazine_id", ""+ magazines.get(position).getMid());
                context.startActivity(openMagazine);
            }
        });
    }



    @Override
    public int getItemCount() {
        return magazines.size();
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView goldImage;
        private TextView magName;


        public FavoriteViewHolder(View itemView) {
            super(itemView);

            coverImage                  = (ImageView) itemView.findViewById(com.evrorex.maglibrary.R.id.img);
            coverImage.setAdjustViewBounds(true);
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            goldImage                   = (ImageView) itemView.findViewById(com.evrorex.maglibrary.R.id.mag_Gold);
            goldImage.setAdjustViewBounds(true);
            goldImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            magName                     = (TextView) itemView.findViewById(com.evrorex.maglibrary.R.id.home_grid_mag_name);
            magName.setSelected(true);
            // itemLayoutParams stays null when computeLayout matches no branch, and then both
            // images keep the sizes from the inflated layout.
            if(itemLayoutParams != null) {
                coverImage.setLayoutParams(itemLayoutParams);
                goldImage.setLayoutParams(itemLayoutParams);
            }
        }
    }

    /**
     * Sizes each tile as a fraction of the display's pixel width and height and derives the
     * spacing between tiles; only device type 1 with any screen type, or other devices with screen
     * types 2 and 3, get explicit sizes.
     */
    public void computeLayout(Context context) {
        float aspectRatio = 0;
        metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (context != null) {
            aspectRatio = AppUtils.computeRatio(context, metrics.heightPixels, metrics.widthPixels);
        }
        if (AppUtils.getDeviceType(context) == 1) {
            if (screenType.equals("2") || screenType.equals("3")) {
                // Example at 1080x1920: the tile is 1080/4.5 = 240 by 1920/5.2 = 369 px, and
                // spacing is (1080 - 960)/8 = 15.
                itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 4.5), (int)(metrics.heightPixels / 5.2));
                spacing = (int)((metrics.widthPixels - (metrics.widthPixels/4.5 * 4))/8);
            } else {
                // A higher ratio gives a shorter tile: at 1920 px height that is 400 px with the
                // 4.8 divisor, against 457 px with 4.2.
                if (aspectRatio > 1.7) {
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 4.8));
                } else {
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 4.2));
                }
                // Example at 1080 wide: three tiles of 308 px leave 1080 - 925.7 = 154.3, and
                // divided by 6 that gives 25.
                spacing = (int) ((metrics.widthPixels - (metrics.widthPixels / 3.5 * 3)) / 6);
            }

        } else {
            if (screenType.equals("2") || screenType.equals("3")) {
                // Example at 1080x1920: tiles are 166 by 640 px, and spacing is (1080 - 996.9)/12
                // = 6.
                spacing = (int) ((metrics.widthPixels - (metrics.widthPixels / 6.5 * 6)) / 12);
                itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 6.5), (int) (metrics.heightPixels / 3));
            }
        }
    }
}
