/*
 * Serialises app, SDK and device facts from an ApmContext into the JSON string sent as the
 * client-info section of an upload. A global device-info switch decides whether the device and
 * locale fields carry real values or placeholders. Identity, channel, token and timing fields are
 * written in both cases.
 */
package g.p.g.u.a.payload;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import apm.upload.ApmContext;
import apm.upload.DeviceUtils2;
import app.log.Logger2;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ClientInfoBuilder {

    public static String buildClientInfoBody(ApmContext context, String logType) {
        JSONObject jsonObject = new JSONObject();
        // Called before any getter is read, so the values below reflect whatever refresh updates.
        context.refresh();
        boolean disableAll = DeviceUtils2.isDeviceInfoDisabled();
        try {
            jsonObject.put("logType", logType);
            jsonObject.put("appKey", context.getAppKey());
            jsonObject.put("appVersion", context.getAppVersion());
            jsonObject.put("sdkType", "android");
            jsonObject.put("sdkVersion", "3.3.3");
            // When device info is disabled, the keys stay present with empty strings and an OS
            // code of zero, so the JSON keeps its shape; longitude, latitude and advertisingId are
            // left out entirely.
            if (disableAll) {
                jsonObject.put("deviceModel", "");
                jsonObject.put("resolution", "");
                jsonObject.put("carrier", "");
                jsonObject.put("network", "");
                jsonObject.put("osVersion", "");
                jsonObject.put("osVersionCode", 0);
                jsonObject.put("language", "");
                jsonObject.put("country", "");
                jsonObject.put("city", "");
                jsonObject.put("timezone", "");
            } else {
                jsonObject.put("deviceModel", context.getDeviceModel());
                jsonObject.put("resolution", context.getResolution());
                jsonObject.put("carrier", context.getCarrier());
                jsonObject.put("network", context.getNetwork());
                jsonObject.put("osVersion", Build.VERSION.RELEASE);
                jsonObject.put("osVersionCode", Build.VERSION.SDK_INT);
                jsonObject.put("language", context.getLanguage());
                jsonObject.put("country", context.getCountry());
                jsonObject.put("city", context.getCity());
                jsonObject.put("timezone", context.getTimezone());
                // These optional fields are written only when non-empty, so a null or empty value
                // omits the key instead of sending a blank.
                if (!TextUtils.isEmpty(context.getLongitude())) {
                    jsonObject.put("longitude", context.getLongitude());
                }
                if (!TextUtils.isEmpty(context.getLatitude())) {
                    jsonObject.put("latitude", context.getLatitude());
                }
                if (!TextUtils.isEmpty(context.getAdvertisingId())) {
                    jsonObject.put("advertisingId", context.getAdvertisingId());
                }
            }
            jsonObject.put("channel", context.getChannel());
            jsonObject.put("osType", "android");
            jsonObject.put("uid", context.getUid());
            jsonObject.put("gid", context.getGid());
            jsonObject.put("token", context.getToken());
            jsonObject.put("packageName", context.getPackageName());
            jsonObject.put("lastUploadTime", context.getLastUploadTime());
            jsonObject.put("abInfo", context.getAbInfo());
        } catch (Throwable throwable) {
            Logger2.error("buildClientInfoBody error.", throwable);
        }
        return jsonObject.toString();
    }

}
