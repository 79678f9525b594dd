/*
 * Identifies the device's ROM family by running the getprop command for known system properties
 * and caches the answer in static fields. isRom detects and fills romName on its first call, and
 * later calls only compare against it; isOppo and isVivo are fixed-name shortcuts.
 */
package app.image.util;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {
    public static String romName;
    public static String romValue;

    /**
     * 判断当前 rom 是否为指定名称
     */
    public static boolean isRom(String name) {
        if (romName != null) {
            return romName.equals(name);
        }

        // Properties are tried in this fixed order and the first non-empty one wins. romValue
        // keeps that property's text, or Build.DISPLAY for FLYME, or unknown. Example: a device
        // where only ro.vivo.os.version is set gets VIVO, so isVivo() is true and isOppo() is
        // false.
        if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else if ((romValue = Build.DISPLAY).toUpperCase().contains("FLYME")) {
            romName = "FLYME";
        } else {
            romValue = "unknown";
            // The fallback name is the upper-cased manufacturer, so names passed to isRom must be
            // upper case to match.
            romName = Build.MANUFACTURER.toUpperCase();
        }

        return romName.equals(name);
    }

    /**
     * 获取 属性
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Starts a new process for each lookup and returns only the first line of output.
            // Empty output makes readLine return null, and an IOException also yields null.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Debug.warn("Rom", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    public static boolean isOppo() {
        return isRom("OPPO");
    }


    public static boolean isVivo() {
        return isRom("VIVO");
    }


}
