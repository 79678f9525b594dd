/*
 * Holds the parts of one saved login as plain get/set pairs with snake_case names, so it maps to
 * keys by name and can be Java-serialized. No method validates, derives or compares values, so
 * unset strings stay null and unset times stay 0.
 */
package com.renvozo.library.account.bean;

import java.io.Serializable;

/** The stored login of one client id: its tokens, their expiry, the uid and the user's JSON. */
public class MeltaZaLoginConnectBean implements Serializable {

    private String access_token;
    private long expires_at;
    private String refresh_token;
    private long refresh_expires_at;
    private long refresh_time;
    private String open_access_token;
    /**
     * The uid is a String here, while MeltaZaLoginSuccessBean keeps it as a long, so copying
     * between the two needs a conversion.
     */
    private String uid;
    /**
     * The user data is kept as raw text; this class does not parse it.
     */
    private String user_ex;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getRefresh_expires_at() {
        return refresh_expires_at;
    }

    public void setRefresh_expires_at(long refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

    public long getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(long refresh_time) {
        this.refresh_time = refresh_time;
    }

    public String getOpen_access_token() {
        return open_access_token;
    }

    public void setOpen_access_token(String open_access_token) {
        this.open_access_token = open_access_token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_ex() {
        return user_ex;
    }

    public void setUser_ex(String user_ex) {
        this.user_ex = user_ex;
    }

}
