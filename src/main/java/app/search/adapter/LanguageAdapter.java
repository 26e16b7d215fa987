/*
 * Shows languages as checkable rows meant to allow one selection at a time. A tap toggles the
 * tapped language and reports its name to the hosting activity, or an empty string when it was
 * unchecked. It then clears the selected flag on the other languages and refreshes the list. The
 * constructor casts the context to OnLanguageListener, so the activity must implement that
 * interface.
 */
package app.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.search.model.Language;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    private List<Language> languages;
    private Context context;
    private OnLanguageListener listener;
    ArrayList<String> selectedNames = new ArrayList<>();

    public interface OnLanguageListener {
        void onNotifyLanguage(String selectedLanguage);
    }

    public LanguageAdapter(List<Language> languages, Context context) {
        this.languages = languages;
        this.context = context;
        listener = (OnLanguageListener) context;
    }


    /**
     * Example: unchecking a language sends "", so an empty string stands for no selection.
     */
    private void notifyLanguageSelection(Language languages) {
        if(languages.isSelected())
            listener.onNotifyLanguage(languages.getLanguageName());
        else
            listener.onNotifyLanguage("");
    }

    /**
     * Clears the selected flag on each language except those whose name is the same String
     * reference as the tapped one's (== on the objects), calling notifyDataSetChanged so the
     * unchecked rows redraw.
     */
    private void deselectOthers(int position) {
        for(Language language : languages) {
            if(languages.get(position).getLanguageName() == language.getLanguageName()) {
                continue;
            }

            language.setSelected(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties selectedNames only; the selected flags on the languages are left untouched.
     */
    public void clearSelections() {
        selectedNames.clear();
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, final int position) {
        holder.checkedView.setText(languages.get(position).getLanguageName());
        final Language language = languages.get(position);

        // Both branches are needed because recycled holders would otherwise keep an earlier row's
        // check state.
        if(languages.get(position).isSelected()) {
            holder.checkedView.setChecked(true);
        } else {
            holder.checkedView.setChecked(false);
        }

        holder.checkedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AppCompatCheckedTextView checkedTextView = (AppCompatCheckedTextView) v;
               if(checkedTextView.isChecked()) {
                 checkedTextView.setChecked(false);
                 language.setSelected(false);
            } else {
                 checkedTextView.setChecked(true);
                 language.setSelected(true);

            }

                // The listener hears about the tapped language before the others are cleared and
                // the list is redrawn.
                notifyLanguageSelection(language);
                deselectOthers(position);
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_list_new, parent, false);
        LanguageViewHolder vh = new LanguageViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * Unlike CategoryAdapter.deselectCategory, this does not notify any listener; it only clears
     * the matching flags and redraws the list.
     */
    public void deselectLanguage(String languageName) {
        for(Language language : languages) {
            if(TextUtils.equals(language.getLanguageName(), languageName)) {
                language.setSelected(false);
                notifyDataSetChanged();
            }
        }
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public AppCompatCheckedTextView checkedView;

        public LanguageViewHolder (View v) {
            super(v);
            checkedView = (AppCompatCheckedTextView) v.findViewById(R.id.search_language);
        }
    }
}
