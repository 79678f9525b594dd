/*
 * Supplies device facts for size selection. These are a cached device level resolved through
 * MappingLevelStrategy with DeviceLevelProvider as the fallback, total memory read once from
 * /proc/meminfo, the screen's short side, and per-model limits from DEVICE_CONFIGS. Model configs
 * match Build.MODEL exactly, and the first match wins. Level 2 counts as mid and 3 or above as
 * high. getMaxPictureSize tries a model config first, then a single-model override, then the tier
 * and API level.
 */
package app.camera.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import app.state.AppState;
import device.level.LevelFallback;
import device.level.MappingLevelStrategy;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class DeviceCapability {
    /**
     * Each entry holds the model, the default preview limit, the high preview limit and the
     * maximum picture width, in that order.
     */
    public static List<DeviceModelConfig> DEVICE_CONFIGS = new LinkedList<>();
    static {
        DEVICE_CONFIGS.add(new DeviceModelConfig("ANY-AN00", 1440, 1440, 1920));
        DEVICE_CONFIGS.add(new DeviceModelConfig("ANY-AN90", 1440, 1440, 1920));
        DEVICE_CONFIGS.add(new DeviceModelConfig("DUK-AL20", 1440, 1440, 3264));
    }
    /**
     * Zero means memory has not been read; if the read fails it stays zero, and the next call
     * tries again.
     */
    public static long totalMemoryKb = 0;

    /**
     * -1 means unresolved; once resolved, the level is reused for the life of the process.
     */
    public static int cachedDeviceLevel = -1;

    public static int getDeviceLevel() {
        if (cachedDeviceLevel != -1) {
            return cachedDeviceLevel;
        }
        Context context = AppState.getInstance().getContext();
        cachedDeviceLevel = MappingLevelStrategy.INSTANCE.resolveLevel(context, new DeviceLevelProvider());
        return cachedDeviceLevel;
    }

    public static int getDefaultMaxPreviewSize() {
        return 1920;
    }

    public static DeviceModelConfig findDeviceConfig() {
        for (DeviceModelConfig deviceConfig : DEVICE_CONFIGS) {
            if (deviceConfig.model.equals(Build.MODEL)) {
                return deviceConfig;
            }
        }

        return null;
    }

    public static int getMaxPictureSize() {
        DeviceModelConfig config = findDeviceConfig();
        if (config != null) {
            return config.pictureSize;
        }

        // This model uses 2048 when it has no config entry.
        if ("SM-G9350".equals(android.os.Build.MODEL)) {
            return 2048;
        }

        // Mid and high devices on API 26 or later get 2560 (2592 for one brand), and older ones
        // get 1920; every other tier gets 1600.
        if (isHighLevelDevice() || isMidLevelDevice()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if ("OPPO".equals(Build.BRAND)) {
                    return 2592;
                }
                return 2560;
            }
            return 1920;
        }
        return 1600;
    }

    public static int getMaxPreviewSizeLimit() {
        // One model is limited to 1920; all others use 2596, which is above the 1920 default, so
        // selectPreviewSize tries the higher pick.
        if ("H8296".equals(Build.MODEL)) {
            return 1920;
        } else {
            return 2596;
        }
    }

    public static int getScreenShortSide() {
        DisplayMetrics displayMetrics = AppState.getInstance().getContext().getApplicationContext().getResources().getDisplayMetrics();
        // Taking the smaller of width and height makes the result the same in portrait and
        // landscape.
        return displayMetrics.widthPixels <= displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
    }

    /**
     * Synchronized so concurrent first calls do not parse the file twice. It reads only the first
     * line, which on Linux is the MemTotal figure in kB, and returns it divided by 1024 with
     * integer division; for example, "MemTotal: 3809836 kB" gives 3720.
     */
    public synchronized static long getTotalMemoryGb() {

        if (totalMemoryKb == 0) {
            String memFilePath = "/proc/meminfo";
            String memoryLines = null;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(memFilePath), 8);
                String line = reader.readLine();
                if (line != null) {
                    memoryLines = line;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (memoryLines != null) {
                // The number is the text between the first ':' and the first 'k', trimmed.
                int begin = memoryLines.indexOf(':');

                int end = memoryLines.indexOf('k');
                // 截取数字 单位为 kB
                memoryLines = memoryLines.substring(begin + 1, end).trim();
                totalMemoryKb = Integer.parseInt(memoryLines);
            }
        }

        return totalMemoryKb / 1024;
    }

    public static boolean isMidLevelDevice() {
        return getDeviceLevel() == 2;
    }

    public static boolean isHighLevelDevice() {
        return getDeviceLevel() >= 3;
    }

    // 按内存和屏幕短边估算设备等级（0~3）
    public static class DeviceLevelProvider implements LevelFallback {
        @Override
        public int fallbackLevel(Context context) {

            long memory = DeviceCapability.getTotalMemoryGb();
            int level = 0;

            int width = DeviceCapability.getScreenShortSide();

            if (width >= 1080) {
                if (5 * 1024 <= memory) {
                    level = 3;
                } else if (3 * 1024 <= memory) {
                    level = 2;
                } else if (2 * 1024 <= memory) {
                    level = 1;
                } else {
                    level = 0;
                }


            } else if (width < 720) {
                if (2 * 1024 <= memory) {
                    level = 1;
                } else {
                    level = 0;
                }
            } else {

                if (4 * 1024 <= memory) {
                    level = 2;
                } else if (2 * 1024 <= memory) {
                    level = 1;
                } else {
                    level = 0;
                }
            }
            return level;
        }
    }

    /**
     * Per-model limits read by selectPreviewSize and getMaxPictureSize. A preview limit of 0 or
     * less falls back to the default there, while pictureSize is returned as is.
     */
    public static class DeviceModelConfig {
        public String model;
        public int previewSize;
        public int highPreviewSize;
        public int pictureSize;

        public DeviceModelConfig(String model, int previewSize, int highPreviewSize, int pictureSize) {
            this.model = model;
            this.previewSize = previewSize;
            this.highPreviewSize = highPreviewSize;
            this.pictureSize = pictureSize;
        }
    }
}
