/*
 * Describes one banner with the same kinds of values as Banners: id, type, image path, age rating,
 * device, dates, item type, name and unit id. Several field names differ, such as bannerID,
 * imagePath3 and bannerName, so the two classes are not interchangeable. All ten fields are
 * strings with plain getters and setters and no checks.
 */
package com.evrorex.maglibrary.models;

public class BannersNew {

    private String bannerID;
    private String type;
    private String imagePath3;
    private String age_rating;
    private String device;
    /**
     * Start and end dates are unchecked strings. Nothing here ensures start_date precedes end_date
     * or that either parses as a date.
     */
    private String end_date;
    private String item_type;
    private String bannerName;
    private String start_date;
    private String unit_id;

    public String getBannerID() {
        return bannerID;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImagePath3() {
        return imagePath3;
    }

    public void setImagePath3(String imagePath3) {
        this.imagePath3 = imagePath3;
    }

    public String getAge_rating() {
        return age_rating;
    }

    public void setAge_rating(String age_rating) {
        this.age_rating = age_rating;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }
}
