/*
 * Gson model of a device password check response, split into a meta part with status code,
 * message, session and error details and a response part with a valid flag, the device login
 * password, profile display data, login history, the offered login methods and VIP data. The
 * nested classes only hold values. Any field missing from the JSON keeps its Java default: null
 * for objects, 0 for code and false for valid.
 */
package com.renvozo.library.account.bean;

import com.google.gson.annotations.SerializedName;

import app.util.LoginMethod;

import java.util.List;

public class MeltaZaCheckDevicePwdBean extends MeltaZaBaseBean {

    /**
     * Either part is null when the JSON lacks that object, so callers check before reading into
     * it.
     */
    private MetaBean meta;
    private ResponseBean response;

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * Static nested so Gson can create it without an outer instance; with no SerializedName, its
     * field names are the JSON keys.
     */
    public static class MetaBean extends MeltaZaBaseBean{

        private int code;
        private String msg;
        private String sid;
        /**
         * request_uri and request_id have no accessors, so Gson fills them but no method of this
         * class reads them.
         */
        private String request_uri;
        private String error;
        private String request_id;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }

    /**
     * Unlike MetaBean, each field maps its JSON key through SerializedName, so Java names differ
     * from keys such as screen_name.
     */
    public static class ResponseBean  extends MeltaZaBaseBean{

        @SerializedName("valid")
        private boolean valid;
        @SerializedName("device_login_pwd")
        private String deviceLoginPwd;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("screen_name")
        private String screenName;
        @SerializedName("login_history")
        private String loginHistory;
        /**
         * Null when method_list is absent; Gson builds each element as a LoginMethod.
         */
        @SerializedName("method_list")
        private List<LoginMethod> loginMethodList;
        @SerializedName("vip")
        private AccountVipBean vip;

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public String getDeviceLoginPwd() {
            return deviceLoginPwd;
        }

        public void setDeviceLoginPwd(String deviceLoginPwd) {
            this.deviceLoginPwd = deviceLoginPwd;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getScreenName() {
            return screenName;
        }

        public void setScreenName(String screenName) {
            this.screenName = screenName;
        }

        public String getLoginHistory() {
            return loginHistory;
        }

        public void setLoginHistory(String loginHistory) {
            this.loginHistory = loginHistory;
        }

        public List<LoginMethod> getLoginMethodList() {
            return loginMethodList;
        }

        public void setLoginMethodList(List<LoginMethod> loginMethodList) {
            this.loginMethodList = loginMethodList;
        }

        public AccountVipBean getVip() {
            return vip;
        }

        public void setVip(AccountVipBean vip) {
            this.vip = vip;
        }


    }
}
