/*
 * Builds the shared request parameters for the account API and signs them. buildCommonParams
 * collects client, version, locale and device fields. addParamsSign or appendSignSuffix then
 * derives a path from the URL and passes it, with the parameter values, to SigEntity, which yields
 * sig, sigVersion and sigTime. applyHeaders signs first and only then copies the map onto the
 * request, so the three signature fields travel with the other parameters. One lazily created
 * RequestClient is kept in a static volatile field.
 */
package account.signing;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.open.PublishStatus;
import com.renvozo.library.account.protocol.MeltaZaJsFunGetRegisterResponse;
import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.secret.SigEntity;

import net.http.HttpRequest;
import net.http.RequestClient;
import account.api.MeltaZa;
import app.account.ui.DeviceInfo2;
import app.account.ui.AccountTokenStore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 与加签相关的请求
public class ApiRequests {
    /**
     * Base hosts for the different environments; they are public and non-final, so any code can
     * reassign them at runtime.
     */
    public  static String preApiUrl = "https://preapi.account.example";
    public  static String betaApiUrl = "https://betaapi.account.example";
    public  static String apiUrl = "https://api.account.example";
    public static String gPreApiUrl = "https://gpreapi.account.example";
    public static String betaApiAltUrl = "https://beta-api.account.example";
    public static String gApiUrl = "https://gapi.account.example";

    /**
     * Endpoint paths, each starting with a slash, meant to follow one of the hosts above.
     */
    public static String refreshTokenPath = "/oauth/refresh_token.json";
    public static String grantByClientPath = "/oauth/grant_by_client.json";
    public static String confirmAgeInfoPath = "/users/get_confirm_age_info.json";
    public static String openAccessTokenPath = "/yy/open_access_token.json";
    public static String captchaShowPath = "/captcha/show";

    public static volatile RequestClient signer;

    /**
     * Mutates params: when url and params are non-empty, the map also holds sig, sigVersion and
     * sigTime afterwards. isWebView sends every entry as a form field instead of a URL query
     * parameter. params must be non-null, because the loop reads it even when signing returned
     * early.
     */
    public static void applyHeaders(HttpRequest request, boolean isWebView, String accessToken, HashMap<String, String> params, boolean enableTokenResolve) {
        String url = request.getUrl();
        addParamsSign(url, accessToken, params, enableTokenResolve);
        for (String key : params.keySet()) {
            if (isWebView) {
                request.addForm(key, params.get(key));
            } else {
                request.addUrlParam(key, params.get(key));

            }
        }
        // The unlogin token is added after signing and as a header, so it is not among the signed
        // values.
        String unloginToken = AccountTokenStore.getUnloginToken(BaseApplication.getApplication());
        if (!TextUtils.isEmpty(unloginToken)) {
            MeltaZaLog.debug("Unlogin-Token set");
            request.addHeader("Unlogin-Token", unloginToken);
        }
    }
    /**
     *
     * @param url  url为空时，不继续做处理
     */
    public static String appendSignSuffix(String url, String accessToken, HashMap<String, String> params, boolean enableTokenResolve) {
        // Nothing is signed for an empty URL or null/empty params; the URL is returned unchanged.
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        if (enableTokenResolve) {
            accessToken = resolveAccessToken(accessToken);
        }
        boolean remove = false;
        if (!TextUtils.isEmpty(accessToken)) {
            // Access-Token is put in only so its value is covered by the signature, and is removed
            // again before returning so it is not left in the caller's map.
            params.put("Access-Token", accessToken);
            remove = true;
        }
        String urlPath = null;
        // Only the values are signed, not the keys.
        String[] param = params.values().toArray(new String[0]);
        // 提取url的path部分（去掉开头的"/"）
        Uri uri = Uri.parse(url);
        // Signs the URL path without its query and without the leading slash: a path of
        // /oauth/x.json with query a=1 gives oauth/x.json. With no path, the whole URL is signed.
        String content = uri.getPath();
        if (!TextUtils.isEmpty(content)) {
            urlPath = content.substring(1);
        } else {
            urlPath = url;
        }

        SigEntity sig = null;
        // Picks between the signing call that also receives the application context and the one
        // that does not.
        if (MeltaZa.isSigWithContext()) {
            sig = SigEntity.generatorSig(urlPath, param, "YOUR_SIG_APP_ID", BaseApplication.getApplication());
        } else {
            sig = SigEntity.generatorSig(urlPath, param, "YOUR_SIG_APP_ID");
        }
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("addParamsSign2GetUrlSuffix url = " + url + " urlPath = " + urlPath);
        }
        // The signature is joined with '&', so the URL is expected to already carry a query
        // string.
        url += "&sig=" + sig.sig + "&sigVersion=" + sig.sigVersion + "&sigTime=" + sig.sigTime;
        if (remove) {
            params.remove("Access-Token");
        }
        return url;
    }

    /**
     * Same signing as appendSignSuffix, but it writes sig, sigVersion and sigTime into params
     * instead of returning a URL.
     */
    public static void addParamsSign(String url, String accessToken, HashMap<String, String> params, boolean enableTokenResolve) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return;
        }
        if (enableTokenResolve) {
            accessToken = resolveAccessToken(accessToken);
        }
        boolean removeAccessTokenEntity = false;
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("Access-Token", accessToken);
            removeAccessTokenEntity = true;
        }
        String[] param = params.values().toArray(new String[0]);
        // 提取url中域名后的内容
        String urlPath = null;
        // The signed path is everything after the first slash that follows the host, query
        // included: host h with h/oauth/x.json?a=1 gives oauth/x.json?a=1. If no slash follows the
        // host, indexOf returns -1, fieldIndex becomes 0 and the whole URL is signed.
        String host = Uri.parse(url).getHost();
        if (!TextUtils.isEmpty(host)) {
            int domainIndex = url.indexOf(host) + host.length();
            int fieldIndex = url.indexOf("/", domainIndex) + 1;
            if (fieldIndex <= url.length()) {
                urlPath = url.substring(fieldIndex);
            } else {
                urlPath = url;//不提取
            }
        } else {
            urlPath = url;//不提取
        }

        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("addParamsSignHashMap url = " + url + " urlPath = " + urlPath);
        }

        SigEntity sig = null;
        if (MeltaZa.isSigWithContext()) {
            sig = SigEntity.generatorSig(urlPath, param, "YOUR_SIG_APP_ID", BaseApplication.getApplication());
        } else {
            sig = SigEntity.generatorSig(urlPath, param, "YOUR_SIG_APP_ID");
        }
        params.put("sig", sig.sig);
        params.put("sigVersion", sig.sigVersion);
        params.put("sigTime", sig.sigTime);
        if (removeAccessTokenEntity) {
            params.remove("Access-Token");
        }
    }

    /**
     * A non-empty token is kept as is. Only an empty one is looked up under access_token in the
     * stored register response JSON. A missing or empty value there, or unparsable JSON (logged),
     * returns the original empty or null token.
     */
    public static String resolveAccessToken(String accessToken) {
        if (!TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(MeltaZaJsFunGetRegisterResponse.responseData)) {
            return accessToken;
        }
        try {
            String json = MeltaZaJsFunGetRegisterResponse.responseData;
            String token = new JSONObject(json).optString("access_token", "");
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("getAccessToken from MeltaZaJsFunGetRegisterResponse.responseData");
            }
            if (!TextUtils.isEmpty(token)) {
                accessToken = token;
            }
        } catch (JSONException e) {
            MeltaZaLog.error(e.toString(), e);
        }
        return accessToken;
    }

    public static HashMap<String, String> getCommonParams() {
        return buildCommonParams(MeltaZa.getClientId());
    }

    /**
     * Returns a new map on each call, so callers can add keys and sign it without affecting other
     * requests. client_id, client_channel_id, client_language and the client_* device fields
     * appear only when non-empty, and debug_mode=1 only for ALPHA. abroad is always 0 or 1.
     */
    public static HashMap<String, String> buildCommonParams(String clientId) {
        HashMap<String, String> commonParams = new HashMap<>();
        if (!TextUtils.isEmpty(clientId)) {
            commonParams.put("client_id", clientId);
        }
        commonParams.put("version", DeviceInfo2.getAppVersionName());
        commonParams.put("sdk_version", MeltaZa.getSdkVersion());
        commonParams.put("zip_version", "3.3.8.7");
        commonParams.put("os_type", "android");
        if (MeltaZa.getPublishStatus() == PublishStatus.ALPHA) {
            commonParams.put("debug_mode", "1");
        }

        String channel = MeltaZa.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            commonParams.put("client_channel_id", channel);
        }
        String languange = AccountLanauageUtil.getLanguage();
        if (!TextUtils.isEmpty(languange)) {
            commonParams.put("client_language", languange);
        }
        if (MeltaZa.isOverseas()) {
            commonParams.put("abroad", "1");
        } else {
            commonParams.put("abroad", "0");
        }
        // A non-empty serial is sent as gnum; otherwise a generated UUID is sent as mt_g, so
        // exactly one of the two keys is present.
        String gNum = DeviceInfo2.getSerialNumber();
        if (TextUtils.isEmpty(gNum)) {
            commonParams.put("mt_g", DeviceInfo2.getOrCreateUuid());
        } else {
            commonParams.put("gnum", gNum);
        }
        Application application = BaseApplication.getApplication();
        String clientModel = DeviceInfo2.getModel();
        if (!TextUtils.isEmpty(clientModel)) {
            commonParams.put("client_model", clientModel);
        }
        String clientNetwork = DeviceInfo2.getNetworkType(application);
        if (!TextUtils.isEmpty(clientNetwork)) {
            commonParams.put("client_network", clientNetwork);
        }
        String clientOperator = DeviceInfo2.getOperatorName(application);
        if (!TextUtils.isEmpty(clientOperator)) {
            commonParams.put("client_operator", clientOperator);
        }
        String clientOs = DeviceInfo2.getSystemVersion();
        if (!TextUtils.isEmpty(clientOs)) {
            commonParams.put("client_os", clientOs);
        }
        commonParams.put("device_name", DeviceInfo2.getDeviceName());
        return commonParams;
    }

    public static RequestClient getSigner() {
        // Double-checked locking: volatile makes the instance built inside the lock visible on the
        // unlocked fast path, and the second check keeps two threads from both creating one.
        if (signer == null) {
            synchronized (RequestClient.class) {
                if (signer == null) {
                    signer = new RequestClient();
                }
            }
        }
        return signer;
    }

    public static void putClientId(HashMap<String, String> params, String appKey) {
        // Overwrites any client_id already in the map, such as the one put by buildCommonParams.
        params.put("client_id", appKey);
    }
}
