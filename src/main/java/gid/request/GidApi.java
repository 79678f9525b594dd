/*
 * Static entry points that send GID requests through HttpClient2 and turn the replies into result
 * objects. execute is the shared path: the request builds its body bytes, the bytes are POSTed,
 * the request decodes the reply, and the HTTP status is attached to the result. queryExtend goes
 * through execute. fetchRelatedInfo repeats the same steps itself because its request decodes to a
 * raw string, which is merged with the status and then parsed. Each caller picks its endpoint from
 * config.isPrivacyAllowed(), and checkHealth uses the shared healthChecking flag so that only one
 * probe is in flight at a time.
 */
package gid.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.analytics.gid.GidBaseResult;
import com.renvozo.library.analytics.gid.GidExtendResult;
import com.renvozo.library.analytics.gid.GidRelatedInfo;

import storage.config.AnalyticsConfig;
import analytics.network.HttpClient2;
import analytics.network.http.HttpResponse;
import app.log.Logger2;
import app.device.info.JsonBuilder;
import app.device.info.JsonParser2;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 存放Gid网络请求的接口。
 */
public final class GidApi {
    /**
     * Set while a health probe is running. checkHealth claims it with compareAndSet(false, true)
     * and clears it after the GET returns, so a concurrent caller gets false instead of sending a
     * second request.
     */
    public static final AtomicBoolean healthChecking = new AtomicBoolean(false);

    /**
     * 统一的对GID接口的调用，统一处理请求和响应。
     *
     * @param config  配置，不能为空
     * @param request 对应的请求，不能为空
     * @param url     地址，不能为空
     * @return 响应的结果对象。可能为空，调用前也需要检查空指针。
     */
    @Nullable
    public static GidBaseResult execute(@NonNull AnalyticsConfig config, @NonNull BaseGidRequest<? extends GidBaseResult> request, @NonNull String url) {

        // Despite the NonNull annotations, a null config or request, or an empty url, returns null
        // instead of throwing, so every caller must null-check the result.
        if (config == null || request == null || TextUtils.isEmpty(url)) {
            return null;
        }

        byte[] data = request.buildRequestData();
        // The client instance is chosen by the same privacy flag that callers use to pick the url.
        HttpClient2 httpClient = HttpClient2.getHttpClient(config.isPrivacyAllowed());

        HttpResponse response = httpClient.post(url, data);
        byte[] body = response.getBody();

        int httpCode = response.getStatusCode();

        // Decoding is left to the request, so the kind of object returned depends on which request
        // was passed in; a null decode leaves nothing to attach the status to.
        GidBaseResult gidResult = request.decodeResponse(body);

        if (gidResult != null) {
            gidResult.setHttpCode(httpCode);
        }
        // The level check avoids building the result string when debug output would be dropped.
        if (Logger2.getLevel() <= android.util.Log.DEBUG) {
            Logger2.debug("GidApi", "result: " + gidResult);
        }
        return gidResult;
    }

    /**
     * 同步方法，请注意不要在OnMainThread中使用
     *
     * @param variableJob gid的Job Name
     * @return 返回的结果，不为null，返回的response可能为null
     */
    public static GidExtendResult queryExtend(AnalyticsConfig config, String... variableJob) {
        // A null varargs array becomes an empty one, so the request is always built with a
        // non-null job list.
        if (variableJob == null) {
            variableJob = new String[0];
        }

        String url = config.isPrivacyAllowed() ? "https://gid-test.analytics.example/extend/common/query" : "https://gid.analytics.example/extend/common/query";
        GidExtendResult result = (GidExtendResult) execute(config, new ExtendResultRequest(config, variableJob), url);

        // 检查null，并返回空结果
        if (result == null) {
            // A null from execute (bad input, or a body that did not decode) becomes an empty
            // GidExtendResult, so this method never returns null.
            return new GidExtendResult();
        }
        return result;
    }

    /**
     * Returns the default refresh address, switched to the -test host only when config is non-null
     * and privacy is allowed.
     */
    public static String refreshUrl(AnalyticsConfig config) {
        String url = "https://gid.analytics.example/refresh_gid";
        if (config != null && config.isPrivacyAllowed()) {
            url = "https://gid-test.analytics.example/refresh_gid";
        }
        return url;
    }

    /**
     * 同步函数，拉取关联的GID。
     */
    public static GidRelatedInfo fetchRelatedInfo(AnalyticsConfig config) {
        // GidReportRequest decodes to a raw string rather than a result object, which is why this
        // path does not go through execute.
        BaseGidRequest<String> request = new GidReportRequest(config);
        byte[] data = request.buildRequestData();
        String url = config.isPrivacyAllowed() ? "https://gdi-test.analytics.example/info/sdk/query" : "https://gdi.analytics.example/info/sdk/query";

        if (TextUtils.isEmpty(url)) {
            Logger2.error("GidApi", "getGidRelatedInfo failed, url is null");
            return new GidRelatedInfo();
        }

        HttpClient2 httpClient = HttpClient2.getHttpClient(config.isPrivacyAllowed());
        HttpResponse response = httpClient.post(url, data);

        byte[] body = response.getBody();
        int httpCode = response.getStatusCode();

        String rawString = request.decodeResponse(body);
        JsonBuilder.Builder rawJson;
        // A body that does not decode still produces a JSON object: the status is written into an
        // empty object, so the parser always receives httpCode.
        if (rawString == null) {
            rawJson = JsonBuilder.fromObject(new JSONObject());
        } else {
            rawJson = JsonBuilder.fromString(rawString);
        }
        rawJson.put("httpCode", httpCode);

        // The log line tolerates a null parse result, and whatever the parser returns is passed
        // back unchanged.
        GidRelatedInfo info = JsonParser2.fromJson(rawJson.toString(), GidRelatedInfo.class);
        Logger2.debug("GidApi", "getGidRelatedInfo: " + (info == null ? "" : info.toString()));
        return info;
    }

    /**
     * 请求健康检查地址，以确认服务器是否可用。
     *
     * @return 如果健康检查通过，返回true。
     */
    public static boolean checkHealth(AnalyticsConfig config) {
        boolean result = false;
        // Returns false without probing when config is null, when privacy is allowed, or when
        // another probe already holds the flag.
        if (config == null || config.isPrivacyAllowed() || !healthChecking.compareAndSet(false, true)) {
            return result;
        }

        healthChecking.set(true);
        HttpClient2 httpClient = HttpClient2.getHttpClient(config.isPrivacyAllowed());
        // Success is judged by getResultCode() == 0, not by the HTTP status code.
        HttpResponse response = httpClient.get("https://gid.analytics.example/checkhealth/index.jsp");
        if (Logger2.getLevel() < android.util.Log.INFO) {
            Logger2.debug("GidApi", "pre:" + response.toString());
        }
        // The flag is cleared before the result is inspected, so the next caller can probe again.
        healthChecking.set(false);
        if (response.getResultCode() == 0) {
            result = true;
        }
        return result;
    }
}
