/*
 * Requests gid extension results for the given types, sending one {"type": t} object per type and
 * turning the reply into a GidExtendResult that carries the reply status.
 */
package gid.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.analytics.gid.GidExtendResult;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.config.AnalyticsConfig;
import app.log.Logger;
import app.device.info.JsonBuilder;
import app.device.info.JsonParser2;

/**
 * gid扩展结果请求
 */
public class ExtendResultRequest extends GidRequest<GidExtendResult> {

    public final String[] types;

    public ExtendResultRequest(@NonNull AnalyticsConfig config, String... types) {
        super(config);
        this.types = types;
    }

    @Override
    public JSONArray buildExtraJobs() {
        JSONArray array = new JSONArray();
        // Null or empty types are skipped, so passing no types, or only blank ones, gives an empty
        // array.
        for (String type : types) {
            if (!TextUtils.isEmpty(type)) {
                JsonBuilder.Builder builder = JsonBuilder.create(new JSONObject());
                builder.put("type", type);
                array.put(builder.get());
            }
        }
        return array;
    }

    @Override
    public GidExtendResult parseResponse(@Nullable String data, short status) {
        Logger.debug(tag, "origin response=" + data);
        GidExtendResult result = null;
        // When data is null or JsonParser2 yields null, an empty result is used instead, so the
        // caller still receives the status.
        if (data != null) {
            result = JsonParser2.fromJson(data, GidExtendResult.class);
        }
        if (result == null) {
            result = new GidExtendResult();
        }
        result.setState(status);
        return result;
    }
}
