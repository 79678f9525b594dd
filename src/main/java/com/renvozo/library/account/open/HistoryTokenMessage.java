package com.renvozo.library.account.open;

/**
 * A login token that the host app hands to the account SDK at init (for example one kept from an
 * older version): it is stored as the current client's login connection.
 */
public class HistoryTokenMessage {
    private final String access_token;
    private final String refresh_token;
    private final long expires_at;
    private final long refresh_time;
    private final long refresh_expires_at;

    public HistoryTokenMessage(String accessToken, long expiresAt, String refreshToken, long refreshTime, long refreshExpiresAt) {
        this.access_token = accessToken;
        this.expires_at = expiresAt;
        this.refresh_token = refreshToken;
        this.refresh_time = refreshTime;
        this.refresh_expires_at = refreshExpiresAt;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public long getRefresh_time() {
        return refresh_time;
    }

    public long getRefresh_expires_at() {
        return refresh_expires_at;
    }
}
