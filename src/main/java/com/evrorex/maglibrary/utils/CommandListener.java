/*
 * Every method has an empty default body, so an implementer overrides only what it handles and any
 * other command is silently dropped; a method added here needs a default too, or each implementer
 * stops compiling.
 */
package com.evrorex.maglibrary.utils;

// Commands from the store and ad pages (an item id, then three values). Each screen handles the
// commands it needs under its own names; the others do nothing.
public interface CommandListener {

    default void onPurchaseCompleted(int paymentMode, String purchaseToken, String paymentType, String productId,
                                     String itemId, boolean isConsume) {
    }

    default void onPurchaseUpdated(int source, String countryCode, String magId, String issueId, String success,
                                   boolean hasSettings) {
    }

    default void onMediaEvent(int action, String responseData, String metaData, String requestType, String param3,
                              boolean param4) {
    }

    default void onActionSelected(int visibility, String iconUrl, String action, String fileUrl, String packageName,
                                  boolean flag) {
    }

    /**
     * The five request commands share one argument list (item id, map id, duration, price
     * identifier); which method is called is the only thing that tells the kinds apart.
     */
    default void onSingleIssueRequested(int itemId, String mapId, String duration, String priceIdentifier) {
    }

    default void onSubscribeRequested(int itemId, String mapId, String duration, String priceIdentifier) {
    }

    default void onRenewRequested(int itemId, String mapId, String duration, String priceIdentifier) {
    }

    default void onGiftRequested(int itemId, String mapId, String duration, String priceIdentifier) {
    }

    default void onPurchaseRequested(int itemId, String mapId, String duration, String priceIdentifier) {
    }

    default void onPaymentRequested(int quantity, String countryCode, String upgrade, String mag) {
    }

    /**
     * The four subscription outcomes take the same four values, so only the method called tells
     * success, failure, cancellation and restore apart.
     */
    default void onSubscriptionSucceeded(int source, String countryCode, String magId, String issueId) {
    }

    default void onSubscriptionFailed(int source, String countryCode, String magId, String issueId) {
    }

    default void onSubscriptionCancelled(int source, String countryCode, String magId, String issueId) {
    }

    default void onPurchaseRestored(int source, String countryCode, String magId, String issueId) {
    }

    /**
     * The five ad events take the same four values, position first; a screen that overrides only
     * onAdFailed still drops the other four.
     */
    default void onAdLoaded(int position, String slotId, String campaignId, String adId) {
    }

    default void onAdOpened(int position, String slotId, String campaignId, String adId) {
    }

    default void onAdFailed(int position, String slotId, String campaignId, String adId) {
    }

    default void onAdClosed(int position, String slotId, String campaignId, String adId) {
    }

    default void onAdClicked(int position, String slotId, String campaignId, String adId) {
    }
}
