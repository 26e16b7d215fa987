package com.evrorex.maglibrary.loginnew.model;

/**
 * One answer option: the adapter keeps its id as the radio button tag and shows its option text as
 * the button label.
 */
public class Answer {

    private String id;
    private String option;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
