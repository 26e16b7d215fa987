/*
 * Abstract task that turns the user's type "2" libraries into banners, caches them and hands them
 * to onBannersLoaded on the main thread. It starts itself from the constructor. HomeBannersTask
 * creates an anonymous subclass and uses the result to choose its banner type. The library list
 * from the last request is kept in libUsers.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.models.Banners;
import com.evrorex.maglibrary.models.LibUser;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class LibraryBannersTask extends AsyncTask<String, List<Banners>, List<Banners>> {

    private Context context;
    private UserDetails user;
    private DatabaseHelper database;
    private List<LibUser> libUsers;

    public LibraryBannersTask(Context context) {
        this.context = context;
        database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen())
            database.open();
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected List<Banners> doInBackground(String... strings) {
        List<Banners> list = new ArrayList<Banners>();
        user = database.getUserDetails();
        String key = AppUtils.getLibraryKey(context);
        // With no library key no request is made and an empty list is returned, so callers never
        // receive null.
        if (key != null && !key.isEmpty()) {
            Call<List<LibUser>> call = ApiServiceFactory.createServicesApi().getUserLib(user.getUserID(), key, "android", user.getCountry_Code(), user.getStoreID());
            try {
                libUsers = call.execute().body();
                if (libUsers != null) {
                    for (int i = 0; i < libUsers.size(); i++) {
                        if (libUsers.get(i).getLibraryType().equals("2")) {
                            Banners banners = new Banners();
                            banners.setAge_rating("1");
                            banners.setBan_id(libUsers.get(i).getLibId());
                            banners.setDevice("3");
                            banners.setEnd_date("");
                            // The image name is the library id plus ".jpeg"; for example, library
                            // 42 gives .../libbanners/42.jpeg.
                            banners.setImage("http://files.publisher.example/banners/libbanners/" + libUsers.get(i).getLibId() + ".jpeg");
                            banners.setItem_type("1");
                            banners.setName(libUsers.get(i).getLibName());
                            banners.setStart_date("");
                            banners.setType("11");
                            banners.setUnit_id(libUsers.get(i).getLibId());
                            list.add(banners);
                        }
                    }
                    // Only a non-empty result is saved, so an empty reply leaves the existing
                    // cache untouched.
                    if (list.size() > 0)
                        database.saveBanners(list, "1", user.getStoreID());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<Banners> banners) {
        super.onPostExecute(banners);
        onBannersLoaded(banners);
    }

    public abstract void onBannersLoaded(List<Banners> banners);
}
