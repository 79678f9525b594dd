package com.renvozo.library.httpencrypt.list;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/** The server's list of the requests to encrypt, and how often to fetch it again. */
@Keep
public class UrlEncryptResponse {
    @SerializedName("update_seconds")
    private int updateSeconds;
    @SerializedName("encrypt_urls")
    private UrlEncryptEntity[] encryptUrls;

    public int getUpdateSeconds() {
        return updateSeconds;
    }

    public UrlEncryptEntity[] getEncryptUrls() {
        return encryptUrls;
    }
}
