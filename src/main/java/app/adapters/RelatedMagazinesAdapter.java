/*
 * Shows related magazines as cover cards. Each cover comes from a fixed base URL plus the
 * magazine's getAn_lmi value. Tapping a card records an analytics event and opens IssueActivityNew
 * for that magazine with the stored library id. The cover size is computed once in the constructor
 * from the display metrics and the screen_type resource, and each view holder applies it to its
 * cover and shadow images. The context must be an Activity, since the constructor casts it to
 * reach the window manager.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for displaying related magazines on the magazine page.
 */
public class RelatedMagazinesAdapter extends RecyclerView.Adapter<RelatedMagazinesAdapter.RelatedMagazineViewHolder> {
    /**
     * Set by initItemLayoutParams and shared by every holder, which puts it on both the cover and
     * the shadow so the two match in size.
     */
    private FrameLayout.LayoutParams itemLayoutParams;
    private DisplayMetrics displayMetrics;
    private ArrayList<Magazines> magazines = new ArrayList<>();
    private Context context;
    /**
     * Passed unchanged to IssueActivityNew as the libraryId extra.
     */
    private String libraryId = "0";

    /**
     * Constructor for RelatedMagazinesAdapter.
     *
     * @param magazines list of related magazines to display
     * @param context the Android context
     * @param libraryId the library ID if from library context
     */
    public RelatedMagazinesAdapter(ArrayList<Magazines> magazines, Context context, String libraryId) {
        this.magazines = magazines;
        this.context = context;
        this.libraryId = libraryId;
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Must run here, before any holder exists, because holders read itemLayoutParams in their
        // constructor.
        initItemLayoutParams(context);
    }

    /**
     * Custom ViewHolder for related magazine items.
     */
    public class RelatedMagazineViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        ImageView goldIcon, shadowIcon;
        private ImageView coverImage;

        /**
         * Constructor for ViewHolder.
         *
         * @param itemView the root view of the item
         */
        public RelatedMagazineViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.img_related_mag);
            shadowIcon = (ImageView) itemView.findViewById(R.id.imageView_Mag_Gold_Shadow);
            goldIcon = (ImageView) itemView.findViewById(R.id.imageView_Mag_Gold_Icon);
            cardView = itemView.findViewById(R.id.magazines_cardView);

            // If the params are still null, the sizes from the item layout XML stay in effect.
            if (itemLayoutParams != null){
                coverImage.setLayoutParams(itemLayoutParams);
                shadowIcon.setLayoutParams(itemLayoutParams);
            }
        }
    }

    @Override
    public void onBindViewHolder(RelatedMagazineViewHolder holder, int position) {
        final Magazines magazine = magazines.get(position);

        // The base and getAn_lmi are joined with no separator added; a null value puts the text
        // "null" into the URL.
        final String coverUrl = "https://cdn.media.example/" + magazine.getAn_lmi();
        // DiskCacheStrategy.ALL stores both the source and the transformed image on disk.
        // Integer.MIN_VALUE requests the original size, while the fixed layout params set the size
        // shown.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.thumb_horizontal_image).override(Integer.MIN_VALUE, Integer.MIN_VALUE);

        Glide.with(context)
                .load(coverUrl)
                .apply(requestOptions)
                .into(holder.coverImage);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Type", "Magazine Page");
                map.put("Action", "MP - Related Magazines - Magazine Click");
                map.put("Page", "Magazine Page");
                AppUtils.trackEvent(context, map);

                // Each tap starts a new IssueActivityNew keyed by the magazine id, using the
                // adapter's context.
                Intent issueScreen = new Intent(context, IssueActivityNew.class);
                issueScreen.putExtra("magazine_id", magazine.getMid());
                issueScreen.putExtra("libraryId", libraryId);
                context.startActivity(issueScreen);
            }
        });
    }

    @Override
    public RelatedMagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_magazines_list, parent, false);
        return new RelatedMagazineViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    /**
     * Initializes layout parameters for related magazine items based on screen type.
     *
     * @param context the Android context
     */
    public void initItemLayoutParams(Context context) {
        // The display is measured again here from the given context; this method sets
        // itemLayoutParams on its own.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        String screenType = context.getResources().getString(R.string.screen_type);

        // When AppUtils.getScreenOrientation returns 1, the size follows screen height with a 4 to
        // 5 width-to-height ratio. Values "2" and "3" use a fifth of the height and others a
        // quarter. With heightPixels 2000 and "2": 400 high and 2000/5/5*4 = 320 wide. With "1":
        // 500 high and 400 wide. Integer division truncates, so 2001/5 is 400.
        if (AppUtils.getScreenOrientation(context) == 1) {
            if (screenType.equals("2") || screenType.equals("3")) {
                itemLayoutParams = new FrameLayout.LayoutParams((displayMetrics.heightPixels / 5 / 5) * 4, (int) (displayMetrics.heightPixels / 5));
            } else {
                itemLayoutParams = new FrameLayout.LayoutParams((displayMetrics.heightPixels / 4 / 5) * 4, (int) (displayMetrics.heightPixels / 4));
            }
        } else {
            // In any other orientation the width is widthPixels divided by 6.5 and truncated, so
            // 1300 gives 200; the height is a third of heightPixels.
            itemLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 6.5), (int) (displayMetrics.heightPixels / 3));
        }
    }
}
