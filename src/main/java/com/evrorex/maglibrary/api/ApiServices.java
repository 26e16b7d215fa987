/*
 * Declares the backend's HTTP endpoints as Retrofit methods: calling one only builds a request
 * from its annotations, and nothing reaches the network until the returned Call is executed or
 * enqueued, once per Call. PostSettingActivity follows the usual path: it gets an implementation
 * from ApiServiceFactory.createCommunityPrimaryApi(), calls usrFollow, runs execute() on a
 * background thread and reads body(). GET methods carry their inputs as query parameters,
 * @FormUrlEncoded POSTs as form fields, and the other POSTs as a converted request body or
 * multipart parts, some with a token in the Authorization header. Replies decode into the declared
 * model types, stay raw as ResponseBody, or come back untyped as Object.
 */
package com.evrorex.maglibrary.api;

import com.evrorex.maglibrary.geofencing.mylocation.GeoModel;
import com.evrorex.maglibrary.loginnew.model.EmailExists;
import com.evrorex.maglibrary.loginnew.model.NewlogModel;
import com.evrorex.maglibrary.loginnew.model.UserNew;
import com.evrorex.maglibrary.models.AccentureModel;
import com.evrorex.maglibrary.models.AddBookMarkModel;
import com.evrorex.maglibrary.models.AddClipMark;
import com.evrorex.maglibrary.models.AdvertisementCampign;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.models.Banners;
import com.evrorex.maglibrary.models.BannersResponse;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.ChangeDevice;
import com.evrorex.maglibrary.models.CategoryMagazines;
import com.evrorex.maglibrary.models.CollectionsModel;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.DeleteArticle;
import com.evrorex.maglibrary.models.DeleteArticleResponse;
import com.evrorex.maglibrary.models.DeleteBookmark;
import com.evrorex.maglibrary.models.DeleteClippings;
import com.evrorex.maglibrary.models.DeletePost;
import com.evrorex.maglibrary.models.DetailArticleModel;
import com.evrorex.maglibrary.models.DynamoDbUpdation;
import com.evrorex.maglibrary.models.Feedback;
import com.evrorex.maglibrary.models.Flag;
import com.evrorex.maglibrary.models.GetArticle;
import com.evrorex.maglibrary.models.GetDetailedArticles;
import com.evrorex.maglibrary.models.GetFollowing;
import com.evrorex.maglibrary.models.GetLanguages;
import com.evrorex.maglibrary.models.GetMagGold;
import com.evrorex.maglibrary.models.GetUserSavedArticlesResp;
import com.evrorex.maglibrary.models.IsIssuePurchased;
import com.evrorex.maglibrary.models.IssueVersionNew;
import com.evrorex.maglibrary.models.LibUser;
import com.evrorex.maglibrary.models.LibrariesResponse;
import com.evrorex.maglibrary.models.LiveCategory;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.models.MagazineMetaDataNew;
import com.evrorex.maglibrary.models.MyFavourite;
import com.evrorex.maglibrary.models.NewsLanguageModel;
import com.evrorex.maglibrary.models.NewsLiveModel;
import com.evrorex.maglibrary.models.NewsSourceFeedModel;
import com.evrorex.maglibrary.models.PostModels;
import com.evrorex.maglibrary.models.PurchasedMagazine;
import com.evrorex.maglibrary.models.RelatedMagazine;
import com.evrorex.maglibrary.models.Status;
import com.evrorex.maglibrary.models.StoreID;
import com.evrorex.maglibrary.models.Stores;
import com.evrorex.maglibrary.models.SubscriptionPrice;
import com.evrorex.maglibrary.models.User;
import com.evrorex.maglibrary.models.UserAction;
import com.evrorex.maglibrary.models.UserFollow;
import com.evrorex.maglibrary.models.UserId;
import com.evrorex.maglibrary.models.UserProfileModel;
import com.evrorex.maglibrary.models.UserResponse;
import com.evrorex.maglibrary.models.ValidateLibCardResponse;
import com.evrorex.maglibrary.search.model.MagResponse;
import com.evrorex.maglibrary.search.model.PopularKeywords;
import com.evrorex.maglibrary.search.model.SearchModel;
import com.evrorex.maglibrary.search.model.discoverpages.DiscoverResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import requests.ValidateLibCardRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The backend's calls. Every factory in ApiServiceFactory builds this interface against its own
 * base URL; each path below is relative to the base URL of the factory its callers use.
 */
public interface ApiServices {

    // Store catalogue (magservices, maglists, mobile/v4/cl)

    @GET("getStores")
    Call<List<Stores>> getStores();

    /**
     * Takes no parameters, so the request is only the path resolved against the factory's base
     * URL; the reply is a list of StoreID rather than the Stores list from getStores.
     */
    @GET("getStoreId")
    Call<List<StoreID>> getStoreId();

    /**
     * Each map entry becomes one query parameter, in the map's iteration order; a null key or
     * value makes Retrofit throw IllegalArgumentException while building the request, so callers
     * must leave out entries they have no value for.
     */
    @GET("getCategories")
    Call<List<Category>> getCategories(@QueryMap Map<String, String> params);

    @GET("getLanguage")
    Call<List<GetLanguages>> getLanguage();

    /**
     * Map-based like getCategories: the parameter names sent are whatever keys the caller puts in,
     * and an empty map sends the bare path.
     */
    @GET("getMagazinesBasedOnCategory")
    Call<MagDataResponse> getMagazinesBasedOnCategory(@QueryMap Map<String, String> params);

    @GET("getCollections")
    Call<CollectionsModel> getCollections(@Query("type") String collectionType);

    /**
     * Four fixed query parameters in declaration order; for example ("us", "2", "7", "android")
     * builds getMagazineForCategories?cc=us&sid=2&cid=7&dev=android, and any null argument is left
     * out.
     */
    @GET("getMagazineForCategories")
    Call<CategoryMagazines> getMagazineForCategories(@Query("cc") String countryCode, @Query("sid") String storeId,
                                                     @Query("cid") String categoryId, @Query("dev") String device);

    @GET("getRelatedMagazinesBasedOnCategory")
    Call<MagDataResponse> getRelatedMagazinesBasedOnCategory(@QueryMap Map<String, String> params);

    /**
     * The age rating travels as its own age_rating parameter; passing null removes it from the
     * query instead of sending an empty value.
     */
    @GET("getMagazineRelated")
    Call<MagDataResponse> getMagazineRelated(@Query("mid") String magazineId, @Query("type") String type,
                                             @Query("sid") String storeId, @Query("age_rating") String ageRating);

    @GET("getMagazinesForSearch")
    Call<MagResponse> getMagazinesForSearch(@QueryMap Map<String, String> params);

    @GET("getLibraryMagazines")
    Call<MagDataResponse> getLibraryMagazines(@QueryMap Map<String, String> params);

    /**
     * Overloaded with the next method on the same path: this map form decodes the reply as a
     * single BannersResponse object, while the five-argument form decodes it as a list, so each
     * caller's choice must match the shape the server returns for its parameters.
     */
    @GET("getBanners")
    Call<BannersResponse> getBanners(@QueryMap Map<String, String> params);

    @GET("getBanners")
    Call<List<Banners>> getBanners(@Query("cc") String countryCode, @Query("sid") String storeId, @Query("type") String type,
                                   @Query("dev") String device, @Query("referrer") String referrer);

    /**
     * Sends only type, without the country, store, device and referrer parameters that the list
     * form of getBanners passes.
     */
    @GET("getVodafoneBanners")
    Call<List<Banners>> getVodafoneBanners(@Query("type") String type);

    /**
     * Same parameters as the list form of getBanners plus section, against its own path.
     */
    @GET("getBannersNewsPaper")
    Call<List<Banners>> getBannersNewsPaper(@Query("cc") String countryCode, @Query("sid") String storeId, @Query("type") String type,
                                            @Query("dev") String device, @Query("referrer") String referrer, @Query("section") String section);

    /**
     * Decodes into the same GetDetailedArticles type as the issue and article feeds below, so one
     * model carries all of these article lists.
     */
    @GET("getRecomonddedReads")
    Call<GetDetailedArticles> getRecomonddedReads(@QueryMap Map<String, String> params);

    @GET("getMagMetaData")
    Call<MagazineMetaDataNew> getMagMetaData(@QueryMap Map<String, String> params);

    /**
     * Declared as raw ResponseBody, so no converter runs; the caller reads the bytes itself and
     * must close the body, or the connection is not released.
     */
    @GET("getAppConfigAndroid")
    Call<ResponseBody> getAppConfigAndroid();

    @GET("getPopularKeywords")
    Call<List<PopularKeywords>> getPopularKeywords(@QueryMap Map<String, String> params);

    // Issues and articles

    @GET("getIssueDetails")
    Call<CurrentIssue> getIssueDetails(@QueryMap Map<String, String> params);

    /**
     * Like getIssueDetails it takes only a map, so which parameters reach the server is decided
     * entirely by the caller.
     */
    @GET("getMagIssues")
    Call<IssueVersionNew> getMagIssues(@QueryMap Map<String, String> params);

    /**
     * The version goes out under the short name v, the same name getSubscriptionPrice, getMagGold
     * and the ad campaign call use for their version value.
     */
    @GET("getEasyReadByIssue")
    Call<GetDetailedArticles> getEasyReadByIssue(@Query("issid") String issueId, @Query("sid") String storeId, @Query("v") String version);

    /**
     * Paging is by a string page number: ("12", "2") requests getIssueArticles?mid=12&page=2, and
     * the caller advances the page itself.
     */
    @GET("getIssueArticles")
    Call<GetDetailedArticles> getIssueArticles(@Query("mid") String magazineId, @Query("page") String page);

    @GET("getArticles")
    Call<GetDetailedArticles> getArticles(@Query("sid") String storeId, @Query("lang") String lang, @Query("cat") String categoryId,
                                          @Query("page") String page, @Query("age_rating") String ageRating);

    /**
     * Like getArticles but takes several category ids in one cids string; Retrofit sends that
     * string as given apart from percent-encoding, so joining the ids is up to the caller.
     */
    @GET("getArticlesForYou")
    Call<GetDetailedArticles> getArticlesForYou(@Query("sid") String storeId, @Query("lang") String lang, @Query("cids") String categoryIds,
                                                @Query("page") String page, @Query("age_rating") String ageRating);

    /**
     * The argument is the address: an absolute URL replaces the factory's base URL, while a
     * relative one is resolved against it, so this call can fetch articles from any host.
     */
    @GET
    Call<GetArticle> getDetailedArticle(@Url String url);

    /**
     * The artid placeholder appears twice and both are filled with the same value, so ("5", "77",
     * "901") gives articles/5/77/901/901.json; path values are percent-encoded, so a slash inside
     * an id cannot add segments.
     */
    @GET("articles/{mid}/{issid}/{artid}/{artid}.json")
    Call<GetArticle> getArticleDetailsByID(@Path("mid") String magazineId, @Path("issid") String issueId, @Path("artid") String articleId);

    // Users, sign-in and account (services, mobile/v4/nl, library v8)

    @FormUrlEncoded
    @POST("guestAuth")
    Call<UserNew> guestAuth(@Field("udid") String udid, @Field("cc") String countryCode, @Field("os") String os);

    /**
     * Sends only email, type and the two flags, with no password; any null argument is left out of
     * the form body.
     */
    @FormUrlEncoded
    @POST("getLoginAuth")
    Call<NewlogModel> getLoginAuth(@Field("email") String email, @Field("type") String type, @Field("is_nl") String isNl,
                                   @Field("device") String device);

    /**
     * The password travels as an ordinary url-encoded form field in the body next to the profile
     * fields; each null argument is omitted from the body.
     */
    @FormUrlEncoded
    @POST("checkEmailExistsOrNot")
    Call<EmailExists> checkEmailExistsOrNot(@Field("email") String email, @Field("password") String password, @Field("name") String name,
                                            @Field("os") String os, @Field("udid") String udid, @Field("reg_id") String regId,
                                            @Field("cc") String countryCode, @Field("appver") String appVersion, @Field("type") String type,
                                            @Field("is_nl") String isNl, @Field("device") String device);

    /**
     * Posts the email and otp together with most of the same device and referral fields as
     * createAccount and signInWithPassword, and like them decodes a UserNew.
     */
    @FormUrlEncoded
    @POST("getUserVerify")
    Call<UserNew> getUserVerify(@Field("email") String email, @Field("otp") String otp, @Field("cc") String countryCode,
                                @Field("appver") String appVersion, @Field("name") String name, @Field("dev") String dev,
                                @Field("type") String type, @Field("uid") String uid, @Field("udid") String udid,
                                @Field("reg_id") String regId, @Field("ctp") String cleverTapId, @Field("referrer") String referrer,
                                @Field("is_nl") String isNl, @Field("device") String device);

    @FormUrlEncoded
    @POST("createAccount")
    Call<UserNew> createAccount(@Field("appver") String appVersion, @Field("lname") String lastName, @Field("cc") String countryCode,
                                @Field("dev") String dev, @Field("email") String email, @Field("name") String name,
                                @Field("password") String password, @Field("reg_id") String regId, @Field("type") String type,
                                @Field("udid") String udid, @Field("uid") String uid, @Field("ctp") String cleverTapId,
                                @Field("referrer") String referrer, @Field("is_nl") String isNl, @Field("device") String device);

    /**
     * Its argument order differs from createAccount's, so callers must pass values by position to
     * this signature rather than reuse another call's argument list.
     */
    @FormUrlEncoded
    @POST("signInWithPassword")
    Call<UserNew> signInWithPassword(@Field("email") String email, @Field("password") String password, @Field("type") String type,
                                     @Field("udid") String udid, @Field("reg_id") String regId, @Field("dev") String dev,
                                     @Field("cc") String countryCode, @Field("appver") String appVersion, @Field("name") String name,
                                     @Field("uid") String uid, @Field("ctp") String cleverTapId, @Field("referrer") String referrer,
                                     @Field("is_nl") String isNl, @Field("device") String device);

    @FormUrlEncoded
    @POST("submitEmailPreferences")
    Call<Object> submitEmailPreferences(@FieldMap Map<String, String> answers);

    /**
     * Posts a refresh token as a form field together with the user, device and referrer fields,
     * and decodes the answer into its own model.
     */
    @FormUrlEncoded
    @POST("accentureUserValidityCheck")
    Call<AccentureModel> accentureUserValidityCheck(@Field("refresh_token") String refreshToken, @Field("uid") String uid,
                                                    @Field("os") String os, @Field("device_type") String deviceType,
                                                    @Field("device") String device, @Field("referrer") String referrer);

    @FormUrlEncoded
    @POST("unlinkusr")
    Call<Status> unlinkusr(@Field("uuid") String uuid);

    @FormUrlEncoded
    @POST("sendMobEmailOTP")
    Call<AuthResponse> sendMobEmailOTP(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("userLogin")
    Call<AuthResponse> userLogin(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("linkFirebaseMob")
    Call<AuthResponse> linkFirebaseMob(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("managePassword")
    Call<AuthResponse> managePassword(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("validateCoupon")
    Call<AuthResponse> validateCoupon(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("checkEdzterSync")
    Call<AuthResponse> checkEdzterSync(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    /**
     * Unlike its neighbours, which share the header-plus-field-map form, it decodes into
     * UserResponse rather than AuthResponse.
     */
    @FormUrlEncoded
    @POST("updateUserDetails")
    Call<UserResponse> updateUserDetails(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    // Libraries

    @GET("getLibraries")
    Call<LibrariesResponse> getLibraries(@Header("Authorization") String token, @Query("query") String query, @Query("page") String page);

    /**
     * Sends the ValidateLibCardRequest as the request body through the factory's converter instead
     * of as form fields, with the token in the Authorization header.
     */
    @POST("validateLibraryCard")
    Call<ValidateLibCardResponse> validateLibraryCard(@Header("Authorization") String token, @Body ValidateLibCardRequest request);

    /**
     * A GET with the key passed as a query parameter, so the key appears in the request URL
     * itself.
     */
    @GET("getUserLib")
    Call<List<LibUser>> getUserLib(@Query("uid") String uid, @Query("key") String key, @Query("dev") String dev,
                                   @Query("cc") String countryCode, @Query("sid") String storeId);

    /**
     * Same field-map form as the calls above, but with no Authorization header.
     */
    @FormUrlEncoded
    @POST("checkSrz")
    Call<AuthResponse> checkSrz(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getIsEvrorexLibUserPurchased")
    Call<IsIssuePurchased> getIsEvrorexLibUserPurchased(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    // Purchases and prices

    @GET("getSubscriptionPrice")
    Call<SubscriptionPrice> getSubscriptionPrice(@Query("mid") String magazineId, @Query("v") String version);

    /**
     * Fourteen string fields; price and currency are strings too, so the caller formats the
     * amount, for example "4.99" with "USD", before it is sent.
     */
    @FormUrlEncoded
    @POST("insertGoldPurchase")
    Call<Flag> insertGoldPurchase(@Field("uid") String uid, @Field("sku") String sku, @Field("purchase_data") String purchaseData,
                                  @Field("udid") String udid, @Field("plan") String plan, @Field("coupon") String coupon,
                                  @Field("cc") String countryCode, @Field("server") String server, @Field("referrer") String referrer,
                                  @Field("advertising_id") String advertisingId, @Field("device_type") String deviceType,
                                  @Field("device") String device, @Field("price") String price, @Field("currency") String currency);

    /**
     * Field-for-field identical to insertGoldPurchase; only the path differs, so which one runs is
     * decided entirely by the caller.
     */
    @FormUrlEncoded
    @POST("insertGoldPurchaseTesting")
    Call<Flag> insertGoldPurchaseTesting(@Field("uid") String uid, @Field("sku") String sku, @Field("purchase_data") String purchaseData,
                                         @Field("udid") String udid, @Field("plan") String plan, @Field("coupon") String coupon,
                                         @Field("cc") String countryCode, @Field("server") String server, @Field("referrer") String referrer,
                                         @Field("advertising_id") String advertisingId, @Field("device_type") String deviceType,
                                         @Field("device") String device, @Field("price") String price, @Field("currency") String currency);

    @FormUrlEncoded
    @POST("insertSingleIssuePurchaseGoogle")
    Call<Flag> insertSingleIssuePurchaseGoogle(@Field("issue_id") String issueId, @Field("uid") String uid, @Field("udid") String udid,
                                               @Field("server") String server, @Field("purchase_data") String purchaseData,
                                               @Field("referrer") String referrer, @Field("device_type") String deviceType,
                                               @Field("device") String device, @Field("price") String price, @Field("currency") String currency);

    /**
     * Carries converted_price and edition_price besides price, each a caller-formatted string, so
     * the server receives exactly the text passed in.
     */
    @FormUrlEncoded
    @POST("insertPurchaseNew_new")
    Call<Flag> insertPurchaseNew_new(@Field("uid") String uid, @Field("mid") String mid, @Field("period") String period,
                                     @Field("converted_price") String convertedPrice, @Field("udid") String udid,
                                     @Field("server") String server, @Field("payment_mode") String paymentMode,
                                     @Field("purchase_data") String purchaseData, @Field("cc") String countryCode,
                                     @Field("coupon") String coupon, @Field("edition_price") String editionPrice,
                                     @Field("referrer") String referrer, @Field("device_type") String deviceType,
                                     @Field("device") String device, @Field("price") String price, @Field("currency") String currency);

    /**
     * Sends the price in two forms, price with its currency and price_usd, both as strings.
     */
    @FormUrlEncoded
    @POST("upgradeAccount")
    Call<Flag> upgradeAccount(@Field("uid") String uid, @Field("sku") String sku, @Field("purchase_data") String purchaseData,
                              @Field("price") String price, @Field("currency") String currency, @Field("price_usd") String priceUsd,
                              @Field("cc") String countryCode);

    /**
     * A form POST despite the read-like name, with thirteen fields; from_notification, v and rv
     * are passed through as given strings.
     */
    @FormUrlEncoded
    @POST("getIsUserPurchasedDevPost")
    Call<IsIssuePurchased> getIsUserPurchasedDevPost(@Field("type") String type, @Field("sid") String storeId, @Field("mid") String mid,
                                                     @Field("edition_id") String editionId, @Field("uid") String uid,
                                                     @Field("is_gold") String isGold, @Field("udid") String udid, @Field("os") String os,
                                                     @Field("dev") String dev, @Field("from_notification") String fromNotification,
                                                     @Field("reg_id") String regId, @Field("v") String version, @Field("rv") String rv);

    /**
     * The same thirteen fields in the same order as getIsUserPurchasedDevPost plus a trailing
     * libId, so the two calls differ only in path and that one field.
     */
    @FormUrlEncoded
    @POST("getIsUserPurchasedLibraryPost")
    Call<IsIssuePurchased> getIsUserPurchasedLibraryPost(@Field("type") String type, @Field("sid") String storeId, @Field("mid") String mid,
                                                         @Field("edition_id") String editionId, @Field("uid") String uid,
                                                         @Field("is_gold") String isGold, @Field("udid") String udid, @Field("os") String os,
                                                         @Field("dev") String dev, @Field("from_notification") String fromNotification,
                                                         @Field("reg_id") String regId, @Field("v") String version, @Field("rv") String rv,
                                                         @Field("libId") String libId);

    // News (cdnlive, newsfeeds, live)

    @GET("getLiveCategories")
    Call<List<LiveCategory>> getLiveCategories(@Query("lang") String lang, @Query("country") String country);

    /**
     * Page is a string: ("en", "1", "us") requests getTopNews?lang=en&page=1&cc=us.
     */
    @GET("getTopNews")
    Call<NewsLiveModel> getTopNews(@Query("lang") String lang, @Query("page") String page, @Query("cc") String countryCode);

    /**
     * Takes x first, then country, language, category and page; each null argument is dropped from
     * the query.
     */
    @GET("getCategoryArticlesbyPage")
    Call<NewsLiveModel> getCategoryArticlesbyPage(@Query("x") String x, @Query("cc") String countryCode, @Query("lang") String lang,
                                                  @Query("cat") String categoryId, @Query("page") String page);

    @GET("getLanguages")
    Call<List<NewsLanguageModel>> getLanguages();

    /**
     * Filters by a single feed id, whereas getLiveSource also narrows by catId.
     */
    @GET("getSourceFeeds")
    Call<NewsSourceFeedModel> getSourceFeeds(@Query("feedId") String feedId);

    @GET("getLiveSource")
    Call<NewsLiveModel> getLiveSource(@Query("feedId") String feedId, @Query("catId") String categoryId);

    /**
     * Like getDetailedArticle, the argument is the address: an absolute one replaces the base URL
     * and a relative one resolves against it; the reply decodes into DetailArticleModel.
     */
    @GET
    Call<DetailArticleModel> getNewsArticle(@Url String path);

    /**
     * The url is sent as a query value and percent-encoded, so its own & and = characters stay
     * inside this one parameter instead of splitting it.
     */
    @GET("getRelatedMagazines")
    Call<List<RelatedMagazine>> getRelatedMagazines(@Query("dev") String dev, @Query("url") String url);

    /**
     * All six values are form fields; status and type are sent as the caller's strings, leaving
     * their meaning to the server.
     */
    @FormUrlEncoded
    @POST("deleteFollowing")
    Call<DynamoDbUpdation> deleteFollowing(@Field("lang") String lang, @Field("uuid") String uuid, @Field("status") String status,
                                           @Field("type") String type, @Field("keyword") String keyword, @Field("os") String os);

    /**
     * Thirteen short-named form fields with a raw ResponseBody reply, which the caller must close;
     * null arguments are omitted from the form.
     */
    @FormUrlEncoded
    @POST("sendNotificationSettings")
    Call<ResponseBody> sendNotificationSettings(@Field("reg_id") String regId, @Field("timezone") String timezone, @Field("os") String os,
                                                @Field("visitor_country") String visitorCountry, @Field("visitor_lang") String visitorLang,
                                                @Field("dt") String dt, @Field("st_time") String stTime, @Field("sel") String sel,
                                                @Field("tim") String tim, @Field("lmt") String lmt, @Field("bn") String bn,
                                                @Field("uuid") String uuid, @Field("uid") String uid);

    // Search

    @POST("getAllArticles")
    Call<Object> getAllArticles(@Body SearchModel searchModel);

    /**
     * Takes the same SearchModel body as getAllArticles, and both decode the reply as an untyped
     * Object that the caller has to inspect.
     */
    @POST("getAllMagazines")
    Call<Object> getAllMagazines(@Body SearchModel searchModel);

    /**
     * Map-based GET like getCategories, so a null key or value in the map throws before anything
     * is sent.
     */
    @GET("getDiscoverPages")
    Call<DiscoverResponse> getDiscoverPages(@QueryMap Map<String, String> params);

    // Community

    @GET("getPosts")
    Call<PostModels> getPosts(@Query("uid") String uid, @Query("post_uid") String postUserId, @Query("sid") String storeId,
                              @Query("lang") String lang, @Query("page") String page);

    @GET("getPostDetails")
    Call<PostModels> getPostDetails(@Query("postid") String postId, @Query("uid") String uid);

    @GET("communityUserProfile")
    Call<List<UserProfileModel>> communityUserProfile(@Query("uid") String uid, @Query("viewer") String viewerId);

    /**
     * PostSettingActivity calls this with the group id as target_id, type "1" and action "1" to
     * follow or "2" to unfollow, runs it with execute() off the main thread and checks the
     * UserFollow status for "Success".
     */
    @FormUrlEncoded
    @POST("usrFollow")
    Call<UserFollow> usrFollow(@Field("target_id") String targetId, @Field("uid") String uid, @Field("type") String type,
                               @Field("action") String action);

    @FormUrlEncoded
    @POST("deletePost")
    Call<DeletePost> deletePost(@Field("postid") String postId, @Field("uid") String uid);

    @FormUrlEncoded
    @POST("usrAction")
    Call<UserAction> usrAction(@Field("uid") String uid, @Field("post_id") String postId, @Field("liked_user_id") String likedUserId,
                               @Field("post_user_id") String postUserId, @Field("liked_user_store_id") String likedUserStoreId);

    @GET("getPostLikes")
    Call<List<UserProfileModel>> getPostLikes(@Query("postid") String postId, @Query("uid") String uid);

    /**
     * Same list-of-profiles reply as getPostLikes and communityUserProfile, here with uid and type
     * as query values.
     */
    @GET("getUserFollowers")
    Call<List<UserProfileModel>> getUserFollowers(@Query("uid") String uid, @Query("type") String type);

    /**
     * friends is a single string, so any list of ids must be joined by the caller before sending;
     * the reply reuses the UserFollow type.
     */
    @FormUrlEncoded
    @POST("addFbFrnd")
    Call<UserFollow> addFbFrnd(@Field("uuid") String uuid, @Field("friends") String friends);

    /**
     * Twelve form fields with the profile, including the image URL and an is_fb_usr flag sent as
     * text.
     */
    @FormUrlEncoded
    @POST("registerFbUser")
    Call<User> registerFbUser(@Field("uuid") String uuid, @Field("fb_id") String fbId, @Field("name") String name,
                              @Field("email") String email, @Field("birthday") String birthday, @Field("gender") String gender,
                              @Field("image") String imageUrl, @Field("is_fb_usr") String isFbUser, @Field("cc") String countryCode,
                              @Field("reg_id") String regId, @Field("lang") String language, @Field("udid") String udid);

    @FormUrlEncoded
    @POST("changeDevice")
    Call<ChangeDevice> changeDevice(@Field("reg_id") String regId, @Field("udid") String udid, @Field("uuid") String uuid);

    // Saved articles (usrmeta)

    @POST("getUserSavedArticles")
    Call<GetUserSavedArticlesResp> getUserSavedArticles(@Header("Authorization") String token, @Body UserId userId);

    /**
     * Like getUserSavedArticles, a POST whose converted body, here the DeleteArticle to remove,
     * goes with the token in the Authorization header.
     */
    @POST("deleteArticle")
    Call<DeleteArticleResponse> deleteArticle(@Header("Authorization") String token, @Body DeleteArticle deleteArticle);

    // Ads, geofence, feedback

    @GET("getAdCampaign")
    Call<AdvertisementCampign> getAdCampaign(@Query("type") String type, @Query("pcat") String pcat, @Query("origin_code") String originCode,
                                             @Query("platform") String platform, @Query("status") String status, @Query("is_test") String isTest,
                                             @Query("keyword") String keyword, @Query("mag_language") String magLanguage,
                                             @Query("lib_id") String libId, @Query("mid") String mid, @Query("mag_gold") String magGold,
                                             @Query("os") String os, @Query("iid") String issueId, @Query("scat") String scat,
                                             @Query("sid") String storeId, @Query("cc") String countryCode, @Query("uid") String uid,
                                             @Query("lang") String lang, @Query("pub_id") String pubId, @Query("v") String version);

    /**
     * Sends the first nineteen of getAdCampaign's twenty query parameters, leaving out v, against
     * a separate path.
     */
    @GET("getAdCampaignDev")
    Call<AdvertisementCampign> getAdCampaignDev(@Query("type") String type, @Query("pcat") String pcat, @Query("origin_code") String originCode,
                                                @Query("platform") String platform, @Query("status") String status, @Query("is_test") String isTest,
                                                @Query("keyword") String keyword, @Query("mag_language") String magLanguage,
                                                @Query("lib_id") String libId, @Query("mid") String mid, @Query("mag_gold") String magGold,
                                                @Query("os") String os, @Query("iid") String issueId, @Query("scat") String scat,
                                                @Query("sid") String storeId, @Query("cc") String countryCode, @Query("uid") String uid,
                                                @Query("lang") String lang, @Query("pub_id") String pubId);

    /**
     * Eighteen form fields; count and page are strings, so a number such as 3 is sent as "3" after
     * the caller converts it, and the raw ResponseBody reply must be closed by the caller.
     */
    @FormUrlEncoded
    @POST("trackAdCampaign")
    Call<ResponseBody> trackAdCampaign(@Field("campid") String campaignId, @Field("random_token") String randomToken,
                                       @Field("pub_id") String pubId, @Field("aid") String aid, @Field("uuid") String uuid,
                                       @Field("platform") String platform, @Field("os") String os, @Field("udid") String udid,
                                       @Field("interid") String interId, @Field("mid") String mid, @Field("page") String page,
                                       @Field("session") String session, @Field("type") String type, @Field("cc") String countryCode,
                                       @Field("origin_code") String originCode, @Field("sid") String storeId, @Field("count") String count,
                                       @Field("issue_id") String issueId);

    /**
     * Coordinates and motion values go as strings formatted by the caller, for example lat "12.5"
     * and lng "77.6"; in_background and transition are passed through as given.
     */
    @FormUrlEncoded
    @POST("getGeoFence")
    Call<GeoModel> getGeoFence(@Field("uid") String uid, @Field("udid") String udid, @Field("lat") String lat, @Field("lng") String lng,
                               @Field("os") String os, @Field("accuracy") String accuracy, @Field("h_accuracy") String hAccuracy,
                               @Field("altitude") String altitude, @Field("speed") String speed, @Field("device") String device,
                               @Field("is_test") String isTest, @Field("in_background") String inBackground,
                               @Field("transition") String transition);

    /**
     * Posts the position with device, referrer and ext_portal_id, without getGeoFence's accuracy,
     * altitude, speed, is_test, in_background or transition fields.
     */
    @FormUrlEncoded
    @POST("getTcsGeoFence")
    Call<GeoModel> getTcsGeoFence(@Field("uid") String uid, @Field("udid") String udid, @Field("lat") String lat, @Field("lng") String lng,
                                  @Field("os") String os, @Field("device") String device, @Field("referrer") String referrer,
                                  @Field("ext_portal_id") String extPortalId);

    /**
     * The same Feedback type is both the request body and the decoded reply.
     */
    @POST("postUserFeedback")
    Call<Feedback> postUserFeedback(@Header("Authorization") String token, @Body Feedback feedback);

    // Bookmarks, clippings, favourites, follows, purchases and gold (userlibrary), used by
    // BookmarkWebService and AddFavouriteTask

    @FormUrlEncoded
    @POST("getBookmarks")
    Call<ArrayList<Bookmarks>> getBookmarks(@Field("uid") String uid, @Field("lud") String lastSyncDate, @Field("udid") String udid);

    /**
     * addBookmark, deleteBookmark and deleteClippings all post a UserId body; the caller fills it
     * for each operation, while the path selects the operation and the reply type.
     */
    @POST("addBookmark")
    Call<AddBookMarkModel> addBookmark(@Body UserId userId);

    @POST("deleteBookmark")
    Call<DeleteBookmark> deleteBookmark(@Body UserId userId);

    @Multipart
    @POST("addClip")
    Call<AddClipMark> addClip(@Part("uid") RequestBody uid, @Part("mag_id") RequestBody magazineId, @Part("issue_id") RequestBody issueId,
                              @Part MultipartBody.Part image, @Part("page") RequestBody page, @Part("platform") RequestBody platform,
                              @Part("title") RequestBody title, @Part("customer_id") RequestBody customerId);

    @POST("deleteClippings")
    Call<DeleteClippings> deleteClippings(@Body UserId userId);

    /**
     * lud carries the last sync date, the same field name used by getBookmarks, getFollowing and
     * the purchase and gold calls below; the reply is a list of MyFavourite.Msg items.
     */
    @FormUrlEncoded
    @POST("getFavourites")
    Call<ArrayList<MyFavourite.Msg>> getFavourites(@Field("uid") String uid, @Field("lud") String lastSyncDate, @Field("udid") String udid);

    /**
     * Adds the token header to a form post; action is a caller-supplied string sent with the
     * magazine id and name.
     */
    @FormUrlEncoded
    @POST("addFavourite")
    Call<Status> addFavourite(@Header("Authorization") String token, @Field("uid") String uid, @Field("mid") String mid,
                              @Field("mn") String magazineName, @Field("action") String action, @Field("udid") String udid);

    @FormUrlEncoded
    @POST("getFollowing")
    Call<ArrayList<GetFollowing>> getFollowing(@Field("uid") String uid, @Field("lud") String lastSyncDate, @Field("udid") String udid);

    /**
     * Same fields as getSubscribedMagazines, but its reply decodes into typed PurchasedMagazine
     * items, while that call leaves each element untyped.
     */
    @FormUrlEncoded
    @POST("getPurchasedMagazines")
    Call<ArrayList<PurchasedMagazine>> getPurchasedMagazines(@Header("Authorization") String token, @Field("uid") String uid,
                                                             @Field("lud") String lastSyncDate, @Field("udid") String udid,
                                                             @Field("dev") String dev);

    @FormUrlEncoded
    @POST("getSubscribedMagazines")
    Call<ArrayList<Object>> getSubscribedMagazines(@Header("Authorization") String token, @Field("uid") String uid,
                                                   @Field("lud") String lastSyncDate, @Field("udid") String udid,
                                                   @Field("dev") String dev);

    /**
     * The orderIds argument is sent under the field name cids and time under ts.
     */
    @FormUrlEncoded
    @POST("submitOrderIds")
    Call<Status> submitOrderIds(@Field("uid") String uid, @Field("cids") String orderIds, @Field("ts") String time,
                                @Field("lud") String lastSyncDate, @Field("udid") String udid);

    /**
     * getMagGold and fetchMagGold return the same list type; this one sends a version v, the other
     * a device string.
     */
    @FormUrlEncoded
    @POST("getMagGold")
    Call<ArrayList<GetMagGold>> getMagGold(@Field("uid") String uid, @Field("lud") String lastSyncDate, @Field("v") String version,
                                           @Field("udid") String udid);

    @FormUrlEncoded
    @POST("fetchMagGold")
    Call<ArrayList<GetMagGold>> fetchMagGold(@Field("uid") String uid, @Field("lud") String lastSyncDate, @Field("device") String deviceInfo,
                                             @Field("udid") String udid);

    /**
     * The category ids go under cids as one caller-built string, together with a ts time value and
     * the client info.
     */
    @FormUrlEncoded
    @POST("updateInterests")
    Call<Status> updateInterests(@Field("uid") String uid, @Field("cids") String categoryIds, @Field("ts") String time,
                                 @Field("client") String clientInfo, @Field("udid") String udid);
}
