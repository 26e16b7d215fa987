/*
 * Holds a magazine's subscription prices in two shapes. The first group gives three strings for
 * each of four periods (one year, six months, three months and one month), plus a NumOfIss list,
 * and has getters only. The second group describes one chosen offer and has setters, so code can
 * fill it after picking a period. Every price, count and percentage is a string, so any arithmetic
 * means parsing first, and unset fields read as null.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class SubscriptionPrice {

    /**
     * The ident, sub and type strings repeat once per period; keep the four blocks in step when
     * adding or renaming a period.
     */
    private String oneyearident;
    private String oneyearsub;
    private String oneyeartype;
    private String sixmonthident;
    private String sixmonthsub;
    private String sixmonthtype;
    private String threemonthident;
    private String threemonthsub;
    private String threemonthtype;
    private String onemonthident;
    private String onemonthsub;
    private String onemonthtype;
    /**
     * A list of NumOfIss entries, each holding one string per period; it stays null if never
     * filled.
     */
    private List<NumOfIss> numOfIss;

    /**
     * From here on the fields describe a single selected subscription offer: its duration, number
     * of issues, prices in several forms, save percentage and price per issue. Each is set on its
     * own, and nothing checks that they agree.
     */
    private String subscriptionDuration;
    private String subscriptionNoOfIssue;
    private String subscriptionPrice;
    private String usdSubPrice;
    private String localPrice;
    private String priceRident;
    private String savePercentage;
    private String pricePerIssue;
    /**
     * The only boolean in the class; false until set.
     */
    private boolean paymentThroughGoogle;

    public String getOneyearident() {
        return oneyearident;
    }

    public String getOneyearsub() {
        return oneyearsub;
    }

    public String getOneyeartype() {
        return oneyeartype;
    }

    public String getSixmonthident() {
        return sixmonthident;
    }

    public String getSixmonthsub() {
        return sixmonthsub;
    }

    public String getSixmonthtype() {
        return sixmonthtype;
    }

    public String getThreemonthident() {
        return threemonthident;
    }

    public String getThreemonthsub() {
        return threemonthsub;
    }

    public String getThreemonthtype() {
        return threemonthtype;
    }

    public String getOnemonthident() {
        return onemonthident;
    }

    public String getOnemonthsub() {
        return onemonthsub;
    }

    public String getOnemonthtype() {
        return onemonthtype;
    }

    public List<NumOfIss> getNumOfIss() {
        return numOfIss;
    }

    public String getSubscriptionDuration() {
        return subscriptionDuration;
    }

    public void setSubscriptionDuration(String subscriptionDuration) {
        this.subscriptionDuration = subscriptionDuration;
    }

    public String getSubscriptionNoOfIssue() {
        return subscriptionNoOfIssue;
    }

    public void setSubscriptionNoOfIssue(String subscriptionNoOfIssue) {
        this.subscriptionNoOfIssue = subscriptionNoOfIssue;
    }

    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public void setSubscriptionPrice(String subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    public String getUsdSubPrice() {
        return usdSubPrice;
    }

    public void setUsdSubPrice(String usdSubPrice) {
        this.usdSubPrice = usdSubPrice;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public String getPriceRident() {
        return priceRident;
    }

    public void setPriceRident(String priceRident) {
        this.priceRident = priceRident;
    }

    public String getSavePercentage() {
        return savePercentage;
    }

    public void setSavePercentage(String savePercentage) {
        this.savePercentage = savePercentage;
    }

    public String getPricePerIssue() {
        return pricePerIssue;
    }

    public void setPricePerIssue(String pricePerIssue) {
        this.pricePerIssue = pricePerIssue;
    }

    public boolean isPaymentThroughGoogle() {
        return paymentThroughGoogle;
    }

    public void setPaymentThroughGoogle(boolean paymentThroughGoogle) {
        this.paymentThroughGoogle = paymentThroughGoogle;
    }

    /**
     * Static nested type with one read-only string for each of the four periods; there are no
     * setters, so its values come from whatever fills the fields directly.
     */
    public static class NumOfIss {

        private String one_year;
        private String six_month;
        private String three_month;
        private String one_month;

        public String getOne_year() {
            return one_year;
        }

        public String getSix_month() {
            return six_month;
        }

        public String getThree_month() {
            return three_month;
        }

        public String getOne_month() {
            return one_month;
        }
    }
}
