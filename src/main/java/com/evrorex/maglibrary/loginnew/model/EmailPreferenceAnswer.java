/*
 * Pairs a question id with the id of the answer chosen for it; the adapter builds one for each
 * entry of its choice map.
 */
package com.evrorex.maglibrary.loginnew.model;

public class EmailPreferenceAnswer {

    private String id;
    private String answer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
