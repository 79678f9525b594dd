/*
 * Base class for GID requests whose body is a JSON picture of the device. The body holds the
 * stored GidInfo, a freshly collected one, auxiliary device facts, and a job array supplied by the
 * subclass. All inputs are captured once in the constructor, so the body reflects the moment the
 * request was created, and buildRequestJson only assembles them. Creating a request also calls
 * GidHelper.isFirstLaunch, which can create the first-launch marker file.
 */
package gid.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.analytics.gid.GidInfo;

import storage.config.AnalyticsConfig;
import app.log.Logger2;
import app.device.info.AppInfoUtils;
import app.device.info.DeviceInfoUtils;
import app.device.info.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GidRequest<Result> extends BaseGidRequest<Result> {

    /**
     * The info from GidHelper's cache or secure store, that is, what was last persisted.
     */
    public final GidInfo storedInfo;
    /**
     * Collected from config at construction; its model also fills deviceModel.
     */
    public final GidInfo currentInfo;
    public final boolean isFirst;
    public final String deviceModel;
    public final String systemVersion;
    public final String resolution;
    public final String language;

    public GidRequest(@NonNull AnalyticsConfig config) {
        super(config);
        storedInfo = GidHelper.getGidInfo(config);
        currentInfo = new GidInfo(config);
        // The first call in a process fixes the first-launch answer and may create the marker
        // file.
        isFirst = GidHelper.isFirstLaunch(config);
        deviceModel = currentInfo.mDeviceModel;
        systemVersion = DeviceInfoUtils.getSystemVersion(config);
        resolution = DeviceInfoUtils.getResolution(config.getContext(),config);
        language = AppInfoUtils.getLocaleString();
    }

    @Override
    public String buildRequestJson() {
        // 原先的信息，比如IMEI等
        String gid = storedInfo.getId();
        JSONObject oldInfoJson;
        // Without a stored GID, old_info is sent as an empty object instead of a set of the stored
        // identifiers.
        if (TextUtils.isEmpty(gid)) {
            oldInfoJson = new JSONObject();
        } else {
            // old_info and current_info carry the same ten keys, filled from the stored and the
            // fresh info respectively.
            final JsonBuilder.Builder builder = JsonBuilder.fromObject(new JSONObject());
            builder.put("imei", storedInfo.mImei);
            builder.put("iccid", storedInfo.mIccId);
            builder.put("android_id", storedInfo.mAndroidId);
            builder.put("mac_addr", storedInfo.mMac);
            builder.put("advertising_id", storedInfo.mAdsId);
            builder.put("g_uuid", storedInfo.mGuuId);
            builder.put("vaid", storedInfo.mVaid);
            builder.put("oaid", storedInfo.mOaid);
            builder.put("aaid", storedInfo.mAaid);
            builder.put("model", storedInfo.mDeviceModel);
            oldInfoJson = builder.get();
        }

        // 重新取到的信息，比如IMEI等
        JsonBuilder.Builder currentInfoBuild = JsonBuilder.fromObject(new JSONObject());
        currentInfoBuild.put("imei", currentInfo.mImei);
        currentInfoBuild.put("iccid", currentInfo.mIccId);
        currentInfoBuild.put("android_id", currentInfo.mAndroidId);
        currentInfoBuild.put("mac_addr", currentInfo.mMac);
        currentInfoBuild.put("advertising_id", currentInfo.mAdsId);
        currentInfoBuild.put("g_uuid", currentInfo.mGuuId);
        currentInfoBuild.put("vaid", currentInfo.mVaid);
        currentInfoBuild.put("oaid", currentInfo.mOaid);
        currentInfoBuild.put("aaid", currentInfo.mAaid);
        currentInfoBuild.put("model", currentInfo.mDeviceModel);
        // This local shadows the currentInfo field for the rest of the method, so from here on the
        // name means the JSON object.
        JSONObject currentInfo = currentInfoBuild.get();

        // 其它辅助信息
        JsonBuilder.Builder biInfoBuilder = JsonBuilder.fromObject(new JSONObject());
        biInfoBuilder.put("first", isFirst);
        // This is the model captured from the fresh info, the same value sent inside current_info.
        biInfoBuilder.put("model", deviceModel);
        biInfoBuilder.put("systemVersion", systemVersion);
        biInfoBuilder.put("resolution", resolution);
        biInfoBuilder.put("language", language);
        JSONObject biInfo = biInfoBuilder.get();

        // 请求数据
        JSONObject data = new JSONObject();
        // A JSONException is logged and the partly filled object is still serialized, so any keys
        // after the failing put are missing from the body.
        try {
            data.put("gid", gid);
            data.put("old_info", oldInfoJson);
            data.put("current_info", currentInfo);
            data.put("bi", biInfo);
            data.put("request", buildExtraJobs());
        } catch (JSONException e) {
            Logger2.error(tag, "build req fail", e);
        }
        return data.toString();
    }

    /**
     * Supplies the array sent under the request key; it is called on every buildRequestJson.
     */
    public abstract JSONArray buildExtraJobs();

}
