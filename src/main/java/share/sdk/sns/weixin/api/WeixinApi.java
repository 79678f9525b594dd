package share.sdk.sns.weixin.api;

import java.io.IOException;

import http.callback.HttpCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WeChat's OAuth web API: code for token, token refresh, user profile. Each answer's body goes to
 * the callback's onResponse (on OkHttp's thread); a failed transfer goes to onError.
 */
public final class WeixinApi {

    private static final String BASE = "https://api.weixin.qq.com/sns/";
    private static final OkHttpClient client = new OkHttpClient();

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
        final long start = System.currentTimeMillis();
        final String address = url.toString();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(address, start, -1, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    callback.onResponse(address, start, body == null ? null : body.string());
                }
            }
        });
    }
}
