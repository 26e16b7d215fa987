/*
 * Every public method funnels into send, which takes an event name and a flat list of alternating
 * keys and values. Flurry receives only the event name, untimed; the key-value pairs are joined
 * and written only to the debug log. Many methods are plain aliases that forward to another, and
 * several share one event name with different keys, so the same event may arrive with different
 * parameters.
 */
package com.evrorex.maglibrary.utils;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

// Sends the app's named analytics events, each with its parameters as "name=value" pairs.
public class AnalyticsTracker2 {

    private static final String TAG = "AnalyticsTracker2";

    private final Context context;

    public AnalyticsTracker2(Context context) {
        this.context = context;
    }

    /**
     * Walks the params two at a time, joining them as "key=value" with commas: ("Type", "pdf",
     * "Channel", "mail") gives "Type=pdf, Channel=mail". An odd trailing element has no partner
     * and is dropped; no params give "{}" in the log.
     */
    private void send(String event, String... params) {
        StringBuilder properties = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            properties.append(i == 0 ? "" : ", ").append(params[i]).append('=').append(params[i + 1]);
        }
        // The second argument false logs the event as untimed, so no end call is expected.
        FlurryAgent.logEvent(event, false);
        Log.d(TAG, event + " {" + properties + "}");
    }

    public void logEvent(String event) {
        send(event);
    }

    public void logEvent(String event, String value) {
        send(event, "Value", value);
    }

    /**
     * Mind the argument order: eventType becomes the event name and page becomes the "Page"
     * parameter.
     */
    public void logEvent(String page, String eventType, String action, String value) {
        send(eventType, "Page", page, "Action", action, "Value", value);
    }

    public void track(String event, String action, String value) {
        send(event, "Action", action, "Value", value);
    }

    public void trackCountry(String countryCode) {
        send("Country", "Country", countryCode);
    }

    public void trackInstallReferrer(String source, String referrer) {
        send("Install Referrer", "Source", source, "Referrer", referrer);
    }

    public void trackLanguage(String language) {
        send("News Language", "Language", language);
    }

    public void trackNewsCategory(String category, String language) {
        send("News Category", "Category", category, "Language", language);
    }

    public void trackCategory(String category) {
        send("Magazine Category", "Category", category);
    }

    public void trackInterestChange(String interests, String names) {
        send("Interest Change", "Interests", interests, "Names", names);
    }

    public void trackInterests(String interests, String names) {
        send("Interests", "Interests", interests, "Names", names);
    }

    public void trackMagazines(String magazines, String names) {
        send("Magazines", "Magazines", magazines, "Names", names);
    }

    public void sendFilterEvent(String deviceId, CharSequence languages, String ageRating, String filterMode,
                                String userId, String countryCode) {
        // Languages may be any CharSequence, so it is turned into a String; a null one becomes
        // "null".
        send("Filter", "Device", deviceId, "Languages", String.valueOf(languages), "Age Rating", ageRating,
                "Mode", filterMode, "User", userId, "Country", countryCode);
    }

    public void trackBanner(String banner) {
        send("Banner", "Banner", banner);
    }

    public void logShare(String type, String channel) {
        send("Share", "Type", type, "Channel", channel);
    }

    public void logSharing(String type, String channel) {
        logShare(type, channel);
    }

    public void trackReadTime(String articleId, String magazineId, String seconds) {
        send("Article Read Time", "Article", articleId, "Magazine", magazineId, "Seconds", seconds);
    }

    /**
     * The Preview, Read and Issue events carry the same magazine and issue keys and differ only in
     * name.
     */
    public void trackPreview(String magazineId, String issueId) {
        send("Preview", "Magazine", magazineId, "Issue", issueId);
    }

    public void trackRead(String magazineId, String issueId) {
        send("Read", "Magazine", magazineId, "Issue", issueId);
    }

    public void trackIssue(String magazineId, String issueId) {
        send("Issue", "Magazine", magazineId, "Issue", issueId);
    }

    /**
     * The reader, table of contents and EzRead events carry no parameters.
     */
    public void trackReader() {
        send("Reader");
    }

    public void trackTableOfContents() {
        send("Table Of Contents");
    }

    public void trackEzRead() {
        send("EzRead");
    }

    /**
     * The email is sent under the "User" key, which reaches only the debug log.
     */
    public void trackPageOrientation(String magazineId, String issueId, String readType, String orientation,
                                     String email) {
        send("Page Orientation", "Magazine", magazineId, "Issue", issueId, "Read Type", readType,
                "Orientation", orientation, "User", email);
    }

    public void trackPagesRead(String magazineId, String issueId, String readType, String duration) {
        send("Pages Read", "Magazine", magazineId, "Issue", issueId, "Read Type", readType, "Duration", duration);
    }

    public void trackTopic(String topic) {
        send("Search Topic", "Topic", topic);
    }

    public void trackMagazine(String magazine) {
        send("Search Magazine", "Magazine", magazine);
    }

    /**
     * logQuery and logMagazineClick below forward to trackQuery and trackMagazine.
     */
    public void trackQuery(String query) {
        send("Search Query", "Query", query);
    }

    public void logQuery(String query) {
        trackQuery(query);
    }

    public void logMagazineClick(String magazine) {
        trackMagazine(magazine);
    }

    public void logGoldPopupAction(String action) {
        send("Gold Popup", "Action", action);
    }

    public void logPurchaseStart(String sku) {
        send("Purchase Start", "Sku", sku);
    }

    /**
     * Alias of logPurchaseStart.
     */
    public void trackPurchaseStart(String sku) {
        logPurchaseStart(sku);
    }

    /**
     * Sends "Purchase Success" with price and currency as well; trackPurchaseSuccess sends the
     * same event with only the sku and order.
     */
    public void logPurchaseSuccess(String sku, String price, String currency, String orderId) {
        send("Purchase Success", "Sku", sku, "Price", price, "Currency", currency, "Order", orderId);
    }

    public void trackPurchaseSuccess(String sku, String orderId) {
        send("Purchase Success", "Sku", sku, "Order", orderId);
    }

    /**
     * Forwards to trackPurchaseSuccess, so price and currency are not sent.
     */
    public void logPurchaseDone(String sku, String orderId) {
        trackPurchaseSuccess(sku, orderId);
    }

    /**
     * The one sender of the four-key failure event; trackPurchaseFailure and logPurchaseFailed
     * forward here unchanged.
     */
    public void logPurchaseFailure(String sku, String price, String currency, String reason) {
        send("Purchase Failure", "Sku", sku, "Price", price, "Currency", currency, "Reason", reason);
    }

    public void trackPurchaseFailure(String sku, String price, String currency, String reason) {
        logPurchaseFailure(sku, price, currency, reason);
    }

    public void logPurchaseFailed(String sku, String price, String currency, String reason) {
        logPurchaseFailure(sku, price, currency, reason);
    }

    /**
     * Reuses the "Purchase Failure" event with only the sku and reason, no price or currency.
     */
    public void logPurchaseError(String sku, String reason) {
        send("Purchase Failure", "Sku", sku, "Reason", reason);
    }

    public void logPurchaseValidation(String sku, String status) {
        send("Purchase Validation", "Sku", sku, "Status", status);
    }

    /**
     * trackPurchase forwards here; "Purchase" is a different event from "Payment" below, though
     * both carry the same four keys.
     */
    public void logPurchase(String type, String sku, String price, String currency) {
        send("Purchase", "Type", type, "Sku", sku, "Price", price, "Currency", currency);
    }

    public void trackPurchase(String type, String sku, String price, String currency) {
        logPurchase(type, sku, price, currency);
    }

    public void trackPaymentEvent(String type, String sku, String price, String currency) {
        send("Payment", "Type", type, "Sku", sku, "Price", price, "Currency", currency);
    }

    /**
     * Alias of trackPaymentEvent.
     */
    public void logPayment(String type, String sku, String price, String currency) {
        trackPaymentEvent(type, sku, price, currency);
    }
}
