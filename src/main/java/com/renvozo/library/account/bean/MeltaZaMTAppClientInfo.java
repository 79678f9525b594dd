/*
 * Gathers app, device and account values for the H5 pages into one object that has only setters.
 * Values go in one by one and leave only through by-name serialization, so each field name is the
 * key the page sees. Fields never set stay null or 0, and a JSON writer may emit or drop nulls
 * according to its own settings, so the page has to cope with missing keys. Through
 * MeltaZaBaseBean it is also Serializable.
 */
package com.renvozo.library.account.bean;

/**
 * The app and client facts that the account H5 pages read from the native side (client ids, tokens,
 * device, language, login history), written to JSON by name.
 */
public class MeltaZaMTAppClientInfo extends MeltaZaBaseBean {
    /**
     * The token and expiry fields share names with MeltaZaLoginConnectBean, but each is set by
     * hand; nothing here copies from that bean.
     */
    private String access_token;
    private String accountUUID;
    private String client_channel_id;
    private String client_id;
    private String client_language;
    /**
     * Gson JsonArray trees are embedded as JSON arrays exactly as built; this class does not look
     * inside them.
     */
    private com.google.gson.JsonArray client_login_history;
    private String client_model;
    private String client_os;
    private String client_secret;
    private String client_supports;
    private com.google.gson.JsonArray client_switch_account_list;
    private String device_name;
    /**
     * The long times default to 0 if their setters are never called, which the page cannot tell
     * apart from a real 0.
     */
    private long expires_at;
    private String gid;
    /**
     * The three client id fields (host_client_id, module_client_id and client_id) are set
     * separately; none is filled from another.
     */
    private String host_client_id;
    private String module_client_id;
    private String module_client_secret;
    private String os_type;
    private long refresh_expires_at;
    private String refresh_token;
    private String sdk_version;
    /**
     * Plain ints passed on as given; no unit conversion happens here.
     */
    private int status_bar_height;
    private int title_bar_height;
    /**
     * A String here, unlike the long uid of MeltaZaLoginSuccessBean.
     */
    private String uid;
    private String version;
    private String client_network;
    private String client_operator;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAccountUUID(String accountUUID) {
        this.accountUUID = accountUUID;
    }

    public void setClient_channel_id(String client_channel_id) {
        this.client_channel_id = client_channel_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_language(String client_language) {
        this.client_language = client_language;
    }

    /**
     * Stores the caller's own JsonArray instance, so changes the caller makes to it before
     * serialization show up in the output.
     */
    public void setClient_login_history(com.google.gson.JsonArray client_login_history) {
        this.client_login_history = client_login_history;
    }

    public void setClient_model(String client_model) {
        this.client_model = client_model;
    }

    public void setClient_os(String client_os) {
        this.client_os = client_os;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setClient_supports(String client_supports) {
        this.client_supports = client_supports;
    }

    public void setClient_switch_account_list(com.google.gson.JsonArray client_switch_account_list) {
        this.client_switch_account_list = client_switch_account_list;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setHost_client_id(String host_client_id) {
        this.host_client_id = host_client_id;
    }

    public void setModule_client_id(String module_client_id) {
        this.module_client_id = module_client_id;
    }

    public void setModule_client_secret(String module_client_secret) {
        this.module_client_secret = module_client_secret;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public void setRefresh_expires_at(long refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setStatus_bar_height(int status_bar_height) {
        this.status_bar_height = status_bar_height;
    }

    public void setTitle_bar_height(int title_bar_height) {
        this.title_bar_height = title_bar_height;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setClient_network(String client_network) {
        this.client_network = client_network;
    }

    public void setClient_operator(String client_operator) {
        this.client_operator = client_operator;
    }
}
