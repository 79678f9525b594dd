/*
 * Builds the gid fetch request from the previous and current identifier sets plus device details,
 * then applies the server's gid and status to the current GidInfo. Device info and the update
 * count are read once in the constructor. buildRequestJson later serialises them together with
 * both info objects, and parseResponse writes the answer into currentInfo and returns it.
 */
package gid.request;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.library.analytics.gid.GidInfo;

import org.json.JSONObject;

import storage.config.AnalyticsConfig;
import app.log.Logger;
import storage.prefs.GidKeys;
import app.device.info.CpuUtils;
import app.device.info.DeviceInfoUtils;
import app.device.info.IdGenerator;
import app.device.info.JsonBuilder;

public class GidInfoRequest extends BaseGidRequest<GidInfo> {

    public final GidInfo currentInfo;
    public final GidInfo oldInfo;
    public final JSONObject deviceInfo;

    public final String updateCount;

    /**
     * Set to 0 here; when nonzero, it replaces a status of 1 or 2 in parseResponse while keeping
     * the gid.
     */
    public final short overrideStatus;

    public GidInfoRequest(AnalyticsConfig config, GidInfo current, GidInfo old) {
        super(config);
        this.currentInfo = current;
        this.oldInfo = old;
        this.deviceInfo = buildDeviceInfo(config);
        // Read from the secure store once, at construction time, and sent as android_update_count.
        this.updateCount = config.getSecureStore().getString(GidKeys.UPDATE_COUNT_KEY);

        this.overrideStatus = 0;
    }

    @Override
    @Nullable
    public String buildRequestJson() {
        // 构建原始 GidInfo 部分数据
        GidInfo oldInfo = this.oldInfo;
        GidInfo newInfo = this.currentInfo;
        // Both oldInfo and currentInfo are dereferenced, so they must be non-null. An empty old
        // gid means there is no previous identity, and old_info is then sent as an empty object.
        String oldGid = oldInfo.getId();

        JSONObject oldInfoJson;
        if (TextUtils.isEmpty(oldGid)) {
            oldInfoJson = new JSONObject();
        } else {
            JsonBuilder.Builder builder = JsonBuilder.create(new JSONObject());
            builder.put("imei", oldInfo.mImei);
            builder.put("iccid", oldInfo.mIccId);
            builder.put("android_id", oldInfo.mAndroidId);
            builder.put("mac_addr", oldInfo.mMac);
            builder.put("advertising_id", oldInfo.mAdsId);
            builder.put("g_uuid", oldInfo.mGuuId);
            builder.put("vaid", oldInfo.mVaid);
            builder.put("oaid", oldInfo.mOaid);
            builder.put("aaid", oldInfo.mAaid);
            builder.put("model", oldInfo.mDeviceModel);
            oldInfoJson = builder.get();
        }

        JsonBuilder.Builder builder = JsonBuilder.create(new JSONObject());
        builder.put("imei", newInfo.mImei);
        builder.put("iccid", newInfo.mIccId);
        builder.put("android_id", newInfo.mAndroidId);
        builder.put("mac_addr", newInfo.mMac);
        builder.put("advertising_id", newInfo.mAdsId);
        builder.put("g_uuid", newInfo.mGuuId);
        builder.put("vaid", newInfo.mVaid);
        builder.put("oaid", newInfo.mOaid);
        builder.put("aaid", newInfo.mAaid);
        builder.put("model", newInfo.mDeviceModel);
        JSONObject newInfoJson = builder.get();


        builder = JsonBuilder.create(new JSONObject());
        // The old gid is sent as it is, even when empty.
        builder.put("gid", oldGid);
        builder.put("sdk_version", "6.8.0");
        builder.put("old_info", oldInfoJson);
        builder.put("current_info", newInfoJson);
        builder.put("device_info", deviceInfo);
        builder.put("android_update_count", updateCount);
        return builder.get().toString();
    }

    /**
     * Returns an empty object when config or its Context is null, so device_info is always present
     * in the request.
     */
    public final JSONObject buildDeviceInfo(AnalyticsConfig config) {
        if (config == null) {
            return new JSONObject();
        }
        Context context = config.getContext();
        if (context == null) {
            return new JSONObject();
        }

        JsonBuilder.Builder builder = JsonBuilder.create(new JSONObject());
        builder.put("device_model", DeviceInfoUtils.getDeviceModel(config));
        builder.put("brand", DeviceInfoUtils.getBrand(config));
        builder.put("os_type", "Android");
        builder.put("os_version", DeviceInfoUtils.getOsVersion(config));
        builder.put("carrier", IdGenerator.getCarrier(context, null, config));

        builder.put("network", IdGenerator.getNetworkType(context, null, config));
        builder.put("cpu_processor", CpuUtils.getHardwareModelChecked(context, config));
        builder.put("cpu_abis", CpuUtils.getSupportedAbisChecked(config));
        return builder.get();
    }

    @Override
    @Nullable
    public GidInfo parseResponse(@Nullable String data, short status) {
        // The currentInfo object itself is updated and returned, not a copy.
        GidInfo result = this.currentInfo;

        // Statuses other than 1 and 2 are recorded with a null gid and returned without reading
        // data.
        if (status != 1 && status != 2) {
            result.update(null, status);
        } else {
            // For status 1 or 2, a missing body or a missing or empty gid yields null instead of
            // an updated info.
            if (data == null) {
                return null;
            }

            JsonBuilder.Builder builder = JsonBuilder.parse(data);
            String gid = builder.getString("gid", null);
            if (TextUtils.isEmpty(gid)) {
                Logger.error("GidNetWrapper", "ParseResponseData get gid from json error.");
                return null;
            }
            result.update(gid, status);
        }

        // Example: with overrideStatus 3 and a reply status of 1, currentInfo keeps the received
        // gid but gets status 3.
        if (overrideStatus != 0 && (status == 1 || status == 2)) {
            // 覆盖返回的状态
            result.update(result.getId(), overrideStatus);
            Logger.info("GidNetWrapper", "ParseResponseData override gid status; real:%s, test:%s.", status, (int) overrideStatus);
        }
        return result;
    }
}
