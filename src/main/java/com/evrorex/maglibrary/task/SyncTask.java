/*
 * Pulls a user's purchases, favourites, bookmarks and followed keywords from a remote web service
 * into the local database on a background thread. A caller first runs one of the setup methods,
 * which store the context, service, database and credentials, and may also save the server's sync
 * markers to preferences. The caller then calls one start method, which passes a mode code, the
 * user id and the auth key to doInBackground. That method runs the sync steps chosen by the mode.
 * Each step compares a marker from the server's CheckSync with the value cached at setup and skips
 * the fetch when they match. When the work ends, onPostExecute tells the listener on the main
 * thread.
 */
package com.evrorex.maglibrary.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.CheckSync;
import com.evrorex.maglibrary.models.GetFollowing;
import com.evrorex.maglibrary.models.Mid;
import com.evrorex.maglibrary.models.MyFavourite;
import com.evrorex.maglibrary.models.PurchasedMagazine;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ErrorLogger;
import webservice.BookmarkWebService;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Params are always passed as mode code, user id, auth key, in that order, by the start methods
 * below.
 */
public class SyncTask extends AsyncTask<String, Void, Void> {

    /**
     * Mode codes go in as params[0]. Because they are all digit strings, equals and
     * equalsIgnoreCase give the same result on them.
     */
    private final String modeLive="1";
    private final String modeOrders="2";
    private final String modeFull="3";
    private final String modePartial="4";
    private final String modeFavourites="5";
    private final String modeAds="6";
    private final String modeIdle="7";
    private final String modeFavouritesAds="8";

    private Context context;
    private BookmarkWebService remoteApi;
    private DatabaseHelper localDb;

    private String userId,authKey,deviceId;
    /**
     * Marker values read from preferences at setup, before the new server markers are written, so
     * they hold the values from the previous sync.
     */
    private String lastFavouriteValue, lastAdValue, lastClipsValue, lastArticleValue, lastUserIssueValue, lastSubsValue, lastGoldValue, lastInterestValue, lastLiveFollowValue;
    private String lastSyncDate;
    private CheckSync syncState;
    private SyncListener listener;
    private boolean forceSync=false;

    /**
     * Each start method does nothing while context is null, which is the case until a setup method
     * has run. userId and authKey also come from setup, so setup must come first. The date passed
     * here replaces the one given at setup.
     */
    public void startLiveSync(String lastSyncDate){
        if(context!=null){
            this.lastSyncDate=lastSyncDate;
            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks rather than on
            // the serial default executor. An AsyncTask can execute only once, so a second start
            // call on the same instance throws IllegalStateException.
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,modeLive,userId,authKey);
        }
    }

    public void startOrdersSync(String lastSyncDate){
        if(context!=null){
            this.lastSyncDate=lastSyncDate;
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,modeOrders,userId,authKey);
        }
    }

    public void startFullSync(){
        if(context!=null){
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,modeFull,userId,authKey);
        }
    }

    public void startIdle(){
        if(context!=null){
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,modeIdle,userId,authKey);
        }
    }

    public void startForcedFavouriteSync(boolean arg){
        if(context!=null){
            this.forceSync=arg;
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,modeFavourites,userId,authKey);
        }
    }

    public void startForcedAdSync(boolean arg){
        if(context!=null){
            this.forceSync=arg;
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,modeAds,userId,authKey);
        }
    }

    public void startFavouritesAdsSync(){
        if(context!=null){
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,modeFavouritesAds,userId,authKey);
        }
    }

    @Override
    protected Void doInBackground(String... params) {

        // The service and database are created here only when setup passed null. A database
        // created here is opened only if it is not already open.
        if(remoteApi==null)
            remoteApi=new BookmarkWebService(context);
        if(localDb==null){
            localDb = new DatabaseHelper(context);
            if(!localDb.getDatabase().isOpen())
                localDb.open();
        }

        // params[2] (the auth key) goes to every step, and params[1] (the user id) goes only to
        // syncPurchases for analytics. Each step catches its own exceptions, so a failure in one
        // still lets the following steps run.
        if(params[0].equals(modeFavouritesAds)){
            syncFavourites(params[2]);
            syncBookmarks(params[2]);

        } else if (params[0].equals(modeLive)) {
            syncPurchases(params[2],params[1]);
            syncFavourites(params[2]);
            syncBookmarks(params[2]);
            syncFollowing(params[2]);

        } else if (params[0].equals(modeOrders)) {
        } else if (params[0].equals(modeFull)) {
            syncPurchases(params[2],params[1]);
            syncFavourites(params[2]);
            syncBookmarks(params[2]);
            syncFollowing(params[2]);
            doNothing();
        } else if (params[0].equals(modePartial)) {
            syncFavourites(params[2]);
            syncBookmarks(params[2]);
            syncFollowing(params[2]);
            doNothing();
        } else if (params[0].equalsIgnoreCase(modeFavourites)) {
        } else if (params[0].equalsIgnoreCase(modeAds)) {
        } else if (params[0].equalsIgnoreCase(modeIdle)) {//Do nothing

        }
        return null;
    }

    private void syncBookmarks(String x){
        try{
            ArrayList<Bookmarks> bookmarks=new ArrayList<>();
            // Fetch only when the server's sync value differs from the stored one
            if(syncState!=null && syncState.getAd()!=null && !syncState.getAd().equalsIgnoreCase("0")) {
                // For example, a server marker "5" and a stored "5" skip the fetch, so bookmarks
                // stays empty and nothing local is cleared. A missing syncState, or a null or "0"
                // marker, takes the else branch and always fetches.
                if(!lastAdValue.equalsIgnoreCase(syncState.getAd()))
                    bookmarks=remoteApi.getBookmarks(x,lastSyncDate,deviceId);
            }
            else {
                bookmarks=remoteApi.getBookmarks(x,lastSyncDate,deviceId);
            }
            // The local tables are replaced only when the service returns at least one bookmark. A
            // null or empty result keeps the old rows.
            if(bookmarks!=null && bookmarks.size()>0) {
                localDb.clearBookmarks();
                localDb.clearBookmarkData();
                localDb.insertBookmarks(bookmarks);
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Gated by the live-follow marker. It uses the same skip-or-fetch rule and the same
     * replace-only-when-non-empty rule as bookmarks.
     */
    private void syncFollowing(String x){
        try{
            ArrayList<GetFollowing> following=new ArrayList<>();
            if(syncState!=null && syncState.getTbl_live_follow()!=null && !syncState.getTbl_live_follow().equalsIgnoreCase("0")) {
                if(!lastLiveFollowValue.equalsIgnoreCase(syncState.getTbl_live_follow())) {
                    following=remoteApi.getFollowing(x,lastSyncDate,deviceId);
                }
            }
            else {
                following=remoteApi.getFollowing(x,lastSyncDate,deviceId);
            }
            if(following!=null && following.size()>0) {
                localDb.clearFollowing();
                for (GetFollowing follow : following) {
                    // Rows are inserted one at a time, each with an empty string as the last
                    // argument.
                    localDb.insertFollowing(follow.getKeyword(), follow.getAdate(), follow.getUid(),"");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Set when the object is constructed and used as the Flurry key when the purchase tracking
     * session opens.
     */
    private String sessionId= DeviceUtils.getFlurryApiKey();
    /**
     * x is the auth key and key is the user id. The user id only labels the analytics event sent
     * at the end.
     */
    private void syncPurchases(String x,String key){
        ArrayList<PurchasedMagazine> purchasedMagazines=new ArrayList<>();
        try{

            if(syncState!=null && syncState.getMy_interest()!=null && !syncState.getMy_interest().equalsIgnoreCase("0")) {
                if(!lastInterestValue.equalsIgnoreCase(syncState.getMy_interest()))
                    purchasedMagazines=remoteApi.getPurchasedMagazines(""+x,lastSyncDate,deviceId);
            }
            else {
                purchasedMagazines=remoteApi.getPurchasedMagazines(""+x,lastSyncDate,deviceId);
            }

            // With fewer than 4 purchases, any order ids saved under mag_orderid are submitted and
            // the list is fetched again. This includes zero purchases, which is also the result
            // when the fetch was skipped.
            if(purchasedMagazines!=null && purchasedMagazines.size()<4){
                String orderIds=AppPreferences.getInstance(context).getString("mag_orderid");
                if(orderIds.length()>0) {
                    orderIds.split(",");
                    // Current Unix time in whole seconds, e.g. 1700000000123 ms becomes
                    // "1700000000".
                    String time=String.valueOf(System.currentTimeMillis() / 1000L);
                    remoteApi.submitOrderIds(""+x,orderIds,time,lastSyncDate,deviceId);
                    purchasedMagazines=remoteApi.getPurchasedMagazines(""+x,lastSyncDate,deviceId);
                }
            }
            // Pending ids are removed whether or not they were submitted. Any purchase ids are
            // written back below.
            AppPreferences.getInstance(context).remove("mag_orderid");

            // Joins each purchase's cids with a leading comma, e.g. "12" and "7,9" give ",12,7,9",
            // and substring(1) then leaves "12,7,9".
            String cids="";
            if(purchasedMagazines!=null && purchasedMagazines.size()>0){
                for(int i=0;i<purchasedMagazines.size();i++)
                    cids+=","+purchasedMagazines.get(i).getCids();
            }
            if(cids.length()>0){
                cids=cids.substring(1,cids.length());
                // Both branches store cids under mag_orderid, and the line after them copies that
                // value into mag_temp_selected.
                if(cids.length()>3) {
                    AppPreferences.getInstance(context).putString("mag_orderid", cids);
                    AppPreferences.getInstance(context).putString("mag_temp_selected", AppPreferences.getInstance(context).getString("mag_orderid"));
                }
                else {
                    AppPreferences.getInstance(context).putString("mag_orderid", cids);
                }

                AppPreferences.getInstance(context).putString("mag_temp_selected", AppPreferences.getInstance(context).getString("mag_orderid"));
            }

            String cl="";
            // Maps each stored id to a magazine name through the local database and joins the
            // names with commas, e.g. ids "12,7" become "NameA,NameB".
            String value[]=AppPreferences.getInstance(context).getString("mag_orderid").split(",");
            for(int i=0;i<value.length;i++){
                if(i!=0)
                    cl+=","+localDb.getMagazineName(value[i]);
                else
                    cl=localDb.getMagazineName(value[i]);
            }

            // The Flurry session is opened just before the tracking call and closed right after
            // it, so the event is sent within its own session.
            FlurryAgent.onStartSession(context, sessionId);
            AnalyticsTracker2 tracker=new AnalyticsTracker2(context);
            tracker.trackMagazines(key,cl);
            FlurryAgent.onEndSession(context);

        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Gated by the favourites marker. It flattens the Mid values of every returned message into
     * one id list.
     */
    private void syncFavourites(String x){
        try{
            List<String> favouriteIds=new ArrayList<>();
            List<MyFavourite.Msg> msg=new ArrayList<>();
            if(syncState!=null && syncState.getMy_favourite()!=null && !syncState.getMy_favourite().equalsIgnoreCase("0")) {
                if(!lastFavouriteValue.equalsIgnoreCase(syncState.getMy_favourite()))
                    msg=remoteApi.getFavourites(x,lastSyncDate,deviceId);
            }
            else {
                msg=remoteApi.getFavourites(x,lastSyncDate,deviceId);
            }
            if(msg!=null && msg.size()>0) {
                for (int j = 0; j < msg.size(); j++) {
                    Mid m = msg.get(j).getMid();
                    if (m != null && m.getValues()!=null && m.getValues().size()>0) {
                        favouriteIds.addAll(m.getValues());
                    }
                }
            }
            // The table is replaced only when at least one id was found. All ids are saved with
            // the first message's lud, and fav_lst_ad_dt records the current time in seconds.
            if(favouriteIds.size()>0){
                localDb.clearFavourites();
                localDb.insertFavourites(favouriteIds,msg.get(0).getLud());

                ContentValues values=new ContentValues();
                values.put("fav_lst_ad_dt",System.currentTimeMillis() / 1000L);
                localDb.updateSyncDates(values);
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    private void doNothing() {
    }

    public interface SyncListener {
        void onSyncComplete();
    }

    /**
     * Runs on the main thread after doInBackground returns. Because each step catches its own
     * exceptions, the listener is called even when some steps failed.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(listener!=null)
            listener.onSyncComplete();
    }

    /**
     * Reads the cached markers before saveSyncTimestamps overwrites them. For example, with "3"
     * stored and "4" from the server, the field keeps "3", preferences become "4", and
     * syncFavourites fetches because "3" differs from "4".
     */
    private void loadSyncState(Context c){
        // The device's ANDROID_ID, sent with every fetch request.
        deviceId=Settings.Secure.getString(c.getContentResolver(), "android_id");

        lastFavouriteValue= AppPreferences.getInstance(c).getFavouriteSyncValue();
        lastAdValue= AppPreferences.getInstance(c).getAdSyncValue();
        lastClipsValue= AppPreferences.getInstance(c).getClipsSyncValue();
        lastArticleValue= AppPreferences.getInstance(c).getArticleSyncValue();
        lastUserIssueValue= AppPreferences.getInstance(c).getUserIssueSyncValue();
        lastSubsValue= AppPreferences.getInstance(c).getSubsSyncValue();
        lastGoldValue= AppPreferences.getInstance(c).getGoldSyncValue();
        lastInterestValue= AppPreferences.getInstance(c).getInterestSyncValue();
        lastLiveFollowValue= AppPreferences.getInstance(c).getLiveFollowSyncValue();

        saveSyncTimestamps(syncState);
    }

    /**
     * Only three markers are read here, and the others keep their current field values. The passed
     * values are then saved as the new markers.
     */
    private void initFromArgs(Context c,String forceS1,String forceS2,String forceS3){
        deviceId=Settings.Secure.getString(c.getContentResolver(), "android_id");
        lastFavouriteValue= AppPreferences.getInstance(c).getFavouriteSyncValue();
        lastAdValue= AppPreferences.getInstance(c).getAdSyncValue();
        lastClipsValue= AppPreferences.getInstance(c).getClipsSyncValue();

        saveSyncFlags(forceS1,forceS2,forceS3);
    }

    /**
     * The context must implement SyncListener, or the cast below throws ClassCastException. Server
     * markers are saved to preferences during this call.
     */
    public void setupAndLoadState(Context c, BookmarkWebService r, DatabaseHelper l, String u, String a, String ls, CheckSync sync){
        context=c;
        remoteApi=r;
        localDb=l;
        userId=u; authKey=a;
        listener = (SyncTask.SyncListener)c;
        this.lastSyncDate=ls;
        this.syncState=sync;

        loadSyncState(c);
    }

    /**
     * syncState is not assigned here, so unless an earlier setup set it, every step takes its
     * always-fetch branch.
     */
    public void setupAndInitArgs(Context c, BookmarkWebService r, DatabaseHelper l, String u, String a, String ls,String favouriteValue,String adValue,String clipValue){
        context=c;
        remoteApi=r;
        localDb=l;
        userId=u; authKey=a;
        listener = (SyncTask.SyncListener)c;
        this.lastSyncDate=ls;

        initFromArgs(context,favouriteValue,adValue,clipValue);
    }

    /**
     * Reads no preferences and no device id. Because syncState is null, every step fetches
     * unconditionally.
     */
    public void setupWithoutSync(Context c,SyncListener sl, BookmarkWebService r, DatabaseHelper l, String u, String a, String ls){
        this.context=c;
        this.remoteApi=r;
        this.localDb=l;
        this.userId=u;
        this.authKey=a;
        this.listener=sl;
        this.lastSyncDate=ls;
        this.syncState=null;
    }

    /**
     * A null, empty or "0" value is not saved, so the previously stored marker stays.
     */
    private void saveSyncFlags(String a,String b,String c){
        if(a!=null && !a.equalsIgnoreCase("") && !a.equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setFavouriteSyncValue(a);
        }
        if(b!=null && !b.equalsIgnoreCase("") && !b.equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setAdSyncValue(b);
        }
        if(c!=null  && !c.equalsIgnoreCase("") && !c.equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setClipsSyncValue(c);
        }
    }

    /**
     * Saves each of the nine server markers under the same rule: a null CheckSync, or a null,
     * empty or "0" field, leaves the stored value unchanged.
     */
    private void saveSyncTimestamps(CheckSync s){
        if(s!=null && s.getMy_favourite()!=null && !s.getMy_favourite().equalsIgnoreCase("") && !s.getMy_favourite().equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setFavouriteSyncValue(s.getMy_favourite());
        }
        if(s!=null && s.getAd()!=null && !s.getAd().equalsIgnoreCase("") && !s.getAd().equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setAdSyncValue(s.getAd());
        }
        if(s!=null && s.getMy_clips()!=null && !s.getMy_clips().equalsIgnoreCase("") && !s.getMy_clips().equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setClipsSyncValue(s.getMy_clips());
        }
        if(s!=null && s.getTbl_article()!=null && !s.getTbl_article().equalsIgnoreCase("") && !s.getTbl_article().equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setArticleSyncValue(s.getTbl_article());
        }
        if(s!=null && s.getUser_issue()!=null && !s.getUser_issue().equalsIgnoreCase("") && !s.getUser_issue().equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setUserIssueSyncValue(s.getUser_issue());
        }
        if(s!=null && s.getMag_subs()!=null && !s.getMag_subs().equalsIgnoreCase("") && !s.getMag_subs().equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setSubsSyncValue(s.getMag_subs());
        }
        if(s!=null && s.getMag_gold()!=null && !s.getMag_gold().equalsIgnoreCase("") && !s.getMag_gold().equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setGoldSyncValue(s.getMag_gold());
        }
        if(s!=null && s.getMy_interest()!=null && !s.getMy_interest().equalsIgnoreCase("") && !s.getMy_interest().equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setInterestSyncValue(s.getMy_interest());
        }
        if(s!=null && s.getTbl_live_follow()!=null && !s.getTbl_live_follow().equalsIgnoreCase("") && !s.getTbl_live_follow().equalsIgnoreCase("0")){
            AppPreferences.getInstance(context).setLiveFollowSyncValue(s.getTbl_live_follow());
        }
    }
}
