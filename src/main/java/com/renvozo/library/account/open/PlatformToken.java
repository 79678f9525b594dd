/*
 * Holds what a platform login returned as plain settable fields and, being Serializable, can
 * travel in an Intent or Bundle between the steps of that login.
 */
package com.renvozo.library.account.open;

import java.io.Serializable;

/** What a third-party platform hands back on authorization, sent on to the account server. */
public class PlatformToken implements Serializable {

    private String accessToken;
    private String refreshToken;
    /**
     * expiresIn stays a String; nothing here parses it, so a caller needing a number must convert
     * it and handle bad text.
     */
    private String expiresIn;
    /**
     * Primitives default to 0 until set, so 0 also stands for unset.
     */
    private long yyUid;
    private String cnBizSeq;
    private int cnMode;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public long getYyUid() {
        return yyUid;
    }

    public void setYyUid(long yyUid) {
        this.yyUid = yyUid;
    }

    public String getCnBizSeq() {
        return cnBizSeq;
    }

    public void setCnBizSeq(String cnBizSeq) {
        this.cnBizSeq = cnBizSeq;
    }

    public int getCnMode() {
        return cnMode;
    }

    public void setCnMode(int cnMode) {
        this.cnMode = cnMode;
    }
}
