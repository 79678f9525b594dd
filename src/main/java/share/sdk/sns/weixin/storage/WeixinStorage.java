package share.sdk.sns.weixin.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import share.sdk.sns.weixin.model.WeixinUserInfo;

/** The WeChat sign-in state (code, tokens, open id) and the cached profile, in preferences. */
public final class WeixinStorage {

    private static final String PREFS = "sns_weixin";
    private static final String KEY_AUTH_CODE = "auth_code";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_OPEN_ID = "openid";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_USER_INFO_TIME = "user_info_time";

    private WeixinStorage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveAuthCode(Context context, String code) {
        prefs(context).edit().putString(KEY_AUTH_CODE, code).apply();
    }

    public static String getAuthCode(Context context) {
        return prefs(context).getString(KEY_AUTH_CODE, null);
    }

    public static void saveAccessToken(Context context, String token) {
        prefs(context).edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public static void saveRefreshToken(Context context, String token) {
        prefs(context).edit().putString(KEY_REFRESH_TOKEN, token).apply();
    }

    public static void saveOpenId(Context context, String openId) {
        prefs(context).edit().putString(KEY_OPEN_ID, openId).apply();
    }

    public static String getOpenId(Context context) {
        return prefs(context).getString(KEY_OPEN_ID, null);
    }

    /** Seconds the access token lives, as WeChat gave them. */
    public static void saveExpiresIn(Context context, int expiresIn) {
        prefs(context).edit().putInt(KEY_EXPIRES_IN, expiresIn).apply();
    }

    /** The profile last kept by {@link #isValidUserInfo}, or null. */
    public static WeixinUserInfo getUserInfo(Context context) {
        return parseUserInfo(prefs(context).getString(KEY_USER_INFO, null));
    }

    /** True when no profile is kept or the kept one is older than intervalMillis. */
    public static boolean shouldUpdateUserInfo(Context context, long intervalMillis) {
        long time = prefs(context).getLong(KEY_USER_INFO_TIME, 0L);
        return getUserInfo(context) == null || System.currentTimeMillis() - time >= intervalMillis;
    }

    /** The profile in a userinfo answer, or null when it is no JSON or has no open id. */
    public static WeixinUserInfo parseUserInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            WeixinUserInfo info = new WeixinUserInfo();
            info.openid = object.optString("openid", null);
            if (TextUtils.isEmpty(info.openid)) {
                return null;
            }
            info.unionid = object.optString("unionid", null);
            info.nickname = object.optString("nickname", null);
            info.sex = object.optInt("sex");
            info.province = object.optString("province", null);
            info.city = object.optString("city", null);
            info.country = object.optString("country", null);
            info.headimgurl = object.optString("headimgurl", null);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * True when the answer is the profile of the signed-in user (its open id is the stored one);
     * that profile is then kept, with the time, as the cached one.
     */
    public static boolean isValidUserInfo(Context context, String json) {
        WeixinUserInfo info = parseUserInfo(json);
        if (info == null || !info.openid.equals(getOpenId(context))) {
            return false;
        }
        prefs(context).edit().putString(KEY_USER_INFO, json)
                .putLong(KEY_USER_INFO_TIME, System.currentTimeMillis()).apply();
        return true;
    }
}
