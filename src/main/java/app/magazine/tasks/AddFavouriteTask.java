package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.models.Mid;
import com.evrorex.maglibrary.models.MyFavourite;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;

import java.util.ArrayList;

import webservice.BookmarkWebService;

/**
 * Adds a magazine to the user's favourites, or removes it when it is one already, on the
 * userlibrary service, then reloads the favourites from the service into the local table. The
 * result, whether the magazine is now a favourite, goes to the fragment's AddFavouriteListener.
 */
public class AddFavouriteTask extends AsyncTask<String, Void, Boolean> {

    private AddFavouriteListener listener;
    private Context context;

    public interface AddFavouriteListener {
        void onFavouriteChanged(boolean isFavourite);
    }

    public interface FavouriteListener {
        default void onFavouriteRefresh(boolean addedToFavourites) {
        }

        default void hideFavouriteLayout(boolean isLoggedIn) {
        }
    }

    /**
     * The fragment must implement AddFavouriteListener. The arguments are the magazine id, the
     * user's token, the magazine name and the device id.
     */
    public void start(Fragment fragment, String mid, String token, String magazineName, String udid) {
        start(fragment.getActivity(), (AddFavouriteListener) fragment, mid, token, magazineName, udid);
    }

    /** Same as start, for a host that is not a fragment, such as a page of the article reader. */
    public void start(Context context, AddFavouriteListener listener, String mid, String token, String magazineName, String udid) {
        this.listener = listener;
        this.context = context;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mid, token, magazineName, udid);
    }

    /**
     * Same as start, for callers that hold the user's name rather than the token: the token is
     * read from the preferences.
     */
    public void addFavourite(Fragment fragment, String mid, String userName, String magazineName, String udid) {
        Context context = fragment.getActivity();
        start(fragment, mid, AppPreferences.getInstance(context).getUserToken(context), magazineName, udid);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        DatabaseHelper database = new DatabaseHelper(context);
        database.open();
        String mid = params[0];
        boolean favourite = database.isFavourite(mid);
        try {
            UserDetails user = database.getUserDetails();
            String uuid = user != null ? user.getUuID() : "";
            // "1" adds the magazine, "2" removes it.
            com.evrorex.maglibrary.models.Status status = ApiServiceFactory.createUserLibraryApi()
                    .addFavourite(params[1], uuid, mid, params[2], favourite ? "2" : "1", params[3]).execute().body();
            if (status == null || !"Success".equalsIgnoreCase(status.getStatus())) {
                return favourite;
            }
            ArrayList<MyFavourite.Msg> msg = new BookmarkWebService(context).getFavourites(uuid, "0", params[3]);
            ArrayList<String> favouriteIds = new ArrayList<>();
            String lud = "";
            if (msg != null) {
                for (MyFavourite.Msg m : msg) {
                    Mid ids = m.getMid();
                    if (ids != null && ids.getValues() != null) {
                        favouriteIds.addAll(ids.getValues());
                    }
                    lud = m.getLud();
                }
            }
            database.clearFavourites();
            database.insertFavourites(favouriteIds, lud);
            return favouriteIds.contains(mid);
        } catch (Exception e) {
            e.printStackTrace();
            return favourite;
        } finally {
            database.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean favourite) {
        super.onPostExecute(favourite);
        if (listener != null) {
            listener.onFavouriteChanged(favourite);
        }
    }
}
