/*
 * A holder of string fields with public accessors and no logic. Type, email, name, password, dev,
 * country_code and otp each have both a getter and a setter. userId, is_fb, fb_id and the device
 * fields from device_name to device_type can only be set here. is_publisher, usr_img, fbGraphgId,
 * gender and year can only be read. Every field starts null and keeps whatever value its setter
 * receives, unchecked.
 */
package com.evrorex.maglibrary.loginnew.model;

public class LoginDetailsNew {

    private String type;
    private String email;
    private String name;
    private String password;
    private String dev;
    private String country_code;
    private String otp;
    /**
     * Has only a setter, so the value can be written through this class but never read back
     * through it.
     */
    private String userId;
    private String is_fb;
    private String fb_id;
    private String is_publisher;
    private String usr_img;
    private String fbGraphgId;
    private String gender;
    /**
     * From is_publisher to year, no method of this class assigns these fields, so their getters
     * return null unless the object was filled by other means.
     */
    private String year;
    /**
     * Each field from device_name to device_type has only a setter and is stored exactly as given,
     * with no validation or defaults.
     */
    private String device_name;
    private String device_model;
    private String manufacturer;
    private String device_hardware;
    private String fingerprint;
    private String imei;
    private String os_version;
    private String language;
    private String device_id;
    private String device_type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIs_fb(String is_fb) {
        this.is_fb = is_fb;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getIs_publisher() {
        return is_publisher;
    }

    public String getUsr_img() {
        return usr_img;
    }

    public String getFbGraphgId() {
        return fbGraphgId;
    }

    public String getGender() {
        return gender;
    }

    public String getYear() {
        return year;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setDevice_hardware(String device_hardware) {
        this.device_hardware = device_hardware;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }
}
