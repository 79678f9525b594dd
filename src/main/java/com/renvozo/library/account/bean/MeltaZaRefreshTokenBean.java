/*
 * Gson model of a token-refresh reply. AccountApiResult is typed with the nested ResponseBean,
 * which carries the new access and refresh tokens, their expiry times, a refresh time, a token for
 * web views, a need-phone flag and a device login field.
 */
package com.renvozo.library.account.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The account server's answer to a token refresh: the new token pair and its times. */
public class MeltaZaRefreshTokenBean extends AccountApiResult<MeltaZaRefreshTokenBean.ResponseBean> {

    public static class ResponseBean implements Serializable {
        public String access_token;
        public long expires_at;
        public String refresh_token;
        public long refresh_expires_at;
        public long refresh_time;
        /**
         * The annotation binds this field to the JSON key webview_token; the other fields carry no
         * annotation and are matched by their own names.
         */
        @SerializedName("webview_token")
        public String webviewToken;
        public boolean need_phone;
        public String device_login_pwd;

        public String getAccess_token() {
            return access_token;
        }

        public long getExpires_at() {
            return expires_at;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public long getRefresh_expires_at() {
            return refresh_expires_at;
        }

        public long getRefresh_time() {
            return refresh_time;
        }

        public String getWebviewToken() {
            return webviewToken;
        }

        public boolean isNeed_phone() {
            return need_phone;
        }

        public String getDevice_login_pwd() {
            return device_login_pwd;
        }
    }
}
