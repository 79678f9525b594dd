/*
 * Holds the request settings of one namespace and leaves the transport to subclasses through
 * fetch. The static helpers turn the server's JSON answer into DirectController results.
 * createRequestBody, hasChanges and parseConfigs are the pieces a subclass can combine: build the
 * body, post it to url within the two timeouts, then answer noChange or withUpdates.
 */
package app.remoteconfig.http;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.abtest.AbTestClient.AbInfo;
import com.renvozo.remote.config.RemoteConfigException;
import remote.app.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches one namespace of the remote config from {@code <base url>/remote/config/<namespace>:fetch}:
 * the request carries the instance id, the app version and the custom params; the answer holds
 * {@code state} ("UPDATE" or "NO_CHANGE") and the {@code entries}.
 */
public abstract class ConfigFetcher {

    public final Context context;
    public final AppConfig appConfig;
    public final String namespace;
    public final long connectTimeoutSeconds;
    public final long readTimeoutSeconds;
    public final String url;

    public ConfigFetcher(@NonNull Context context, @NonNull AppConfig appConfig, @NonNull String namespace,
                         long connectTimeoutSeconds, long readTimeoutSeconds) {
        this.context = context;
        this.appConfig = appConfig;
        this.namespace = namespace;
        this.connectTimeoutSeconds = connectTimeoutSeconds;
        this.readTimeoutSeconds = readTimeoutSeconds;
        // Built once here, so a later change of the base url in AppConfig does not reach this
        // fetcher.
        this.url = appConfig.getBaseUrl() + "/remote/config/" + namespace + ":fetch";
    }

    /**
     * The result is either noChange, with null configs, or withUpdates; failures surface as
     * RemoteConfigException.
     */
    @NonNull
    public abstract DirectController.FetchResponse fetch(@Nullable String appInstanceId,
                                                         @Nullable Map<String, String> params,
                                                         @Nullable AbInfo abInfo,
                                                         @NonNull String appVersion,
                                                         @NonNull String lastTag,
                                                         @NonNull Map<String, String> lastDataMap,
                                                         @NonNull Date fetchTime) throws RemoteConfigException;

    public final JSONObject createRequestBody(@Nullable String appInstanceId, @NonNull String appVersion,
                                              @Nullable Map<String, String> params) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("app_id", appConfig.getAppId());
        // A null instance id is sent as "" and null params as an empty object, so every key is
        // always present in the body.
        body.put("app_instance_id", appInstanceId == null ? "" : appInstanceId);
        body.put("app_version", appVersion);
        body.put("package_name", context.getPackageName());
        body.put("params", new JSONObject(params == null ? new HashMap<String, String>() : params));
        return body;
    }

    /** Anything but an explicit NO_CHANGE counts as an update. */
    public static boolean hasChanges(@Nullable JSONObject result) {
        // A null result counts as no change; an answer without "state" gives "" from optString and
        // so counts as an update.
        return result != null && !"NO_CHANGE".equals(result.optString("state"));
    }

    /** The entries of an answer, each value as text, with the fetch time and the AB answer. */
    public static DirectController.Configs parseConfigs(@NonNull JSONObject result, @NonNull Date fetchTime,
                                                        @Nullable String abResponse) {
        Map<String, String> entries = new HashMap<>();
        // A missing or non-object "entries" gives an empty map rather than an error.
        JSONObject json = result.optJSONObject("entries");
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns every value into text; e.g. 3 becomes "3" and true becomes
                // "true".
                entries.put(key, json.optString(key));
            }
        }
        return new DirectController.Configs(entries, fetchTime, abResponse);
    }
}
