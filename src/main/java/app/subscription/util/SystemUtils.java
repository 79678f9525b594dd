/*
 * Static helpers for the subscription code: the app version, A/B codes parsed from JSON,
 * reflective conversion between objects and string-keyed maps, country and language detection,
 * locale-aware number formatting, screen-size class and a manufacturer check. objectToMap and
 * mapToObject work as a pair through convertToType. Values that are not a simple type go into the
 * map as their toString text, and convertToType parses them back to the field's type. Country
 * detection and the manufacturer check keep their results in public static fields, so later calls
 * skip the system lookups.
 */
package app.subscription.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.RestrictTo;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.reporting.TeemoLogger;
import app.subscription.bridge.config.AppConfig;
import log.core.Logger2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class SystemUtils {

    /**
     * Holds the manufacturer result; it only means something once brandChecked is true.
     */
    public static boolean samsungOrSonyCache = false;

    /**
     * An empty string means no country has been found yet, so getCountryCode runs detection again.
     */
    public static String cachedCountry = "";

    /**
     * Flips to true on the first isSamsungOrSony call, so the Build lookup runs once per process.
     */
    public static AtomicBoolean brandChecked = new AtomicBoolean(false);

    /**
     * Returns "" when the package lookup throws; otherwise it returns whatever versionName holds.
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            Logger2.errorWithThrowable("SystemUtils", e, "");
        }
        return version;
    }

    /**
     * Each entry of the "ab_codes" array gives one slot in the result, in the same order. An entry
     * that is not an object, or has no "code", gives 0. For example, {"ab_codes":[{"code":5},{}]}
     * gives [5, 0]. Empty input, malformed JSON, or a missing or non-array "ab_codes" each give an
     * empty array.
     */
    public static int[] parseAbCodes(String codes) {
        if (TextUtils.isEmpty(codes)) {
            return new int[0];
        }

        JSONObject data = null;
        if (TeemoLogger.getLevel() == Log.DEBUG) {
            Logger2.debug("SystemUtils","codes=" + codes);
        }
        try {
            data = new JSONObject(codes);
            Logger2.debug("SystemUtils","data=" + data);
        } catch (JSONException e) {
            Logger2.errorWithThrowable("SystemUtils", e, "");
        }

        if (data == null) {
            return new int[0];
        }
        if (data.isNull("ab_codes")) {
            return new int[0];
        }
        JSONArray ab_codes = data.optJSONArray("ab_codes");
        if (null == ab_codes) {
            return new int[0];
        }
        // The array is sized to the JSON array so positions match, even for entries that become 0.
        int[] ab_arr = new int[ab_codes.length()];
        for (int i = 0; i < ab_codes.length(); i++) {
            JSONObject json = ab_codes.optJSONObject(i);
            if (null != json && !json.isNull("code")) {
                ab_arr[i] = json.optInt("code", 0);
            } else {
                ab_arr[i] = 0;
            }
        }
        return ab_arr;
    }

    /**
     * Numeric and boolean targets are parsed from value.toString(). A bad number throws
     * NumberFormatException, and Boolean.parseBoolean turns any text but "true" (case ignored)
     * into false. A String aimed at any other class is read as JSON by Gson; if that fails, the
     * original string comes back unchanged. Every other value passes through as is, including null
     * for non-numeric targets.
     */
    public static Object convertToType(Object value, Class<?> clazz) {
        if (clazz.equals(int.class) || clazz.equals(Integer.class)) {
            return Integer.parseInt(value.toString());
        } else if (clazz.equals(long.class) || clazz.equals(Long.class)) {
            return Long.parseLong(value.toString());
        } else if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) {
            return Boolean.parseBoolean(value.toString());
        } else if (clazz.equals(double.class) || clazz.equals(Double.class)) {
            return Double.parseDouble(value.toString());
        } else if (clazz.equals(float.class) || clazz.equals(Float.class)) {
            return Float.parseFloat(value.toString());
        } else if (value instanceof String && !clazz.equals(String.class)) {
            try {
                return new Gson().fromJson((String) value, clazz);
            } catch (Exception e) {
                return value;
            }
        } else {
            return value;
        }
    }

    /**
     * Reads a system property through reflection on the hidden
     * android.os.SystemProperties.get(String) and maps its first three characters, taken as an
     * integer, to a two-letter code through the switch below. Any other number gives "". A
     * property shorter than three characters or not numeric throws, and the catch turns that into
     * "" as well.
     */
    public static String getOperatorCountry() {
        try {
            String networkOperatorMCC = "";
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            final Method method = clazz.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            final Object object = method.invoke(clazz, "ro.cdma.home.operator.numeric");
            String networkOperator = (String) object;
            networkOperatorMCC = networkOperator.substring(0, 3);
            switch (Integer.parseInt(networkOperatorMCC)) {
                case 204:
                    return "NL";
                case 232:
                    return "AT";
                case 247:
                    return "LV";
                case 255:
                    return "UA";
                case 262:
                    return "DE";
                case 283:
                    return "AM";
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 330:
                    return "PR";
                case 414:
                    return "MM";
                case 434:
                    return "UZ";
                case 450:
                    return "KR";
                case 455:
                    return "MO";
                case 460:
                    return "CN";
                case 619:
                    return "SL";
                case 634:
                    return "SD";
                default:
                    return "";
            }
        } catch (Throwable e) {
            Logger2.debug("SystemUtils", "" + e);
        }
        return "";
    }

    public static String getLocaleCountry() {
        try {
            return Locale.getDefault().getCountry();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Only a non-empty result is cached, so a device where detection finds nothing repeats the
     * lookup on every call.
     */
    public static String getCountryCode(Context appContext) {
        if (!TextUtils.isEmpty(cachedCountry)) {
            return cachedCountry;
        }
        cachedCountry = detectCountry(appContext);
        return cachedCountry;
    }

    /**
     * Tries the SIM country first, upper-cased. If that is not two letters, it falls back to the
     * network country on non-CDMA phones, or to getOperatorCountry on CDMA phones. The result is
     * accepted only when it is exactly two characters; otherwise it returns "".
     */
    public static String detectCountry(Context appContext) {
        String countryCodeValue = "";
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String temp;
            temp = tm.getSimCountryIso();
            if (temp != null && temp.length() == 2) { // SIM country code is available
                return temp.toUpperCase();
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCodeValue = tm.getNetworkCountryIso();
            } else {
                countryCodeValue = getOperatorCountry();
            }
            if (countryCodeValue != null && countryCodeValue.length() == 2) { // network country code is available
                return countryCodeValue.toUpperCase();
            }
        }

        if (countryCodeValue.length() == 2) { // network country code is available
            return countryCodeValue.toLowerCase();
        }

        return "";
    }

    /**
     * Builds language-country, for example "en" and "US" give "en-US". A locale without a country
     * gives "en-UNKNOWN", and an empty language gives null.
     */
    public static String getLanguageTag() {
        String s = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(s)) return null;
        if (TextUtils.isEmpty(country))
            country = "UNKNOWN";
        return s + "-" + country;
    }

    /**
     * Picks the grouping and decimal symbols from the app's language setting, not the device
     * locale. "id", "it" and "tr" share German formatting, so 1234567 becomes "1.234.567", while
     * "en", "es" and "th" give "1,234,567". Any unlisted language keeps the default locale.
     * NumberFormat.format(Object) expects a Number.
     */
    public static String formatNumber(Object origin) {
        Locale locale = Locale.getDefault();
        switch (AppConfig.LanguageConfig.getLanguage()) {
            case "cn":
                locale = Locale.CHINA;
                break;
            case "de":
            case "id":
            case "it":
            case "tr":
                locale = Locale.GERMANY;
                break;
            case "tw":
                locale = Locale.TAIWAN;
                break;
            case "ja":
                locale = Locale.JAPAN;
                break;
            case "ko":
                locale = Locale.KOREA;
                break;
            case "es":
            case "th":
            case "en":
                locale = Locale.ENGLISH;
                break;
        }
        final NumberFormat format = NumberFormat.getInstance(locale);
        return format.format(origin);
    }

    /**
     * Covers only fields declared on the runtime class itself, not inherited ones. field.get boxes
     * primitives, so isSimpleType sees wrapper classes. A long field therefore turns into its
     * text, e.g. 5L becomes "5", while int, boolean and String values stay typed and null stays
     * null.
     */
    public static Map<String, Object> objectToMap(Object obj) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>();
        Class<?> clazz = obj.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            String fieldName = field.getName();
            Object value = field.get(obj);
            if (!(value == null || isSimpleType(value.getClass()))) {
                // 转换为字符串
                value = value.toString();
            }
            map.put(fieldName, value);
        }
        return map;
    }

    /**
     * Works out the diagonal in inches from pixels divided by dpi. For example, 1080x2340 at 420
     * dpi gives about 2.57 and 5.57 inches, a diagonal near 6.1, so the result is 1. A diagonal of
     * 7 inches or more gives 2.
     */
    public static int getScreenSizeType(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        if (screenInches >= 7.0) {
            return 2;// "平板";
        } else {
            return 1;// mb
        }
    }

    /**
     * Boxed types other than Boolean and Integer, such as Long or Double, count as not simple.
     */
    public static boolean isSimpleType(Class<?> clazz) {
        return clazz.isPrimitive() ||
                clazz.equals(String.class) ||
                clazz.equals(Boolean.class) ||
                clazz.equals(Integer.class);
    }

    /**
     * synchronized makes concurrent first calls wait until the cache field is written. The brand
     * test ignores case and matches substrings, so "Samsung" counts.
     */
    public static synchronized boolean isSamsungOrSony() {
        // 从 Build 类中获取设备的品牌名
        if (!brandChecked.getAndSet(true)) {
            final String brand = Build.MANUFACTURER;
            //判断品牌名是否包含“samsung”或“sony”（忽略大小写）
            samsungOrSonyCache = brand.toLowerCase().contains("samsung") || brand.toLowerCase().contains("sony");
        }
        return samsungOrSonyCache;
    }

    /**
     * Needs a no-argument constructor that newInstance can reach. Map keys with no matching
     * declared field are ignored, and fields with no key keep their default values.
     */
    public static <T> T mapToObject(Map<String, Object> map, Class<T> clazz) throws IllegalAccessException, InstantiationException {
        final T obj = clazz.newInstance();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            String fieldName = field.getName();
            if (map.containsKey(fieldName)) {
                // A failed conversion or assignment, such as a NumberFormatException or a Gson
                // fallback string that does not fit the field type, is logged, and only that field
                // is skipped.
                try {
                    Object value = map.get(fieldName);
                    Class<?> fieldType = field.getType();
                    field.set(obj, convertToType(value, fieldType));
                } catch (Exception e) {
                    Logger2.errorWithThrowable("SystemUtils", e, "");
                }
            }
        }
        return obj;
    }
}
