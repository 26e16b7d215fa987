/*
 * Builds the banner section at the top of the home screen. The constructor opens the database,
 * reads the user and starts the task. The background step gathers store, language, currency, gold
 * flag and referrer into query options. It turns the user's type "2" libraries into banners placed
 * first, appends banners from the API and wraps them all in one HomeSection. The result goes to
 * the HomeSectionsListener on the main thread.
 */
package app.magazine.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import database.DatabaseHelper;
import app.library.HomeFragment;
import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Banners;
import com.evrorex.maglibrary.models.BannersNew;
import com.evrorex.maglibrary.models.BannersResponse;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.HomeSection;
import com.evrorex.maglibrary.models.LibUser;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class HomeSectionsTask extends BackgroundTask<String, Void, ArrayList<HomeSection>> {

    private HomeSectionsListener listener;

    private Context context;
    private DatabaseHelper database;
    private UserDetails user;
    private ArrayList<Articles> articles = new ArrayList<Articles>();

    public HomeSectionsTask(HomeFragment listener, Context context) {
        this.listener = listener;
        this.context = context;
        database = new DatabaseHelper(context);
        database.open();
        user = database.getUserDetails();
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    private ArrayList<HomeSection> buildHomeSections() {
        ApiServices api = ApiServiceFactory.createMagServicesCachedApi();
        ArrayList<HomeSection> sec_list = new ArrayList<HomeSection>();
        // Store "4" and country "US" are the defaults used whenever the user record lacks a
        // non-empty value.
        String store_id = "4", country_code = "US", language = "";
        HashMap<String, String> banner_options = new HashMap<String, String>();
        ArrayList<BannersNew> b_list = new ArrayList<BannersNew>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("referral", 0);
        AppPreferences prefs = AppPreferences.getInstance(context);
        String referrer = "";
        if (sharedPreferences != null)
            referrer = sharedPreferences.getString("referrer", "");
        // The stored language is a filter expression, defaulting to mag_lang='All', and is sent
        // unchanged as the "lan" option.
        language = language + prefs.getString("store_language", "mag_lang='All'");
        if (user != null && user.getCountry_Code() != null && !user.getCountry_Code().equalsIgnoreCase("") && user.getCountry_Code() != null)
            country_code = user.getCountry_Code();
        // Currency comes from the first forex row for the country; with no rows it falls back to
        // "USD".
        ArrayList<Forex> forex_array = database.getForex(country_code);
        String currency_code = "";
        if (forex_array.size() == 0) {
            currency_code = "USD";
        } else {
            Forex fObj = forex_array.get(0);
            currency_code = fObj.getCurrencyCode();
        }
        String gold = "0";
        // The "gold" option becomes "1" only when the user holds a library of type "1".
        boolean is_gold = database.hasLibraryType(user.getUuID(), "1");
        if (is_gold) {
            gold = "1";
        }
        if (user != null && user.getStoreID() != null && !user.getStoreID().equalsIgnoreCase("")) {
            store_id = user.getStoreID();
        }
        // loadLibraryBanners re-reads the user field, but store and country were already taken
        // from the user read in the constructor. Library banners are added before the API banners,
        // so they lead the section.
        ArrayList<Banners> library_banners = loadLibraryBanners();
        if (library_banners != null && library_banners.size() > 0) {
            for (Banners b : library_banners) {
                BannersNew objBanner = new BannersNew();
                objBanner.setBannerID(b.getBan_id());
                objBanner.setType(b.getType());
                objBanner.setImagePath3(b.getImage());
                objBanner.setAge_rating(b.getAge_rating());
                objBanner.setDevice(b.getDevice());
                objBanner.setEnd_date(b.getEnd_date());
                objBanner.setItem_type(b.getItem_type());
                objBanner.setBannerName(b.getName());
                objBanner.setStart_date(b.getStart_date());
                objBanner.setUnit_id(b.getUnit_id());
                b_list.add(objBanner);
            }
        }
        // These keys form the query of the banners request; the referrer is the value stored under
        // "referrer" in the "referral" preferences, or empty when none was saved.
        banner_options.put("sid", store_id);
        banner_options.put("lan", language);
        banner_options.put("dev", "android");
        banner_options.put("currency", currency_code);
        banner_options.put("gold", gold);
        banner_options.put("referrer", referrer);
        // Example: two library banners and three from the API give a type 3 section of five items.
        // A reply without a body keeps only the library banners, and with none at all the section
        // has type 8.
        Call<BannersResponse> banner_call = api.getBanners(banner_options);
        try {
            BannersResponse bannersResponse = banner_call.execute().body();
            if (bannersResponse != null) {
                ArrayList<BannersNew> bann_list = bannersResponse.getBanners();
                if (bann_list != null && bann_list.size() > 0)
                    b_list.addAll(bann_list);
            }
            if (b_list != null && b_list.size() > 0) {
                sec_list.add(new HomeSection("", "", 3, b_list, false));
            } else {
                sec_list.add(new HomeSection("", "", 8, b_list, false));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sec_list;
    }

    /**
     * Returns null when there is no library key or user, or the request fails. Returns an empty list when
     * no library has type "2".
     */
    private ArrayList<Banners> loadLibraryBanners() {
        if (database == null) {
            database = new DatabaseHelper(context);
            database.open();
        }
        user = database.getUserDetails();
        ArrayList<Banners> list = new ArrayList<Banners>();
        String key = AppUtils.getLibraryKey(context);
        if (key != null && !key.isEmpty() && user != null) {
            Call<List<LibUser>> call = ApiServiceFactory.createServicesNoClientApi().getUserLib(user.getUserID(), key, "android", user.getCountry_Code(), user.getStoreID());
            try {
                List<LibUser> libUsers = call.execute().body();
                if (libUsers != null && libUsers.size() > 0) {
                    for (int i = 0; i < libUsers.size(); i++) {
                        // Only libraries of type "2" become banners. Each uses its library id as
                        // both banner and unit id, a fixed type "11" and the "_small" image
                        // variant, whereas LibraryBannersTask uses the plain name. A library with
                        // a null type throws inside the try and makes the method return null.
                        if (libUsers.get(i).getLibraryType().equals("2")) {
                            Banners banners = new Banners();
                            banners.setAge_rating("1");
                            banners.setBan_id(libUsers.get(i).getLibId());
                            banners.setDevice("3");
                            banners.setEnd_date("");
                            banners.setImage("http://files.publisher.example/banners/libbanners/" + libUsers.get(i).getLibId() + "_small.jpeg");
                            banners.setItem_type("1");
                            banners.setName(libUsers.get(i).getLibName());
                            banners.setStart_date("");
                            banners.setType("11");
                            banners.setUnit_id(libUsers.get(i).getLibId());
                            list.add(banners);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        return list;
    }

    @Override
    protected ArrayList<HomeSection> doInBackground(String... voids) {
        return buildHomeSections();
    }

    @Override
    protected void onPostExecute(ArrayList<HomeSection> homeSections) {
        super.onPostExecute(homeSections);
        // buildHomeSections returns sec_list, which may be empty but is not null, so the listener
        // is called whenever it is set.
        if (listener != null && homeSections != null) {
            listener.onHomeSectionsReady(homeSections);
        }
    }

    public interface HomeSectionsListener {
        void onHomeSectionsReady(ArrayList<HomeSection> list);
    }
}
