package app.upload.prepare;

import okhttp3.OkHttpClient;

/**
 * Keeps the HTTP client of the upload sessions so that their connections can be dropped when the
 * uploads stop.
 */
public final class ClientSetup {
    private static volatile OkHttpClient client;

    private ClientSetup() {
    }

    public static void configure(OkHttpClient okHttpClient, boolean shared) {
        if (shared) {
            client = okHttpClient;
        }
    }
}
