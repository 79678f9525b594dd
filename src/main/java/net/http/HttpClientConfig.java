package net.http;

/** Timeouts of the account HTTP client, in milliseconds. */
public class HttpClientConfig {
    long connectTimeout = 10_000;
    long readTimeout = 20_000;

    public void setConnectTimeout(long millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(long millis) {
        readTimeout = millis;
    }
}
