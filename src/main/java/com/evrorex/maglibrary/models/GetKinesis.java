/*
 * Mutable record of an event named by eventName, with six string fields set and read through
 * accessors: orientation, isInteractive, pageNo, dateTime, value and eventName. Every value, even
 * page numbers and the interactive flag, is stored as text, so a page of 5 is held as "5", and a
 * caller comparing pages must parse first, since "10" sorts before "5" as text.
 */
package com.evrorex.maglibrary.models;

public class GetKinesis {

    private String orientation;
    private String isInteractive;
    private String pageNo;
    private String dateTime;
    private String value;
    private String eventName;

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getIsInteractive() {
        return isInteractive;
    }

    public void setIsInteractive(String isInteractive) {
        this.isInteractive = isInteractive;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
