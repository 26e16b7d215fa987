/*
 * Builds one label per country from Country.getCountries and shows them as a plain list in an
 * AlertDialog. A tap passes the country at the tapped position to the host activity, if the host
 * implements the listener.
 */
package com.evrorex.maglibrary.loginauth;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;
import java.util.Locale;

import country.Country;

/**
 * The list of countries with their dialling codes for mobile sign-in. The host activity gets the
 * country the user picks.
 */
public class CountryPickerDialog extends DialogFragment {

    public interface CountrySelectListener {
        /**
         * The only caller in this dialog always passes false for DEFAULT.
         */
        void onCountrySelected(Country selected, boolean DEFAULT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept final so the click handler can use it; labels are filled in the same order, so the
        // tapped index "which" picks the matching country.
        final List<Country> countries = Country.getCountries();
        String[] labels = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);
            // For example, ISO code "IN" with dial code "+91" gives "India (+91)" on a device with
            // an English locale.
            labels[i] = new Locale("", country.getIsoCode()).getDisplayCountry() + " (" + country.getDialCode() + ")";
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(labels, (dialog, which) -> {
                    // A host that does not implement the listener gets nothing, and the list
                    // dialog still closes on the tap.
                    if (getActivity() instanceof CountrySelectListener) {
                        ((CountrySelectListener) getActivity()).onCountrySelected(countries.get(which), false);
                    }
                })
                .create();
    }
}
