/*
 * Builds Retrofit implementations of the ApiServices interface, one static factory per backend
 * base URL, with each URL passed through Backend.url before Retrofit sees it. Each factory picks
 * one of three HTTP setups: createDefaultClient (150-second timeouts, no retry on connection
 * failure, body logging in dev mode), createCachedClient (the same settings plus the shared disk
 * cache and the ten-minute Cache-Control rewrite), or no client at all, which leaves Retrofit to
 * build a plain OkHttpClient with library defaults. The only mutable shared state is sharedCache,
 * which is created lazily inside the synchronized createCachedClient. createMaglistsApi also wraps
 * its service in a dynamic proxy that drops null map values before delegating. No call order is
 * required.
 */
package app.network;

import com.facebook.FacebookSdk;
import app.config.Backend;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.utils.DeviceUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each factory builds a new Retrofit instance, and a new OkHttpClient where one is set, on every
 * call, so returned services share no connection pool; the cached ones share one Cache. All of
 * them implement the same ApiServices interface; only the base URL and client differ. Relative
 * endpoint paths are appended to the base URL: "list" against a base ending in maglists/prod/
 * becomes maglists/prod/list, while "/list" drops that path and goes to the host's /list.
 */
public class ApiServiceFactory {

    // One response cache for every cached client, since they all use the same directory.
    private static Cache sharedCache;

    // Lets responses be cached for ten minutes regardless of what the server sends.
    private static final Interceptor cacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The response is fetched first and then rebuilt, so this header replaces any
            // Cache-Control the server sent. Because the interceptor is registered as a network
            // interceptor, the cache sees the rewritten header when it decides whether to store
            // the response.
            Response response = chain.proceed(chain.request());
            // TimeUnit turns 10 minutes into 600 seconds, so the header sent on is "public,
            // max-age=600".
            final int maxAge = (int) TimeUnit.MINUTES.toSeconds(10);
            return response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .build();
        }
    };

    /**
     * The service built here is reached only through the proxy below, which passes every call on
     * to it after filtering map arguments.
     */
    public static ApiServices createMaglistsApi() {
        ApiServices api = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://sls.publisher.example/maglists/prod/"))
                .build().create(ApiServices.class);
        // The screens build their query maps with a null for a filter they do not have (a grid
        // opened without a library has no libID); such a parameter is left out of the query.
        return (ApiServices) Proxy.newProxyInstance(ApiServices.class.getClassLoader(), new Class<?>[]{ApiServices.class},
                (proxy, method, args) -> {
                    // Proxy hands a null args array to the handler for methods with no parameters,
                    // so the null check lets those calls fall straight through to invoke.
                    for (int i = 0; args != null && i < args.length; i++) {
                        // Every Map argument is filtered, whichever annotation the matching
                        // ApiServices parameter carries, not only query maps.
                        if (args[i] instanceof Map) {
                            // Filtering a copy leaves the caller's map untouched and also works
                            // when the caller passed an unmodifiable map. The copy is a HashMap,
                            // so parameters come out in hash order rather than the caller's
                            // insertion order.
                            Map<Object, Object> query = new HashMap<>((Map<?, ?>) args[i]);
                            // Removing through the values view deletes whole entries. For example,
                            // {libID=null, page=2} becomes {page=2}, and a map holding only nulls
                            // becomes empty.
                            query.values().removeIf(Objects::isNull);
                            args[i] = query;
                        }
                    }
                    try {
                        // Calling the real Retrofit service with the rewritten args yields the
                        // same return value, typically a Call, that a direct call would have
                        // produced.
                        return method.invoke(api, args);
                    } catch (InvocationTargetException e) {
                        // Reflection wraps anything the real method throws in
                        // InvocationTargetException; rethrowing the cause gives callers the
                        // original exception instead of the wrapper.
                        throw e.getCause();
                    }
                });
    }

    /**
     * Uses the same base URL as createMaglistsApi but the cached client and no proxy, so null map
     * values reach Retrofit unchanged.
     */
    public static ApiServices createMaglistsCachedApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createCachedClient())
                .baseUrl(Backend.url("https://sls.publisher.example/maglists/prod/"))
                .build().create(ApiServices.class);
    }

    /**
     * Same base URL and client setup as createLibraryV8Api.
     */
    public static ApiServices createLibraryApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://library.publisher.example/services/v8/"))
                .build().create(ApiServices.class);
    }

    /**
     * Same configuration as createMaglistsApi without the null-stripping proxy;
     * createMaglistsFallbackApi builds an identical service.
     */
    public static ApiServices createMaglistsDefaultApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://sls.publisher.example/maglists/prod/"))
                .build().create(ApiServices.class);
    }

    public static ApiServices createServicesApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://services.publisher.example/"))
                .build().create(ApiServices.class);
    }

    /**
     * With no client set, Retrofit builds its own OkHttpClient, so this service gets OkHttp's
     * default timeouts and connection retry and no dev-mode logging, unlike createServicesApi on
     * the same host.
     */
    public static ApiServices createServicesNoClientApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://services.publisher.example/"))
                .build().create(ApiServices.class);
    }

    /**
     * Relative paths resolve against port 8081 on the community host; createCommunityFallbackApi
     * and createCommunityPrimaryApi are configured identically.
     */
    public static ApiServices createCommunityApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://community.publisher.example:8081/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * No client is set, so OkHttp defaults apply here, as they do for every factory that skips
     * client().
     */
    public static ApiServices createNewsstandApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://www.publisher.example/newsstand/android/"))
                .build().create(ApiServices.class);
    }

    /**
     * The base ends in search/, so a relative path such as "q" resolves under
     * searchap/prod/search/q.
     */
    public static ApiServices createSearchApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://sgapig.publisher.example/searchap/prod/search/"))
                .build().create(ApiServices.class);
    }

    /**
     * Same host as the maglists factories, but the paths resolve under userlibrary/prod/.
     */
    public static ApiServices createUserLibraryApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://sls.publisher.example/userlibrary/prod/"))
                .build().create(ApiServices.class);
    }

    public static ApiServices createUserMetaApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://sls.publisher.example/usrmeta/prod/"))
                .build().create(ApiServices.class);
    }

    /**
     * Setting the client after the base URL makes no difference; the Retrofit builder applies both
     * only in build().
     */
    public static ApiServices createArticlesApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://magarticles.publisher.example/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * Has the same path as createLibraryApi but points at the devlibrary host.
     */
    public static ApiServices createDevLibraryApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://devlibrary.publisher.example/services/v8/"))
                .build().create(ApiServices.class);
    }

    public static ApiServices createLibraryV8Api() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://library.publisher.example/services/v8/"))
                .build().create(ApiServices.class);
    }

    /**
     * Google's public API host, reached with default OkHttp settings because no client is set.
     */
    public static ApiServices createGoogleApisApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://www.googleapis.com/"))
                .build().create(ApiServices.class);
    }

    /**
     * Shares the magsearch/prod/mag/ path with createMagSearchClientApi, but on the sgapig host
     * and without the configured client.
     */
    public static ApiServices createMagSearchApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://sgapig.publisher.example/magsearch/prod/mag/"))
                .build().create(ApiServices.class);
    }

    public static ApiServices createAdsApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://ads.publisher.example/"))
                .build().create(ApiServices.class);
    }


    /**
     * Paths resolve under webuser/prod/ on the sls host, with the default client.
     */
    public static ApiServices createWebUserApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://sls.publisher.example/webuser/prod/"))
                .build().create(ApiServices.class);
    }

    public static ApiServices createCommunityFallbackApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://community.publisher.example:8081/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * A separate host from createAdsApi, so relative paths from the two services never overlap.
     */
    public static ApiServices createGetAdsApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://getads.publisher.example/"))
                .build().create(ApiServices.class);
    }

    /**
     * Relative paths resolve under prod/ on the gateway host.
     */
    public static ApiServices createAwsApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://gateway.publisher.example/prod/"))
                .build().create(ApiServices.class);
    }

    public static ApiServices createDevApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://dev.publisher.example/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * Same dev host as createDevApi, but responses are cached for ten minutes through the shared
     * cache.
     */
    public static ApiServices createDevCachedApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://dev.publisher.example/"))
                .client(createCachedClient())
                .build().create(ApiServices.class);
    }

    /**
     * The v1/ segment means "list" resolves to maglists/prod/v1/list, not maglists/prod/list.
     */
    public static ApiServices createMaglistsV1Api() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://sls.publisher.example/maglists/prod/v1/"))
                .build().create(ApiServices.class);
    }

    /**
     * The method is synchronized so that two threads making their first cached call together
     * cannot both see null and create two Cache objects on the same directory.
     */
    private static synchronized OkHttpClient createCachedClient() {
        if (sharedCache == null) {
            // 10 * 1024 * 1024 is 10,485,760 bytes, or 10 MiB, taken from the directory
            // FacebookSdk reports as its cache dir.
            sharedCache = new Cache(FacebookSdk.getCacheDir(), 10 * 1024 * 1024);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // BODY level prints full headers and bodies of every request and response, so logging is
        // added only when DeviceUtils.isDevMode is set.
        if (DeviceUtils.isDevMode) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        // A request that fails to connect is handed to the caller as a failure instead of being
        // silently retried on another route.
        builder.retryOnConnectionFailure(false);
        // Connect and read waits are each capped at 150 seconds; the write timeout keeps OkHttp's
        // default.
        builder.connectTimeout(150, TimeUnit.SECONDS)
                .readTimeout(150, TimeUnit.SECONDS);

        // As a network interceptor, it runs below the cache layer. Added with addInterceptor
        // instead, it would rewrite the header only after the cache had already judged the
        // server's original header.
        builder.networkInterceptors().add(cacheControlInterceptor);
        // Each cached client is a separate OkHttpClient but is handed the same Cache object, so
        // all of them read and write one store.
        builder.cache(sharedCache);

        return builder.build();
    }


    /**
     * Same configuration as createMagServicesDefaultApi; createMagServicesCachedApi shares the
     * base URL but adds caching.
     */
    public static ApiServices createMagServicesApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://sls.publisher.example/magservices/prod/"))
                .build().create(ApiServices.class);
    }

    /**
     * Identical base URL and client to createDevClApi.
     */
    public static ApiServices createDevMobileClApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://dev.publisher.example/services/mobile/v4/cl/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * Same host as createArticlesApi, but the literal ends without a slash; a bare host with an
     * empty path still satisfies Retrofit's rule that the base URL path ends in '/'.
     */
    public static ApiServices createArticlesBaseApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://magarticles.publisher.example"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * No client is set, so feed requests use OkHttp defaults.
     */
    public static ApiServices createNewsFeedsApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://newsfeeds.publisher.example/"))
                .build().create(ApiServices.class);
    }

    /**
     * Unlike createMagSearchApi, this targets the sls host and uses the default client with
     * 150-second timeouts.
     */
    public static ApiServices createMagSearchClientApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://sls.publisher.example/magsearch/prod/mag/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * This is the only factory on the learning services domain.
     */
    public static ApiServices createEducationServicesApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://services.learning.example/"))
                .build().create(ApiServices.class);
    }


    public static ApiServices createNlApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://services.publisher.example/services/mobile/v4/nl/"))
                .build().create(ApiServices.class);
    }

    /**
     * Nested one level below createNlApi's base, so "x" resolves to .../v4/nl/gfp/x.
     */
    public static ApiServices createGfpApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://services.publisher.example/services/mobile/v4/nl/gfp/"))
                .build().create(ApiServices.class);
    }

    public static ApiServices createCommunityPrimaryApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://community.publisher.example:8081/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * Relative paths resolve under lambservices/, with no prod/ segment as the other sls services
     * have.
     */
    public static ApiServices createLambdaApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://sls.publisher.example/lambservices/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }
    public static ApiServices createDevClApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://dev.publisher.example/services/mobile/v4/cl/"))
                .build().create(ApiServices.class);
    }

    /**
     * The cached counterpart of createDevClApi; its responses share the single on-disk cache with
     * the other cached services.
     */
    public static ApiServices createDevClCachedApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createCachedClient())
                .baseUrl(Backend.url("https://dev.publisher.example/services/mobile/v4/cl/"))
                .build().create(ApiServices.class);
    }

    /**
     * Same client setup as most services; only the CDN host differs.
     */
    public static ApiServices createCdnApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://cdnlive.publisher.example/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * No client is set, so live requests get OkHttp default timeouts and retries.
     */
    public static ApiServices createLiveApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Backend.url("https://live.publisher.example/"))
                .build().create(ApiServices.class);
    }

    /**
     * Builds a fresh client with the same logging, retry and timeout settings as
     * createCachedClient, but with no cache and no header rewrite.
     */
    private static OkHttpClient createDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (DeviceUtils.isDevMode) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        // Connection failures are reported to the caller rather than retried, matching the cached
        // client.
        builder.retryOnConnectionFailure(false);
        builder.connectTimeout(150, TimeUnit.SECONDS)
                .readTimeout(150, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Nothing to set up: every factory above builds its service on each call.
     */
    public static void init() {
    }

    /**
     * Builds the same service as createMaglistsDefaultApi.
     */
    public static ApiServices createMaglistsFallbackApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://sls.publisher.example/maglists/prod/"))
                .build().create(ApiServices.class);
    }

    /**
     * Builds the same service as createMaglistsCachedApi, so its cached responses share one store
     * with it.
     */
    public static ApiServices createMaglistsCachedFallbackApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createCachedClient())
                .baseUrl(Backend.url("https://sls.publisher.example/maglists/prod/"))
                .build().create(ApiServices.class);
    }

    public static ApiServices createMagServicesDefaultApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createDefaultClient())
                .baseUrl(Backend.url("https://sls.publisher.example/magservices/prod/"))
                .build().create(ApiServices.class);
    }

    /**
     * Responses from magservices/prod/ are stored with max-age=600, so repeat calls within ten
     * minutes can be answered from disk.
     */
    public static ApiServices createMagServicesCachedApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createCachedClient())
                .baseUrl(Backend.url("https://sls.publisher.example/magservices/prod/"))
                .build().create(ApiServices.class);
    }
}
