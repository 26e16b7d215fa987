/*
 * Wraps one SQLite database for the whole app. The constructor opens a writable connection in db,
 * and every public method runs its SQL on that connection directly. Writes turn a model into a
 * Gson tree, copy chosen members into query columns through row, magazineColumns and pick, and
 * keep the tree as text. Reads go through rows, strings and exists, with rows rebuilding a model
 * from the json column overlaid by the selected columns. Null arguments are mostly turned into
 * empty strings by s before binding. Many public methods only forward to another under a second
 * name, and rows of downloads, one per (mid, eid), are added only by upsertDownload.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrorex.maglibrary.models.AppConfigModel;
import com.evrorex.maglibrary.models.Article_keywords;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Banners;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.Clippings;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.DownloadingList;
import com.evrorex.maglibrary.models.Followings;
import com.evrorex.maglibrary.models.Forex;
import com.evrorex.maglibrary.models.GetArticle;
import com.evrorex.maglibrary.models.GetLanguages;
import com.evrorex.maglibrary.models.GetLiveNotification;
import com.evrorex.maglibrary.models.GetMagGold;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.GetMagazineSeiSample;
import com.evrorex.maglibrary.models.GetSubscribedIssues;
import com.evrorex.maglibrary.models.Interactive;
import com.evrorex.maglibrary.models.IssueArticleDetails;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.LibraryDownload;
import com.evrorex.maglibrary.models.MagazineMetaDataNew;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.models.NewsLanguageModel;
import com.evrorex.maglibrary.models.NewsLiveModel;
import com.evrorex.maglibrary.models.OnMyDevice;
import com.evrorex.maglibrary.models.PurchasedMagazine;
import com.evrorex.maglibrary.models.Purchases;
import com.evrorex.maglibrary.models.PushNotificationModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's local store, database "evrorex.db". Rows that come from the server keep the whole
 * JSON of their model in a "json" column, next to the columns that queries select on; rows the
 * app writes itself keep plain columns. A row is read into a model by matching each column name
 * (and "json" member) to the model's field of the same name, ignoring case and underscores.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "evrorex.db";
    /**
     * Raising it makes SQLiteOpenHelper call onUpgrade, which reruns onCreate on the existing
     * file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every statement uses IF NOT EXISTS, so the list can run again through createTables or
     * onUpgrade without failing on tables that already exist. A column whose name matches a model
     * field after norm is copied into that field by rows. Tables without a key take duplicate rows
     * on a plain insert. "limit" is quoted because LIMIT is an SQL keyword.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS user_details (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, uuid TEXT,"
                    + " usr_email TEXT, usr_f_name TEXT, usr_img TEXT, lib_usr_id TEXT, is_fb_usr TEXT, is_new_user TEXT,"
                    + " is_publisher TEXT, fb_graph_id TEXT, gender TEXT, year TEXT, age_rating TEXT, age_block TEXT,"
                    + " country_code TEXT, store_id TEXT, mag_lst_ad_dt TEXT, update_mag_banner_cat TEXT,"
                    + " update_magazines_for_category TEXT, sub_lst_ad_dt TEXT, pur_lst_ad_dt TEXT, fav_lst_ad_dt TEXT,"
                    + " bookmark_lst_ad_dt TEXT, mag_gold_lst_ad_dt TEXT)",
            "CREATE TABLE IF NOT EXISTS sync_info (name TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE IF NOT EXISTS libraries (lib_id TEXT PRIMARY KEY, lib_name TEXT, lib_type TEXT)",
            "CREATE TABLE IF NOT EXISTS bookmarks (id TEXT, uid TEXT, mid TEXT, iss_id TEXT, pi TEXT, bt TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS bookmark_sync (id TEXT, uid TEXT, mid TEXT, iss_id TEXT, pi TEXT, sync TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS clippings (cid TEXT, uid TEXT, mid TEXT, iid TEXT, status TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS favourites (mid TEXT PRIMARY KEY, lud TEXT)",
            "CREATE TABLE IF NOT EXISTS purchases (mid TEXT, eid TEXT, type TEXT, mn TEXT, image TEXT, mag_lang TEXT,"
                    + " age_rate TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS subscriptions (mid TEXT, mn TEXT, image TEXT, mag_lang TEXT, age_rate TEXT,"
                    + " start_date TEXT, end_date TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS mag_gold (uuid TEXT, type TEXT, mids TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS issue_keys (mid TEXT, eid TEXT, fp TEXT, pw TEXT, PRIMARY KEY (mid, eid))",
            "CREATE TABLE IF NOT EXISTS sample_keys (eid TEXT PRIMARY KEY, fp TEXT, pw TEXT)",
            "CREATE TABLE IF NOT EXISTS magazines (mid TEXT PRIMARY KEY, mn TEXT, image TEXT, mag_gold TEXT,"
                    + " mag_lang TEXT, age_rate TEXT, is_srz TEXT, is_library TEXT, updated TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS issues (mid TEXT, eid TEXT, type TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS downloads (mid TEXT, eid TEXT, mn TEXT, en TEXT, issue_image TEXT,"
                    + " download_type TEXT, download_percentage TEXT, last_read TEXT, last_read_milli_sec TEXT,"
                    + " edition_published_date TEXT, format_type TEXT, url TEXT, source TEXT, status TEXT, deleted TEXT,"
                    + " read_percentage TEXT, pdf_path TEXT, page_label TEXT, lib_id TEXT, age_rating TEXT, created TEXT,"
                    + " PRIMARY KEY (mid, eid))",
            "CREATE TABLE IF NOT EXISTS recent_issues (mid TEXT, eid TEXT, type TEXT, status TEXT, mn TEXT, en TEXT,"
                    + " time TEXT, lib_id TEXT, PRIMARY KEY (mid, eid))",
            "CREATE TABLE IF NOT EXISTS categories (type TEXT, category_id TEXT, name TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS category_magazines (mid TEXT, cid TEXT, cat_desc TEXT, store_id TEXT)",
            "CREATE TABLE IF NOT EXISTS languages (lang_code TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS banners (ban_id TEXT, type TEXT, section TEXT, end_date TEXT, source TEXT, store_id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS app_config (issues TEXT, mags TEXT, free_trial TEXT, banners TEXT,"
                    + " default_banner TEXT, home_texts TEXT, issue_texts TEXT, is_trial_available TEXT)",
            "CREATE TABLE IF NOT EXISTS forex (country_code TEXT, currency_code TEXT, rate TEXT, dcr TEXT)",
            "CREATE TABLE IF NOT EXISTS interactives (mid TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS issue_details (magazine_id TEXT PRIMARY KEY, updated_time TEXT, loaded_count TEXT, next TEXT)",
            "CREATE TABLE IF NOT EXISTS articles (magid TEXT, artid TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS easy_read_articles (mid TEXT, eid TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS read_articles (artid TEXT PRIMARY KEY)",
            "CREATE TABLE IF NOT EXISTS saved_articles (uid TEXT, artid TEXT, magid TEXT, issueid TEXT, magname TEXT,"
                    + " issuename TEXT, title TEXT, short_desc TEXT, thumb TEXT, url TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS following (keyword TEXT, adate TEXT, uid TEXT, mid TEXT)",
            "CREATE TABLE IF NOT EXISTS notifications (uniq_id TEXT, type TEXT, media TEXT, message TEXT, title TEXT,"
                    + " data TEXT, pd TEXT, ed TEXT, keyword TEXT, read_status TEXT)",
            "CREATE TABLE IF NOT EXISTS live_notifications (bn TEXT, \"limit\" TEXT, sel TEXT, time TEXT)",
            "CREATE TABLE IF NOT EXISTS content_access (type TEXT PRIMARY KEY, free TEXT)",
            "CREATE TABLE IF NOT EXISTS smart_zone (lib_id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS cart (item_id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS collections (id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS audio_history (artid TEXT, position TEXT)",
            "CREATE TABLE IF NOT EXISTS news_category (id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS news_following (keyword TEXT, adate TEXT, uid TEXT, type TEXT)",
            "CREATE TABLE IF NOT EXISTS news_language (lang_code TEXT, display_name TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS news_saved_articles (uid TEXT, url TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS news_live_source (id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS news_live_source_dynamodb (id TEXT, json TEXT)",
            // Tables of earlier versions that the start-up migration drops.
            "CREATE TABLE IF NOT EXISTS book_cat (id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS pub_Book_Details (id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS gold_analytics_table (id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS publisher_magazine_table (id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS publisher_magazine_issues_table (id TEXT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS publisher_book_table (id TEXT, json TEXT)"
    };

    /**
     * One Gson serves all conversions; Gson instances can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * Application context, so the helper keeps no activity alive; onCreate uses it to look for the
     * older database file.
     */
    private final Context context;
    /**
     * The one connection the methods use. Only open and its aliases reopen it, so all other
     * methods expect it to be open already.
     */
    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        // Both the helper and the field take the application context, so passing an activity does
        // not keep that activity alive through this long-lived object.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
        // Opening here creates the file and runs onCreate on first use, so construction does disk
        // work and leaves the connection ready for every other method.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Where an earlier install left its live database, the splash's migration makes the news
        // tables from it.
        boolean legacyNews = context.getDatabasePath("magzterlive.db").exists();
        for (String sql : SCHEMA) {
            if (!(legacyNews && sql.contains(" news_"))) {
                database.execSQL(sql);
            }
        }
        // Seeds one user row, so getUserDetails finds a row on a fresh install and
        // updateUserDetails updates that row instead of inserting.
        ContentValues user = new ContentValues();
        user.put("user_id", "");
        user.put("uuid", "");
        user.put("age_rating", "8");
        user.put("age_block", "0");
        user.put("store_id", "4");
        user.put("country_code", "US");
        database.insert("user_details", null, user);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Rerunning onCreate adds any table missing from the file and inserts another default user
        // row; getUserDetails keeps reading the row with the lowest _id.
        onCreate(database);
    }

    // ---- connection

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Same connection as getDatabase, under a second name.
     */
    public SQLiteDatabase getDb() {
        return db;
    }

    public void open() {
        // getWritableDatabase hands back the helper's already-open database if there is one, so
        // calling open repeatedly costs little.
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    /**
     * openDatabase and createDataBase both only make sure the connection is open.
     */
    public void openDatabase() {
        open();
    }

    public void createDataBase() {
        open();
    }

    /**
     * Unlike onCreate, this runs every statement, news tables included, and adds no user row. IF
     * NOT EXISTS leaves existing tables and their data alone.
     */
    public void createTables() {
        open();
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    /**
     * Looks the name up in sqlite_master. The comparison is exact and case-sensitive, so
     * "Bookmarks" does not find the bookmarks table.
     */
    public boolean tableExists(String tableName, boolean openDb) {
        if (openDb) {
            open();
        }
        return exists("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", tableName);
    }

    // ---- user

    public UserDetails getUserDetails() {
        // is_fb_usr is the one column whose name differs from its field (isFBUser).
        ArrayList<UserDetails> users = rows(UserDetails.class,
                "SELECT *, is_fb_usr AS is_f_b_user FROM user_details ORDER BY _id LIMIT 1");
        // norm turns both is_f_b_user and isFBUser into "isfbuser", which is how the alias reaches
        // the field. ORDER BY _id LIMIT 1 keeps the oldest row if several exist, and null comes
        // back only when the table is empty.
        return users.isEmpty() ? null : users.get(0);
    }

    public UserDetails getCurrentUser() {
        return getUserDetails();
    }

    public void updateUserDetails(ContentValues values) {
        // With no WHERE clause the update changes every user row, touching only the columns in
        // values. The insert happens only when the table has no rows at all.
        if (db.update("user_details", values, null, null) == 0) {
            db.insert("user_details", null, values);
        }
    }

    /**
     * updateUser, saveValues, saveUser, insertUser(ContentValues), updateSyncDates and
     * updateSyncInfo all forward to updateUserDetails.
     */
    public void updateUser(ContentValues values) {
        updateUserDetails(values);
    }

    public void saveValues(ContentValues values) {
        updateUserDetails(values);
    }

    public void saveUser(ContentValues values) {
        updateUserDetails(values);
    }

    public void insertUser(ContentValues values) {
        updateUserDetails(values);
    }

    public void insertUser() {
        // Inserts only when the table is empty, so calling it twice still leaves one row.
        if (!exists("SELECT _id FROM user_details")) {
            ContentValues values = new ContentValues();
            values.put("user_id", "");
            db.insert("user_details", null, values);
        }
    }

    /**
     * The sync dates, such as sub_lst_ad_dt, are columns of user_details, so they are written like
     * any other user field.
     */
    public void updateSyncDates(ContentValues values) {
        updateUserDetails(values);
    }

    public void updateSyncInfo(ContentValues values) {
        updateUserDetails(values);
    }

    // ---- libraries

    public void insertLibrary(ContentValues values) {
        // lib_id is the key, so a library saved again replaces its old row.
        db.insertWithOnConflict("libraries", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean hasLibraryType(String uuid, String type) {
        // True when any stored library has this type.
        return exists("SELECT lib_id FROM libraries WHERE lib_type = ?", type);
    }

    public void clearLibraries() {
        db.delete("libraries", null, null);
    }

    public void clearLibraryUsers() {
        clearLibraries();
    }

    // ---- bookmarks

    public ArrayList<Bookmarks> getBookmarks(String uuid, String type, String issueId, String ageRating) {
        // Rows with no bt match every type, and an empty issueId matches every issue, which is why
        // issueId is bound twice. CAST(pi AS INTEGER) sorts pages as numbers, so page "10" comes
        // after "9" rather than after "1".
        return rows(Bookmarks.class, "SELECT * FROM bookmarks WHERE uid = ?"
                        + " AND (bt IS NULL OR bt = '' OR bt = ?) AND (? = '' OR iss_id = ?) ORDER BY CAST(pi AS INTEGER)",
                s(uuid), s(type), s(issueId), s(issueId));
    }

    public void insertBookmarks(ArrayList<Bookmarks> bookmarks) {
        cacheBookmarks(bookmarks);
    }

    public void cacheBookmarks(ArrayList<Bookmarks> bookmarks) {
        // Plain inserts with no key: caching the same list twice stores each bookmark twice, and
        // deleteBookmark then removes both copies by id.
        for (Bookmarks bookmark : bookmarks) {
            db.insert("bookmarks", null, row(bookmark, "id", "uid", "mid", "iss_id", "pi", "bt"));
        }
    }

    // Bookmarks waiting to be sent to the server: sync "1" adds, "2" deletes.
    public void saveBookmarks(ArrayList<Bookmarks> bookmarks, String sync) {
        for (Bookmarks bookmark : bookmarks) {
            // row copies these columns and the json; sync is added afterwards because it comes
            // from the argument, not from the model.
            ContentValues values = row(bookmark, "id", "uid", "mid", "iss_id", "pi");
            values.put("sync", sync);
            db.insert("bookmark_sync", null, values);
        }
    }

    public void insertSyncBookmarks(ArrayList<Bookmarks> bookmarks, String sync) {
        saveBookmarks(bookmarks, sync);
    }

    public void deleteSyncBookmark(String id) {
        // Removes every queued entry for the id, adds and deletes alike.
        db.delete("bookmark_sync", "id = ?", new String[]{s(id)});
    }

    public void deleteBookmark(String id) {
        db.delete("bookmarks", "id = ?", new String[]{s(id)});
    }

    public void removeBookmark(String id) {
        deleteBookmark(id);
    }

    public void setLastBookmarkId(String id) {
        ContentValues values = new ContentValues();
        values.put("name", "last_bookmark_id");
        values.put("value", id);
        // sync_info is keyed by name, so replacing keeps one last_bookmark_id row holding the
        // newest value.
        db.insertWithOnConflict("sync_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clearBookmarks() {
        db.delete("bookmarks", null, null);
    }

    public void clearBookmarkData() {
        db.delete("bookmark_sync", null, null);
    }

    public void deleteBookmarks() {
        // Empties both the local cache and the queue waiting for the server.
        clearBookmarks();
        clearBookmarkData();
    }

    // ---- clippings

    public ArrayList<Clippings> getClippings(String uuid, String status) {
        // Both values must match exactly; a null argument becomes "" and so matches only rows
        // stored with an empty value.
        return rows(Clippings.class, "SELECT * FROM clippings WHERE uid = ? AND status = ?", s(uuid), s(status));
    }

    public void saveClippings(boolean replace, ArrayList<Clippings> clippings) {
        if (replace) {
            // replace clears the clippings of every user before the new ones go in. Without it the
            // list is appended, and duplicates can build up.
            db.delete("clippings", null, null);
        }
        for (Clippings clipping : clippings) {
            db.insert("clippings", null, row(clipping, "cid", "uid", "mid", "iid", "status"));
        }
    }

    public void deleteClipping(String cid) {
        db.delete("clippings", "cid = ?", new String[]{s(cid)});
    }

    // ---- favourites

    public void insertFavourites(List<String> magazineIds, String lud) {
        for (String mid : magazineIds) {
            ContentValues values = new ContentValues();
            values.put("mid", mid);
            values.put("lud", lud);
            // mid is the key, so a magazine already in favourites keeps one row and takes the new
            // lud. A duplicate id within the list has the same effect.
            db.insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public boolean isFavourite(String mid) {
        return exists("SELECT mid FROM favourites WHERE mid = ?", s(mid));
    }

    public ArrayList<String> getFavouriteIds(String uuid) {
        // Returns every stored favourite id.
        return strings("SELECT mid FROM favourites");
    }

    public ArrayList<Purchases> getFavoriteMagazines(String ageRating, String storeLanguage) {
        ArrayList<String> args = new ArrayList<>();
        // languageClause appends its values to args, and they are the only arguments of this
        // query.
        String where = languageClause(storeLanguage, "m.mag_lang", args);
        // LEFT JOIN keeps favourites whose magazine is not cached. Their name and image come back
        // null, rows leaves those fields unset, and the m.mag_lang IS NULL branch of the language
        // clause lets them through.
        return rows(Purchases.class, "SELECT f.mid AS mag_id, m.mn AS mag_name, m.image AS image_path"
                + " FROM favourites f LEFT JOIN magazines m ON m.mid = f.mid WHERE " + where,
                args.toArray(new String[0]));
    }

    public void clearFavourites() {
        db.delete("favourites", null, null);
    }

    public void deleteFavorites() {
        clearFavourites();
    }

    // ---- purchases, subscriptions and gold

    public void savePurchasedMagazines(ArrayList<PurchasedMagazine> magazines) {
        // Only whole-magazine purchases (type "1") are replaced; single-edition rows of type "2"
        // from saveSeiPurchase stay.
        db.delete("purchases", "type = ?", new String[]{"1"});
        for (PurchasedMagazine magazine : magazines) {
            JsonObject json = GSON.toJsonTree(magazine).getAsJsonObject();
            ContentValues values = magazineColumns(json);
            // A purchase with no edition member stores eid "", which getPurchases selects as a
            // purchase of the whole magazine.
            values.put("eid", pick(json, "eid", "editionId", "iss_id", "issueId"));
            values.put("type", "1");
            values.put("json", json.toString());
            db.insert("purchases", null, values);
        }
    }

    public void saveSeiPurchase(String mid, String eid, String fp, String pw) {
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("eid", eid);
        values.put("type", "2");
        // The row holds only the ids and type "2". With a non-empty eid it stays out of
        // getPurchases and shows up in getPurchasedIssueIds.
        db.insert("purchases", null, values);
        saveIssueKeys(mid, eid, fp, pw);
    }

    public List<Purchases> getPurchases() {
        // Empty filters select every language.
        return getPurchases("", "");
    }

    public ArrayList<Purchases> getPurchases(String ageRating, String storeLanguage) {
        ArrayList<String> args = new ArrayList<>();
        String where = languageClause(storeLanguage, "mag_lang", args);
        // Rows with an edition id are single-issue purchases and are left out. GROUP BY mid gives
        // one entry per magazine even when the magazine was stored more than once.
        return rows(Purchases.class, "SELECT mid AS mag_id, mn AS mag_name, image AS image_path FROM purchases"
                + " WHERE (eid IS NULL OR eid = '') AND " + where + " GROUP BY mid", args.toArray(new String[0]));
    }

    public ArrayList<String> getPurchasedIssueIds(String mid) {
        // Returns edition ids from both purchase types.
        return strings("SELECT eid FROM purchases WHERE mid = ? AND eid IS NOT NULL AND eid <> ''", s(mid));
    }

    public ArrayList<String> getSingleIssuePurchases(String mid) {
        return getPurchasedIssueIds(mid);
    }

    public ArrayList<String> getSingleIssuePurchase(String mid) {
        return getPurchasedIssueIds(mid);
    }

    public ArrayList<String> getWebPurchasedIssueList(String mid) {
        return getPurchasedIssueIds(mid);
    }

    public boolean hasPurchased(String type, String mid) {
        // An empty mid matches a purchase of this type for any magazine.
        return exists("SELECT mid FROM purchases WHERE type = ? AND (? = '' OR mid = ?)", s(type), s(mid), s(mid));
    }

    public boolean isValidProduct(String productId) {
        // A product id may be a magazine id or an edition id, so both columns are tried.
        return exists("SELECT mid FROM purchases WHERE mid = ? OR eid = ?", s(productId), s(productId));
    }

    public void clearPurchases() {
        db.delete("purchases", null, null);
    }

    public void deletePurchases() {
        clearPurchases();
    }

    public void clearCart() {
        db.delete("cart", null, null);
    }

    public void saveSubscribedMagazines(ArrayList magazines) {
        // The table is replaced as a whole. Each element must serialize to a JSON object, since
        // getAsJsonObject throws for anything else.
        db.delete("subscriptions", null, null);
        for (Object magazine : magazines) {
            JsonObject json = GSON.toJsonTree(magazine).getAsJsonObject();
            ContentValues values = magazineColumns(json);
            // pick tries the names in order and takes the first one present; when none is present
            // it stores "".
            values.put("start_date", pick(json, "startDate", "start_date", "sd"));
            values.put("end_date", pick(json, "endDate", "end_date", "ed"));
            values.put("json", json.toString());
            db.insert("subscriptions", null, values);
        }
    }

    public ArrayList<GetSubscribedIssues> getSubscribedIssues(String mid) {
        // One entry per stored subscription row, carrying only its start and end dates.
        return rows(GetSubscribedIssues.class, "SELECT start_date, end_date FROM subscriptions WHERE mid = ?", s(mid));
    }

    public boolean isSubscribedMagazine(String mid) {
        return exists("SELECT mid FROM subscriptions WHERE mid = ?", s(mid));
    }

    public Subscriptions getSubscriptions(String ageRating) {
        // GROUP BY mid folds several subscription periods of one magazine into one entry.
        return new Subscriptions(rows(Purchases.class,
                "SELECT mid AS mag_id, mn AS mag_name, image AS image_path FROM subscriptions GROUP BY mid"));
    }

    /**
     * Reads the issues table, exactly as getIssues does.
     */
    public ArrayList<Issues> getSubscriptions(String mid, String type, String eid) {
        return getIssues(mid, type, eid);
    }

    public void clearSubscriptions() {
        db.delete("subscriptions", null, null);
    }

    public void deleteSubscriptions() {
        clearSubscriptions();
    }

    // A gold entry that names its magazines is limited gold (type "2"); one without is full gold ("1").
    public void insertMagGold(String uuid, ArrayList<GetMagGold> magGold) {
        // Appends without clearing, so calling it again with the same list doubles the rows. The
        // exists-based checks give the same answer either way.
        for (GetMagGold gold : magGold) {
            JsonObject json = GSON.toJsonTree(gold).getAsJsonObject();
            // A mids member that is a JSON array or object is not a primitive, so pick returns ""
            // and the entry counts as full gold.
            String mids = pick(json, "mids");
            ContentValues values = new ContentValues();
            values.put("uuid", uuid);
            values.put("type", mids.equals("") ? "1" : "2");
            values.put("mids", mids);
            values.put("json", json.toString());
            db.insert("mag_gold", null, values);
        }
    }

    public ArrayList<GetMagGold> getMagGold(String uuid, String type) {
        return rows(GetMagGold.class, "SELECT * FROM mag_gold WHERE uuid = ? AND type = ?", s(uuid), s(type));
    }

    public ArrayList<GetMagGold> getMagGoldData(String uuid, String type) {
        return getMagGold(uuid, type);
    }

    /**
     * True when the user has at least one gold row of this type.
     */
    public boolean hasGoldAccess(String uuid, String type) {
        return exists("SELECT uuid FROM mag_gold WHERE uuid = ? AND type = ?", s(uuid), s(type));
    }

    /**
     * This and the next five methods forward to hasGoldAccess.
     */
    public boolean isGoldSubscribed(String uuid, String type) {
        return hasGoldAccess(uuid, type);
    }

    public boolean isSubscribed(String uuid, String type) {
        return hasGoldAccess(uuid, type);
    }

    public boolean isUserSubscribed(String uuid, String type) {
        return hasGoldAccess(uuid, type);
    }

    public boolean hasSubscription(String uuid, String type) {
        return hasGoldAccess(uuid, type);
    }

    public boolean hasSubscriptionType(String uuid, String type) {
        return hasGoldAccess(uuid, type);
    }

    public boolean isUserOfType(String uuid, String type) {
        return hasGoldAccess(uuid, type);
    }

    /**
     * Matches a gold row of this type belonging to any user.
     */
    public boolean hasSubscription(String type) {
        return exists("SELECT uuid FROM mag_gold WHERE type = ?", s(type));
    }

    public boolean hasAccessTo(String type) {
        return hasSubscription(type);
    }

    public boolean isContentFree(String type) {
        // A type with no content_access row, or with free other than '1', counts as not free.
        return exists("SELECT type FROM content_access WHERE type = ? AND free = '1'", s(type));
    }

    public void clearMagGold() {
        db.delete("mag_gold", null, null);
    }

    public void deleteMagGold() {
        clearMagGold();
    }

    // ---- issue keys

    public void saveIssueKeys(String mid, String eid, String fp, String pw) {
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("eid", eid);
        values.put("fp", fp);
        values.put("pw", pw);
        // (mid, eid) is the key, so saving keys again for an edition replaces the old pair.
        db.insertWithOnConflict("issue_keys", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean hasMagazineSample(String mid, String eid) {
        // Reads issue_keys, the same table saveSeiPurchase fills, so an edition bought that way
        // also answers true here.
        return exists("SELECT fp FROM issue_keys WHERE mid = ? AND eid = ?", s(mid), s(eid));
    }

    public ArrayList<GetMagazineSeiSample> getMagazineSample(String mid, String eid) {
        return rows(GetMagazineSeiSample.class, "SELECT fp, pw FROM issue_keys WHERE mid = ? AND eid = ?", s(mid), s(eid));
    }

    public boolean hasEditionSample(String eid) {
        // sample_keys is keyed by edition id alone, separate from the per-magazine issue_keys.
        return exists("SELECT fp FROM sample_keys WHERE eid = ?", s(eid));
    }

    public ArrayList<GetMagazineSeiSample> getEditionSample(String eid) {
        return rows(GetMagazineSeiSample.class, "SELECT fp, pw FROM sample_keys WHERE eid = ?", s(eid));
    }

    // ---- magazines and issues

    public void saveMagazineMetaData(String mid, MagazineMetaDataNew metaData) {
        JsonObject json = GSON.toJsonTree(metaData).getAsJsonObject();
        ContentValues values = magazineColumns(json);
        // Set after magazineColumns, so the key column holds the argument whatever the JSON
        // contained.
        values.put("mid", mid);
        values.put("mag_gold", pick(json, "mag_gold", "isGold", "gold"));
        values.put("is_srz", pick(json, "isSrz", "is_srz", "srz"));
        values.put("is_library", pick(json, "isLib", "is_library", "isLibrary"));
        // Stamps when the row was written, in milliseconds.
        values.put("updated", String.valueOf(System.currentTimeMillis()));
        values.put("json", json.toString());
        // mid is the key, so fresh metadata replaces the whole row.
        db.insertWithOnConflict("magazines", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean shouldFetchMagazine(String mid) {
        // Only presence counts: once metadata is stored this returns false however old the row is.
        return !exists("SELECT mid FROM magazines WHERE mid = ?", s(mid));
    }

    public void removeMagazine(String mid) {
        db.delete("magazines", "mid = ?", new String[]{s(mid)});
    }

    public ArrayList<GetMagazineData> getMagazineData(String mid) {
        // Only json is selected, so the model is rebuilt entirely from the stored JSON.
        return rows(GetMagazineData.class, "SELECT json FROM magazines WHERE mid = ?", s(mid));
    }

    public ArrayList<GetMagazineData> getMagazineDetails(String mid) {
        return getMagazineData(mid);
    }

    public String getMagazineName(String mid) {
        ArrayList<String> names = strings("SELECT mn FROM magazines WHERE mid = ?", s(mid));
        // Returns "" when the magazine is not cached.
        return names.isEmpty() ? "" : names.get(0);
    }

    // Downloads live in <storage>/Evrorex/<magazine id>/..., so the folder name is the magazine id.
    public String getMagazineNameByFolder(String folder) {
        return getMagazineName(folder);
    }

    public List<Magazines> getMagazines(String gold, String ageRating) {
        // The aliases give the column names that rows matches to Magazines fields. ageClause holds
        // two placeholders, both bound to the age rating. With rating "12", a magazine rated "8"
        // passes, one rated "16" does not, and an empty rating passes them all.
        return rows(Magazines.class, "SELECT mid, mn, image AS an_lmi, mag_gold AS mg FROM magazines"
                + " WHERE mag_gold = ? AND " + ageClause("age_rate"), s(gold), s(ageRating), s(ageRating));
    }

    public ArrayList<Magazines> searchMagazines(String keyword, String ageRating, String gold) {
        // LIKE with % on both sides matches the keyword anywhere in the name, ignoring case for
        // ASCII letters; a % or _ inside the keyword acts as a wildcard. The arguments follow the
        // placeholders: gold, keyword, then the rating twice.
        return rows(Magazines.class, "SELECT mid, mn, image AS an_lmi, mag_gold AS mg FROM magazines"
                + " WHERE mag_gold = ? AND mn LIKE ? AND " + ageClause("age_rate"),
                s(gold), "%" + s(keyword) + "%", s(ageRating), s(ageRating));
    }

    public boolean isSrzMagazine(String mid) {
        return exists("SELECT mid FROM magazines WHERE mid = ? AND is_srz = '1'", s(mid));
    }

    public boolean isLibraryMagazine(String mid) {
        return exists("SELECT mid FROM magazines WHERE mid = ? AND is_library = '1'", s(mid));
    }

    public void insertIssues(String mid, String type, ArrayList<Issues> issues) {
        // The issue list of a magazine and type is replaced as a whole.
        db.delete("issues", "mid = ? AND type = ?", new String[]{s(mid), s(type)});
        for (Issues issue : issues) {
            JsonObject json = GSON.toJsonTree(issue).getAsJsonObject();
            ContentValues values = new ContentValues();
            values.put("mid", mid);
            // The edition id is taken from editionId or eid, whichever the JSON has first.
            values.put("eid", pick(json, "editionId", "eid"));
            values.put("type", type);
            values.put("json", json.toString());
            db.insert("issues", null, values);
        }
    }

    public void saveIssue(CurrentIssue issue, String mid, String eid) {
        // Type "0" holds the single current-issue record; deleting first keeps one such row per
        // edition.
        db.delete("issues", "mid = ? AND eid = ? AND type = '0'", new String[]{s(mid), s(eid)});
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("eid", eid);
        values.put("type", "0");
        values.put("json", GSON.toJson(issue));
        db.insert("issues", null, values);
    }

    public ArrayList<Issues> getIssues(String mid, String type, String eid) {
        // The subquery attaches the percentage of a download that is not deleted, or '' when there
        // is none, for rows to copy into a field of that name. An empty eid lists every issue of
        // the magazine and type.
        return rows(Issues.class, "SELECT json, IFNULL((SELECT download_percentage FROM downloads d WHERE d.mid = i.mid"
                + " AND d.eid = i.eid AND d.deleted = '0'), '') AS download_percentage FROM issues i"
                + " WHERE mid = ? AND type = ? AND (? = '' OR eid = ?)",
                s(mid), s(type), s(eid), s(eid));
    }

    public ArrayList<Issues> getLocalIssues(String mid, String type, String eid) {
        return getIssues(mid, type, eid);
    }

    // ---- downloads and reading history

    public void recordPurchase(String mid, String eid, String downloadType, String publishedDate, String editionName,
                               String magazineName, String formatType, String created, String url, String source,
                               String issueImage) {
        // Starts a download with status "1", not deleted and 0 percent, which is what
        // getDownloadingList selects.
        ContentValues values = new ContentValues();
        values.put("download_type", downloadType);
        values.put("edition_published_date", publishedDate);
        values.put("en", editionName);
        values.put("mn", magazineName);
        values.put("format_type", formatType);
        values.put("created", created);
        values.put("url", url);
        values.put("source", source);
        values.put("issue_image", issueImage);
        values.put("status", "1");
        values.put("deleted", "0");
        values.put("download_percentage", "0");
        // upsertDownload updates the (mid, eid) row if one exists, changing only these columns, or
        // inserts a new one.
        upsertDownload(mid, eid, values);
    }

    public void updateIssueStatus(String mid, String eid, String status, String deleted, String percentage) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("deleted", deleted);
        values.put("download_percentage", percentage);
        upsertDownload(mid, eid, values);
    }

    public void updateEditionStatus(String mid, String eid, String deleted, String percentage, String pdfPath) {
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        values.put("download_percentage", percentage);
        values.put("pdf_path", pdfPath);
        upsertDownload(mid, eid, values);
    }

    /**
     * Partial update: only status changes on an existing row. A new row also gets deleted "0" and
     * last_read_milli_sec "0" from upsertDownload.
     */
    public void updateDownloadStatus(String mid, String eid, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        upsertDownload(mid, eid, values);
    }

    public void updateDeletedStatus(String mid, String eid, String deleted) {
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        upsertDownload(mid, eid, values);
    }

    public boolean isEditionDownloaded(String eid) {
        // Matches the edition in any magazine and needs both status '1' and not deleted.
        return exists("SELECT eid FROM downloads WHERE eid = ? AND status = '1' AND deleted = '0'", s(eid));
    }

    public String getPdfPath(String mid, String status, String eid) {
        ArrayList<String> paths = strings("SELECT pdf_path FROM downloads WHERE mid = ? AND eid = ? AND status = ?",
                s(mid), s(eid), s(status));
        // Returns an empty string when no row matches or pdf_path was never set.
        return paths.isEmpty() || paths.get(0) == null ? "" : paths.get(0);
    }

    public ArrayList<String> getDownloadedEids(String mid, String status) {
        // An empty mid lists editions of every magazine.
        return strings("SELECT eid FROM downloads WHERE (? = '' OR mid = ?) AND status = ? AND deleted = '0'",
                s(mid), s(mid), s(status));
    }

    /**
     * This and the next three methods forward to getDownloadedEids.
     */
    public ArrayList<String> getDownloadingIds(String mid, String status) {
        return getDownloadedEids(mid, status);
    }

    public ArrayList<String> getIssueIds(String mid, String status) {
        return getDownloadedEids(mid, status);
    }

    public ArrayList<String> loadEditionIds(String mid, String status) {
        return getDownloadedEids(mid, status);
    }

    public ArrayList<String> getPurchasedEditionIds(String mid, String status) {
        return getDownloadedEids(mid, status);
    }

    public ArrayList<DownloadingList> getDownloadingIssues(String mid, String status) {
        // download_percentage is text, so only exactly "100" counts as finished; a NULL percentage
        // counts as unfinished.
        return rows(DownloadingList.class, "SELECT url, format_type FROM downloads WHERE mid = ? AND status = ?"
                + " AND deleted = '0' AND (download_percentage IS NULL OR download_percentage <> '100')", s(mid), s(status));
    }

    public ArrayList<DownloadingList> getDownloadingList() {
        // Covers all magazines: every started, not deleted and unfinished download.
        return rows(DownloadingList.class, "SELECT url, format_type FROM downloads WHERE status = '1'"
                + " AND deleted = '0' AND (download_percentage IS NULL OR download_percentage <> '100')");
    }

    public ArrayList<DownloadingList> getAllDownloadingIssues() {
        return getDownloadingList();
    }

    public ArrayList<LibraryDownload> getLibraryDownloads() {
        // Only rows with a library id, which updateReadingHistory writes. The aliases give the
        // names that rows matches to LibraryDownload fields.
        return rows(LibraryDownload.class, "SELECT mid AS magazine_id, eid AS edition_id, created AS current_milli_time"
                + " FROM downloads WHERE lib_id IS NOT NULL AND lib_id <> '' AND deleted = '0' AND created IS NOT NULL");
    }

    public ArrayList<OnMyDevice> getDevices(String mid) {
        // created is text, so CAST sorts it as a number, newest first. A value that is not a
        // number casts to 0 and goes last.
        return rows(OnMyDevice.class, "SELECT * FROM downloads WHERE (? = '' OR mid = ?) AND status = '1'"
                + " AND deleted = '0' ORDER BY CAST(created AS INTEGER) DESC", s(mid), s(mid));
    }

    public ArrayList<OnMyDevice> getOnDeviceMagazines(String downloadType, String ageRating) {
        // Arguments are bound in order: download type, then the rating twice for ageClause.
        return rows(OnMyDevice.class, "SELECT * FROM downloads WHERE download_type = ? AND status = '1'"
                + " AND deleted = '0' AND " + ageClause("age_rating") + " ORDER BY CAST(created AS INTEGER) DESC",
                s(downloadType), s(ageRating), s(ageRating));
    }

    public ArrayList<OnMyDevice> getRecentReads(String lastRead, String ageRating) {
        // Sorted by last read time, newest first. A row that was never read holds "0" from
        // upsertDownload and sorts last.
        return rows(OnMyDevice.class, "SELECT * FROM downloads WHERE last_read = ? AND " + ageClause("age_rating")
                + " ORDER BY CAST(last_read_milli_sec AS INTEGER) DESC", s(lastRead), s(ageRating), s(ageRating));
    }

    public ArrayList<OnMyDevice> getContinueReadingIssues(String lastRead, String ageRating) {
        // Leaves out finished issues, meaning a read percentage of 100 or more; NULL counts as not
        // yet finished.
        return rows(OnMyDevice.class, "SELECT * FROM downloads WHERE last_read = ? AND deleted = '0'"
                + " AND (read_percentage IS NULL OR CAST(read_percentage AS INTEGER) < 100) AND " + ageClause("age_rating")
                + " ORDER BY CAST(last_read_milli_sec AS INTEGER) DESC", s(lastRead), s(ageRating), s(ageRating));
    }

    public void updateReadingHistory(String mid, String eid, String downloadType, String publishedDate,
                                     String editionName, String magazineName, String lastRead, String lastReadMillis,
                                     String pageLabel, String libId, String issueImage) {
        ContentValues values = new ContentValues();
        values.put("download_type", downloadType);
        values.put("edition_published_date", publishedDate);
        values.put("en", editionName);
        values.put("mn", magazineName);
        values.put("last_read", lastRead);
        values.put("last_read_milli_sec", lastReadMillis);
        values.put("page_label", pageLabel);
        values.put("lib_id", libId);
        values.put("issue_image", issueImage);
        // If the edition has no row yet, upsertDownload adds one with status "0". The edition then
        // shows in the reading lists but not in the on-device lists, which need status '1'.
        upsertDownload(mid, eid, values);
    }

    public void updateReadPercentage(String mid, String eid, String downloadType, String percentage, String pageLabel) {
        ContentValues values = new ContentValues();
        values.put("download_type", downloadType);
        values.put("read_percentage", percentage);
        upsertDownload(mid, eid, values);
    }

    public void updateIssueReadPercentage(String mid, String eid, String percentage) {
        ContentValues values = new ContentValues();
        values.put("read_percentage", percentage);
        upsertDownload(mid, eid, values);
    }

    public void updateLastRead(String downloadType, String mid, String eid, String lastRead, String lastReadMillis) {
        ContentValues values = new ContentValues();
        values.put("last_read", lastRead);
        values.put("last_read_milli_sec", lastReadMillis);
        upsertDownload(mid, eid, values);
    }

    public void insertRecentlyRead(String mid, String eid, String type, String status, String magazineName,
                                   String editionName, String time, String libId) {
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("eid", eid);
        values.put("type", type);
        values.put("status", status);
        values.put("mn", magazineName);
        values.put("en", editionName);
        values.put("time", time);
        values.put("lib_id", libId);
        // (mid, eid) is the key, so opening an edition again replaces its entry with the new time.
        db.insertWithOnConflict("recent_issues", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void recordMagazineOpen(String mid, String type, String eid) {
        // The name comes from the magazines table and is "" when the magazine is not cached; the
        // time is the current milliseconds.
        insertRecentlyRead(mid, eid, type, "1", getMagazineName(mid), "", String.valueOf(System.currentTimeMillis()), "");
    }

    public void clearDownloads() {
        db.delete("downloads", null, null);
    }

    public void deleteAllDownloads() {
        clearDownloads();
    }

    public void clearReadingHistory() {
        ContentValues values = new ContentValues();
        values.putNull("last_read");
        values.putNull("last_read_milli_sec");
        values.putNull("read_percentage");
        // Keeps the download rows and blanks only the reading columns, so downloaded issues stay
        // on the device lists.
        db.update("downloads", values, null, null);
    }

    public void deleteReadHistories() {
        clearReadingHistory();
    }

    public void clearRecentIssues() {
        db.delete("recent_issues", null, null);
    }

    public void deleteHistories() {
        clearRecentIssues();
    }

    public void deleteAudioHistories() {
        db.delete("audio_history", null, null);
    }

    // ---- categories and languages

    public void insertCategories(String type, List<Category> categories) {
        // Categories of this type are replaced as a whole.
        db.delete("categories", "type = ?", new String[]{s(type)});
        for (Category category : categories) {
            // pick matches columns after norm, so a JSON member categoryId fills category_id.
            ContentValues values = row(category, "category_id", "name");
            values.put("type", type);
            db.insert("categories", null, values);
        }
    }

    public void saveCategories(String type, List<Category> categories) {
        insertCategories(type, categories);
    }

    public ArrayList<Category> getCategories(String type) {
        return rows(Category.class, "SELECT json FROM categories WHERE type = ?", s(type));
    }

    public ArrayList<Category> loadCategories(String type) {
        return getCategories(type);
    }

    public ArrayList<Category> getCachedCategories(String type) {
        return getCategories(type);
    }

    public String getCategoryName(String categoryId) {
        // Returns the first match across all category types, or "" when the id is unknown.
        ArrayList<String> names = strings("SELECT name FROM categories WHERE category_id = ?", s(categoryId));
        return names.isEmpty() ? "" : names.get(0);
    }

    public void insertCategoryMagazine(String mid, String cid, String description, String storeId) {
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("cid", cid);
        values.put("cat_desc", description);
        values.put("store_id", storeId);
        // Appends; the same pair stored twice gives two rows.
        db.insert("category_magazines", null, values);
    }

    public void saveCategoryMagazines(String mid, String cid, String description, String storeId) {
        // Leaves one magazine per category and store, because earlier rows of this cid and
        // store_id are removed first.
        db.delete("category_magazines", "cid = ? AND store_id = ?", new String[]{s(cid), s(storeId)});
        insertCategoryMagazine(mid, cid, description, storeId);
    }

    public void deleteCategories() {
        db.delete("categories", null, null);
    }

    public void deleteInterestCategories() {
        db.delete("category_magazines", null, null);
    }

    public void insertLanguages(List languages) {
        // Replaced as a whole. Any model type can be stored, and lang_code is "" when its JSON has
        // no such member.
        db.delete("languages", null, null);
        for (Object language : languages) {
            db.insert("languages", null, row(language, "lang_code"));
        }
    }

    public void saveLanguages(List<GetLanguages> languages) {
        insertLanguages(languages);
    }

    public ArrayList<GetLanguages> getLanguages() {
        return rows(GetLanguages.class, "SELECT json FROM languages");
    }

    public void insertNewsLanguages(List<NewsLanguageModel> languages) {
        db.delete("news_language", null, null);
        for (NewsLanguageModel language : languages) {
            db.insert("news_language", null, row(language, "lang_code", "display_name"));
        }
    }

    public ArrayList<NewsLanguageModel> getNewsLanguages() {
        // Only the two columns are read, not json, so other fields of the model stay at their
        // defaults.
        return rows(NewsLanguageModel.class, "SELECT lang_code, display_name FROM news_language");
    }

    // ---- banners, app config, forex, interactives, live notifications

    public void saveBanners(List<Banners> banners, String source, String storeId) {
        for (Banners banner : banners) {
            // A banner fetched again replaces the copy kept from the last fetch.
            db.delete("banners", "ban_id = ? AND store_id = ?", new String[]{s(banner.getBan_id()), s(storeId)});
            // ban_id, type, section and end_date come from the banner's JSON; source and store_id
            // come from the arguments.
            ContentValues values = row(banner, "ban_id", "type", "section", "end_date");
            values.put("source", source);
            values.put("store_id", storeId);
            db.insert("banners", null, values);
        }
    }

    public void insertBanners(List<Banners> banners, String source, String storeId) {
        saveBanners(banners, source, storeId);
    }

    public ArrayList<Banners> getBanners(String ageRating, String now, String storeId, int section, String device) {
        // A banner with no end date never expires. Otherwise both sides are cast to integers:
        // end_date "500" is kept with now "400" and dropped with now "600". section is bound as
        // text.
        return rows(Banners.class, "SELECT json FROM banners WHERE store_id = ? AND section = ?"
                        + " AND (end_date IS NULL OR end_date = '' OR CAST(end_date AS INTEGER) >= CAST(? AS INTEGER))",
                s(storeId), String.valueOf(section), s(now));
    }

    public ArrayList<Banners> getCachedBanners(String ageRating, String now, String storeId, int section, String device) {
        return getBanners(ageRating, now, storeId, section, device);
    }

    public void deleteBanners() {
        db.delete("banners", null, null);
    }

    public void insertAppConfig(String issues, String mags, String freeTrial, String banners, String defaultBanner,
                                String homeTexts, String issueTexts, String isTrialAvailable) {
        ContentValues values = new ContentValues();
        values.put("issues", issues);
        values.put("mags", mags);
        values.put("free_trial", freeTrial);
        values.put("banners", banners);
        values.put("default_banner", defaultBanner);
        values.put("home_texts", homeTexts);
        values.put("issue_texts", issueTexts);
        values.put("is_trial_available", isTrialAvailable);
        // Appends, and getAppConfigs returns every row, so calling this twice without
        // clearAppConfig leaves two configs.
        db.insert("app_config", null, values);
    }

    public ArrayList<AppConfigModel> getAppConfigs() {
        return rows(AppConfigModel.class, "SELECT * FROM app_config");
    }

    public void clearAppConfig() {
        db.delete("app_config", null, null);
    }

    public void deleteAppConfig() {
        clearAppConfig();
    }

    public ArrayList<Forex> getForex(String countryCode) {
        // Only currency_code, rate and dcr are read, for the given country.
        return rows(Forex.class, "SELECT currency_code, rate, dcr FROM forex WHERE country_code = ?", s(countryCode));
    }

    public ArrayList<Forex> getForexList(String countryCode) {
        return getForex(countryCode);
    }

    public ArrayList<Forex> getForexRates(String countryCode) {
        return getForex(countryCode);
    }

    public void insertInteractives(String mid, ArrayList<Interactive> interactives) {
        // Appends, so storing a magazine's list twice gives duplicates unless deleteInteractives
        // runs first.
        for (Interactive interactive : interactives) {
            ContentValues values = new ContentValues();
            values.put("mid", mid);
            values.put("json", GSON.toJson(interactive));
            db.insert("interactives", null, values);
        }
    }

    public ArrayList<Interactive> getInteractives(String mid, boolean isPreview) {
        return rows(Interactive.class, "SELECT json FROM interactives WHERE mid = ?", s(mid));
    }

    public void deleteInteractives(String mid) {
        db.delete("interactives", "mid = ?", new String[]{s(mid)});
    }

    public ArrayList<GetLiveNotification> getLiveNotifications() {
        // SELECT * returns the quoted "limit" column under the name limit, for rows to match to a
        // field.
        return rows(GetLiveNotification.class, "SELECT * FROM live_notifications");
    }

    public void clearSmartZoneData() {
        db.delete("smart_zone", null, null);
    }

    public void clearCollections() {
        db.delete("collections", null, null);
    }

    // ---- articles

    public void saveIssueDetails(String mid, String updatedTime, String loadedCount, String next) {
        ContentValues values = new ContentValues();
        values.put("magazine_id", mid);
        values.put("updated_time", updatedTime);
        values.put("loaded_count", loadedCount);
        values.put("next", next);
        // magazine_id is the key, so each magazine keeps one row of paging state.
        db.insertWithOnConflict("issue_details", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public IssueArticleDetails queryIssueDetails(String mid) {
        ArrayList<IssueArticleDetails> details = rows(IssueArticleDetails.class,
                "SELECT * FROM issue_details WHERE magazine_id = ?", s(mid));
        // Returns null when nothing has been stored for the magazine.
        return details.isEmpty() ? null : details.get(0);
    }

    public void saveArticles(ArrayList<Articles> articles) {
        for (Articles article : articles) {
            // Appends; deleteArticles clears a magazine's articles and paging state together.
            db.insert("articles", null, row(article, "magid", "artid"));
        }
    }

    public ArrayList<Articles> queryArticles(String mid) {
        return rows(Articles.class, "SELECT json FROM articles WHERE magid = ?", s(mid));
    }

    public void deleteArticles(String mid) {
        db.delete("articles", "magid = ?", new String[]{s(mid)});
        // Paging state is removed along with the articles it described.
        db.delete("issue_details", "magazine_id = ?", new String[]{s(mid)});
    }

    public void clearArticles() {
        db.delete("articles", null, null);
        db.delete("issue_details", null, null);
    }

    public void saveEasyReadArticles(String mid, String eid, ArrayList<Articles> articles) {
        // An edition's easy-read articles are replaced as a whole.
        db.delete("easy_read_articles", "mid = ? AND eid = ?", new String[]{s(mid), s(eid)});
        for (Articles article : articles) {
            ContentValues values = new ContentValues();
            values.put("mid", mid);
            values.put("eid", eid);
            values.put("json", GSON.toJson(article));
            db.insert("easy_read_articles", null, values);
        }
    }

    public ArrayList<Articles> getDetailedArticles(String mid, String eid) {
        return rows(Articles.class, "SELECT json FROM easy_read_articles WHERE mid = ? AND eid = ?", s(mid), s(eid));
    }

    public void markArticleRead(String artid) {
        ContentValues values = new ContentValues();
        values.put("artid", artid);
        // artid is the key and IGNORE keeps the first row, so marking an article twice changes
        // nothing.
        db.insertWithOnConflict("read_articles", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // The table of contents lists the edition's articles as the reader stored them.
    public ArrayList<Article_keywords> getArticleKeywords(String mid, String eid) {
        // Returns an empty list when no easy-read articles are stored for the edition; entries
        // follow the order the rows came back.
        ArrayList<Article_keywords> contents = new ArrayList<>();
        for (Articles article : getDetailedArticles(mid, eid)) {
            Article_keywords entry = new Article_keywords();
            entry.setArt_title(article.getTitle());
            entry.setPagenum(article.getPgno());
            entry.setArt_description(article.getShort_desc());
            contents.add(entry);
        }
        return contents;
    }

    public void saveArticle(GetArticle article, String url, String uuid) {
        JsonObject json = GSON.toJsonTree(article).getAsJsonObject();
        String artid = pick(json, "articleID", "artid");
        // Deleting first keeps one saved copy per user and article. artid comes from pick, which
        // never returns null, so it binds without s.
        db.delete("saved_articles", "uid = ? AND artid = ?", new String[]{s(uuid), artid});
        ContentValues values = new ContentValues();
        values.put("uid", uuid);
        values.put("artid", artid);
        values.put("magid", pick(json, "magazineID", "magid"));
        values.put("issueid", pick(json, "issueID", "issueid"));
        values.put("magname", pick(json, "magazineName", "magname"));
        values.put("issuename", pick(json, "issueName", "issuename"));
        values.put("title", pick(json, "title"));
        values.put("short_desc", pick(json, "shortDesc", "sDesc"));
        // The first of these members found supplies the thumbnail.
        values.put("thumb", pick(json, "coverImage", "artCover", "prefimg"));
        values.put("url", url);
        values.put("json", json.toString());
        db.insert("saved_articles", null, values);
    }

    public ArrayList<Articles> getSavedArticles(String uuid) {
        // No json column is selected here, so each Articles holds only the listed columns.
        return rows(Articles.class, "SELECT artid, magid, issueid, magname, issuename, title, short_desc, thumb, url"
                + " FROM saved_articles WHERE uid = ?", s(uuid));
    }

    public GetArticle getSavedArticle(String uuid, String artid) {
        // The full article is rebuilt from the stored JSON; null when it is not saved.
        ArrayList<GetArticle> articles = rows(GetArticle.class,
                "SELECT json FROM saved_articles WHERE uid = ? AND artid = ?", s(uuid), s(artid));
        return articles.isEmpty() ? null : articles.get(0);
    }

    public GetArticle getArticle(String uuid, String artid) {
        return getSavedArticle(uuid, artid);
    }

    // Saved magazine articles go by article id, saved news stories by their url.
    public void deleteSavedArticle(String id) {
        // Both tables are tried because the caller passes one id, which may be either kind.
        db.delete("saved_articles", "artid = ? OR url = ?", new String[]{s(id), s(id)});
        db.delete("news_saved_articles", "url = ?", new String[]{s(id)});
    }

    public void clearSavedArticles() {
        db.delete("saved_articles", null, null);
    }

    public NewsLiveModel getSavedNews(String uuid) {
        JsonArray articles = new JsonArray();
        // Each stored story is parsed back into a JSON element and gathered in order; a null json
        // is skipped.
        for (String json : strings("SELECT json FROM news_saved_articles WHERE uid = ?", s(uuid))) {
            if (json != null) {
                articles.add(GSON.fromJson(json, JsonElement.class));
            }
        }
        JsonObject model = new JsonObject();
        model.add("articles", articles);
        // Wrapping the stories as {"articles": [...]} lets Gson build a NewsLiveModel from them.
        // With nothing saved the array is empty.
        return GSON.fromJson(model, NewsLiveModel.class);
    }

    // ---- following

    public void follow(String keyword, String time, String uuid, String mid) {
        insertFollowing(keyword, time, uuid, mid);
    }

    public void insertFollowing(String keyword, String adate, String uid, String mid) {
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        values.put("adate", adate);
        values.put("uid", uid);
        values.put("mid", mid);
        // Appends, so following a keyword twice stores it twice; unfollow removes all copies.
        db.insert("following", null, values);
    }

    public void unfollow(String keyword) {
        db.delete("following", "keyword = ?", new String[]{s(keyword)});
    }

    public boolean isFollowed(String keyword) {
        return exists("SELECT keyword FROM following WHERE keyword = ?", s(keyword));
    }

    public ArrayList<String> getFollowedKeywords(String mid) {
        // Returns keywords followed without a magazine, plus those tied to this magazine.
        return strings("SELECT keyword FROM following WHERE mid IS NULL OR mid = '' OR mid = ?", s(mid));
    }

    public ArrayList<Followings> getFollowings(String uuid) {
        return rows(Followings.class, "SELECT keyword, adate, uid FROM following WHERE uid = ?", s(uuid));
    }

    public void clearFollowing() {
        db.delete("following", null, null);
    }

    public void insertFollowedTopic(String topic, String adate, String uid, String type) {
        ContentValues values = new ContentValues();
        values.put("keyword", topic);
        values.put("adate", adate);
        values.put("uid", uid);
        values.put("type", type);
        // Appends; deleteFollowedTopic removes every row of the topic.
        db.insert("news_following", null, values);
    }

    public void deleteFollowedTopic(String topic) {
        db.delete("news_following", "keyword = ?", new String[]{s(topic)});
    }

    public boolean isTopicFollowed(String topic) {
        return exists("SELECT keyword FROM news_following WHERE keyword = ?", s(topic));
    }

    public ArrayList<String> getFollowedTopics(String uuid) {
        return strings("SELECT keyword FROM news_following WHERE uid = ?", s(uuid));
    }

    // ---- notifications

    public void insertPushNotification(String type, String media, String message, String title, String data,
                                       String uniqId, String pd, String ed, String keyword) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("media", media);
        values.put("message", message);
        values.put("title", title);
        values.put("data", data);
        values.put("uniq_id", uniqId);
        values.put("pd", pd);
        values.put("ed", ed);
        values.put("keyword", keyword);
        // New notifications start unread.
        values.put("read_status", "0");
        db.insert("notifications", null, values);
    }

    public ArrayList<PushNotificationModel> getNotifications() {
        // rowid grows with each insert into this table, so the newest notification comes first.
        return rows(PushNotificationModel.class, "SELECT * FROM notifications ORDER BY rowid DESC");
    }

    // An empty id deletes every notification.
    public void deleteNotification(String uniqId) {
        if (uniqId == null || uniqId.equals("")) {
            clearNotifications();
        } else {
            // The id is non-empty here, so it binds directly.
            db.delete("notifications", "uniq_id = ?", new String[]{uniqId});
        }
    }

    public void deleteNotifications(ArrayList<String> uniqIds) {
        for (String uniqId : uniqIds) {
            // Each id gets its own delete; a null id becomes "".
            db.delete("notifications", "uniq_id = ?", new String[]{s(uniqId)});
        }
    }

    public void markNotificationRead(String uniqId) {
        ContentValues values = new ContentValues();
        values.put("read_status", "1");
        // Marks every notification that has this id.
        db.update("notifications", values, "uniq_id = ?", new String[]{s(uniqId)});
    }

    /**
     * This and the next two methods forward to markNotificationRead.
     */
    public void saveUniqId(String uniqId) {
        markNotificationRead(uniqId);
    }

    public void saveUniqueId(String uniqId) {
        markNotificationRead(uniqId);
    }

    public void updateUniqId(String uniqId) {
        markNotificationRead(uniqId);
    }

    public void clearNotifications() {
        db.delete("notifications", null, null);
    }

    // ---- types

    public static class Subscriptions {
        /**
         * The magazine list returned by getSubscriptions(String).
         */
        public final ArrayList<Purchases> items;

        Subscriptions(ArrayList<Purchases> items) {
            this.items = items;
        }
    }

    // ---- helpers

    private static String s(String value) {
        // rawQuery and delete throw IllegalArgumentException on a null bind argument, so arguments
        // pass through here first.
        return value == null ? "" : value;
    }

    private void upsertDownload(String mid, String eid, ContentValues values) {
        // Updates first, so when the edition's row exists only the given columns change. Zero rows
        // updated means there is none: the keys and the defaults below are added to values,
        // changing the caller's object, and a new row is inserted.
        if (db.update("downloads", values, "mid = ? AND eid = ?", new String[]{s(mid), s(eid)}) == 0) {
            values.put("mid", mid);
            values.put("eid", eid);
            if (!values.containsKey("status")) {
                // A row created by a reading update alone starts with status "0" and not deleted.
                values.put("status", "0");
            }
            if (!values.containsKey("deleted")) {
                values.put("deleted", "0");
            }
            // Never read yet: the "recently read" sort compares this value.
            if (!values.containsKey("last_read_milli_sec")) {
                values.put("last_read_milli_sec", "0");
            }
            db.insert("downloads", null, values);
        }
    }

    // "mag_lang='en',mag_lang='fr'" (the store_language preference) becomes "mag_lang IN (?, ?)";
    // an empty value or 'All' selects every language.
    private static String languageClause(String storeLanguage, String column, ArrayList<String> args) {
        if (storeLanguage == null || storeLanguage.equals("") || storeLanguage.contains("'All'")) {
            return "1 = 1";
        }
        StringBuilder clause = new StringBuilder();
        // Each comma-separated part gives the text between its first and last quote.
        // "mag_lang='en',mag_lang='fr'" adds "en" and "fr" to args and yields "(mag_lang IS NULL
        // OR mag_lang IN (?, ?))"; a part without two quotes is skipped.
        for (String part : storeLanguage.split(",")) {
            int start = part.indexOf('\'');
            int end = part.lastIndexOf('\'');
            if (start >= 0 && end > start) {
                clause.append(clause.length() == 0 ? "" : ", ").append("?");
                args.add(part.substring(start + 1, end));
            }
        }
        if (clause.length() == 0) {
            // No part held a quoted value, so no language filter applies.
            return "1 = 1";
        }
        return "(" + column + " IS NULL OR " + column + " IN (" + clause + "))";
    }

    private static String ageClause(String column) {
        // Both placeholders are bound to the age rating. An empty rating, or a row with no rating,
        // passes; otherwise the row's rating, as a number, must not exceed it.
        return "(" + column + " IS NULL OR " + column + " = '' OR ? = ''"
                + " OR CAST(" + column + " AS INTEGER) <= CAST(? AS INTEGER))";
    }

    private ContentValues magazineColumns(JsonObject json) {
        ContentValues values = new ContentValues();
        // Each column tries several member names, since the models name them differently. The
        // first one present wins, and none present gives "".
        values.put("mid", pick(json, "mid", "magId", "mag_id", "magazineId"));
        values.put("mn", pick(json, "mn", "magName", "mag_Name", "magazineName"));
        values.put("image", pick(json, "image", "imagePath", "and_lst_mag_img", "an_lmi"));
        values.put("mag_lang", pick(json, "mag_lang", "magLanguage", "langCode"));
        values.put("age_rate", pick(json, "age_rate", "ageRating"));
        return values;
    }

    // A model as a row: its JSON, plus the named columns taken from the JSON members of the same name.
    private static ContentValues row(Object model, String... columns) {
        JsonObject json = GSON.toJsonTree(model).getAsJsonObject();
        ContentValues values = new ContentValues();
        for (String column : columns) {
            // Columns are found through norm, so "iss_id" matches a member named issId or iss_id.
            values.put(column, pick(json, column));
        }
        // The whole model is kept, so rows can rebuild fields that have no column.
        values.put("json", json.toString());
        return values;
    }

    private static String pick(JsonObject json, String... names) {
        // Names are tried in the given order, so the first name decides priority, not the order of
        // the JSON members. Only primitives count: an object, array or JSON null is passed over,
        // and numbers or booleans come back as text such as "5" or "true".
        for (String name : names) {
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (norm(entry.getKey()).equals(norm(name)) && entry.getValue().isJsonPrimitive()) {
                    return entry.getValue().getAsString();
                }
            }
        }
        // No name matched.
        return "";
    }

    private static String norm(String name) {
        // "mag_Name" and "magName" both become "magname". Locale.US stops "I" from lowering to a
        // dotless i in a Turkish locale.
        return name.replace("_", "").toLowerCase(Locale.US);
    }

    private static Map<String, String> fieldNames(Class<?> type) {
        Map<String, String> names = new HashMap<>();
        // Walks up the class chain. A superclass field whose normalized name equals a subclass
        // field's is put later, so it replaces the subclass entry.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static and synthetic fields are left out; Gson skips them too.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    names.put(norm(field.getName()), field.getName());
                }
            }
        }
        return names;
    }

    private <T> ArrayList<T> rows(Class<T> type, String sql, String... args) {
        ArrayList<T> list = new ArrayList<>();
        Map<String, String> fields = fieldNames(type);
        Cursor cursor = db.rawQuery(sql, args);
        // The cursor is closed in finally, even when Gson fails on a row.
        try {
            int jsonColumn = cursor.getColumnIndex("json");
            while (cursor.moveToNext()) {
                JsonObject json = new JsonObject();
                // Starts from the stored JSON, or from an empty object when the query selected no
                // json or it is NULL.
                if (jsonColumn >= 0 && !cursor.isNull(jsonColumn)) {
                    json = GSON.fromJson(cursor.getString(jsonColumn), JsonObject.class);
                }
                // Each selected column whose name matches a field after norm overrides the JSON
                // under the field's own name, as a string. NULL cells and the json column are
                // skipped, and unmatched columns are dropped.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String field = fields.get(norm(cursor.getColumnName(i)));
                    if (i != jsonColumn && field != null && !cursor.isNull(i)) {
                        json.addProperty(field, cursor.getString(i));
                    }
                }
                // Gson builds the model from the merged object and converts the string values to
                // the fields' types.
                list.add(GSON.fromJson(json, type));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private ArrayList<String> strings(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Only the first column is read; a NULL cell adds null.
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private boolean exists(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            // True when the query returns at least one row.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
