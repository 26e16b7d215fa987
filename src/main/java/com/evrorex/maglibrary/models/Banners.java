/*
 * Describes one banner with an id, type, image, age rating, device, start and end dates, item
 * type, name, unit id and section, all as strings. The accessors store and return values as given,
 * with no checks on format or range.
 */
package com.evrorex.maglibrary.models;

public class Banners {

    private String ban_id;
    private String type;
    private String image;
    /**
     * age_rating is a string, so a rating must be parsed before a numeric comparison: as strings,
     * "18" sorts before "7".
     */
    private String age_rating;
    private String device;
    /**
     * end_date and start_date are stored as given. Nothing checks that either parses as a date or
     * that the start comes before the end.
     */
    private String end_date;
    private String item_type;
    private String name;
    private String start_date;
    private String unit_id;
    private String section;

    public String getBan_id() {
        return ban_id;
    }

    public void setBan_id(String ban_id) {
        this.ban_id = ban_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
