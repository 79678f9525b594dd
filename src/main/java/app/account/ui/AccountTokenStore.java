package app.account.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.library.account.bean.MeltaZaLoginConnectBean;
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean;
import com.renvozo.library.application.BaseApplication;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The account tokens kept on the device: the unlogin token that identifies the install to the
 * account server, the login of each client id (tokens, expiry, uid, user JSON), the OAuth pair
 * that the refresh interceptor renews, and the client ids seen.
 */
public final class AccountTokenStore {

    private static final String PREFS = "meltaza_tokens";
    private static final String KEY_UNLOGIN = "unlogin_token";
    private static final String KEY_LOGIN = "login_";
    private static final String KEY_OAUTH = "oauth_";
    private static final String KEY_CLIENT_IDS = "client_ids";
    private static final String KEY_LOGGED_OUT = "logged_out";
    private static final String KEY_CURRENT = "current_client_id";

    private static final Gson GSON = new Gson();
    private static MeltaZaLoginConnectBean cachedLogin;
    private static String cachedClientId;

    private AccountTokenStore() {
    }

    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : BaseApplication.getApplication();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(null);
    }

    /** The client id whose login was saved last: the one that is signed in. */
    private static String currentClientId() {
        return prefs().getString(KEY_CURRENT, "");
    }

    /** The install's unlogin token, made once and kept. */
    public static synchronized String getUnloginToken(Context context) {
        SharedPreferences p = prefs(context);
        String token = p.getString(KEY_UNLOGIN, null);
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString(KEY_UNLOGIN, token).apply();
        }
        return token;
    }

    public static String getToken(Context context) {
        return getUnloginToken(context);
    }

    public static String getApiHost(Context context) {
        return getUnloginToken(context);
    }

    public static String getAccessToken(Context context) {
        return getUnloginToken(context);
    }

    public static String getDeviceToken(Context context) {
        return getUnloginToken(context);
    }

    public static String getDeviceId(Context context) {
        return getUnloginToken(context);
    }

    // ---- the login of a client id ----

    public static synchronized MeltaZaLoginConnectBean getLoginBean(String clientId) {
        if (cachedLogin == null || !TextUtils.equals(cachedClientId, clientId)) {
            cachedLogin = getLoginBeanNoCache(clientId);
            cachedClientId = clientId;
        }
        return withUserRecord(cachedLogin);
    }

    public static MeltaZaLoginConnectBean getLoginBeanNoCache(String clientId) {
        String json = prefs().getString(KEY_LOGIN + clientId, null);
        return TextUtils.isEmpty(json) ? null : withUserRecord(GSON.fromJson(json, MeltaZaLoginConnectBean.class));
    }

    /** The user JSON of a login is UserStore's user record, which the bind and profile updates rewrite. */
    private static SharedPreferences userRecord() {
        return BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
    }

    private static MeltaZaLoginConnectBean withUserRecord(MeltaZaLoginConnectBean bean) {
        String user = userRecord().getString("PREFERENCES_KEY_USER", "");
        if (bean != null && !TextUtils.isEmpty(user)) {
            bean.setUser_ex(user);
        }
        return bean;
    }

    public static MeltaZaLoginConnectBean readLoginConnectBean(String clientId) {
        return getLoginBeanNoCache(clientId);
    }

    public static MeltaZaLoginConnectBean getLoginConnectBean(String clientId) {
        return getLoginBean(clientId);
    }

    public static synchronized void saveLoginBean(MeltaZaLoginConnectBean bean, String clientId) {
        if (bean == null) {
            prefs().edit().remove(KEY_LOGIN + clientId).apply();
        } else {
            prefs().edit().putString(KEY_LOGIN + clientId, GSON.toJson(bean)).putString(KEY_CURRENT, clientId)
                    .putBoolean(KEY_LOGGED_OUT, false).apply();
        }
        cachedLogin = bean;
        cachedClientId = clientId;
    }

    public static void writeLoginConnectBean(MeltaZaLoginConnectBean bean, String clientId) {
        saveLoginBean(bean, clientId);
    }

    /** A login holds an access token that has not expired (expiry in seconds; 0 never expires). */
    public static boolean isLoginBeanValid(MeltaZaLoginConnectBean bean) {
        return bean != null && !TextUtils.isEmpty(bean.getAccess_token())
                && (bean.getExpires_at() <= 0 || bean.getExpires_at() * 1000L > System.currentTimeMillis());
    }

    public static boolean isValidLogin(MeltaZaLoginConnectBean bean) {
        return isLoginBeanValid(bean);
    }

    public static boolean isValid(MeltaZaLoginConnectBean bean) {
        return isLoginBeanValid(bean);
    }

    /** Keeps a login answer as the login of the client id, the user's profile as JSON. */
    public static void saveLoginSuccessBean(MeltaZaLoginSuccessBean success, String clientId) {
        if (success == null) {
            return;
        }
        MeltaZaLoginConnectBean bean = new MeltaZaLoginConnectBean();
        bean.setAccess_token(success.getAccess_token());
        bean.setExpires_at(success.getExpires_at());
        bean.setRefresh_token(success.getRefresh_token());
        bean.setRefresh_expires_at(success.getRefresh_expires_at());
        bean.setRefresh_time(success.getRefresh_time());
        long uid = success.getUser() != null ? success.getUser().getId() : success.getUid();
        bean.setUid(uid == 0 ? "" : String.valueOf(uid));
        bean.setUser_ex(success.getUser() != null ? GSON.toJson(success.getUser()) : null);
        userRecord().edit().putString("PREFERENCES_KEY_USER", bean.getUser_ex() != null ? bean.getUser_ex() : "").apply();
        saveLoginBean(bean, clientId);
        save(success, clientId);
    }

    public static void saveToken(MeltaZaLoginSuccessBean success, String clientId) {
        saveLoginSuccessBean(success, clientId);
    }

    public static void saveToken(MeltaZaLoginSuccessBean success, Context context) {
        saveLoginSuccessBean(success, currentClientId());
    }

    /** Replaces the access token of the current login, e.g. one that a web page handed over. */
    public static void saveAccessToken(String accessToken) {
        String clientId = currentClientId();
        MeltaZaLoginConnectBean bean = getLoginBeanNoCache(clientId);
        if (bean == null) {
            bean = new MeltaZaLoginConnectBean();
        }
        bean.setAccess_token(accessToken);
        saveLoginBean(bean, clientId);
    }

    /** Reloads the current login from storage, dropping the cached copy. */
    public static synchronized void refreshToken() {
        cachedLogin = null;
        cachedClientId = null;
    }

    // ---- the OAuth pair that the refresh interceptor renews ----

    public static MeltaZaLoginSuccessBean load(String key) {
        String json = prefs().getString(KEY_OAUTH + key, null);
        // an empty pair when none is stored: the refresh interceptor reads its fields as they are
        return TextUtils.isEmpty(json) ? new MeltaZaLoginSuccessBean() : GSON.fromJson(json, MeltaZaLoginSuccessBean.class);
    }

    public static void save(MeltaZaLoginSuccessBean bean, String key) {
        prefs().edit().putString(KEY_OAUTH + key, GSON.toJson(bean)).apply();
        MeltaZaLoginConnectBean login = getLoginBeanNoCache(key);
        if (login != null && bean != null && !TextUtils.isEmpty(bean.getAccess_token())) {
            login.setAccess_token(bean.getAccess_token());
            login.setExpires_at(bean.getExpires_at());
            login.setRefresh_token(bean.getRefresh_token());
            login.setRefresh_expires_at(bean.getRefresh_expires_at());
            login.setRefresh_time(bean.getRefresh_time());
            saveLoginBean(login, key);
        }
    }

    /** Drops the OAuth pair and the login stored under the key. */
    public static void remove(String key) {
        prefs().edit().remove(KEY_OAUTH + key).apply();
        saveLoginBean(null, key);
    }

    public static boolean hasAccessToken(MeltaZaLoginSuccessBean bean) {
        return bean != null && !TextUtils.isEmpty(bean.getAccess_token());
    }

    public static boolean hasRefreshToken(MeltaZaLoginSuccessBean bean) {
        return bean != null && !TextUtils.isEmpty(bean.getRefresh_token());
    }

    // ---- logout ----

    /** Ends the current login; userInitiated records whether the user asked for it. */
    public static void setLoggedOut(boolean userInitiated) {
        remove(currentClientId());
        prefs().edit().putBoolean(KEY_LOGGED_OUT, userInitiated).apply();
    }

    public static void clearLoginData() {
        remove(currentClientId());
    }

    public static void clearTokens() {
        clearLoginData();
    }

    public static void clearToken() {
        clearLoginData();
    }

    // ---- client ids ----

    public static void saveClientIdList(ArrayList<String> clientIds) {
        prefs().edit().putString(KEY_CLIENT_IDS, GSON.toJson(clientIds)).apply();
    }

    public static ArrayList<String> loadClientIdList() {
        String json = prefs().getString(KEY_CLIENT_IDS, null);
        ArrayList<String> list = TextUtils.isEmpty(json) ? null
                : GSON.fromJson(json, new TypeToken<ArrayList<String>>() { }.getType());
        return list != null ? list : new ArrayList<>();
    }
}
