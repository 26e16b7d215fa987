/*
 * Holds fixed string ids shared across the program: product ids for the Gold, yearly, referral and
 * club plans, plus a payment placement name and a developer id. Nothing here is computed, so
 * callers pass or compare these strings exactly as written.
 */
package com.evrorex.maglibrary.utils;

// Store product ids of the Gold subscriptions and the other in-app products.
public class AppConstants {

    /**
     * Each of these is a compile-time constant, so its value is copied into every class that uses
     * it, and a changed value reaches those classes only once they are recompiled.
     */
    public static final String GOLD_SKU = "evrorex_gold";
    public static final String GOLD_MONTHLY_SKU = "evrorex_gold_monthly";
    public static final String GOLD_YEARLY_SKU = "evrorex_gold_yearly";
    public static final String GOLD_SUBSCRIPTION_SKU = "evrorex_gold_subscription";
    public static final String GOLD_TAPJOY_SKU = "evrorex_gold_tapjoy";
    public static final String YEARLY_SKU = "evrorex_yearly";
    public static final String YEARLY_LITE_SKU = "evrorex_yearly_lite";
    public static final String YEARLY_OFFER_SKU = "evrorex_yearly_offer";
    public static final String REFERRAL_SKU = "evrorex_referral";
    public static final String ITEM_SKU_CLUB_ONE_MONTH = "evrorex_club_1_month";
    public static final String ITEM_SKU_CLUB_THREE_MONTH = "evrorex_club_3_months";
    public static final String ITEM_SKU_CLUB_SIX_MONTH = "evrorex_club_6_months";
    public static final String ITEM_SKU_CLUB_TWELVE_MONTH = "evrorex_club_12_months";
    public static final String ITEM_SKU_CLUB_ONE_YEAR = "evrorex_club_1_year";
    public static final String ITEM_SKU_CLUB_WITH_TAPJOY_NO_ADS = "evrorex_club_tapjoy_no_ads";
    public static final String ITEM_SKU_CLUB_FREE_TRIAL = "evrorex_club_free_trial";
    public static final String ITEM_SKU_TAPJOY = "evrorex_tapjoy";
    /**
     * This field and DEVELOPER_ID are not product ids, though they sit beside them.
     */
    public static final String TAPJOY_PAYMENT_LOCATION = "gold_payment";
    public static final String DEVELOPER_ID = "evrorex";
}
