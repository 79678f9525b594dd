/*
 * Collects device, app and network descriptors and keeps most of them in public static fields.
 * Each is filled on first read and the cached value is returned after that; most getters read a
 * value again while its cache is still null or empty. getOrCreateUuid persists its identifier
 * through AccountConfig so it survives restarts. getNetworkType relies on updateNetworkType to
 * fill its cache, and getOperatorName defers to OperatorHelper. In this class, enabled is checked
 * only by getSerialNumber.
 */
package app.account.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renvozo.library.account.open.MobileOperator;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.application.BaseApplication;

import app.account.config.AccountConfig;
import account.model.CryptoUtil;
import analytics.core.Teemo;

import java.util.UUID;

public class DeviceInfo2 {

    public static String imei;
    public static boolean enabled = true;

    public static String model;
    public static String versionName;
    public static String operatorName;
    public static String networkType = "";
    public static String systemVersion;
    public static String brand;
    @Nullable
    public static String serialNumber;
    public static String uuid = "";
    /**
     * Label string resource id. A non-zero value set before getAppLabel runs takes precedence over
     * the manifest's labelRes.
     */
    public static int appLabelRes;

    /**
     * Checks the cache without locking, then again inside the class lock, so two threads racing on
     * first use produce one identifier. Sources are tried in order: the value stored by
     * AccountConfig, then CryptoUtil.md5Hex of Teemo.getOaid() when that is non-empty, then a
     * random UUID if the digest step gave nothing. The winner is written back to AccountConfig, so
     * later launches take the first branch.
     */
    public static String getOrCreateUuid(){
        if(!TextUtils.isEmpty(uuid)){
            return uuid;
        }

        synchronized(DeviceInfo2.class){
            if(!TextUtils.isEmpty(uuid)){
                return uuid;
            }

            // This local shadows the static field, which is why the assignments below name
            // DeviceInfo2.uuid explicitly.
            String uuid = AccountConfig.getAccountUuid();
            if(!TextUtils.isEmpty(uuid)){
                DeviceInfo2.uuid = uuid;
                return uuid;
            }

            String oaid = Teemo.getOaid();
            if(!TextUtils.isEmpty(oaid)){
                uuid = CryptoUtil.md5Hex(oaid);
            }
            if(TextUtils.isEmpty(uuid)){
                uuid = UUID.randomUUID().toString();
            }

            AccountConfig.setAccountUuid(uuid);
            DeviceInfo2.uuid = uuid;

            return uuid;
        }
    }

    public static String getAppVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            // If the package lookup fails, versionName stays null and null is returned, so the
            // lookup is tried again on the next call.
            final PackageInfo info = getPackageInfo(BaseApplication.getApplication());
            if (info != null) {
                final int versionCode = info.versionCode;
                final String versionName = info.versionName;

                DeviceInfo2.versionName = versionName;
            }
        }
        return versionName;
    }

    public static String getAppLabel(Context context){
        final ApplicationInfo info = context.getApplicationInfo();
        if(appLabelRes == 0){
            appLabelRes = info.labelRes;
        }

        // labelRes is 0 when the manifest label is not a string resource; in that case the label
        // text comes from the PackageManager instead.
        if(appLabelRes == 0){
            return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        }else{
            return context.getString(appLabelRes);
        }
    }

    /**
     * Like getModel and getSystemVersion, this caches a Build constant. A null or empty constant
     * is read again on every call.
     */
    public static String getBrand() {
        if (!TextUtils.isEmpty(brand)) {
            return brand;
        }
        brand = Build.BRAND;
        return brand;
    }

    public static String getModel() {
        if (!TextUtils.isEmpty(model)) {
            return model;
        }

        model = Build.MODEL;
        return model;
    }

    public static String getSystemVersion() {
        if (!TextUtils.isEmpty(systemVersion)) {
            return systemVersion;
        }
        systemVersion = Build.VERSION.RELEASE;
        return systemVersion;
    }

    /**
     * Joins brand and model with a hyphen, e.g. brand "B" and model "M" give "B-M".
     */
    public static String getDeviceName() {
        return getBrand() + "-" + getModel();
    }

    /**
     * Counts code points, not chars, so a surrogate pair is one symbol and is never split. Both
     * null and "" give "".
     */
    public static String maskString(String str) {
        if (str == null) {
            return "";
        }
        int codePointCount = str.codePointCount(0, str.length());
        int index1;
        // Worked cases: "a" and "ab" give "a*", "abc" gives "a*c", "abcd" gives "ab*d", "abcde"
        // gives "ab*de", "abcdef" gives "ab**ef" and "abcdefg" gives "ab***fg". From seven symbols
        // up, three stars are used whatever the length.
        switch (codePointCount) {
            case 0:
                break;
            case 1:
            case 2:
                str = str.substring(0, str.offsetByCodePoints(0, 1)) + "*";
                break;
            case 3:
                index1 = str.offsetByCodePoints(0, 1);
                int index2 = str.offsetByCodePoints(0, codePointCount - 1);
                str = str.substring(0, index1) + "*" + str.substring(index2);
                break;
            case 4:
                index1 = str.offsetByCodePoints(0, 2);
                int index3 = str.offsetByCodePoints(0, codePointCount - 1);
                str = str.substring(0, index1) + "*" + str.substring(index3);
                break;
            case 5:
                index1 = str.offsetByCodePoints(0, 2);
                int index4 = str.offsetByCodePoints(0, codePointCount - 2);
                str = str.substring(0, index1) + "*" + str.substring(index4);
                break;
            case 6:
                index1 = str.offsetByCodePoints(0, 2);
                int index5 = str.offsetByCodePoints(0, codePointCount - 2);
                str = str.substring(0, index1) + "**" + str.substring(index5);
                break;
            default:
                index1 = str.offsetByCodePoints(0, 2);
                int index6 = str.offsetByCodePoints(0, codePointCount - 2);
                str = str.substring(0, index1) + "***" + str.substring(index6);
                break;
        }
        return str;
    }

    /**
     * Returns "" when enabled is false, otherwise serialNumber if set, otherwise the Teemo gid.
     * This method never stores the gid in serialNumber, so each call without a preset value asks
     * Teemo again. An exception from that call yields "".
     */
    public static String getSerialNumber() {
        if (!enabled) {
            return "";
        }

        if (!TextUtils.isEmpty(serialNumber)) {
            return serialNumber;
        }

        try {
            String gid = Teemo.getGid();
            if (!TextUtils.isEmpty(gid)) {
                return gid;
            }

        } catch (Exception ignore) {
        }

        return "";
    }

    public static String getMetaDataValue(Context context, String name) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // 128 is PackageManager.GET_META_DATA; without it metaData is not filled. When the
            // manifest has no meta-data, metaData is null and the resulting exception is logged
            // and swallowed, giving null.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
            value = applicationInfo.metaData.get(name);
        } catch (Exception e) {
            MeltaZaLog.error(e.toString());
        }

        // Non-string values come back through toString, so an integer meta-data value 5 returns
        // "5"; an absent key returns null.
        return value == null ? null : value.toString();
    }


    public static String getNetworkType(Context context) {
        // Every value updateNetworkType writes, "other" included, is non-empty. After the first
        // call this therefore returns the cache until updateNetworkType runs again.
        if (TextUtils.isEmpty(networkType)) {
            updateNetworkType(context);
        }
        return networkType;
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return packageInfo;
    }

    /**
     * Returns a preset operatorName if there is one. Otherwise it maps the operator from
     * OperatorHelper to a display name without caching it, and gives "" for null or any other
     * constant.
     */
    public static String getOperatorName(Context context) {
        if (!TextUtils.isEmpty(operatorName)) {
            return operatorName;
        }

        MobileOperator mobileOperator = OperatorHelper.getMobileOperator(context);

        if (MobileOperator.CMCC == mobileOperator) {
            return "中国移动";
        } else if (MobileOperator.CUCC == mobileOperator) {
            return "中国联通";
        } else if (MobileOperator.CTCC == mobileOperator) {
            return "中国电信";
        }
        return "";
    }


    public static void updateNetworkType(Context context) {
        // Without ACCESS_NETWORK_STATE the active network is not queried, and the type is recorded
        // as "other".
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            networkType = "other";
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


        NetworkInfo activeNetworkInfo = null;
        // An exception here leaves activeNetworkInfo null, which falls through to "other".
        try {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception ignore) {
        }
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // 1 is ConnectivityManager.TYPE_WIFI.
            if (1 == activeNetworkInfo.getType()) {
                networkType = "WIFI";
                return;
            }

            // This local shadows the static field, hence DeviceInfo2.networkType below.
            // getSubtype() gives a TelephonyManager network-type code. For example, 13 yields
            // "4G", 20 yields "5G", and 0 or any unlisted code yields "other".
            int networkType = activeNetworkInfo.getSubtype();

            switch (networkType) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                case 16:
                    DeviceInfo2.networkType = "2G";
                    break;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                case 17:
                    DeviceInfo2.networkType = "3G";
                    break;
                case 13:
                case 18:
                    DeviceInfo2.networkType = "4G";
                    break;
                case 20:
                    DeviceInfo2.networkType = "5G";
                    break;
                default:
                    DeviceInfo2.networkType = "other";
                    break;
            }

        } else {
            networkType = "other";
        }
    }

    public static boolean isPackageInstalled(String pkg) {
        PackageInfo pi = null;
        try {
            pi = BaseApplication.getApplication().getPackageManager().getPackageInfo(pkg, 0);
        } catch (Throwable ignore) {
        }
        // Any throwable from the lookup, including NameNotFoundException for an absent package,
        // counts as not installed.
        return pi == null ? false : true;
    }

}
