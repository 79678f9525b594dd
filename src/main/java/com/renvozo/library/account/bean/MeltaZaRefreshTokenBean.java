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
        @SerializedName("webview_token")
        public String webviewToken;
    }
}
