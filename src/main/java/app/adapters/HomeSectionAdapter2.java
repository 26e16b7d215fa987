/*
 * Adapts one home-screen section, a HomeSection and its item list, for a RecyclerView. Depending
 * on the view type passed in, it shows magazine covers, articles, categories, an add-interest
 * tile, banners or bookmark spreads. The constructor computes cover, caption and bookmark sizes
 * once from the screen metrics and orientation, and reads the filteredMagazines preference once;
 * every later bind reuses those values. Every position reports the same constructor-supplied view
 * type, so onCreateViewHolder builds one holder class per adapter, while onBindViewHolder chooses
 * its branch by the item's class. The caller must therefore pair each view type with matching
 * items. Each bound item gets a click listener that sends an analytics event and then opens a
 * matching activity with extras, usually through startActivityForResult on the hosting Activity.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.LibraryMagazineActivity;
import com.evrorex.maglibrary.MagazineCategoryActivity;
import com.evrorex.maglibrary.MagazineCategoryDetailActivity;
import com.evrorex.maglibrary.MainActivity1;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.goldpayment.GoldPaymentActivity;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.BannersNew;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.HomeSection;
import com.evrorex.maglibrary.models.MagData;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.search.model.PopularKeywords;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.views.MyInterestPopUp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps no selection or position state of its own; its behaviour comes from the section, its items
 * and the constructor's view type. The context must be an Activity, because sizing and navigation
 * cast it, and several click paths further require it to be a HomeActivity.
 */
public class HomeSectionAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    HomeSection section;
    /**
     * Holds whatever list the section's getter returned; getItemCount and every bind read it live,
     * so changes made to it elsewhere need a RecyclerView notify call to show up.
     */
    ArrayList<Object> sectionData;
    ImageLoader imageLoader;
    /**
     * Read once in the constructor and stays null when the preference is absent; the value "2"
     * hides non-gold magazines during binding.
     */
    String filteredMagazines;

    /**
     * Pixel sizes computed in initLayoutParams and shared as the same objects by every holder:
     * cover and caption size magazine rows, bookmark sizes both bookmark thumbnails, and badge is
     * only assigned here.
     */
    private FrameLayout.LayoutParams coverParams;
    private FrameLayout.LayoutParams captionParams;
    private RelativeLayout.LayoutParams badgeParams;
    private LinearLayout.LayoutParams bookmarkParams;
    /**
     * The single view type reported for every position, fixed at construction.
     */
    private int viewType;

    /**
     * Sizing runs first and casts the context to Activity to reach the window manager, so passing
     * a non-Activity context fails here.
     */
    public HomeSectionAdapter2(HomeSection homeSection, Context context, int viewType) {
        this.context = context;
        initLayoutParams(context);
        section = homeSection;
        sectionData = homeSection.getSectionDataArrayList();
        this.viewType = viewType;
        imageLoader = new ImageLoader(context);
        // Because the preference is read only at construction, changing it later does not affect
        // this adapter; a new adapter must be built to pick up the new value.
        if (AppPreferences.getInstance(context).getString("filteredMagazines") != null) {
            filteredMagazines = AppPreferences.getInstance(context).getString("filteredMagazines");
        }
    }


    /**
     * Chooses divisors by orientation and the screen_type string resource. For example, a
     * 1080x1920 portrait screen whose screen_type is neither 2 nor 3 gets covers of 1080/2.8=385
     * by 1920/3.3=581 pixels and captions 385 wide by a fixed 120 pixels.
     */
    public void initLayoutParams(Context context) {

        final DisplayMetrics metrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The ratio is consulted only in the portrait branch for screen types other than 2 and 3.
        float ratio = AppUtils.getAspectRatio(context, metrics.heightPixels, metrics.widthPixels);

        String screenType = context.getResources().getString(R.string.screen_type);

        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            // Screen types 2 and 3 use larger divisors, giving smaller covers relative to the
            // screen; a 1536-pixel-wide portrait screen gives covers 1536/3.8=404 pixels wide.
            if (screenType.equals("2") || screenType.equals("3")) {
                coverParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.8), (int) (metrics.heightPixels / 4.2));
                captionParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 4.5), 120);
                badgeParams = new RelativeLayout.LayoutParams((int) (metrics.widthPixels / 5.2), (int) (metrics.heightPixels / 5.2));
                // Bottom gravity anchors the 120-pixel caption strip to the foot of the cover
                // inside its FrameLayout.
                captionParams.gravity = Gravity.BOTTOM;
                bookmarkParams = new LinearLayout.LayoutParams((int) (metrics.widthPixels / 3.8), (int) (metrics.heightPixels / 4.2));
            } else {
                coverParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 2.8), (int) (metrics.heightPixels / 3.3));
                captionParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 2.8), 120);
                badgeParams = new RelativeLayout.LayoutParams((int) (metrics.widthPixels / 4.2), (int) (metrics.heightPixels / 4.2));
                captionParams.gravity = Gravity.BOTTOM;
                bookmarkParams = new LinearLayout.LayoutParams((int) (metrics.widthPixels / 2.8), (int) (metrics.heightPixels / 3.3));
                // Above a 1.7 ratio the values just set are replaced. On 1920 pixels of height the
                // cover shrinks from 581 to 1920/3.8=505 pixels tall, and the badge widens to
                // width/3.2.
                if (ratio > 1.7) {
                    coverParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 2.8), (int) (metrics.heightPixels / 3.8));
                    captionParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 2.8), 120);
                    badgeParams = new RelativeLayout.LayoutParams((int) (metrics.widthPixels / 3.2), (int) (metrics.heightPixels / 4.8));
                    captionParams.gravity = Gravity.BOTTOM;
                    bookmarkParams = new LinearLayout.LayoutParams((int) (metrics.widthPixels / 2.8), (int) (metrics.heightPixels / 3.8));
                }
            }
        } else {
            // Landscape sets only cover and caption, so badgeParams and bookmarkParams keep their
            // previous values, which are null on a first call. A 1920x1080 landscape screen gives
            // covers 1920/6.5=295 by 1080/3=360 pixels.
            coverParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 6.5), metrics.heightPixels / 3);
            captionParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 6.5), 120);
            captionParams.gravity = Gravity.BOTTOM;
        }

    }

    /**
     * Returns the constructor's type for every position, so one adapter never mixes layouts, and
     * onBindViewHolder's type checks see that same value.
     */
    @Override
    public int getItemViewType(int position) {

        sectionData.get(position);

        return viewType;
    }

    /**
     * Maps view types to layouts. Types 1, 9 and 12 share the magazine layout, 2 is articles, 10
     * is categories, 5 is the add-interest tile, 3 is banners and 13 is bookmarks.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1 || viewType == 9 || viewType == 12) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_sectionadapter, parent, false);
            return new MagazineViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_for_you_new, parent, false);
            return new ArticleViewHolder(itemView2);
        } else  if (viewType == 10) {
            View itemView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_categories_new, parent, false);
            return new CategoryViewHolder(itemView2);
        } else if (viewType == 5) {
            View itemView3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_more_interest_new, parent, false);
            return new InterestViewHolder(itemView3);
        } else if (viewType == 3) {
            View itemView4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.banners_layout, parent, false);
            return new BannerViewHolder(itemView4);
        } else if (viewType == 13) {
            View itemView4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_bookmark, parent, false);
            return new BookMarkViewHolder(itemView4);
        }
        else {
            // Any other type gets a bare View. Its holder's findViewById lookups find no matching
            // children, so the magazine holder's fields are null.
            View itemView5 = new View(parent.getContext());
            return new MagazineViewHolder(itemView5);
        }
    }

    /**
     * Counts every item, including magazines that binding later hides with GONE.
     */
    @Override
    public int getItemCount() {
        return (sectionData.size());
    }

    /**
     * Dispatches first on holder type 5, then on the item's class, and reaches the bookmark branch
     * only when the item matched none of the checked classes. Each holder cast assumes the
     * adapter's view type matches that class, for example Articles items only in a type-2 adapter.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        Object item = sectionData.get(position);
        if(holder.getItemViewType() == 5){
            // In the add-interest row the item is itself a HomeSection, whose title labels the
            // tile.
            HomeSection homeSection = HomeSection.class.cast(item);
              final InterestViewHolder interestViewHolder = (InterestViewHolder) holder;
              interestViewHolder.addInterestTitle.setText(homeSection.getTitle());
                interestViewHolder.addInterestLayout.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The event is tracked before the network check, so it is recorded even
                        // when the pop-up does not open.
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Type", "My Interests Page");
                        eventMap.put("Action", "HP - Add More Interest");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEvent(context, eventMap);
                        // Checked at click time: the pop-up opens only while a network is
                        // available, otherwise a short toast is the only result.
                        if (AppUtils.isNetworkAvailable(context)) {
                            Intent interest = new Intent(context, MyInterestPopUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ((Activity) context).startActivityForResult(interest, 190);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        }
         else if (item instanceof MagData) {
            final MagazineViewHolder magazineViewHolder = (MagazineViewHolder) holder;
            if (item instanceof MagData) {
                MagData magData = MagData.class.cast(item);
                // The cover path from the item is relative and is appended to a fixed CDN base
                // before loading.
                imageLoader.load("https://cdn.reader.example/" + magData.getImgPath(), magazineViewHolder.magazineImage);
                final String magId = magData.getObjectID();
                final String magName = magData.getMagName();
                final String issueId = magData.getIssueId();
                // Every initLayoutParams branch assigns coverParams, so this check passes after
                // construction and covers and caption strips always take the computed sizes.
                if (coverParams != null) {
                    magazineViewHolder.magazineImage.setLayoutParams(coverParams);
                    magazineViewHolder.goldIcon.setLayoutParams(captionParams);
                }
                // Non-gold items lose the gold strip and are hidden entirely when the
                // filteredMagazines preference is "2". Gold items always show the strip and the
                // item.
                if (!magData.getIsGold().equals("1")) {
                    magazineViewHolder.goldIcon.setVisibility(View.GONE);
                    // The constant-first equals tolerates a null filteredMagazines. Visibility is
                    // set in every branch because recycled holders may still carry GONE from an
                    // earlier item.
                    if("2".equals(filteredMagazines)){
                        holder.itemView.setVisibility(View.GONE);
                    }
                    else{
                        holder.itemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    magazineViewHolder.goldIcon.setVisibility(View.VISIBLE);
                    holder.itemView.setVisibility(View.VISIBLE);
                }

                // The listener captures magId, magName and issueId from this bind; rebinding a
                // recycled holder replaces the listener with one holding the new values.
                magazineViewHolder.magazineImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This title match is case-sensitive, unlike the later ignore-case checks.
                        // Only this section opens the PDF reader directly, sending the issue id as
                        // a string, and it requires the context to be a HomeActivity.
                        if (section.getTitle().equals("Continue Reading")) {
                            HashMap<String, Object> eventMap = new HashMap<>();
                            eventMap.put("OS", "Android");
                            eventMap.put("Type", "Magazine Reader Page");
                            eventMap.put("Action", "HP - Continue Reading - Magazine Click");
                            eventMap.put("Page", "Home Page");
                            AppUtils.trackEvent(context, eventMap);

                            Intent pdfReader = new Intent(context, PDFActivity.class);
                            pdfReader.putExtra("magazineName", magName);
                            pdfReader.putExtra("magazineId", magId);
                            pdfReader.putExtra("editionId", "" + issueId);
                            pdfReader.putExtra("comingFrom", "onmydevice");
                            pdfReader.setAction(Intent.ACTION_VIEW);
                            pdfReader.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ((HomeActivity) context).startActivityForResult(pdfReader, 145);
                        } else {
                            // The title chain only chooses which analytics event to send. Type 12
                            // rows, the favourites section and the popular section send none, and
                            // every branch then falls through to the issue page below.
                            if (section.getTitle().equalsIgnoreCase("Recently Visited")) {
                                HashMap<String, Object> eventMap = new HashMap<>();
                                eventMap.put("OS", "Android");
                                eventMap.put("Type", "Magazine Page");
                                eventMap.put("Action", "HP - Recently Visited - Magazine Click");
                                eventMap.put("Page", "Home Page");
                                AppUtils.trackEvent(context, eventMap);
                            } else if (section.getTitle().equalsIgnoreCase("My Favorites")) {

                            } else if (getItemViewType(position) == 1) {
                                if (section.getTitle().equalsIgnoreCase("POPULAR ON EVROREX")) {
                                }
                                else if(section.getTitle().equalsIgnoreCase("NEW ARRIVALS")) {
                                    HashMap<String, Object> eventMap = new HashMap<>();
                                    eventMap.put("OS", "Android");
                                    eventMap.put("Type", "Magazine Page");
                                    eventMap.put("Action", "HP - New Arrivals - Magazine Click");
                                    eventMap.put("Page", "Home Page");
                                    AppUtils.trackEvent(context, eventMap);
                                } else {
                                    HashMap<String, Object> eventMap = new HashMap<>();
                                    eventMap.put("OS", "Android");
                                    eventMap.put("Type", "Magazine Page");
                                    // For other type-1 sections the section title is embedded in
                                    // the action string, so each category is reported separately.
                                    eventMap.put("Action", "HP - Category - " + section.getTitle() + " - Magazine Click");
                                    eventMap.put("Page", "Home Page");
                                    AppUtils.trackEvent(context, eventMap);
                                }

                            } else if (getItemViewType(position) == 9) {
                                HashMap<String, Object> eventMap = new HashMap<>();
                                eventMap.put("OS", "Android");
                                eventMap.put("Type", "Magazine Page");
                                eventMap.put("Action", "HP - Similar Magazines - Magazine Click");
                                eventMap.put("Page", "Home Page");
                                AppUtils.trackEvent(context, eventMap);
                            }
                            // Every section except Continue Reading ends here, opening the issue
                            // page for the tapped magazine id.
                            Intent issueActivity = new Intent(context, IssueActivityNew.class);
                            issueActivity.putExtra("magazine_id", magId);
                            if (context instanceof HomeActivity) {
                                // On API 21 and above the cover and its shadow become shared
                                // elements named sectionimage and interest_shadow; the transition
                                // matches only views that carry those names in the opened layout.
                                if (Build.VERSION.SDK_INT >= 21) {
                                    Pair<View, String> p1 = Pair.create((View)magazineViewHolder.magazineImage, "sectionimage");
                                    Pair<View, String> p2 = Pair.create((View)magazineViewHolder.interestShadow, "interest_shadow");
                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((HomeActivity) context, p1, p2);
                                    ((HomeActivity) context).startActivityForResult(issueActivity, 104, options.toBundle());
                                }
                                else {
                                    ((HomeActivity) context).startActivityForResult(issueActivity, 104);
                                }
                            }
                            else {
                                // Outside HomeActivity the issue page starts without a result
                                // request or transition.
                                context.startActivity(issueActivity);
                            }
                        }
                    }
                });
            }
        } else if (item instanceof Articles) {
            final ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            if (item instanceof Articles) {
                final Articles article = Articles.class.cast(item);
                articleViewHolder.articleTitle.setText(article.getTitle());
                articleViewHolder.articleContent.setText(article.getMagname());
                // Read time is formatted by AppUtils.formatReadTime. The thumbnail URL is loaded
                // as given, without the base prefix used for covers.
                articleViewHolder.articleDuration.setText(AppUtils.formatReadTime(article.getTime_read()));
                imageLoader.load(article.getThumb(), articleViewHolder.articleImage);

                articleViewHolder.articleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the isNewUser preference is "1", the tap goes to
                        // AppUtils.handleNewUser instead of opening the reader.
                        if (AppPreferences.getInstance(context).getString("isNewUser").equals("1")) {
                            AppUtils.handleNewUser(context);
                        } else {
                            // Only articles with a non-empty id open the reader; others do
                            // nothing.
                            if (article.getArtid() != null && !article.getArtid().equals("") && article.getArtid() != null) {
                                if(sectionData.size() > 0) {
                                    HashMap<String, Object> eventMap = new HashMap<>();
                                    eventMap.put("OS", "Android");
                                    eventMap.put("Type", "Article Reader Page");
                                    eventMap.put("Action", "HP - Articles For You - Article Click");
                                    eventMap.put("Page", "Home Page");
                                    AppUtils.trackEvent(context, eventMap);

                                    Intent articleReader = new Intent(context, MainActivity1.class);
                                    // The whole section list travels as a Serializable extra
                                    // together with the tapped position, so every element must be
                                    // serializable for the intent to be delivered. The start call
                                    // casts the context to HomeActivity.
                                    articleReader.putExtra("articlemodel", sectionData);
                                    articleReader.putExtra("position", position);
                                    articleReader.putExtra("from", "articles");
                                    ((HomeActivity) context).startActivityForResult(articleReader, 145);
                                }
                            } else {
                                if (context instanceof HomeActivity) {
                                }
                            }
                        }
                    }
                });
            }

        } else if (item instanceof Category) {
            final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            if (item instanceof Category) {
                final Category category = Category.class.cast(item);
                categoryViewHolder.categoryTitle.setText(category.getName());
                // The category icon URL is loaded as given, and the click is attached to the whole
                // row view.
                imageLoader.load(category.getCat_icon(), categoryViewHolder.categoryImage);
                categoryViewHolder.itemView.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Type", "Category Page");
                        eventMap.put("Action", "HP - Popular Categories - Category Click");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEvent(context, eventMap);

                        Intent i;

                        try {
                            Gson gson = new Gson();
                            // The tapped item is round-tripped through Gson and JSONObject to read
                            // its serialized name field. optString yields null when the key is
                            // absent. Any exception is printed, and the click then opens nothing.
                            String json = gson.toJson(sectionData.get(position));
                            JSONObject categoryJson = new JSONObject(json);
                            final String title = categoryJson.optString("name", null);

                            // Starts the detail page with plain startActivity, so no result comes
                            // back, passing the title and the row position captured at bind time.
                            i = new Intent(context, MagazineCategoryDetailActivity.class).putExtra("categoryname", title).putExtra("position", position);
                            context.startActivity(i);

                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            }
        } else if (item instanceof PopularKeywords) {
            // Keywords have nothing to bind here

        } else if (item instanceof BannersNew) {
            final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            final BannersNew banner = BannersNew.class.cast(item);

            // The banner size is recomputed from the display on every bind. A 1080x1920 portrait
            // screen gives a card 1080/2+1920/6=860 pixels wide and 1920/4+20=500 tall.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            int height = outMetrics.heightPixels;
            int width = outMetrics.widthPixels;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width / 2 + height / 6, height / 4 + 20);
            bannerViewHolder.bannerCard.setLayoutParams(params);
            // Compat padding, zero elevation and a 10-pixel corner radius are reapplied on each
            // bind, so recycled cards look the same.
            bannerViewHolder.bannerCard.setUseCompatPadding(true);
            bannerViewHolder.bannerCard.setCardElevation(0);
            bannerViewHolder.bannerCard.setRadius(10);
            imageLoader.load(banner.getImagePath3(), bannerViewHolder.bannerImage);

            bannerViewHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String bannerType = banner.getType();
                    String unitId = banner.getUnit_id();
                    String bannerName = banner.getBannerName();
                    // The free-trial name changes only the tracked action; both branches report
                    // the gold subscription page type.
                    if (bannerName != null && bannerName.equals("Free Trial")) {
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Type", " Gold Subscription Page");
                        eventMap.put("Action", "HP - MG Free Trial Banner");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEvent(context, eventMap);
                    } else {
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Type", " Gold Subscription Page");
                        eventMap.put("Action", "HP - MG Banner");
                        eventMap.put("Page", "Home Page");
                        AppUtils.trackEvent(context, eventMap);
                    }

                    // The banner type picks the destination. unitId is the magazine id for type 2,
                    // the category id for type 1 and the page URL for type 6, while type 11 uses
                    // the banner id instead. Any other type produces only the analytics event
                    // above.
                    if (bannerType.equals("2")) {
                        Intent intent = new Intent(context, IssueActivityNew.class);
                        intent.putExtra("magazine_id", unitId);
                        intent.putExtra("magazine_name", bannerName);
                        try {
                            // Each Flurry log is wrapped in its own start and end session. Any
                            // exception from analytics is logged through ErrorLogger, and the
                            // activity still starts because the start call sits after the try
                            // block.
                            FlurryAgent.onStartSession(context, DeviceUtils.getFlurryApiKey());
                            new AnalyticsTracker2(context).logEvent("MagazineBanner");
                            FlurryAgent.onEndSession(context);
                            HashMap<String, Object> eventMap = new HashMap<>();
                            eventMap.put("Name", "MagazineBanner");
                            eventMap.put("ID", unitId);
                            eventMap.put("Type", "Magazine");
                            eventMap.put("OS", "Android");
                            AppUtils.trackBannerClick(context, eventMap);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        ((Activity) context).startActivityForResult(intent, 104);
                    } else if (bannerType.equals("1")) {
                        // Category banners pass the banner name as the category name, plus flag 4
                        // as an int extra.
                        Intent intent = new Intent(context, MagazineCategoryActivity.class);
                        intent.putExtra("categoryname", bannerName);
                        intent.putExtra("categoryid", unitId);
                        intent.putExtra("flag", 4);
                        try {
                            FlurryAgent.onStartSession(context, DeviceUtils.getFlurryApiKey());
                            new AnalyticsTracker2(context).logEvent("MagazineCategoryBanner");
                            FlurryAgent.onEndSession(context);
                            HashMap<String, Object> eventMap = new HashMap<>();
                            eventMap.put("Name", "MagazineCategoryBanner");
                            eventMap.put("ID", unitId);
                            eventMap.put("Type", "Category");
                            eventMap.put("OS", "Android");
                            AppUtils.trackBannerClick(context, eventMap);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        ((Activity) context).startActivityForResult(intent, 104);
                    } else if (bannerType.equals("3") || bannerType.equals("5")) {
                        // Here the activity start sits inside the try, so an exception before it
                        // skips navigation. A failure in the tracking that follows it is only
                        // printed.
                        try {
                            // The payment page opens with empty magazine id and name and
                            // isFromIssueActivity set to "no".
                            Intent intent = new Intent(context, GoldPaymentActivity.class);
                            intent.putExtra("isFromIssueActivity", "no");
                            intent.putExtra("magazineId", "");
                            intent.putExtra("magazineName", "");
                            ((Activity) context).startActivityForResult(intent, 55);
                            HashMap<String, Object> eventMap = new HashMap<>();
                            eventMap.put("Name", "ReaderGold");
                            eventMap.put("ID", unitId);
                            eventMap.put("Type", "Magazine");
                            eventMap.put("OS", "Android");
                            AppUtils.trackBannerClick(context, eventMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (bannerType.equals("6")) {
                        Intent intent = new Intent(context, WebPageActivity.class);
                        intent.putExtra("url", unitId);
                        try {
                            FlurryAgent.onStartSession(context, DeviceUtils.getFlurryApiKey());
                            new AnalyticsTracker2(context).logEvent("MagazineWebLinkBanner");
                            FlurryAgent.onEndSession(context);
                            HashMap<String, Object> eventMap = new HashMap<>();
                            eventMap.put("Name", "MagazineWebLinkBanner");
                            eventMap.put("ID", unitId);
                            eventMap.put("Type", "Link");
                            eventMap.put("OS", "Android");
                            AppUtils.trackBannerClick(context, eventMap);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        // The web page is started without a result request.
                        context.startActivity(intent);
                    }else if (bannerType.equals("11")) {
                        // Library banners pass the banner id, the name and the type string itself.
                        // No try block surrounds the tracking that follows the start.
                        String bannerID = banner.getBannerID();
                        ((Activity) context).startActivityForResult(new Intent(context, LibraryMagazineActivity.class)
                                .putExtra("libraryId", bannerID)
                                .putExtra("libraryName", bannerName)
                                .putExtra("libraryType", bannerType), 104);
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("Name", bannerName);
                        eventMap.put("ID", bannerID);
                        eventMap.put("Type", "Library");
                        eventMap.put("OS", "Android");
                        AppUtils.trackBannerClick(context, eventMap);
                    }


                }
            });

        }else if(holder.getItemViewType() == 13){
            // Reached only by a type-13 holder whose item matched none of the earlier classes; the
            // item is cast to Bookmarks.
            final Bookmarks bookmark = Bookmarks.class.cast(item);
            final BookMarkViewHolder bookmarkViewHolder = (BookMarkViewHolder) holder;

            String st[];
            String leftThumbPath;
            String rightThumbPath;

            int leftPage = 0;
            int rightPage = 0;

            // getPi holds page numbers separated by '-', and only the trimmed first part is used.
            // A non-numeric first part makes Integer.parseInt throw during binding.
            st = bookmark.getPi().split("-");
            st[0] = st[0].trim();

            // Pick the two pages of the spread that holds the bookmarked page
            if ((Integer.parseInt(st[0].trim()) % 2 == 0)) {

                // An even page p gives thumbnails p-1 and p, so 8 gives 7 and 8. An odd page p
                // gives p-2 and p-1, so 7 gives 5 and 6.
                leftPage = Integer.parseInt(st[0].trim()) - 1;

                rightPage = Integer.parseInt(st[0].trim());
            } else {
                leftPage = Integer.parseInt(st[0].trim()) - 2;

                rightPage = Integer.parseInt(st[0].trim()) - 1;
            }

            // Thumbnails are local files under the app's basePath, laid out as magazine id twice,
            // then issue id, then page number with a _1 suffix. For example, page 7 of issue 42
            // for magazine 9 resolves to basePath/9/9/42/7_1.
            leftThumbPath = "file://" + EvrorexApp.basePath + "/" + bookmark.getMid() + "/" + bookmark.getMid() + "/" + bookmark.getIss_id() + "/" + Integer.toString(leftPage) + "_1";
            rightThumbPath = "file://" + EvrorexApp.basePath + "/" + bookmark.getMid() + "/" + bookmark.getMid() + "/" + bookmark.getIss_id() + "/" + Integer.toString(rightPage) + "_1";

            imageLoader.load(leftThumbPath, bookmarkViewHolder.leftImage);
            imageLoader.load(rightThumbPath, bookmarkViewHolder.rightImage);

            bookmarkViewHolder.bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics is sent before the issue page starts, on every tap of the bookmark
                    // row.
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Type", "Magazine Reader Page");
                    eventMap.put("Action", "HP - My Bookmarks - Click");
                    eventMap.put("Page", "Home Page");
                    AppUtils.trackEvent(context, eventMap);
                    // The click re-derives the first page from getPi and passes it unadjusted as
                    // pNo, so the page number sent differs from the thumbnail pages computed
                    // above.
                    String st[];
                    st = bookmark.getPi().split("-");
                    st[0] = st[0].trim();
                    Intent intent = new Intent(context, IssueActivityNew.class);
                    // Ids are concatenated onto empty strings, so they always arrive as String
                    // extras, alongside a false geoBlock and a true bookmark flag.
                    intent.putExtra("geoBlock", false);
                    intent.putExtra("magazine_id", "" + bookmark.getMid());
                    intent.putExtra("issueId", "" + bookmark.getIss_id());
                    intent.putExtra("pNo", "" + st[0]);
                    intent.putExtra("Homesecreen_boomark", true);
                    ((Activity) context).startActivityForResult(intent, 104);
                }
            });

        }

    }

    /**
     * Holds the cover, its shadow, which serves as a shared transition element, and the gold
     * caption strip, all found in the magazine layout.
     */
    public class MagazineViewHolder extends RecyclerView.ViewHolder {

        ImageView magazineImage;
        ImageView interestShadow;
        private FrameLayout goldIcon;

        public MagazineViewHolder(View itemView) {
            super(itemView);

            magazineImage = (ImageView) itemView.findViewById(R.id.topIssue_mobile_imageView);
            interestShadow = (ImageView) itemView.findViewById(R.id.interest_shadow);
            goldIcon = (FrameLayout) itemView.findViewById(R.id.mag_issue_gold_icon);
        }
    }

    /**
     * Looks up the article views once per holder, so each bind only sets text, images and the
     * listener.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {

        private ImageView articleImage;
        private TextView articleTitle;
        private TextView articleContent;
        private TextView articleDuration;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            articleImage = (ImageView) itemView.findViewById(R.id.article_image);
            articleTitle = (TextView) itemView.findViewById(R.id.article_title);
            articleContent = (TextView) itemView.findViewById(R.id.article_content);
            articleDuration = (TextView) itemView.findViewById(R.id.article_duration);
        }
    }

    /**
     * Holds the icon and title shown for one category row.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView categoryImage;
        private TextView categoryTitle;
        private RelativeLayout categoryLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            categoryImage = (ImageView) itemView.findViewById(R.id.popular_cat_image);
            categoryTitle = (TextView) itemView.findViewById(R.id.popular_cat_title);
            categoryLayout = (RelativeLayout) itemView.findViewById(R.id.popular_cat_lay);
        }
    }

    /**
     * Holds the banner image and the CardView whose size is set on each bind.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImage;
        private CardView bannerCard;

        public BannerViewHolder(View itemView) {
            super(itemView);

            bannerImage = (ImageView) itemView.findViewById(R.id.img_banner);
            bannerCard = (CardView) itemView.findViewById(R.id.banners_card_view);
        }
    }

    /**
     * Holds the add-interest label and the RelativeLayout that receives the click.
     */
    public class InterestViewHolder extends RecyclerView.ViewHolder {

        private TextView addInterestTitle;
        private RelativeLayout addInterestLayout;

        public InterestViewHolder(View itemView) {
            super(itemView);

            addInterestLayout = (RelativeLayout) itemView.findViewById(R.id.add_interest);
            addInterestTitle = (TextView) itemView.findViewById(R.id.addinterest);
        }
    }

    /**
     * An inner class, so its constructor can read the adapter's bookmarkParams, which the adapter
     * constructor sets before any holder exists.
     */
    public class BookMarkViewHolder extends RecyclerView.ViewHolder {

        private ImageView leftImage;
        private ImageView rightImage;
        private LinearLayout bookmarkLayout;

        public BookMarkViewHolder(View itemView) {
            super(itemView);

            leftImage = (ImageView) itemView.findViewById(R.id.leftimage);
            rightImage = (ImageView) itemView.findViewById(R.id.rightimage);
            bookmarkLayout = (LinearLayout) itemView.findViewById(R.id.bookmark_layout);

            // Both thumbnails share one params object and so get identical sizes. When
            // bookmarkParams is null, as in landscape on first setup, the layout's own sizes
            // remain.
            if (bookmarkParams != null) {
                leftImage.setLayoutParams(bookmarkParams);
                rightImage.setLayoutParams(bookmarkParams);
            }
        }
    }


}
