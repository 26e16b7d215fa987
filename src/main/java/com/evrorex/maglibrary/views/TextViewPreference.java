/*
 * Preference row drawn from the text_view_preference layout and not selectable. setTexts stores
 * the title and content in a TextHolder, and each time the row is bound the holder looks up its
 * three TextViews again and copies the stored texts into them. The header always shows a fixed
 * sample string.
 */
package com.evrorex.maglibrary.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evrorex.maglibrary.R;

public class TextViewPreference extends Preference {

    private TextHolder holder;

    public TextViewPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        holder = new TextHolder();
        setupLayout();
    }

    public TextViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holder = new TextHolder();
        setupLayout();
    }

    public TextViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = new TextHolder();
        setupLayout();
    }

    public TextViewPreference(Context context) {
        super(context);
        holder = new TextHolder();
        setupLayout();
    }

    private void setupLayout() {
        setLayoutResource(R.layout.text_view_preference);
        setSelectable(false);
    }

    /**
     * TextUtils.equals also handles null, so passing the same values again triggers no refresh. If
     * both title and content differ, notifyChanged runs twice. Returns this so calls can be
     * chained.
     */
    public TextViewPreference setTexts(String title, String content) {

        if (!TextUtils.equals(content, holder.contentText)) {
            holder.contentText = content;
            notifyChanged();
        }
        if (!TextUtils.equals(title, holder.titleText)) {
            holder.titleText = title;
            notifyChanged();
        }
        return this;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.holder.headerView = (TextView) holder.findViewById(R.id.header);
        this.holder.titleView = (TextView) holder.findViewById(R.id.text_to_speech_title);
        this.holder.contentView = (TextView) holder.findViewById(R.id.text_to_speech_content);
        // The views are looked up on every bind because the row's views can be replaced between
        // binds; updateViews needs all three ids present in the layout.
        this.holder.updateViews();
    }

    static class TextHolder {
        private TextView headerView;
        private TextView titleView;
        private TextView contentView;
        /**
         * Header text, constant for every instance.
         */
        private CharSequence defaultText = "Sample Text";
        private CharSequence contentText;
        private CharSequence titleText;

        void updateViews() {
            // All three views must be non-null, so this is only called after onBindViewHolder has
            // found them.
            headerView.setText(defaultText);
            titleView.setText(titleText);
            contentView.setText(contentText);
        }
    }
}
