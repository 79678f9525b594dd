/*
 * Reports CPU facts as display strings: supported ABIs, cpu0's maximum and minimum frequency, core
 * count and hardware name. Each has a Checked variant that returns its fallback unless
 * AnalyticsConfig allows hardware collection. The file readers first require
 * WRITE_EXTERNAL_STORAGE to be granted according to PermissionUtils. Without it, or on any read or
 * parse error, they return their unknown label, though the hardware reader tries Build.BOARD
 * first. Every reader closes its stream chain through FileUtils.closeQuietly in a finally block.
 */
package app.device.info;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.renvozo.library.analytics.base.content.PrivacyControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import storage.config.AnalyticsConfig;
import analytics.permission.PermissionUtils;

public final class CpuUtils {

    /**
     * Formats with one decimal place, a literal "GHz" suffix and US symbols. For example, 2.8416
     * becomes "2.8GHz".
     */
    public static final DecimalFormat GHZ_FORMAT = new DecimalFormat("0.0GHz", new DecimalFormatSymbols(Locale.US));

    /**
     * 获取cpu支持的抽象层
     *
     * @return cpu abi string
     */
    public static String getSupportedAbis() {
        // API 21 and later print the full ABI list. Older releases print a two-element array of
        // the primary and secondary ABI, either of which may be empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Arrays.toString(Build.SUPPORTED_ABIS);
        } else {
            return Arrays.toString(new String[]{Build.CPU_ABI, Build.CPU_ABI2});
        }
    }

    /**
     * 仅在允许采集硬件信息时获取
     */
    public static String getSupportedAbisChecked(AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
            // Unlike the other Checked methods, this one returns an empty string rather than an
            // unknown label.
            return "";
        }
        return getSupportedAbis();
    }

    /**
     * 获取CPU最大频率（单位GHz）
     *
     * @return cpu最大频率
     */
    public static String getMaxFrequency(Context context) {
        String maxFrequency = "未知频率";
        FileInputStream fis = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return maxFrequency;
            }
            // This file holds cpu0's maximum frequency in kHz, so dividing by 1,000,000 gives GHz:
            // 2841600 becomes "2.8GHz". A missing file leaves the label unchanged. A null or
            // non-numeric line throws and is caught.
            File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            if (file.exists()) {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis, "UTF-8");
                br = new BufferedReader(isr);
                String maxFrequencyInfo = br.readLine();
                maxFrequency = GHZ_FORMAT.format(Long.parseLong(maxFrequencyInfo) / 1000000D);
            }
        } catch (Exception e) {//NOPMD
            //ignore
        } finally {
            FileUtils.closeQuietly(br, isr, fis);
        }

        return maxFrequency;
    }

    /**
     * 仅在允许采集硬件信息时获取
     */
    public static String getMaxFrequencyChecked(Context context, AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
            return "未知频率";
        }
        return getMaxFrequency(context);
    }

    /**
     * 获取CPU最小频率（单位GHz）
     *
     * @return cpu最小频率
     */
    public static String getMinFrequency(Context context) {
        String minFrequency = "未知频率";
        FileInputStream fis = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return minFrequency;
            }
            // Same kHz-to-GHz conversion for cpu0's minimum frequency. For example, 300000 becomes
            // "0.3GHz".
            File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
            if (file.exists()) {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis, "UTF-8");
                br = new BufferedReader(isr);
                String minFrequencyInfo = br.readLine();
                minFrequency = GHZ_FORMAT.format(Long.parseLong(minFrequencyInfo) / 1000000D);
            }
        } catch (Exception e) {//NOPMD
            //ignore
        } finally {
            FileUtils.closeQuietly(br, isr, fis);
        }

        return minFrequency;
    }

    /**
     * 仅在允许采集硬件信息时获取
     */
    public static String getMinFrequencyChecked(Context context, AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
            return "未知频率";
        }
        return getMinFrequency(context);
    }

    /**
     * 获取CPU核心数目
     *
     * @return cpu 核心数目
     */
    public static String getCoreCount(Context context) {
        String coreCount = "未知数目";
        FileInputStream fis = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return coreCount;
            }
            // kernel_max holds the highest CPU index the kernel allows, so one is added. For
            // example, "7" becomes "8核".
            File file = new File("/sys/devices/system/cpu/kernel_max");
            if (file.exists()) {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis, "UTF-8");
                br = new BufferedReader(isr);
                String kernelCount = br.readLine();
                coreCount = (Integer.parseInt(kernelCount) + 1) + "核";
            }
        } catch (Exception e) {
            //ignore
        } finally {
            FileUtils.closeQuietly(br, isr, fis);
        }

        return coreCount;
    }

    /**
     * 仅在允许采集硬件信息时获取
     */
    public static String getCoreCountChecked(Context context, AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
            return "未知数目";
        }
        return getCoreCount(context);
    }

    /**
     * 获取硬件型号
     *
     * @return cpu 硬件信息
     */
    public static String getHardwareModel(Context context) {
        String hardware = "未知型号";
        FileInputStream fis = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Without the permission, the hardware name falls back to Build.BOARD when that is
                // non-empty.
                if (Build.BOARD != null && Build.BOARD.length() > 0) {
                    return Build.BOARD;
                }
                return hardware;
            }
            File file = new File("/proc/cpuinfo");
            String cpuInfo = null;
            String hardwareName = null;
            if (file.exists()) {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis, "UTF-8");
                br = new BufferedReader(isr);
                String line = br.readLine();
                // Remembers the first line and returns the text after the separator on the first
                // line starting with "Hardware". Such a line without a colon followed by
                // whitespace makes index 1 throw; that is caught and returns the unknown label.
                while (line != null) {
                    if (cpuInfo == null) {
                        cpuInfo = line;
                    }
                    if (line.startsWith("Hardware")) {
                        hardwareName = line.split(":\\s+", 2)[1];
                    }

                    if (hardwareName != null && hardwareName.length() > 0) {
                        return hardwareName;
                    }

                    line = br.readLine();
                }
                //没有Hardware属性时优先使用Build.BOARD，否则取CPU信息首行
                if (Build.BOARD != null && Build.BOARD.length() > 0) {
                    return Build.BOARD;
                }
                if (cpuInfo != null && cpuInfo.length() > 0) {
                    // Keeps the text after the first colon and its following whitespace. A first
                    // line without that separator throws and leaves the unknown label.
                    hardware = cpuInfo.split(":\\s+", 2)[1];
                }
            }
        } catch (Exception e) {
            //ignore
        } finally {
            FileUtils.closeQuietly(br, isr, fis);
        }

        return hardware;
    }

    /**
     * 仅在允许采集硬件信息时获取
     */
    public static String getHardwareModelChecked(Context context, AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
            return "未知型号";
        }
        return getHardwareModel(context);
    }


}
