/*
 * Keeps a token and a token secret in static fields shared across the process, with accessors and
 * an emptiness check on the token.
 */
package app.share;

import android.text.TextUtils;

public class TokenStore {

    public static String token;

    public static String tokenSecret;

    public static String getToken() {
        return token;
    }

    public static String getTokenSecret() {
        return tokenSecret;
    }

    /**
     * Returns true only for a non-null, non-empty token; the secret is not consulted.
     */
    public static boolean hasToken() {
        token = getToken();
        return !TextUtils.isEmpty(token);
    }

    public static void setToken(String token) {
        TokenStore.token = token;
    }

    public static void setTokenSecret(String tokenSecret) {
        TokenStore.tokenSecret = tokenSecret;
    }

}
