/*
 * Mutable record of three strings, currencyCode, rate and dcr, each with a getter and setter; rate
 * is kept as text, so any arithmetic on it needs parsing by the caller first.
 */
package com.evrorex.maglibrary.models;

public class Forex {

    private String currencyCode;
    private String rate;
    private String dcr;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getDcr() {
        return dcr;
    }

    public void setDcr(String dcr) {
        this.dcr = dcr;
    }
}
