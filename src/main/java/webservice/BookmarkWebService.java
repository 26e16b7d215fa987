/*
 * Turns each userlibrary request into one synchronous Retrofit call. Each public method builds a
 * Call from the shared api and passes it to execute, which returns the response body. Apart from
 * reordering or filling in some arguments, the methods forward their parameters unchanged.
 */
package webservice;

import android.content.Context;

import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.AddBookMarkModel;
import com.evrorex.maglibrary.models.AddClipMark;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.DeleteBookmark;
import com.evrorex.maglibrary.models.DeleteClippings;
import com.evrorex.maglibrary.models.GetFollowing;
import com.evrorex.maglibrary.models.GetMagGold;
import com.evrorex.maglibrary.models.MyFavourite;
import com.evrorex.maglibrary.models.PurchasedMagazine;
import com.evrorex.maglibrary.models.Status;
import com.evrorex.maglibrary.models.UserId;
import com.evrorex.maglibrary.utils.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Blocking client for the user's library data on the userlibrary service: bookmarks, clippings,
 * favourites, follows, purchases, subscriptions, gold and interests. Every method runs the call on
 * the calling thread, so it must be used off the main thread. A failed call returns null, which
 * the callers treat as a network problem.
 */
public class BookmarkWebService {

    /**
     * Created once in the constructor and used by every request made through this instance.
     */
    private final ApiServices api;

    public BookmarkWebService(Context context) {
        this.api = ApiServiceFactory.createUserLibraryApi();
    }

    /**
     * Only IOException is caught: a transport failure is printed, logged and turned into null.
     * Other exceptions are not caught here and reach the caller.
     */
    private <T> T execute(Call<T> call) {
        try {
            // For a non-success HTTP status Retrofit's body() is null, so that case also gives
            // null, without being logged.
            return call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.log(e);
            return null;
        }
    }

    public ArrayList<Bookmarks> getBookmarks(String uid, String lastSyncDate, String udid) {
        return execute(api.getBookmarks(uid, lastSyncDate, udid));
    }

    public AddBookMarkModel addBookmark(UserId userId) {
        return execute(api.addBookmark(userId));
    }

    public DeleteBookmark deleteBookmark(UserId userId) {
        return execute(api.deleteBookmark(userId));
    }

    /**
     * The text fields arrive as ready-made RequestBody parts and the image as a multipart file
     * part; they are passed on in the same order.
     */
    public AddClipMark addClip(RequestBody uid, RequestBody magazineId, RequestBody issueId, MultipartBody.Part image,
                               RequestBody page, RequestBody platform, RequestBody title, RequestBody customerId) {
        return execute(api.addClip(uid, magazineId, issueId, image, page, platform, title, customerId));
    }

    public DeleteClippings deleteClippings(UserId userId) {
        return execute(api.deleteClippings(userId));
    }

    public ArrayList<MyFavourite.Msg> getFavourites(String uid, String lastSyncDate, String udid) {
        return execute(api.getFavourites(uid, lastSyncDate, udid));
    }

    public ArrayList<GetFollowing> getFollowing(String uid, String lastSyncDate, String udid) {
        return execute(api.getFollowing(uid, lastSyncDate, udid));
    }

    /**
     * Short form: passes null for the token and for the final argument, which the full form takes
     * as dev.
     */
    public ArrayList<PurchasedMagazine> getPurchasedMagazines(String uid, String lastSyncDate, String udid) {
        return execute(api.getPurchasedMagazines(null, uid, lastSyncDate, udid, null));
    }

    /**
     * The api takes the token first, so the arguments are reordered here: (uid, lastSyncDate,
     * token, udid, dev) becomes (token, uid, lastSyncDate, udid, dev).
     */
    public ArrayList<PurchasedMagazine> getPurchasedMagazines(String uid, String lastSyncDate, String token, String udid, String dev) {
        return execute(api.getPurchasedMagazines(token, uid, lastSyncDate, udid, dev));
    }

    /**
     * Same reordering as the purchased list. The body is read as a list of Object, so callers must
     * cast or convert its items themselves.
     */
    public ArrayList<Object> getSubscribedMagazines(String uid, String lastSyncDate, String token, String udid, String dev) {
        return execute(api.getSubscribedMagazines(token, uid, lastSyncDate, udid, dev));
    }

    public Status submitOrderIds(String uid, String orderIds, String time, String lastSyncDate, String udid) {
        return execute(api.submitOrderIds(uid, orderIds, time, lastSyncDate, udid));
    }

    public ArrayList<GetMagGold> getMagGold(String uid, String lastSyncDate, String version, String udid) {
        return execute(api.getMagGold(uid, lastSyncDate, version, udid));
    }

    /**
     * Same endpoint family as getMagGold, but the third argument is sent as device info rather
     * than as a version.
     */
    public ArrayList<GetMagGold> fetchMagGold(String uid, String lastSyncDate, String deviceInfo, String udid) {
        return execute(api.fetchMagGold(uid, lastSyncDate, deviceInfo, udid));
    }

    public Status updateInterests(String uid, String categoryIds, String time, String clientInfo, String udid) {
        return execute(api.updateInterests(uid, categoryIds, time, clientInfo, udid));
    }
}
