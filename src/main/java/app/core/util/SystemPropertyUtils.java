/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class,
 * and checks the OS brand reported by a class loaded through reflection.
 */
package app.core.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemPropertyUtils {
    /**
     * @return 系统属性 hw_sc.build.platform.version，取不到时为空串
     */
    public static String getPlatformVersion() {
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    public static String getSystemProperty(String propName, String defaultValue) {
        String property;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            // get is static, so the Class object passed as the receiver is ignored; a null or
            // empty result is replaced by defaultValue.
            property = (String) method.invoke(spClz, propName);
            if (TextUtils.isEmpty(property)) {
                return defaultValue;
            }
        } catch (Throwable e) {
            // Any reflection failure also yields defaultValue.
            property = defaultValue;
            e.printStackTrace();
        }
        return property;
    }


    /**
     * @return try to check System is HarmonyOs
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("");
            // The static getOsBrand is invoked and its text compared with "Harmony", ignoring
            // case; any failure, including a missing class or method, gives false.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable t) {
            return false;
        }
    }

}
