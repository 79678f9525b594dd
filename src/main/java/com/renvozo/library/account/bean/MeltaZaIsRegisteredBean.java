/*
 * Gson-mapped model for a registration-check response: a meta status block and a ResponseInfo with
 * an is_registered int and two UserData records. UserData holds identity strings, an untyped
 * external value, a login history string and a list of LoginMethod entries, each bound to its JSON
 * key by @SerializedName. The classes only store values behind getters and setters, with no checks
 * or defaults, so any field missing from the JSON stays null or 0.
 */
package com.renvozo.library.account.bean;

import com.google.gson.annotations.SerializedName;

import app.util.LoginMethod;

import java.util.List;

public class MeltaZaIsRegisteredBean extends MeltaZaBaseBean {

    private MetaBean meta;
    private ResponseInfo response;

    public MetaBean getMeta() {
        return meta;
    }

    public ResponseInfo getResponse() {
        return response;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public void setResponse(ResponseInfo response) {
        this.response = response;
    }

    /**
     * user and current_user share the UserData type, and either is null when its key is absent.
     */
    public static class ResponseInfo extends MeltaZaBaseBean {
        private UserData user;
        /**
         * An int, so a missing key reads as 0 through getIs_registered.
         */
        private int is_registered;
        private UserData current_user;

        public UserData getCurrent_user() {
            return current_user;
        }

        public int getIs_registered() {
            return is_registered;
        }

        public UserData getUser() {
            return user;
        }

        public void setCurrent_user(UserData current_user) {
            this.current_user = current_user;
        }

        public void setIs_registered(int is_registered) {
            this.is_registered = is_registered;
        }

        public void setUser(UserData user) {
            this.user = user;
        }
    }

    public static class UserData extends MeltaZaBaseBean {
        @SerializedName("uid")
        private String uid;
        @SerializedName("screen_name")
        private String screen_name;
        @SerializedName("avatar")
        private String avatar;
        /**
         * Declared as Object, so Gson fills it with a generic shape matching the JSON (a map,
         * list, string, boolean, or Double for numbers) rather than a typed bean. Callers must
         * cast it to use it.
         */
        @SerializedName("external")
        private Object external;
        @SerializedName("login_history")
        private String loginHistory;
        /**
         * Gson takes the element type LoginMethod from the field's generic type, and the list is
         * null when method_list is absent.
         */
        @SerializedName("method_list")
        private List<LoginMethod> loginMethod;

        public String getAvatar() {
            return avatar;
        }

        public Object getExternal() {
            return external;
        }

        public String getLoginHistory() {
            return loginHistory;
        }

        public List<LoginMethod> getLoginMethod() {
            return loginMethod;
        }

        public String getScreen_name() {
            return screen_name;
        }

        public String getUid() {
            return uid;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setExternal(Object external) {
            this.external = external;
        }

        public void setLoginHistory(String loginHistory) {
            this.loginHistory = loginHistory;
        }

        public void setLoginMethod(List<LoginMethod> loginMethod) {
            this.loginMethod = loginMethod;
        }

        public void setScreen_name(String screen_name) {
            this.screen_name = screen_name;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * Prints every field, with null values shown as "null", external through its own toString
         * and the method list through List.toString.
         */
        @Override
        public String toString() {
            return "UserData{" +
                    "uid='" + uid + '\'' +
                    ", screen_name='" + screen_name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", external=" + external +
                    ", loginHistory='" + loginHistory + '\'' +
                    ", loginMethod=" + loginMethod +
                    '}';
        }
    }

    /**
     * A separate type from MeltaZaConfigBean.MetaBean with the same fields; the two are not
     * interchangeable.
     */
    public static class MetaBean extends MeltaZaBaseBean {
        private int code;
        private String error;
        private String msg;
        /**
         * These three have no getters or setters here.
         */
        private String request_id;
        private String request_uri;
        private String sid;

        public int getCode() {
            return code;
        }

        public String getError() {
            return error;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
