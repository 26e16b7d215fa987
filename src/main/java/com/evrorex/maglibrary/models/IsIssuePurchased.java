/*
 * Read-only reply with status, result, msg, message, fp and pw strings; msg and message are
 * separate fields, and none has a setter, so all start null.
 */
package com.evrorex.maglibrary.models;

public class IsIssuePurchased {

    private String status;
    private String result;
    private String msg;
    private String message;
    private String fp;
    private String pw;

    public String getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return message;
    }

    public String getFp() {
        return fp;
    }

    public String getPw() {
        return pw;
    }
}
