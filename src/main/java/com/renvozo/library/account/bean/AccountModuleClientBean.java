/*
 * Plain get/set holder for one module client's id, tokens and three time values. The snake_case
 * names line up with keys read by name. It checks and derives nothing, so a missing value stays
 * null or 0. MeltaZaLoginSuccessBean carries a map of these.
 */
package com.renvozo.library.account.bean;

import java.io.Serializable;

/** The tokens of one module client, handed on with a login. */
public class AccountModuleClientBean implements Serializable {

    private String client_id;
    private String access_token;
    private String refresh_token;
    /**
     * The three long fields default to 0 when absent; no code here compares them with the clock.
     */
    private long expires_at;
    private long refresh_time;
    private long refresh_expires_at;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public long getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(long refresh_time) {
        this.refresh_time = refresh_time;
    }

    public long getRefresh_expires_at() {
        return refresh_expires_at;
    }

    public void setRefresh_expires_at(long refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

}
