/*
 * Carries four currency strings and implements Parcelable, so it can be passed between Android
 * components inside a Bundle or Intent. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a Parcel holds values by position and not by name.
 */
package com.evrorex.maglibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ForexPrice implements Parcelable {

    private String currencySymbol;
    private String currencyCodes;
    private String forexDcr;
    private String forexPrice;

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencyCodes() {
        return currencyCodes;
    }

    public void setCurrencyCodes(String currencyCodes) {
        this.currencyCodes = currencyCodes;
    }

    public String getForexDcr() {
        return forexDcr;
    }

    public void setForexDcr(String forexDcr) {
        this.forexDcr = forexDcr;
    }

    public String getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(String forexPrice) {
        this.forexPrice = forexPrice;
    }

    public ForexPrice() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote: symbol, codes, dcr, then price; adding
     * a field means adding it at the same position in both methods.
     */
    protected ForexPrice(Parcel in) {
        currencySymbol = in.readString();
        currencyCodes = in.readString();
        forexDcr = in.readString();
        forexPrice = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currencySymbol);
        dest.writeString(currencyCodes);
        dest.writeString(forexDcr);
        dest.writeString(forexPrice);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special contents such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field named CREATOR to rebuild single instances and arrays from
     * a Parcel.
     */
    public static final Creator<ForexPrice> CREATOR = new Creator<ForexPrice>() {
        @Override
        public ForexPrice createFromParcel(Parcel in) {
            return new ForexPrice(in);
        }

        @Override
        public ForexPrice[] newArray(int size) {
            return new ForexPrice[size];
        }
    };
}
