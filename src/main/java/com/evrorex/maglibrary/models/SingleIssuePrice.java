/*
 * Holds the price of a single issue as text, plus a flag for whether payment goes through Google;
 * nothing is parsed.
 */
package com.evrorex.maglibrary.models;

public class SingleIssuePrice {

    private String price;
    private boolean paymentThroughGoogle;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isPaymentThroughGoogle() {
        return paymentThroughGoogle;
    }

    public void setPaymentThroughGoogle(boolean paymentThroughGoogle) {
        this.paymentThroughGoogle = paymentThroughGoogle;
    }
}
