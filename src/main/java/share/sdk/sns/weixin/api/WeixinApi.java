package share.sdk.sns.weixin.api;

import http.callback.HttpCallback;
import http.impl.HttpExecutorProxy;
import http.model.HttpRequest;
import okhttp3.HttpUrl;

/**
 * WeChat's OAuth web API: code for token, token refresh, user profile, sent through the HTTP
 * executor. Each answer's body goes to the callback's onResponse (on the executor's thread); a
 * failed transfer, or a failed status with no body, goes to onError.
 */
public final class WeixinApi {

    private static final String BASE = "https://api.weixin.qq.com/sns/";

    private WeixinApi() {
    }

    public static void requestAccessToken(String appId, String secret, String code, HttpCallback callback) {
        get(HttpUrl.get(BASE + "oauth2/access_token").newBuilder()
                .addQueryParameter("appid", appId)
                .addQueryParameter("secret", secret)
                .addQueryParameter("code", code)
                .addQueryParameter("grant_type", "authorization_code").build(), callback);
    }

    public static void refreshAccessToken(String appId, String refreshToken, HttpCallback callback) {
        get(HttpUrl.get(BASE + "oauth2/refresh_token").newBuilder()
                .addQueryParameter("appid", appId)
                .addQueryParameter("grant_type", "refresh_token")
                .addQueryParameter("refresh_token", refreshToken).build(), callback);
    }

    /** The request is the caller's UserInfoRequest; only the token and open id go to WeChat. */
    public static void requestUserInfo(String accessToken, String openId, Object request, HttpCallback callback) {
        get(HttpUrl.get(BASE + "userinfo").newBuilder()
                .addQueryParameter("access_token", accessToken)
                .addQueryParameter("openid", openId).build(), callback);
    }

    private static void get(HttpUrl url, HttpCallback callback) {
        HttpExecutorProxy.getInstance().execute(callback, new HttpRequest(url.toString(), null));
    }
}
