/*
 * Carries the reply to an authentication call: a status and message, a token, user and library
 * identifiers, profile fields, three strings with a _lud suffix, and a list of LibUser entries.
 * Every field is private with only a getter, and there is no setter or constructor. Inside the
 * language the values therefore stay null unless written reflectively, for example by a
 * reflection-based JSON mapper.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class AuthResponse {

    private String status;
    private String message;
    private String jwtoken;
    private String uid;
    private String uuid;
    private String libid;
    private String libname;
    /**
     * password and passcode are held as plain strings and returned unchanged by their getters.
     */
    private String password;
    private String fname;
    private String email;
    private String isPassword;
    private String fav_lud;
    private String bk_lud;
    private String clip_lud;
    /**
     * getUserlibdet returns this list object itself, so a caller's changes to it change the
     * response. It is null if never filled.
     */
    private List<LibUser> userlibdet;
    private String passcode;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getJwtoken() {
        return jwtoken;
    }

    public String getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getLibid() {
        return libid;
    }

    public String getLibname() {
        return libname;
    }

    public String getPassword() {
        return password;
    }

    public String getFname() {
        return fname;
    }

    public String getEmail() {
        return email;
    }

    public String getIsPassword() {
        return isPassword;
    }

    public String getFav_lud() {
        return fav_lud;
    }

    public String getBk_lud() {
        return bk_lud;
    }

    public String getClip_lud() {
        return clip_lud;
    }

    public List<LibUser> getUserlibdet() {
        return userlibdet;
    }

    public String getPasscode() {
        return passcode;
    }
}
