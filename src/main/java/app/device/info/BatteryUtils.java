/*
 * Reads battery health, level, charge status, temperature and voltage from the battery-changed
 * broadcast and turns them into display strings. Each value has a Checked variant that returns the
 * matching unknown label unless AnalyticsConfig allows hardware collection. All getters go through
 * getBatteryIntent, which keeps the last Intent in static state and refreshes it at most every 30
 * seconds by briefly registering a receiver. The enabled and cached flags alter that refresh, and
 * setBatteryIntent replaces the stored Intent.
 */
package app.device.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import com.renvozo.library.analytics.base.content.PrivacyControl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import storage.config.AnalyticsConfig;
import app.log.Logger2;

public final class BatteryUtils {

    /**
     * Last battery Intent, shared by every getter.
     */
    public static Intent batteryIntent = null;

    /**
     * Wall-clock milliseconds of the last refresh attempt, used for the 30-second reuse window.
     */
    public static long lastQueryTime = 0L;

    public static BroadcastReceiver batteryReceiver = null;

    /**
     * When true and an Intent is stored, that Intent is returned regardless of its age.
     */
    public static boolean cached = false;

    /**
     * When false, getBatteryIntent never queries and returns whatever is stored, possibly null.
     */
    public static boolean enabled = true;

    /**
     * US symbols keep the output the same on every device locale. For example, 0.85 formats as
     * "85%".
     */
    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("##0%", new DecimalFormatSymbols(Locale.US));
    public static final DecimalFormat TEMPERATURE_FORMAT = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));

    @Nullable
    public static Intent getBatteryIntent(Context context) {
        if (!enabled) {
            return batteryIntent;
        }
        Intent nowIntent = BatteryUtils.batteryIntent;
        if (nowIntent != null && cached) {
            return nowIntent;
        }
        long now = System.currentTimeMillis();
        // 30秒内复用上次获取的电池广播
        Boolean needUpdate = null;
        // needUpdate stays null when nothing is stored. The || below short-circuits in that case,
        // so the null Boolean is never unboxed. A call 30,001 ms after the last query refreshes; a
        // call at exactly 30,000 ms reuses the old Intent.
        if (nowIntent != null) {
            needUpdate = (now - lastQueryTime) > 30000L;
        }

        if (nowIntent == null || needUpdate) {
            lastQueryTime = now;
            IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            if (batteryReceiver == null) {
                batteryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        setBatteryIntent(intent);
                    }
                };
            }

            try {
                // For this broadcast, registerReceiver returns the current sticky Intent right
                // away, so the receiver is unregistered immediately. If this throws, the previous
                // Intent (or null) is stored again, and lastQueryTime has already moved, so the
                // next attempt waits another 30 seconds.
                nowIntent = context.registerReceiver(batteryReceiver, intentFilter);
                context.unregisterReceiver(batteryReceiver);
            } catch (Throwable e) {
                Logger2.error("BatteryUtil", "", e);
            }

            batteryIntent = nowIntent;
            Logger2.debug("BatteryUtil", "getNowIntent:%s", nowIntent);
        }
        return nowIntent;
    }

    /**
     * 获取电池健康状态
     */
    public static String getHealthStatus(Context context) {
        Intent intent = getBatteryIntent(context);

        if (intent == null) {
            return "未知状态";
        } else {
            // A missing extra defaults to 1, which falls to the unknown label, as does any code
            // not listed.
            switch (intent.getIntExtra("health", 1)) {
                case 2:
                    return "状态良好";
                case 3:
                    return "电池过热";
                case 4:
                    return "电池没电";
                case 5:
                    return "电压过高";
                case 7:
                    return "电池过冷";
                default:
                    return "未知状态";
            }
        }
    }

    /**
     * 仅在允许采集硬件信息时获取
     */
    public static String getHealthStatusChecked(Context context, AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
            return "未知状态";
        }
        return getHealthStatus(context);
    }

    /**
     * 获取电池电量
     */
    public static String getBatteryLevel(Context context) {
        Intent intent = getBatteryIntent(context);
        if (intent == null) {
            return "未知电量";
        } else {
            int current = intent.getIntExtra("level", -1);
            int total = intent.getIntExtra("scale", -1);
            // Divides as a double. For example, level 85 with scale 100 gives "85%". If both
            // extras are missing, -1/-1 formats as "100%".
            return PERCENT_FORMAT.format(current / (double) total);
        }
    }

    /**
     * 仅在允许采集硬件信息时获取
     */
    public static String getBatteryLevelChecked(Context context, AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
            return "未知电量";
        }
        return getBatteryLevel(context);
    }

    /**
     * 获取充电状态
     */
    public static String getChargeStatus(Context context) {
        Intent intent = getBatteryIntent(context);
        if (intent == null) {
            return "未知状态";
        } else {
            // Code 4 shares the default branch, so it is reported with the same unknown label.
            switch (intent.getIntExtra("status", 1)) {
                case 2:
                    return "充电状态";
                case 3:
                    return "放电状态";
                case 4:
                default:
                    return "未知状态";
                case 5:
                    return "满电状态";
            }
        }
    }

    /**
     * 仅在允许采集硬件信息时获取
     */
    public static String getChargeStatusChecked(Context context, AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
            return "未知状态";
        }
        return getChargeStatus(context);
    }

    /**
     * 获取电池温度
     */
    public static String getBatteryTemperature(Context context) {
        Intent intent = getBatteryIntent(context);
        if (intent == null) {
            return "未知温度";
        } else {
            int temperature = intent.getIntExtra("temperature", -1);
            // The extra is in tenths of a degree. For example, 312 becomes "31.2℃", and a missing
            // extra gives "-0.1℃".
            return TEMPERATURE_FORMAT.format(temperature / 10D) + "℃";
        }
    }

    /**
     * 仅在允许采集硬件信息时获取
     */
    public static String getBatteryTemperatureChecked(Context context, AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
            return "未知温度";
        }
        return getBatteryTemperature(context);
    }

    /**
     * 获取电池电压
     */
    public static String getBatteryVoltage(Context context) {
        Intent intent = getBatteryIntent(context);
        if (intent == null) {
            return "未知电压";
        } else {
            // The raw extra is appended as is, giving "-1mV" when the extra is missing.
            return intent.getIntExtra("voltage", -1) + "mV";
        }
    }

    /**
     * 仅在允许采集硬件信息时获取
     */
    public static String getBatteryVoltageChecked(Context context, AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
            return "未知电压";
        }
        return getBatteryVoltage(context);
    }


    /**
     * Returns its argument. The broadcast receiver in getBatteryIntent calls this to store each
     * Intent it receives.
     */
    public static Intent setBatteryIntent(Intent batteryIntent) {
        BatteryUtils.batteryIntent = batteryIntent;
        return batteryIntent;
    }

}
