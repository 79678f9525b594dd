/*
 * Reads device and locale values: Android ID, SIM serial, subscriber ID, a device ID from
 * DensityUtils, the carrier and a language tag. The two telephony readers return "" when
 * READ_PHONE_STATE is not granted or the call throws. getCarrier builds on getSubscriberId by
 * matching its prefix, so without that permission it reports UNKNOWN.
 */
package com.renvozo.finance.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.sdk.base.util.device.DensityUtils;

import java.util.Locale;

public class CommonParamsUtil {

    @SuppressLint("MissingPermission")
    public static String getAndroidId(@NonNull Context context) {
        String id = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // A null setting becomes "", so this method never returns null.
        return id != null ? id : "";
    }

    public static Carrier getCarrier(Context context) {
        try {
            // An empty or null subscriber ID, including one left "" for lack of permission, gives
            // UNKNOWN.
            String IMSI = getSubscriberId(context);
            if (TextUtils.isEmpty(IMSI)) {
                //未知
                return Carrier.UNKNOWN;
            }
            // Prefix groups are tested in order. For example, "46001..." fails the first group and
            // matches the second, giving CUCC. A non-empty ID that matches no prefix gives OTHER.
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                //中国移动
                return Carrier.CMCC;
            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                //联通
                return Carrier.CUCC;
            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
                //电信 (C网)
                return Carrier.CTCC;
            }
            return Carrier.OTHER;
        } catch (Exception e) {
            // Any exception during the lookup is reported as UNKNOWN instead of propagating.
            return Carrier.UNKNOWN;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getSimSerialNumber(@NonNull Context context) {
        String simId = "";
        try {
            // Without READ_PHONE_STATE the result stays "", as it does when the call throws.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    simId = tm.getSimSerialNumber();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simId;
    }

    public static String getDeviceId(Context context) {
        String ma = DensityUtils.getDeviceId();
        // A null from DensityUtils becomes "". The context argument is not read.
        return ma == null ? "" : ma;
    }

    @SuppressLint("MissingPermission")
    public static String getSubscriberId(Context context) {
        String subId = "";
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    subId = tm.getSubscriberId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subId;
    }


    /**
     * 返回系统语言；中文时区分简体 zh-Hans 与繁体 zh-Hant
     */
    public static String getLanguageTag() {
        // Stays "" when the default locale has an empty language.
        String languageTag = "";
        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language)) {
            languageTag = language;
            // Only Chinese is split by script; any other language returns its bare code, such as
            // "en".
            if ("zh".equals(language)) {
                String country = Locale.getDefault().getCountry();
                // An empty country, or CN or CHN in any letter case, gives zh-Hans. Any other
                // region, such as TW, gives zh-Hant.
                if (TextUtils.isEmpty(country) || country.equalsIgnoreCase("CN")
                        || country.equalsIgnoreCase("CHN")) {
                    languageTag = "zh-Hans";
                } else {
                    languageTag = "zh-Hant";
                }
            }
        }

        return languageTag;
    }

    /**
     * Carrier constants, each with a numeric type and a display name; types run from UNKNOWN as 0
     * to OTHER as 4.
     */
    public enum Carrier {

        UNKNOWN(0, "未知"),
        CMCC(1, "中国移动"),
        CUCC(2, "中国联通"),
        CTCC(3, "中国电信"),
        OTHER(4, "其他");

        private int type;
        private String name;

        Carrier(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }
}
