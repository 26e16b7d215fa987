/*
 * Builds one JSON record per analytics event by pairing field names with values, reports the event
 * name to Flurry and writes the full record to the debug log. Each public method fixes an event
 * name and a names array, then passes both with its arguments to record(), the only place that
 * touches the JSON object or the agent. The two page_event methods share an event name but carry
 * different fields. trackSearch only forwards to logSearch, so both give the same search record.
 * No state is kept between calls.
 */
package analytics;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

// Records the reading and search events of the magazine reader, the news pages and search, each
// as one record of named fields.
public class NewsTracker {

    private static final String TAG = "NewsTracker";

    private final Context context;

    public NewsTracker(Context context) {
        this.context = context;
    }

    /**
     * Pairs names[i] with values[i] up to the shorter of the two arrays, so extra names or values
     * are dropped: with 3 names and 4 values, only 3 fields are written. A null value is stored as
     * an empty string, so each paired name still appears in the record.
     */
    private void record(String event, String[] names, String... values) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            for (int i = 0; i < names.length && i < values.length; i++) {
                record.put(names[i], values[i] == null ? "" : values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the event name reaches the agent, as a non-timed event; the field values go to the
        // debug log alone.
        FlurryAgent.logEvent(event, false);
        Log.d(TAG, record.toString());
    }

    /**
     * Values are matched to names by position, so the argument order must follow the names array
     * exactly; this page_event carries page_type, referrer, link_type and url.
     */
    public void trackEvent(String magazineId, String title, String issueId, String pageType, String isInteractive,
                           String page, String deviceType, String platform, String time, String referrer,
                           String linkType, String url) {
        record("page_event", new String[]{"mid", "title", "eid", "page_type", "interactive", "page", "device",
                        "platform", "time", "referrer", "link_type", "url"},
                magazineId, title, issueId, pageType, isInteractive, page, deviceType, platform, time, referrer,
                linkType, url);
    }

    /**
     * Records a page_view that adds the reader's country, gender, media, library id and utm_source
     * to the page fields.
     */
    public void trackPageView(String magazineId, String issueId, String title, String articleType, String orientation,
                              String isInteractive, String link, String pageNo, String deviceType, String platform,
                              String dateTime, String countryCode, String gender, String mediaUrl, String libraryId,
                              String utmSource) {
        record("page_view", new String[]{"mid", "eid", "title", "article_type", "orientation", "interactive", "link",
                        "page", "device", "platform", "time", "country", "gender", "media", "lib_id", "utm_source"},
                magazineId, issueId, title, articleType, orientation, isInteractive, link, pageNo, deviceType, platform,
                dateTime, countryCode, gender, mediaUrl, libraryId, utmSource);
    }

    /**
     * Records an issue_read summary of seconds spent, page count, weekday and hour, all passed as
     * strings.
     */
    public void trackIssueRead(String magazineId, String issueId, String title, String deviceId, String articleType,
                               String seconds, String pages, String deviceType, String platform, String dateTime,
                               String weekday, String hour, String countryCode, String gender, String mediaUrl,
                               String libraryId, String isSubscribed, String utmSource) {
        record("issue_read", new String[]{"mid", "eid", "title", "device_id", "article_type", "seconds", "pages",
                        "device", "platform", "time", "weekday", "hour", "country", "gender", "media", "lib_id",
                        "subscribed", "utm_source"},
                magazineId, issueId, title, deviceId, articleType, seconds, pages, deviceType, platform, dateTime,
                weekday, hour, countryCode, gender, mediaUrl, libraryId, isSubscribed, utmSource);
    }

    /**
     * Uses the same page_event name as trackEvent, but writes lib_id, a free name and a value in
     * place of page_type, referrer and url, so one event name carries two field layouts.
     */
    public void trackPageEvent(String magazineId, String title, String issueId, String isInteractive, String link,
                               String pageNo, String deviceType, String platform, String dateTime, String libraryId,
                               String eventName, String value) {
        record("page_event", new String[]{"mid", "title", "eid", "interactive", "link", "page", "device", "platform",
                        "time", "lib_id", "name", "value"},
                magazineId, title, issueId, isInteractive, link, pageNo, deviceType, platform, dateTime, libraryId,
                eventName, value);
    }

    /**
     * Records an interactive event with three free value slots and the date split into day, month
     * and year.
     */
    public void logInteractiveEvent(String sessionId, String campaignId, String interactiveId, String magazineId,
                                    String type, String data, String value1, String value2, String value3,
                                    String deviceType, String platform, String time, String day, String month,
                                    String year) {
        record("interactive", new String[]{"session", "campaign", "interactive", "mid", "type", "data", "value1",
                        "value2", "value3", "device", "platform", "time", "day", "month", "year"},
                sessionId, campaignId, interactiveId, magazineId, type, data, value1, value2, value3, deviceType,
                platform, time, day, month, year);
    }

    /**
     * Records a news_category view keyed by user id and device id.
     */
    public void trackCategoryView(String userId, String time, String platform, String type, String language,
                                  String categoryId, String day, String hour, String countryCode, String deviceId) {
        record("news_category", new String[]{"uid", "time", "platform", "type", "lang", "category", "day", "hour",
                        "country", "device_id"},
                userId, time, platform, type, language, categoryId, day, hour, countryCode, deviceId);
    }

    /**
     * Records a search with its source, filter and store; the date is split into day, month and
     * year.
     */
    public void logSearch(String query, String source, String filter, String storeId, String userId,
                          String countryCode, String platform, String time, String day, String month, String year,
                          String type) {
        record("search", new String[]{"query", "source", "filter", "store", "uid", "country", "platform", "time",
                        "day", "month", "year", "type"},
                query, source, filter, storeId, userId, countryCode, platform, time, day, month, year, type);
    }

    /**
     * Produces the same search record as logSearch, since it only forwards its arguments
     * unchanged.
     */
    public void trackSearch(String query, String source, String filter, String storeId, String userId,
                            String countryCode, String platform, String time, String day, String month, String year,
                            String type) {
        logSearch(query, source, filter, storeId, userId, countryCode, platform, time, day, month, year, type);
    }
}
