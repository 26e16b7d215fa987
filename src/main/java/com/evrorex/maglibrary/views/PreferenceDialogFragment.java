package com.evrorex.maglibrary.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Single-choice dialog for a ListPreference of the given preference fragment. Picking an entry
 * sets the preference's value at once (through its change listener) and tells the listener with
 * closeDialog false; the OK button tells it again with closeDialog true.
 */
public class PreferenceDialogFragment extends DialogFragment {
    private final Fragment preferenceFragment;
    private final String key;

    public PreferenceDialogFragment() {
        this(null, null);
    }

    public PreferenceDialogFragment(Fragment preferenceFragment, String key) {
        this.preferenceFragment = preferenceFragment;
        this.key = key;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the fragment manager, the dialog has no preference screen: its activity
        // builds a new one, whose lists fill once its speech engine starts. It closes, and the
        // preference opens it again.
        if (preferenceFragment == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        final ListPreference preference = ((PreferenceFragmentCompat) preferenceFragment).findPreference(key);
        final OnPreferenceDialogListener listener = (OnPreferenceDialogListener) preferenceFragment;
        CharSequence title = preference.getDialogTitle() != null ? preference.getDialogTitle() : preference.getTitle();
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setSingleChoiceItems(preference.getEntries(), preference.findIndexOfValue(preference.getValue()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = preference.getEntryValues()[which].toString();
                                if (preference.callChangeListener(value)) {
                                    preference.setValue(value);
                                }
                                listener.applyPreferenceChange(key, false);
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.applyPreferenceChange(key, true);
                    }
                })
                .create();
    }

    public interface OnPreferenceDialogListener {
        void applyPreferenceChange(String key, boolean closeDialog);
    }
}
