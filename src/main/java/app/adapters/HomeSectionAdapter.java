/*
 * Drives the home screen's vertical list, where each row is a HomeSection whose numeric type picks
 * both the layout built in onCreateViewHolder and the branch that fills it in onBindViewHolder.
 * Most row types hold a horizontal inner RecyclerView filled by a new HomeSectionAdapter2. Tag
 * rows show topics or collections through a TagContainerLayout, and a type 14 row at the end is
 * the loading indicator. The adapter and its caller share one list, which the add, replace and
 * remove methods change in place; only addSectionsBeforeProgress notifies by itself, so callers
 * follow the others with refresh or notifyItemAt. Header and tag clicks call back into the hosting
 * activity through HomeActionListener, start other activities or ask for login, and many of them
 * send an analytics event through AppUtils.trackEvent.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.evrorex.maglibrary.FavoriteCategoryActivity;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.MagazineCategoryDetailActivity;
import com.evrorex.maglibrary.MainActivity1;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.HomeSection;
import com.evrorex.maglibrary.search.SearchNewActivity;
import com.evrorex.maglibrary.search.model.PopularKeywords;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ConfirmListener;
import com.evrorex.maglibrary.utils.DialogHelper;
import com.evrorex.maglibrary.views.EvrorexTextViewHindSemiBold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Builds intents, layout managers, inner adapters and preference lookups; clicks that call
     * startActivityForResult cast it to HomeActivity, so those paths need a HomeActivity here.
     */
    private Context context;
    /**
     * Row models in display order; while more pages may arrive, the last entry is expected to be
     * the type 14 loading row, which addSections and addSectionsBeforeProgress rely on.
     */
    private ArrayList<HomeSection> sections = new ArrayList<>();
    /**
     * One pool handed to the inner lists of holders made in the last branch of onCreateViewHolder,
     * so those rows can reuse each other's inner item views.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Set from the context in the constructor; receives the header actions that the hosting screen
     * handles itself.
     */
    private HomeActionListener listener;

    /**
     * Callbacks for header buttons: bookmarks from the bookmarks section, articles from type 2, 10
     * and 3 rows, clearing after the Clear All confirmation on type 12 rows, and continue reading
     * from the Continue Reading section.
     */
    public interface HomeActionListener {
        void openBookmarks();

        void openArticles();

        void clearRecentlyVisited();

        void openContinueReading();
    }

    public HomeSectionAdapter(Context context, ArrayList<HomeSection> sections) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so changes made through either side
        // show in both and positions stay in step with what the caller holds.
        this.sections = sections;
        // The cast throws ClassCastException at construction if the context does not implement
        // HomeActionListener.
        listener = (HomeActionListener) context;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    // Inserts before the last row, which is the loading indicator
    public void addSections(ArrayList<HomeSection> section) {
        // Needs a non-empty list: with no rows the index is -1 and ArrayList throws
        // IndexOutOfBoundsException. The last row is not checked, so whatever is last stays last.
        // Example: rows [A, B, loading] plus [C, D] give [A, B, C, D, loading]. No notify follows,
        // so the caller must refresh afterwards.
        sections.addAll(sections.size() - 1, section);
    }

    public void refresh() {
        // Rebinds every row; needed after the add, replace and remove methods other than
        // addSectionsBeforeProgress, since those change the list without telling RecyclerView.
        notifyDataSetChanged();
    }

    /**
     * Only the argument's first element is used: the first row whose title equals that element's
     * subtitle is replaced by it, and later matches are left alone. No match leaves the list
     * unchanged. An empty argument throws IndexOutOfBoundsException only when the list has rows,
     * since get(0) runs inside the loop.
     */
    public void replaceSectionBySubTitle(ArrayList<HomeSection> section) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getTitle().equals(section.get(0).getSubTitle())) {
                HomeSection replacement = section.get(0);
                sections.set(i, replacement);
                break;
            }
        }

    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type is the view type, so the same number picks the layout in
        // onCreateViewHolder and the branch in onBindViewHolder; a number with no bind branch gets
        // a holder that is never filled.
        return sections.get(position).getType();
    }

    /**
     * Replaces the first row whose title equals the title of the argument's first element, with
     * the same handling of no match and empty input as replaceSectionBySubTitle.
     */
    public void replaceSectionByTitle(ArrayList<HomeSection> section) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getTitle().equals(section.get(0).getTitle())) {
                HomeSection replacement = section.get(0);
                sections.set(i, replacement);
                break;
            }
        }

    }

    /**
     * Performs the same title match and replacement as replaceSectionByTitle; neither notifies.
     */
    public void updateSectionByTitle(ArrayList<HomeSection> section) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getTitle().equals(section.get(0).getTitle())) {
                HomeSection replacement = section.get(0);
                sections.set(i, replacement);
                break;
            }
        }

    }

    /**
     * Finds the row titled exactly "Continue Reading" (case-sensitive) and puts the argument's
     * first element in its place; without such a row nothing changes.
     */
    public void replaceContinueReading(ArrayList<HomeSection> section) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getTitle().equals("Continue Reading")) {
                HomeSection replacement = sections.get(i);
                replacement = section.get(0);
                sections.set(i, replacement);
                break;
            }
        }

    }

    /**
     * Same as replaceContinueReading for the row titled "My Favorites"; the new section keeps its
     * own title, so if that differs, later calls no longer find this row.
     */
    public void replaceMyFavorites(ArrayList<HomeSection> section) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getTitle().equals("My Favorites")) {
                HomeSection replacement = sections.get(i);
                replacement = section.get(0);
                sections.set(i, replacement);
                break;
            }
        }

    }

    /**
     * Same title-based replacement for the row titled "Recently Visited".
     */
    public void replaceRecentlyVisited(ArrayList<HomeSection> section) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getTitle().equals("Recently Visited")) {
                HomeSection replacement = section.get(0);
                sections.set(i, replacement);
                break;
            }
        }

    }

    /**
     * Lets the caller redraw a single row after one of the replace methods, passing the index of
     * the changed row.
     */
    public void notifyItemAt(int position) {
        notifyItemChanged(position);
    }

    // Type 14 is the loading indicator row at the end of the list
    public void removeProgress() {
        // The size check keeps get(size - 1) from running on an empty list; only a trailing
        // loading row is removed, and the caller still has to notify.
        if (sections.size() > 0) {
            if (sections.get(sections.size() - 1).getType() == 14) {
                sections.remove(sections.size() - 1);
            }
        }
    }

    public void addSectionsBeforeProgress(ArrayList<HomeSection> section) {
        if (sections.size() > 0) {
            // If the list is empty or its last row is not the loading row, the new sections are
            // not added at all. Example: [A, loading] plus [B] becomes [A, B, loading], followed
            // by a full refresh.
            if (sections.get(sections.size() - 1).getType() == 14) {
                sections.addAll(sections.size() - 1, section);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        getItemCount();
        // Types 1, 9, 5 and 13 share the section layout and the header rules below; each bind sets
        // a fresh horizontal layout manager and a new HomeSectionAdapter2, so the inner list is
        // rebuilt from the current section.
        if (holder.getItemViewType() == 1 || holder.getItemViewType() == 9 ||
                holder.getItemViewType() == 5 || holder.getItemViewType() == 13) {
            final SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            final HomeSection section = sections.get(position);
            // A section with no items gets no setup, and its row content is hidden.
            if (section.getSectionDataArrayList().size() > 0) {
                sectionHolder.sectionList.setHasFixedSize(true);
                sectionHolder.sectionList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                sectionHolder.parentLayout.setVisibility(View.VISIBLE);
                sectionHolder.titleView.setText(section.getTitle());
                // Visibility is set in both cases because holders are reused; leaving one side
                // unset would keep a previous row's subtitle on screen.
                if (!section.getSubTitle().isEmpty()) {
                    sectionHolder.subtitleView.setVisibility(View.VISIBLE);
                    sectionHolder.subtitleView.setText(section.getSubTitle());
                } else
                    sectionHolder.subtitleView.setVisibility(View.GONE);

                // View All shows only when the section has more than two items and the type is not
                // 9; three items in a type 1 row show it, two items hide it.
                if (holder.getItemViewType() != 9 && holder.getItemViewType() != 7) {
                    if (section.getSectionDataArrayList().size() > 2)
                        sectionHolder.viewAllView.setVisibility(View.VISIBLE);
                    else
                        sectionHolder.viewAllView.setVisibility(View.GONE);
                } else {
                    sectionHolder.viewAllView.setVisibility(View.GONE);
                }
                // Type 5 rows show only the inner list, overriding the header visibility set just
                // above.
                if (holder.getItemViewType() == 5) {
                    sectionHolder.titleView.setVisibility(View.GONE);
                    sectionHolder.subtitleView.setVisibility(View.GONE);
                    sectionHolder.viewAllView.setVisibility(View.GONE);
                    sectionHolder.goldLine.setVisibility(View.GONE);

                }
                // The click is routed by exact, case-sensitive title match; a section with any
                // other title falls through to the final branch and opens the category detail
                // screen.
                sectionHolder.viewAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (section.getTitle().equals("Continue Reading")) {
                            if (listener != null) {
                                HashMap<String, Object> properties = new HashMap<String, Object>();
                                properties.put("OS", "Android");
                                properties.put("Type", "On My Device");
                                properties.put("Action", "HP - Continue Reading");
                                properties.put("Page", "Home Page");
                                AppUtils.trackEvent(context, properties);
                                listener.openContinueReading();
                            }
                        } else if (section.getTitle().equals("MY BOOKMARKS")) {
                            // Unlike Continue Reading, the bookmarks path sends no analytics
                            // event.
                            if (listener != null) {
                                listener.openBookmarks();
                            }
                        } else if (section.getTitle().equals("My Favorites")) {
                            Intent intent = new Intent(context, FavoriteCategoryActivity.class);
                            intent.putExtra("categoryname", "My Favorites");
                            intent.putExtra("categoryid", "My Favorites");
                            intent.putExtra("position", 0);
                            intent.putExtra("flag", 5);
                            context.startActivity(intent);
                        } else if (section.getTitle().equals("Featured Articles")) {
                            // A stored isNewUser value of "1" sends the user to login instead of
                            // the article reader.
                            if (AppPreferences.getInstance(context).getString("isNewUser").equals("1"))
                                AppUtils.openLogin(context);
                            else {
                                Intent intent = new Intent(context, MainActivity1.class);
                                intent.putExtra("articlemodel", section.getSectionDataArrayList());
                                intent.putExtra("position", 0);
                                intent.putExtra("from", "articles");
                                ((HomeActivity) context).startActivityForResult(intent, 145);
                            }
                        } else {
                            // These title checks ignore case and only choose the analytics labels;
                            // every title reaching here opens the category detail screen with the
                            // title as name, the subtitle as id and the section's items attached.
                            if (section.getTitle().equalsIgnoreCase("POPULAR ON EVROREX")) {
                                HashMap<String, Object> properties = new HashMap<String, Object>();
                                properties.put("OS", "Android");
                                properties.put("Type", "Popular On Pressly");
                                properties.put("Action", "HP - Popular Magazines - View All");
                                properties.put("Page", "Home Page");
                                AppUtils.trackEvent(context, properties);
                            } else if (section.getTitle().equalsIgnoreCase("NEW ARRIVALS")) {
                                HashMap<String, Object> properties = new HashMap<String, Object>();
                                properties.put("OS", "Android");
                                properties.put("Type", "New Arrivals");
                                properties.put("Action", "HP - New Arrivals - View All");
                                properties.put("Page", "Home Page");
                                AppUtils.trackEvent(context, properties);
                            } else {
                                HashMap<String, Object> properties = new HashMap<String, Object>();
                                properties.put("OS", "Android");
                                properties.put("Type", "Category Page");
                                properties.put("Action", "HP - Category -" + section.getTitle() + "- View All");
                                properties.put("Page", "Home Page");
                                AppUtils.trackEvent(context, properties);
                            }
                            Intent intent = new Intent(context, MagazineCategoryDetailActivity.class);
                            intent.putExtra("categoryname", section.getTitle());
                            intent.putExtra("categoryid", section.getSubTitle());
                            intent.putExtra("position", 0);
                            intent.putExtra("flag", 4);
                            intent.putExtra("categorymodel", section.getSectionDataArrayList());
                            ((HomeActivity) context).startActivityForResult(intent, 104);
                        }                    }
                });
                HomeSectionAdapter2 adapter = new HomeSectionAdapter2(section, context, section.getType());
                sectionHolder.sectionList.setAdapter(adapter);
                sectionHolder.sectionList.setNestedScrollingEnabled(false);
            } else {
                sectionHolder.parentLayout.setVisibility(View.GONE);
            }
        } else if (holder.getItemViewType() == 12) {
            // Type 12 rows reuse the section layout but turn the header button into Clear All;
            // this branch sets only the button's text and click handler, not its visibility.
            final SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            final HomeSection section = sections.get(position);
            if (section.getSectionDataArrayList().size() > 0) {
                sectionHolder.sectionList.setHasFixedSize(true);
                sectionHolder.sectionList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                sectionHolder.parentLayout.setVisibility(View.VISIBLE);
                sectionHolder.titleView.setText(section.getTitle());
                if (!section.getSubTitle().isEmpty()) {
                    sectionHolder.subtitleView.setVisibility(View.VISIBLE);
                    sectionHolder.subtitleView.setText(section.getSubTitle());
                } else {
                    sectionHolder.subtitleView.setVisibility(View.GONE);
                }
                sectionHolder.viewAllView.setText("Clear All");
                sectionHolder.viewAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.showConfirmDialog(context, "Confirm", "Are you sure you want to clear recently visited magazines?", "Yes", "No", true, new ConfirmListener() {
                            @Override
                            public void onPositive(DialogInterface dialog, int which) {
                                // The stored history key is removed first and regardless of the
                                // listener; the callback and the event follow only when a listener
                                // is set.
                                AppPreferences.getInstance(context).remove("recently_viewed_history");
                                if (listener != null) {
                                    listener.clearRecentlyVisited();
                                    HashMap<String, Object> properties = new HashMap<String, Object>();
                                    properties.put("OS", "Android");
                                    properties.put("Action", "HP - Recently Visited - Clear All");
                                    properties.put("Page", "Home Page");
                                    AppUtils.trackEvent(context, properties);

                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog, int which) {

                            }
                        });
                    }
                });
                HomeSectionAdapter2 adapter = new HomeSectionAdapter2(section, context, section.getType());
                sectionHolder.sectionList.setAdapter(adapter);
                sectionHolder.sectionList.setNestedScrollingEnabled(false);
            }
        } else if (holder.getItemViewType() == 2 ||
                holder.getItemViewType() == 10 ||
                holder.getItemViewType() == 3) {
            // Types 2, 10 and 3 are article rows: they hide the title bar when the title is empty
            // and gate View All on the section's own isViewAll flag.
            final HomeSection section = sections.get(position);
            final SectionViewHolder sectionHolder = (SectionViewHolder) holder;

            if (section.getSectionDataArrayList().size() > 0) {
                sectionHolder.sectionList.setHasFixedSize(true);
                sectionHolder.sectionList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                sectionHolder.parentLayout.setVisibility(View.VISIBLE);
                sectionHolder.titleView.setText(section.getTitle());
                if (!section.getSubTitle().isEmpty()) {
                    sectionHolder.subtitleView.setVisibility(View.VISIBLE);
                    sectionHolder.subtitleView.setText(section.getSubTitle());
                } else
                    sectionHolder.subtitleView.setVisibility(View.GONE);

                if (section.getTitle().isEmpty())
                    sectionHolder.titleLayout.setVisibility(View.GONE);
                else
                    sectionHolder.titleLayout.setVisibility(View.VISIBLE);
                // Example: four items with isViewAll false keep the button hidden; four items with
                // it true show it, unless the type is 10, which hides it just below.
                if (section.getSectionDataArrayList().size() > 2 && section.isViewAll())
                    sectionHolder.viewAllView.setVisibility(View.VISIBLE);
                else
                    sectionHolder.viewAllView.setVisibility(View.GONE);

                if (holder.getItemViewType() == 10)
                    sectionHolder.viewAllView.setVisibility(View.GONE);

                // The gold line follows the title: any non-empty title shows it.
                if (section.getTitle() != null && !section.getTitle().equalsIgnoreCase(""))
                    sectionHolder.goldLine.setVisibility(View.VISIBLE);
                else
                    sectionHolder.goldLine.setVisibility(View.GONE);

                // Every row in this branch opens the articles list through the listener, whatever
                // its title, after the same new-user login check as Featured Articles.
                sectionHolder.viewAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppPreferences.getInstance(context).getString("isNewUser").equals("1"))
                            AppUtils.openLogin(context);
                        else {
                            if(listener != null) {
                                HashMap<String, Object> properties = new HashMap<>();
                                properties.put("OS", "Android");
                                properties.put("Type", "Article Page");
                                properties.put("Action", "HP - Articles For You - View All");
                                properties.put("Page", "Home Page");
                                AppUtils.trackEvent(context, properties);
                                listener.openArticles();
                            }
                        }
                    }
                });
                HomeSectionAdapter2 adapter = new HomeSectionAdapter2(section, context, section.getType());
                sectionHolder.sectionList.setAdapter(adapter);
                sectionHolder.sectionList.setNestedScrollingEnabled(false);
            }
        } else if (holder.getItemViewType() == 6) {
            // Type 6 expects every data item to be a PopularKeywords; any other object makes the
            // cast throw ClassCastException.
            final PopularTopicsViewHolder popularHolder = (PopularTopicsViewHolder) holder;
            final HomeSection section = sections.get(position);
            List<String> topicsList = new ArrayList<String>();
            // The loop keeps overwriting topicsList, so the last item with a non-empty trending
            // list supplies the tags; with three items where the first and third have lists, the
            // third wins. Items with null or empty lists leave the earlier choice in place.
            for (Object test : section.getSectionDataArrayList()) {
                PopularKeywords keywords = new PopularKeywords();
                keywords = PopularKeywords.class.cast(test);
                if (keywords.getTrendingArticles() != null && keywords.getTrendingArticles().size() > 0)
                    topicsList = keywords.getTrendingArticles();
            }
            if (topicsList != null && topicsList.size() > 0) {
                popularHolder.tagLayout.setTags(topicsList);
                popularHolder.tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int position, String text) {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("OS", "Android");
                        properties.put("Type", "Search Page");
                        properties.put("Action", "HP - Popular Topics Click");
                        properties.put("Page", "Home Page");
                        AppUtils.trackEvent(context, properties);
                        Intent intent = new Intent(context, SearchNewActivity.class);
                        intent.putExtra("selectedTopic", text);
                        // setFlags replaces all flags, so it has to come before addFlags; in the
                        // other order CLEAR_TOP would be lost. CLEAR_TOP brings back a search
                        // screen already in the task rather than stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onTagLongClick(int position, String text) {

                    }

                    @Override
                    public void onTagCrossClick(int position) {

                    }
                });
            } else {
                // With no topics the title and gold line are hidden; the tag layout itself is not
                // changed here.
                popularHolder.titleView.setVisibility(View.GONE);
                popularHolder.goldLine.setVisibility(View.GONE);
            }
        } else if (holder.getItemViewType() == 7) {
            // Type 7 keeps two parallel lists with the same indexes: the raw strings for clicks
            // and a display copy with its first letter upper-cased.
            final CollectionsViewHolder popularHolder = (CollectionsViewHolder) holder;
            final HomeSection section = sections.get(position);
            List<String> topicsList = new ArrayList<String>();
            final List<String> collectionsList = new ArrayList<String>();

            for (Object test : section.getSectionDataArrayList()) {
                String collection = test.toString();
                collectionsList.add(collection);
                // Example: "travel" shows as "Travel", while "a" and "" are shown unchanged
                // because they are shorter than two characters.
                if (collection.length() >= 2) {
                    String text = collection.substring(0, 1).toUpperCase() + collection.substring(1);
                    topicsList.add(text);
                } else {
                    topicsList.add(collection);
                }
            }
            popularHolder.tagLayout.setEnabledot(true);
            popularHolder.tagLayout.setTags(topicsList);
            popularHolder.titleView.setText(section.getTitle());

            popularHolder.tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("OS", "Android");
                    properties.put("Type", "Category Page");
                    properties.put("Action", "HP - Collections - Click");
                    properties.put("Page", "Home Page");
                    AppUtils.trackEvent(context, properties);
                    Intent intent = new Intent(context, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    // The tag position indexes collectionsList, so the raw collection string, not
                    // the capitalized label, goes to the detail screen, which gets an empty name
                    // and id.
                    intent.putExtra("collection", collectionsList.get(position));
                    ((HomeActivity) context).startActivityForResult(intent, 104);
                }

                @Override
                public void onTagLongClick(int position, String text) {

                }

                @Override
                public void onTagCrossClick(int position) {

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 6, 7 and 14 get their own layouts and holder classes; every other type inflates
        // the section row layout.
        if (viewType == 6) {
            View itemView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_topics_new, null);
            return new PopularTopicsViewHolder(itemView1);
        } else if (viewType == 7) {
            View itemView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.collections_layout, null);
            return new CollectionsViewHolder(itemView1);
        } else if (viewType == 14) {
            View itemView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_progress, null);
            return new ProgressViewHolder(itemView1);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_adapter, null);
        SectionViewHolder sectionHolder = new SectionViewHolder(itemView);
        // Types 1, 9, 2, 10 and 5, tested against viewType, return here without the shared pool;
        // the remaining clauses test the new holder's own getItemViewType rather than viewType.
        if (viewType == 1 || viewType == 9 || viewType == 2 || viewType == 10 || viewType == 5 ||
                sectionHolder.getItemViewType() == 12 || sectionHolder.getItemViewType() == 3 ||
                sectionHolder.getItemViewType() == 13 || sectionHolder.getItemViewType() == 7) {
            return sectionHolder;
        } else if (viewType == 8) {
            // Type 8 gets a bare View, so findViewById leaves every field of its SectionViewHolder
            // null; onBindViewHolder has no branch for 8, so those fields are never read.
            View itemView10 = new View(parent.getContext());
            return new SectionViewHolder(itemView10);
        } else {
            // Any type that reaches here has its inner list join the adapter-wide
            // recycledViewPool.
            sectionHolder.sectionList.setRecycledViewPool(recycledViewPool);
            return sectionHolder;
        }
    }

    /**
     * Holds the header views and inner horizontal list of section rows; onBindViewHolder reads
     * these private fields directly, which Java allows from the enclosing class.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView sectionList;
        private RelativeLayout parentLayout;
        private EvrorexTextViewHindSemiBold titleView;
        private TextView subtitleView;
        private TextView viewAllView;
        private View goldLine;
        private LinearLayout titleLayout;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionList = (RecyclerView) itemView.findViewById(R.id.adapter_row);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.section_parent_layout);
            titleView = (EvrorexTextViewHindSemiBold) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            viewAllView = (TextView) itemView.findViewById(R.id.viewall);
            goldLine = (View) itemView.findViewById(R.id.gold_line);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.titlelayout);
        }
    }

    /**
     * Tag row for popular topics; its titleView and goldLine are only ever hidden, when the
     * section yields no topics.
     */
    public class PopularTopicsViewHolder extends RecyclerView.ViewHolder {
        private TagContainerLayout tagLayout;
        private TextView titleView;
        private View goldLine;

        public PopularTopicsViewHolder(View itemView) {
            super(itemView);
            tagLayout = (TagContainerLayout) itemView.findViewById(R.id.popular_topics_tag_layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            goldLine = (View) itemView.findViewById(R.id.gold_line);
        }
    }

    /**
     * Uses the same view ids as PopularTopicsViewHolder but is inflated from the collections
     * layout; titleView receives the section title.
     */
    public class CollectionsViewHolder extends RecyclerView.ViewHolder {
        private TagContainerLayout tagLayout;
        private TextView titleView;
        private View goldLine;

        public CollectionsViewHolder(View itemView) {
            super(itemView);
            tagLayout = (TagContainerLayout) itemView.findViewById(R.id.popular_topics_tag_layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            goldLine = (View) itemView.findViewById(R.id.gold_line);
        }
    }

    /**
     * Wraps the loading row; onBindViewHolder has no type 14 branch, so it is never filled.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
}
