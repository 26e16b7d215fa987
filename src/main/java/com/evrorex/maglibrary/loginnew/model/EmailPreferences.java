/*
 * One email-preference question: its id is the key of the adapter's choice map, pref is the
 * question text shown, and answers lists its options, null until setAnswers is called.
 */
package com.evrorex.maglibrary.loginnew.model;

import java.util.ArrayList;
import java.util.List;

public class EmailPreferences {

    private String id;
    private String pref;
    private List<Answer> answers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPref() {
        return pref;
    }

    public void setPref(String pref) {
        this.pref = pref;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    // A copy: the caller clears and refills one list for every preference.
    public void setAnswers(List<Answer> answers) {
        // A null argument throws NullPointerException here, and later changes to the caller's list
        // do not reach the stored one.
        this.answers = new ArrayList<>(answers);
    }
}
