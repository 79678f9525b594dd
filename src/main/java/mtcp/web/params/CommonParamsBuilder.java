/*
 * Fills a caller's map with common parameters. A lazily created singleton holds one DeviceInfo2
 * cache and copies app, device, network and identity values into the map. Values that may be
 * missing are added only when present, while locale, net_type, language, the fixed SDK fields and
 * the mode flag are always written. Repeated calls overwrite the same keys.
 */
package mtcp.web.params;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.webbridge.WebConfig;
import app.image.util.NetworkTypes;
import app.oaid.OaidManager;

import java.util.HashMap;

/**
 * 添加通用的参数
 */
public class CommonParamsBuilder {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile CommonParamsBuilder instance;
    public final DeviceInfo2 deviceInfo = new DeviceInfo2();

    public static CommonParamsBuilder getInstance() {
        if (instance == null) {
            synchronized (CommonParamsBuilder.class) {
                if (instance == null) {
                    instance = new CommonParamsBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Goes through the singleton's own DeviceInfo2, so identifiers loaded once are reused by later
     * calls.
     */
    public void appendParams(@NonNull Context context, @NonNull HashMap<String, String> params) {
        fillParams(context, deviceInfo, params);
    }

    /**
     * Changes params in place. The checks differ by key: the version fields need a positive code;
     * client_id, version_name, channel, bundleid and gid need non-empty text; os, device_id,
     * model, imei, iccid, imsi, oaid and mac are added whenever non-null, even as "".
     */
    public final void fillParams(
            @NonNull Context context,
            @NonNull DeviceInfo2 deviceInfo,
            @NonNull HashMap<String, String> params) {

        int versionCode = deviceInfo.getVersionCode();
        if (versionCode > 0) {
            // One version code fills both "version" and "build".
            params.put("version", versionCode + "");
            params.put("build", versionCode + "");
        }

        String clientId = WebConfig.getDeviceId();
        if (!TextUtils.isEmpty(clientId)) {
            params.put("client_id", clientId);
        }

        params.put("sdk_name", "MTCPUISDK");
        params.put("sdk_version", "1.9.4");

        String versionName = deviceInfo.getVersionName();
        if (!TextUtils.isEmpty(versionName)) {
            params.put("version_name", versionName);
        }

        params.put("osplatform", "android");
        params.put("sdk_client_id", "");

        String channel = deviceInfo.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        }

        String os = deviceInfo.getOsVersion();
        if (os != null) {
            params.put("os", os);
        }

        String deviceId = deviceInfo.getDeviceId();
        if (deviceId != null) {
            params.put("device_id", deviceId);
        }

        String locale = deviceInfo.getLocale();
        // locale, net_type and language are put without checks; HashMap accepts a null value if a
        // getter returns one.
        params.put("locale", locale);

        String net_type = getNetworkType(context);
        params.put("net_type", net_type);

        String language = deviceInfo.getLanguage();
        params.put("language", language);

        String model = deviceInfo.getModel();
        if (model != null) {
            params.put("model", model);
        }

        String imei = deviceInfo.getImei();
        if (imei != null) {
            params.put("imei", imei);
        }

        String iccid = deviceInfo.getIccid(context);
        if (iccid != null) {
            params.put("iccid", iccid);
        }

        String imsi = deviceInfo.getImsi(context);
        if (imsi != null) {
            params.put("imsi", imsi);
        }

        String oaid = OaidManager.getInstance().getOaidOrEmpty();
        if (oaid != null) {
            params.put("oaid", oaid);
        }

        String macaddr = deviceInfo.getMacAddress();
        if (macaddr != null) {
            params.put("mac", macaddr);
        }

        String bundleId = deviceInfo.getBundleId();
        if (!TextUtils.isEmpty(bundleId)) {
            params.put("bundleid", bundleId);
        }

        if (!TextUtils.isEmpty(WebConfig.getAppVersion())) {
            params.put("gid", WebConfig.getAppVersion());
        }

        // The value is "true" when WebConfig.isDebuggable() is false, and "false" otherwise.
        params.put("app_normal_mode", String.valueOf(!WebConfig.isDebuggable()));

        params.put("mtcp_version", "1.9.4");
    }

    /**
     * Maps the network name to a digit: WIFI gives 1, 2G gives 2, and so on up to 5G, which gives
     * 5. UNKNOWN or any other name stays "0", and debuggable mode always returns "0".
     */
    public final String getNetworkType(Context context) {
        if (WebConfig.isDebuggable()) {
            return "0";
        }

        String net_type = "0";
        String name = NetworkTypes.getNetworkName(context, "UNKNOWN");

        switch (name) {
            case "WIFI":
                net_type = "1";
                break;
            case "2G":
                net_type = "2";
                break;
            case "3G":
                net_type = "3";
                break;
            case "4G":
                net_type = "4";
                break;
            case "5G":
                net_type = "5";
                break;
            case "UNKNOWN":
            default:
                break;
        }

        return net_type;

    }
}
