/*
 * Reports the current gid together with the IMEI, Android ID and appKey, sent through the base
 * request's encrypted framing, and returns the reply text with its status added.
 */
package gid.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import storage.config.AnalyticsConfig;
import storage.listener.TaskInfo;
import app.device.info.DeviceIdUtils;
import app.device.info.JsonBuilder;

/**
 * 上报gid请求
 */
public class GidReportRequest extends BaseGidRequest<String> {

    public long gid;
    public final String imei;
    public final String androidId;

    public GidReportRequest(@NonNull AnalyticsConfig config) {
        super(config);
        // gid stays 0 when there is no TaskInfo, no id, or an id that is not a decimal long, such
        // as "abc".
        TaskInfo taskInfo = config.getEventFactory().create(config, false);
        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.getId())) {
            try {
                gid = Long.parseLong(taskInfo.getId());
            } catch (NumberFormatException e) {
                // 忽略gid不为数字的情况
            }
        }

        this.imei = DeviceIdUtils.getImei(config.getContext(), "", config);
        this.androidId = DeviceIdUtils.getAndroidId(config.getContext(), "", config);
    }

    @Override
    public String buildRequestJson() {
        JsonBuilder.Builder builder = JsonBuilder.create(new JSONObject());
        builder.put("gid", gid);
        builder.put("android_id", androidId);
        builder.put("appkey", this.appKey);
        builder.put("imei", imei);
        return builder.get().toString();
    }

    @Override
    public String parseResponse(@Nullable String data, short status) {
        // An empty or null body is parsed as "". The status is added under state, and the
        // builder's string form is returned.
        JsonBuilder.Builder builder = JsonBuilder.parse(TextUtils.isEmpty(data) ? "" : data);
        builder.put("state", status);
        return builder.toString();
    }
}
