/*
 * Builds a preference row with two buttons. Their text resources, click listeners and shared
 * visibility are kept in fields and copied onto the row's views each time it is bound. Every
 * setter calls notifyChanged, so a change made after the row is shown reaches it on the next bind.
 */
package com.evrorex.maglibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evrorex.maglibrary.R;

/**
 * Preference row with two buttons side by side. The setters return this for chaining; the texts,
 * listeners and visibility are applied whenever the row is bound.
 */
public class ActionButtonsPreference extends Preference {
    /**
     * 0 means no text was set, and the button keeps the layout's own text.
     */
    private int firstButtonText;
    private int secondButtonText;
    private View.OnClickListener firstButtonClickListener;
    private View.OnClickListener secondButtonClickListener;
    private boolean buttonsVisible = true;

    public ActionButtonsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    public ActionButtonsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public ActionButtonsPreference(Context context) {
        super(context);
        setupLayout();
    }

    /**
     * The row is not selectable, so tapping the row itself does nothing and only the buttons
     * react.
     */
    private void setupLayout() {
        setLayoutResource(R.layout.action_buttons_preference);
        setSelectable(false);
    }

    public ActionButtonsPreference setFirstButtonText(int textRes) {
        firstButtonText = textRes;
        notifyChanged();
        return this;
    }

    public ActionButtonsPreference setFirstButtonClickListener(View.OnClickListener listener) {
        firstButtonClickListener = listener;
        notifyChanged();
        return this;
    }

    public ActionButtonsPreference setSecondButtonText(int textRes) {
        secondButtonText = textRes;
        notifyChanged();
        return this;
    }

    public ActionButtonsPreference setSecondButtonClickListener(View.OnClickListener listener) {
        secondButtonClickListener = listener;
        notifyChanged();
        return this;
    }

    public ActionButtonsPreference setButtonsVisible(boolean visible) {
        buttonsVisible = visible;
        notifyChanged();
        return this;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout must hold Button views with these two ids; a missing one fails with a null
        // pointer in bindButton.
        bindButton((Button) holder.findViewById(R.id.first_button), firstButtonText, firstButtonClickListener);
        bindButton((Button) holder.findViewById(R.id.second_button), secondButtonText, secondButtonClickListener);
    }

    /**
     * A null listener clears any earlier one. buttonsVisible shows or hides both buttons together,
     * and GONE frees their space.
     */
    private void bindButton(Button button, int textRes, View.OnClickListener listener) {
        if (textRes != 0) {
            button.setText(textRes);
        }
        button.setOnClickListener(listener);
        button.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
    }
}
