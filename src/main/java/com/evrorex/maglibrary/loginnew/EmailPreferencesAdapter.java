/*
 * Rows are built in code, and each bind rebuilds a row's radio buttons from its question. The
 * chosen map, which outlives recycled rows, restores the checked button when a row is bound again.
 * Each checked change records the answer id under the question id, then reports every recorded
 * choice to the listener.
 */
package com.evrorex.maglibrary.loginnew;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.loginnew.model.Answer;
import com.evrorex.maglibrary.loginnew.model.EmailPreferenceAnswer;
import com.evrorex.maglibrary.loginnew.model.EmailPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The email-preference questions of the sign-up screen, one row per question with its answers as
 * radio buttons. After each choice the listener gets the answers chosen so far and the number of
 * questions, so it can tell whether all were answered.
 */
public class EmailPreferencesAdapter extends RecyclerView.Adapter<EmailPreferencesAdapter.PreferenceHolder> {

    /**
     * The answers come in the order their questions were first answered; size is the total number
     * of questions, so an equal list size means all are answered.
     */
    public interface EmailPreferenceListener {
        void onAnswersChanged(List<EmailPreferenceAnswer> emailPreferenceAnswers, int size);
    }

    private final List<EmailPreferences> preferences;
    private final EmailPreferenceListener listener;
    /**
     * Maps a question id to the chosen answer id; choosing again for a question replaces its value
     * but keeps its place in the order.
     */
    private final Map<String, String> chosen = new LinkedHashMap<>();

    public EmailPreferencesAdapter(List<EmailPreferences> preferences, Fragment fragment) {
        this.preferences = preferences;
        // A fragment that does not implement the listener leaves it null, and choices are then
        // recorded but not reported.
        this.listener = fragment instanceof EmailPreferenceListener ? (EmailPreferenceListener) fragment : null;
    }

    @NonNull
    @Override
    public PreferenceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PreferenceHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceHolder holder, int position) {
        final EmailPreferences preference = preferences.get(position);
        holder.question.setText(preference.getPref());
        // Removed before the buttons are cleared and re-added, so neither the rebuild nor the
        // restored check fires the previous binding's handler, which would record under a
        // different question id.
        holder.answers.setOnCheckedChangeListener(null);
        holder.answers.removeAllViews();
        // A null answer list gives a row with only the question text.
        List<Answer> answers = preference.getAnswers() == null ? new ArrayList<Answer>() : preference.getAnswers();
        for (int i = 0; i < answers.size(); i++) {
            RadioButton button = new RadioButton(holder.itemView.getContext());
            // Each button needs its own id so the RadioGroup can track the checked one and
            // findViewById can resolve it in the handler.
            button.setId(View.generateViewId());
            button.setText(answers.get(i).getOption());
            // The tag carries the answer id, which the handler reads back when the button is
            // checked.
            button.setTag(answers.get(i).getId());
            holder.answers.addView(button);
            // Restores an earlier choice; an answer with a null id is never shown as checked.
            if (answers.get(i).getId() != null && answers.get(i).getId().equals(chosen.get(preference.getId()))) {
                button.setChecked(true);
            }
        }
        holder.answers.setOnCheckedChangeListener((group, checkedId) -> {
            View checked = group.findViewById(checkedId);
            // Ignores a checkedId with no matching view, for example -1 when the group is cleared.
            if (checked == null) {
                return;
            }
            // Example with questions A and B: choosing x for A reports [A=x] with size 2, then
            // choosing y for B reports [A=x, B=y] with size 2.
            chosen.put(preference.getId(), (String) checked.getTag());
            notifyListener();
        });
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        List<EmailPreferenceAnswer> answers = new ArrayList<>();
        for (Map.Entry<String, String> entry : chosen.entrySet()) {
            EmailPreferenceAnswer answer = new EmailPreferenceAnswer();
            answer.setId(entry.getKey());
            answer.setAnswer(entry.getValue());
            answers.add(answer);
        }
        // Sends the count of all questions, answered or not.
        listener.onAnswersChanged(answers, preferences.size());
    }

    @Override
    public int getItemCount() {
        return preferences.size();
    }

    /**
     * Holds the question label and the radio group, both added to the row when the holder is
     * created.
     */
    static class PreferenceHolder extends RecyclerView.ViewHolder {

        final TextView question;
        final RadioGroup answers;

        PreferenceHolder(LinearLayout row) {
            super(row);
            question = new TextView(row.getContext());
            answers = new RadioGroup(row.getContext());
            row.addView(question);
            row.addView(answers);
        }
    }
}
