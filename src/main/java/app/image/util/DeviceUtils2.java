/*
 * Collects device, locale, Wi-Fi and package details, and guesses file names for downloads.
 * DeviceInfo2 caches many of these results. The brand, model, SIM serial, subscriber, language,
 * platform and MAC getters return "" whenever WebConfig.isDebuggable() is true, so callers see
 * empty values in that mode. Failures in the telephony, Wi-Fi and file-name lookups are caught and
 * become "" or null instead of an exception.
 */
package app.image.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.device.DeviceTier;
import app.webbridge.WebConfig;
import app.webview.media.Base64Util;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Locale;

public class DeviceUtils2 {
    /**
     * Decodes a fixed Base64 constant into a String using the platform default charset, or returns
     * null if decoding throws. guessFileName passes the result as its mime hint for octet-stream
     * downloads.
     */
    public static String getApkMimeType() {
        try {
            return new String(Base64Util.decodeBase64("YXBwbGljYXRpb24vdm5kLmFuZHJvaWQucGFja2FnZS1hcmNoaXZl"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBrand() {
        if (WebConfig.isDebuggable()) {
            return "";
        } else {
            return Build.BRAND;
        }
    }

    public static String getModel() {
        if (WebConfig.isDebuggable()) {
            return "";
        } else {
            return Build.MODEL;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The custom logic runs only when there is no Content-Disposition; otherwise
     * URLUtil.guessFileName decides alone. For other mime types, a first guess is made with no
     * mime hint, and the real mime type is used only if that guess is empty or ends in ".bin". Any
     * Throwable, including a null name reaching endsWith, makes the method return null.
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        try {
            if (TextUtils.isEmpty(contentDisposition)) {
                String name;
                if ("application/octet-stream".equals(mimeType)) {
                    name = URLUtil.guessFileName(url, null, getApkMimeType());
                } else {
                    name = URLUtil.guessFileName(url, null, null);
                    if (TextUtils.isEmpty(name) || name.endsWith(".bin")) {
                        name = URLUtil.guessFileName(url, null, mimeType);
                    }
                }
                if (name.endsWith(".bin")) {
                    // replace swaps every occurrence, not just the suffix: "file.bin" becomes
                    // "file.apk", and "x.bin.v2.bin" becomes "x.apk.v2.apk".
                    return name.replace(".bin", ".apk");
                }
                return name;
            }
            return URLUtil.guessFileName(url, contentDisposition, mimeType);
        } catch (Throwable tr) {
        }
        return null;
    }

    /**
     * Reads the SIM serial only when READ_PHONE_STATE is granted. A denied permission, an empty
     * value or any exception returns "".
     */
    public static String getSimSerialNumber2(@NonNull Context context) {
        if (WebConfig.isDebuggable()) {
            return "";
        } else {
            try {
                boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED;
                if (hasPermission) {
                    TelephonyManager zTM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String senum = zTM.getSimSerialNumber();
                    if (TextUtils.isEmpty(senum)) {
                        return "";
                    }
                    return senum;
                }
            } catch (Exception e) {
            }
            return "";
        }
    }

    /**
     * Same pattern as getSimSerialNumber2: needs READ_PHONE_STATE and falls back to "" on denial,
     * an empty value or an exception.
     */
    public static String getSubscriberId2(@NonNull Context context) {
        if (WebConfig.isDebuggable()) {
            return "";
        } else {
            try {
                boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED;

                if (hasPermission) {
                    TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(
                            Context.TELEPHONY_SERVICE);
                    String senum = mTelephonyMgr.getSubscriberId();
                    if (TextUtils.isEmpty(senum)) {
                        return "";
                    }
                    return senum;
                }
            } catch (Exception e) {
            }
            return "";
        }
    }

    /**
     * Returns the default locale's language code, except that Chinese maps to a script tag. An
     * empty country, "CN" or "CHN" (any case) gives "zh-Hans", and any other country, e.g. "TW",
     * gives "zh-Hant". An empty language gives "".
     */
    public static String getLanguageTag() {
        if (WebConfig.isDebuggable()) {
            return "";
        } else {
            String localeTag = "";
            String l = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(l)) {
                if ("zh".equals(l)) {
                    String country = Locale.getDefault().getCountry();
                    if (!TextUtils.isEmpty(country) && !country.equalsIgnoreCase("CN") && !country.equalsIgnoreCase(
                            "CHN")) {
                        localeTag = "zh-Hant";
                    } else {
                        localeTag = "zh-Hans";
                    }
                } else {
                    localeTag = l;
                }
            }
            return localeTag;
        }
    }

    /**
     * DeviceTier's value is returned as decimal text; DeviceInfo2.getLocale parses it back with
     * Integer.parseInt.
     */
    public static String getPlatformCode() {
        if (WebConfig.isDebuggable()) {
            return "";
        } else {
            return DeviceTier.getLanguageType() + "";
        }
    }

    /**
     * First asks WifiManager for the current connection's MAC. If that is empty or throws, it runs
     * a shell read of wlan0's sysfs address file and keeps the first line, trimmed. If both fail,
     * "" is returned.
     */
    public static String getMacAddress2(Context context) {
        if (WebConfig.isDebuggable()) {
            return "";
        } else {
            String macAddr = "";
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                macAddr = wifiInfo.getMacAddress();
                if (TextUtils.isEmpty(macAddr)) {
                    macAddr = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                macAddr = "";
            }

            if (TextUtils.isEmpty(macAddr)) {
                try {
                    Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                    if (pp != null) {
                        InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                        LineNumberReader input = new LineNumberReader(ir);
                        try {
                            // 只读取第一行
                            String line = input.readLine();
                            if (line != null) {
                                macAddr = line.trim();
                            }
                        } finally {
                            // Runs in finally, so the child process and the reader are released
                            // even when readLine throws.
                            pp.destroy();
                            input.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return macAddr;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns 0 for a null context, a null PackageManager or a missing package. DeviceInfo2 treats
     * 0 as "not loaded yet" and asks again.
     */
    public static int getVersionCode(Context ctx) {
        if (ctx == null) {
            return 0;
        }

        int versionCode = 0;
        PackageManager pm;
        PackageInfo pi;
        try {
            pm = ctx.getApplicationContext().getPackageManager();
            if (pm == null) {
                return versionCode;
            }
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Same lookup as getVersionCode but for versionName: "" on a null context or missing package,
     * while a null versionName inside the PackageInfo is passed through.
     */
    public static String getVersionName(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String versionName = "";
        PackageManager pm;
        PackageInfo pi;
        try {
            pm = ctx.getApplicationContext().getPackageManager();
            if (pm == null) {
                return versionName;
            }
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 判断是否为apk文件
     *
     * @param url                url
     * @param contentDisposition contentDisposition
     * @param mimeType           type
     * @return bool
     */
    public static boolean isApkFile(String url, String contentDisposition, String mimeType) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The .bin-to-.apk rewrite in guessFileName means names first guessed as ".bin" also count
        // here. The comparison ignores case, so "APP.APK" matches.
        String name = DeviceUtils2.guessFileName(url, contentDisposition, mimeType);
        return !TextUtils.isEmpty(name) && name.toLowerCase().endsWith(".apk");
    }
}
