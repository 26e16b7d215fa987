/*
 * Holds start and end dates as boxed Long values, so each is null until set, and unboxing a null
 * into a long throws NullPointerException.
 */
package com.evrorex.maglibrary.models;

public class GetSubscribedIssues {

    private Long startDate;
    private Long endDate;

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }
}
