/*
 * Fills caller-owned maps with the fields sent on SDK requests: account token and uid, SDK and app
 * identity, and device and network facts. Each method writes into the map passed in, overwriting
 * any value already under the same key, and returns that same map. addCommonParams stores only
 * strings, addBaseParams stores raw values such as booleans and numbers and can leave out the
 * token, and addDeviceParams adds device, SIM and network identifiers.
 */
package auth.params;

import android.os.Build;

import app.core.util.NetworkUtil;
import app.core.util.PackageUtils;
import app.core.util.SystemPropertyUtils;
import app.finance.FinanceConfig;
import app.finance.FinanceSdk;
import app.webbridge.WebConfig;

import com.renvozo.finance.utils.DeviceUtil;
import com.renvozo.library.application.BaseApplication;

import java.util.Map;

import okhttp3.Request;

public class RequestParams {

    /**
     * The map must be non-null and mutable. Values are turned into strings here: a rooted device
     * sends is_root "1", and a version code of 42 sends build "42".
     */
    public static Map<String, String> addCommonParams(Map<String, String> params) {
        params.put("token", FinanceConfig.getInstance().getToken());
        params.put("uid", FinanceConfig.getInstance().getUid());
        params.put("osplatform", "android");
        params.put("sdk_name", "MTFSDK");
        params.put("channel", FinanceConfig.getInstance().getChannel());
        params.put("gnum", FinanceConfig.getInstance().getGid());
        params.put("sdk_version", "1.6.7");
        // Here build is the version code and app_version is the version name, whereas
        // addBaseParams puts the code in app_version and the name in version_name.
        params.put("build", PackageUtils.getVersionCode() + "");
        params.put("app_version", PackageUtils.getVersionName());
        params.put("bundleid", PackageUtils.getPackageName());
        String displayName = PackageUtils.getAppName();
        params.put("displayname", displayName);
        String netType = String.valueOf(NetworkUtil.getNetType(BaseApplication.getApplication()));
        params.put("net_type", netType);
        String language = DeviceUtil.getLanguage();
        params.put("language", language);
        params.put("carrier", DeviceUtil.getCarrier(FinanceSdk.getContext()).getName());
        params.put("device_name", DeviceUtil.getDeviceName(BaseApplication.getApplication()));
        params.put("is_root", DeviceUtil.isRooted() ? "1" : "0");
        params.put("os", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("device_build", Build.ID);
        params.put("device_marker", Build.MANUFACTURER);
        params.put("device_brand", Build.BRAND);
        return params;
    }

    /**
     * Leaves the builder as it is; no header or parameter is added.
     */
    public static void applyBuilder(Request.Builder builder) {
    }

    /**
     * With tunnel 1, a token already in the map is left as it is; any other value overwrites it
     * with the configured token.
     */
    public static Map<String, Object> addBaseParams(Map<String, Object> params, int tunnel) {
        // scene 1 is sent without token
        if (1 != tunnel) {
            params.put("token", FinanceConfig.getInstance().getToken());
        }
        params.put("uid", FinanceConfig.getInstance().getUid());

        params.put("os", android.os.Build.VERSION.RELEASE);

        // On HarmonyOS the platform is reported as harmony along with its version; otherwise it is
        // android, and no harmony_ver key is written.
        if (SystemPropertyUtils.isHarmonyOs()) {
            params.put("osplatform", "harmony");
            params.put("harmony_ver", SystemPropertyUtils.getPlatformVersion());
        } else {
            params.put("osplatform", "android");
        }

        params.put("sdk_name", "MTFSDK");
        params.put("sdk_version", "1.6.7");

        params.put("model", android.os.Build.MODEL);

        params.put("channel", FinanceConfig.getInstance().getChannel());
        // build holds the version code as a raw value, while app_version holds the same code as a
        // string.
        params.put("build", PackageUtils.getVersionCode());
        params.put("version_name", PackageUtils.getVersionName());
        params.put("app_version", PackageUtils.getVersionCode() +"");
        params.put("bundleid", PackageUtils.getPackageName());

        params.put("language", DeviceUtil.getLanguage());
        params.put("carrier", DeviceUtil.getCarrier(FinanceSdk.getContext()).getName());
        params.put("displayname", PackageUtils.getAppName());
        params.put("net_type", NetworkUtil.getNetType(FinanceSdk.getContext()));

        params.put("device_name", DeviceUtil.getDeviceName(BaseApplication.getApplication()));
        // Booleans and numbers are stored as objects here, unlike the "1"/"0" strings in
        // addCommonParams.
        params.put("is_root", DeviceUtil.isRooted());
        params.put("device_build", android.os.Build.ID);
        params.put("device_marker", android.os.Build.MANUFACTURER);
        params.put("device_brand", Build.BRAND);

        params.put("has_http_proxy", DeviceUtil.isProxyEnabled(FinanceSdk.getContext()));
        params.put("is_base_mode", WebConfig.isDebuggable());

        params.put("physical_memory", DeviceUtil.getTotalMemory(FinanceSdk.getContext()));
        params.put("is_simulator", DeviceUtil.isEmulator(FinanceSdk.getContext()));
        params.put("disk", DeviceUtil.getAvailableStorage());
        return params;
    }

    /**
     * Adds only identifiers and gid; it sets no token, uid or platform fields.
     */
    public static Map<String, Object> addDeviceParams(Map<String, Object> params) {
        params.put("imsi", DeviceUtil.getImsi(FinanceSdk.getContext()));
        params.put("gid", FinanceConfig.getInstance().getGid());
        params.put("ip", DeviceUtil.getIpAddress(BaseApplication.getApplication()));
        params.put("imei", DeviceUtil.getImei(FinanceSdk.getContext()));
        params.put("android_id", DeviceUtil.getAndroidId(FinanceSdk.getContext()));
        params.put("ssid", DeviceUtil.getSsid(FinanceSdk.getContext()));
        params.put("bssid", DeviceUtil.getBssid(FinanceSdk.getContext()));
        return params;
    }

}
