/*
 * Loads one home-screen section of magazines for a store and category and hands it to
 * HomeSectionListener, choosing the callback by the section's title. doInBackground builds the
 * query map from the constructor fields, calls the cached maglists API for page 0 and wraps the
 * hits in a single HomeSection. onPostExecute then routes the list to the popular, new-arrivals or
 * other callback.
 */
package app.magazine.tasks;

import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.HomeSection;
import com.evrorex.maglibrary.models.MagData;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.utils.BackgroundTask;

import app.library.HomeFragment;
import app.network.ApiServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class HomeSectionLoader extends BackgroundTask<String, Void, ArrayList<HomeSection>> {
    private String storeId = null;
    private String categoryId = null;
    private String countryCode = null;
    private String language = null;
    private String sectionTitle = null;
    private String goldOnly = null;
    private HomeSectionListener listener;

    public HomeSectionLoader(String storeId, String countryCode,
                             String userLang, String categoryId,
                             HomeFragment fragment, String sectionTitle,
                             String showAll) {
        this.storeId = storeId;
        this.countryCode = countryCode;
        this.language = userLang;
        this.categoryId = categoryId;
        this.sectionTitle = sectionTitle;
        // The showAll argument is kept as goldOnly and only becomes the gold query flag in
        // doInBackground.
        this.goldOnly = showAll;
        this.listener = fragment;
    }

    @Override
    protected ArrayList<HomeSection> doInBackground(String... strings) {
        HashMap<String, String> map = new HashMap<>();
        map.put("storeID", storeId);
        map.put("categoryID", categoryId);
        map.put("page", "0");
        ArrayList<HomeSection> sections = new ArrayList<>();

        // No lang filter is sent for a null language or for the all-languages values
        // "mag_lang='All'" and "All", compared without regard to case.
        if (language != null && !language.equalsIgnoreCase("mag_lang='All'") && !language.equalsIgnoreCase("All")) {
            map.put("lang", language);
        }

        // Maps the incoming value to the gold flag: "2" becomes "1" and any other value becomes
        // "0". The field itself is overwritten with the result.
        if (goldOnly.equals("2")) {
            goldOnly = "1";
        } else {
            goldOnly = "0";
        }

        map.put("gold", goldOnly);

        ApiServices magLibServiceApi = ApiServiceFactory.createMaglistsCachedApi();
        Call<MagDataResponse> magDataResponseCall = magLibServiceApi.getMagazinesBasedOnCategory(map);
        try {
            MagDataResponse magDataResponse = magDataResponseCall.execute().body();
            ArrayList<MagData> mags = new ArrayList<>();
            if (mags.size() == 0) {
                if (magDataResponse.getHits() != null) {
                    List<MagData> magData = magDataResponse.getHits();
                    HomeSection section = null;
                    // A section with hits gets type 1; an empty hits list still yields a section,
                    // with type 8.
                    if (magData.size() > 0) {
                        section = new HomeSection(sectionTitle, "",
                                1,
                                (ArrayList<MagData>) magData, true, categoryId);
                    } else {
                        section = new HomeSection(sectionTitle, "",
                                8,
                                (ArrayList<MagData>) magData, true, categoryId);
                    }
                    sections.add(section);
                }
            }
        } catch (Exception e) {
            // On any failure the list created above is returned, so the listener receives an empty
            // list rather than null.
            e.printStackTrace();
        }
        return sections;
    }

    @Override
    protected void onPostExecute(ArrayList<HomeSection> result) {
        super.onPostExecute(result);
        if (listener != null) {
            // Routing depends on the exact, case-sensitive title text; any title other than these
            // two goes to onOtherLoaded.
            if (sectionTitle.equals("POPULAR ON EVROREX")) {
                listener.onPopularLoaded(result);
            } else if (sectionTitle.equals("NEW ARRIVALS")) {
                listener.onNewArrivalsLoaded(result);
            } else {
                listener.onOtherLoaded(result);
            }
        }
    }

    public interface HomeSectionListener {
        void onPopularLoaded(ArrayList<HomeSection> sections);

        void onNewArrivalsLoaded(ArrayList<HomeSection> sections);

        void onOtherLoaded(ArrayList<HomeSection> sections);
    }
}
