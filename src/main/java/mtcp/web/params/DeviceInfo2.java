/*
 * Per-instance cache of the values CommonParamsBuilder writes. Most getters load a field on first
 * use while it still holds its empty default ("" or 0), then return the stored value. In
 * debuggable mode the device and identity getters skip loading and return whatever is stored,
 * which starts empty. Language and locale are recomputed on every non-debuggable call rather than
 * cached.
 */
package mtcp.web.params;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.application.BaseApplication;

import app.sdk.base.util.device.DensityUtils;
import app.webbridge.WebConfig;
import app.image.util.DeviceUtils2;

/**
 * 部分静态信息存储
 */

public class DeviceInfo2 {
    //基础参数
    public int versionCode = 0;
    public String versionName = "";
    public String channel = "";
    public String bundleId = "";

    // 系统信息
    public String language = "";
    public String osVersion = "";
    public String model = "";
    public String deviceId = "";

    // 用户信息
    public String iccid = "";
    public String imei = "";
    public String imsi = "";
    public String macAddress = "";
    /**
     * Holds either WebConfig's version code or the parsed platform code; getLocale rewrites it on
     * every call outside debuggable mode.
     */
    public int localeCode = 0;

    public DeviceInfo2() {

    }

    /**
     * A 0 result leaves the field at 0, so the lookup repeats on the next call. It uses the
     * application from BaseApplication, not a caller's context.
     */
    public int getVersionCode() {
        if (this.versionCode == 0) {
            this.versionCode = DeviceUtils2.getVersionCode(BaseApplication.getApplication());
        }

        return this.versionCode;
    }


    public String getChannel() {
        if (TextUtils.isEmpty(this.channel)) {
            // An empty app key leaves the field empty, so it is fetched again next time.
            this.channel = WebConfig.getAppKey();
        }

        return this.channel;
    }

    public String getDeviceId() {
        if (WebConfig.isDebuggable()) {
            return this.deviceId;
        } else {
            if (TextUtils.isEmpty(this.deviceId)) {
                this.deviceId = DensityUtils.getDeviceId();
            }

            return this.deviceId;
        }
    }

    public String getIccid(@NonNull Context context) {
        if (WebConfig.isDebuggable()) {
            return this.iccid;
        } else {
            // DeviceUtils2 returns "" without READ_PHONE_STATE, so the read repeats on each call
            // until a non-empty value is cached, e.g. after the permission is granted.
            if (TextUtils.isEmpty(this.iccid)) {
                this.iccid = DeviceUtils2.getSimSerialNumber2(context);
            }

            return this.iccid;
        }
    }

    public String getImei() {
        if (WebConfig.isDebuggable()) {
            return this.imei;
        } else {
            // Like the other identifiers, only a non-empty IMEI sticks; an empty result is fetched
            // again next call.
            if (TextUtils.isEmpty(this.imei)) {
                this.imei = DensityUtils.getImei();
            }

            return this.imei;
        }
    }

    public String getImsi(Context context) {
        if (WebConfig.isDebuggable()) {
            return this.imsi;
        } else {
            if (TextUtils.isEmpty(this.imsi)) {
                this.imsi = DeviceUtils2.getSubscriberId2(context);
            }

            return this.imsi;
        }
    }

    public String getLanguage() {
        if (WebConfig.isDebuggable()) {
            return this.language;
        } else {
            // Not cached: every call recomputes the tag from the current default locale.
            this.language = DeviceUtils2.getLanguageTag();
            return this.language;
        }
    }

    public String getLocale() {
        if (WebConfig.isDebuggable()) {
            return localeCode + "";
        } else {
            // WebConfig.getVersionCode() wins when it is non-zero. Only a 0 falls back to parsing
            // the platform code, and parseInt throws NumberFormatException if that text is not a
            // number.
            localeCode = WebConfig.getVersionCode();
            if (localeCode == 0) {
                localeCode = Integer.parseInt(DeviceUtils2.getPlatformCode());
            }
            return localeCode + "";
        }
    }

    public String getMacAddress() {
        if (WebConfig.isDebuggable()) {
            return this.macAddress;
        } else {
            // Once a non-empty MAC is cached, the Wi-Fi and shell lookups in DeviceUtils2 are not
            // repeated.
            if (TextUtils.isEmpty(this.macAddress)) {
                this.macAddress = DeviceUtils2.getMacAddress2(BaseApplication.getApplication());
            }

            return this.macAddress;
        }
    }

    public String getModel() {
        if (WebConfig.isDebuggable()) {
            return this.model;
        } else {
            if (TextUtils.isEmpty(this.model)) {
                this.model = DeviceUtils2.getModel();
            }

            return this.model;
        }
    }

    public String getOsVersion() {
        if (WebConfig.isDebuggable()) {
            return this.osVersion;
        } else {
            if (TextUtils.isEmpty(this.osVersion)) {
                this.osVersion = DeviceUtils2.getOsVersion();
            }

            return this.osVersion;
        }
    }

    /**
     * Unlike the identity getters, bundleId and versionName load even in debuggable mode.
     */
    public String getBundleId() {
        if (TextUtils.isEmpty(this.bundleId)) {
            this.bundleId = DeviceUtils2.getPackageName(BaseApplication.getApplication());
        }

        return this.bundleId;
    }

    public String getVersionName() {
        if (TextUtils.isEmpty(this.versionName)) {
            this.versionName = DeviceUtils2.getVersionName(BaseApplication.getApplication());
        }

        return this.versionName;
    }
}
