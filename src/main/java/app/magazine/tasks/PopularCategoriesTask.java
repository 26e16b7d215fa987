/*
 * Builds the home screen's popular-categories section from type "1" categories in the database.
 * Categories 52 and 154 are left out unless AppUtils allows them. Only categories whose is_fav is
 * not "0" are copied, sorted with Category.categoryComparator and wrapped in one HomeSection. The
 * result goes to the callback the constructor set: the home fragment gets the section, while the
 * search screen gets the full unfiltered category list. Callers must start the task after
 * constructing it.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import database.DatabaseHelper;
import app.library.HomeFragment;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.HomeSection;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.zip.SearchActivityNew;

import java.util.ArrayList;
import java.util.Collections;

public class PopularCategoriesTask extends AsyncTask<String, Void, ArrayList<HomeSection>> {
    Context context;
    DatabaseHelper database;
    ArrayList<Category> categories;
    /**
     * Filled during doInBackground and placed inside the returned section.
     */
    ArrayList<Category> popularCategories = new ArrayList<>();
    private CategoriesCallback categoryCallback;
    private HomeSectionsCallback homeCallback;
    private SearchCategoriesCallback searchCallback;

    public PopularCategoriesTask(HomeFragment homeFragment, DatabaseHelper database) {
        // This constructor leaves context unset, so the category 52 and 154 checks receive null
        // from it.
        homeCallback = homeFragment;
        categories = new ArrayList<>();
        this.database = database;
    }

    public PopularCategoriesTask(SearchActivityNew searchActivity, DatabaseHelper database, Context context) {
        this.context = context;
        searchCallback = searchActivity;
        categories = new ArrayList<>();
        this.database = database;
    }

    @Override
    protected ArrayList<HomeSection> doInBackground(String... strings) {
        ArrayList<HomeSection> temp = new ArrayList<>();
        // Replaces the empty list set in the constructor, so callbacks receive the database result
        // directly.
        categories = database.getCategories("1");

        if (categories != null && categories.size() > 0) {
            for (Category category : categories) {
                if (AppUtils.isCategory52Allowed(context) || !category.getCategory_id().equals("52")) {
                    if (AppUtils.isCategory154Allowed(context) || !category.getCategory_id().equals("154")) {
                        // is_fav must be integer text here, because it is parsed into isPopular
                        // below and a non-number throws.
                        if (!category.getIs_fav().equals("0")) {
                            // Copies are made so the section holds its own Category objects,
                            // separate from those in categories.
                            Category cat = new Category();
                            cat.setCategory_id(category.getCategory_id());
                            cat.setCat_icon(category.getCat_icon());
                            cat.setIsPopular(Integer.parseInt(category.getIs_fav()));
                            cat.setItem_type(category.getItem_type());
                            cat.setName(category.getName());
                            cat.setSelected(category.isSelected());
                            popularCategories.add(cat);
                        }
                    }
                }
            }
        }

        if (popularCategories.size() > 0) {
            Collections.sort(popularCategories, Category.categoryComparator);
        }

        HomeSection popularCat;
        // The section uses view type 10 when it has categories and 8 when it is empty; it is added
        // either way, so the returned list always holds exactly one entry.
        if (popularCategories.size() > 0)
            popularCat = new HomeSection("Popular Categories", "", 10, popularCategories, true);
        else
            popularCat = new HomeSection("Popular Categories", "", 8, popularCategories, true);
        temp.add(popularCat);

        return temp;
    }

    @Override
    protected void onPostExecute(ArrayList<HomeSection> homeSections) {
        super.onPostExecute(homeSections);
        // Only the first callback that is not null is called: home takes precedence over search,
        // then categories.
        if (homeCallback != null) {
            homeCallback.onSectionsReady(homeSections);
        } else if (searchCallback != null) {
            searchCallback.onSearchCategories(categories);
        } else if (categoryCallback != null) {
            categoryCallback.onCategories(categories);
        }
    }

    public interface HomeSectionsCallback {
        void onSectionsReady(ArrayList<HomeSection> homeSectionArrayList);
    }

    public interface SearchCategoriesCallback {
        void onSearchCategories(ArrayList<Category> categories);
    }

    public interface CategoriesCallback {
        void onCategories(ArrayList<Category> categoryArrayList);
    }
}
