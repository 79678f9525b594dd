package net.http;

/** The configuration that new account HTTP clients take (MeltaZa sets it at init). */
public class HttpClientManager {
    private static final HttpClientManager INSTANCE = new HttpClientManager();

    private volatile HttpClientConfig config = new HttpClientConfig();

    public static HttpClientManager getInstance() {
        return INSTANCE;
    }

    public void init(HttpClientConfig config) {
        this.config = config;
    }

    public HttpClientConfig getConfig() {
        return config;
    }
}
