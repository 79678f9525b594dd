/*
 * Gathers device facts into one shared string map for statistics: build identifiers, SDK level,
 * camera2 support level, H.265 codec support, GL ES version, total RAM, screen resolution and
 * 64-bit ABI support, plus GPU and AI-engine values pushed in by callers. setEnabled gates
 * collection. collectDeviceInfo does its work on a TaskExecutor task, while setGpuInfo and
 * getInfoMapWithAi write on the calling thread, which is why the map is a ConcurrentHashMap.
 * loadStaticInfo fills the ramTotal, resolution and is64Bit statics, and the collection task
 * copies them into the map afterwards.
 */
package camera.statistics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.state.AppState;
import camera.params.ParameterSelection;
import app.camera.util2.BitmapUtils;
import app.camera.util2.CameraLog;
import app.device.info.CpuUtils;
import app.runtime.task.Task;
import app.runtime.task.TaskExecutor;

import java.util.concurrent.ConcurrentHashMap;

public class BaseDeviceInfo {

    /**
     * No method here removes entries, so a repeated collection overwrites keys in place. The
     * capacity of 8 is only a sizing hint.
     */
    public static final ConcurrentHashMap<String, String> deviceInfoMap = new ConcurrentHashMap<>(8);

    public static ParameterSelection aiEngineInfo;

    private static final String DEVICE_INFO_THREAD_NAME = "deviceInfoThread";
    /**
     * These three stay null until loadStaticInfo finds a value, and a null leaves the matching map
     * key unset.
     */
    public static Long ramTotal;
    public static String resolution;
    public static Boolean is64Bit;

    /**
     * Read at call time by collectDeviceInfo and setGpuInfo, so setEnabled(true) has to come first
     * for their data to reach the map.
     */
    public static boolean sEnable = false;

    public static void refreshStaticInfo() {
        loadStaticInfo();
    }

    /**
     * Returns at once and the map fills later on a task named deviceInfoThread. The context is
     * held by that task until it runs.
     */
    public static void collectDeviceInfo(final Context context) {
        if (!sEnable) {
            // collection disabled: only the static info is refreshed
            TaskExecutor.submit(new Task(DEVICE_INFO_THREAD_NAME) {
                @Override
                public void execute() {
                    refreshStaticInfo();
                }
            });
            return;
        }
        // This check only logs. Collection still runs again and overwrites each key with fresh
        // values.
        if (deviceInfoMap.containsKey("camera2_level") && CameraLog.isEnabled()) {
            CameraLog.logVerbose("BaseDeviceInfo", "[DeviceInfoCollect]tryInit,base device info is inited");
        }
        TaskExecutor.submit(new Task(DEVICE_INFO_THREAD_NAME) {
            @Override
            public void execute() {
                BaseDeviceInfo.getInfoMap().put("hardware", Build.HARDWARE);
                BaseDeviceInfo.getInfoMap().put("device", Build.DEVICE);
                BaseDeviceInfo.getInfoMap().put("product", Build.PRODUCT);
                int sdkVersion = Build.VERSION.SDK_INT;
                BaseDeviceInfo.getInfoMap().put("sdk_version", sdkVersion + "");
                BaseDeviceInfo.getInfoMap().put("camera2_level", BitmapUtils.getCameraSupportLevel(context) + "");
                // On levels below JELLY_BEAN the two h265 keys stay absent.
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    BaseDeviceInfo.getInfoMap().put("h265_encoder", VideoCodecSupport.getH265Encoder() + "");
                    BaseDeviceInfo.getInfoMap().put("h265_decoder", VideoCodecSupport.getH265Decoder() + "");
                }
                // A failure reading the GL version is logged and skipped, so the keys below are
                // still collected.
                try {
                    String glEsVersion = GlEsVersion.getGlEsVersion(context);
                    if (!TextUtils.isEmpty(glEsVersion)) {
                        BaseDeviceInfo.getInfoMap().put("application_gl_version", glEsVersion);
                    }
                } catch (Exception e) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logException("BaseDeviceInfo", e);
                    }
                }
                // Must run before the three copies below, which read the statics it fills.
                // ConcurrentHashMap rejects null values, so each copy is guarded.
                refreshStaticInfo();
                if (BaseDeviceInfo.getRamTotal() != null) {
                    BaseDeviceInfo.getInfoMap().put("ram_total", BaseDeviceInfo.getRamTotal().toString());
                }
                if (BaseDeviceInfo.getResolution() != null) {
                    BaseDeviceInfo.getInfoMap().put("resolution", BaseDeviceInfo.getResolution());
                }
                if (BaseDeviceInfo.getIs64Bit() != null) {
                    BaseDeviceInfo.getInfoMap().put("is_64bit", BaseDeviceInfo.getIs64Bit().toString());
                }

            }
        });
    }

    public static void setAiEngineInfo(ParameterSelection aiEngineInfo) {
        BaseDeviceInfo.aiEngineInfo = aiEngineInfo;
    }

    /**
     * The renderer is stored as gpu_renderer and the vendor as gpu_vendor. Calls made while
     * disabled are dropped, not kept for later. A null argument leaves any earlier value in place.
     */
    public static void setGpuInfo(String renderer, String vendor, Boolean isMTKPowerVRGPU) {
        if (!sEnable) {
            if(CameraLog.isEnabled()){
                CameraLog.logVerbose("BaseDeviceInfo", "[DeviceInfoCollect]setGpuInfo,mCollectOpen is not open");
            }
            return;
        }
        if (renderer != null) {
            deviceInfoMap.put("gpu_renderer", renderer);
        }
        if (vendor != null) {
            deviceInfoMap.put("gpu_vendor", vendor);
        }
        if (isMTKPowerVRGPU != null) {
            deviceInfoMap.put("suggest_cross_thread_texture_optimise", String.valueOf(isMTKPowerVRGPU));
        }
        if(CameraLog.isEnabled()){
            CameraLog.logVerbose("BaseDeviceInfo", "isMTKPowerVRGPU:" + isMTKPowerVRGPU);
        }
    }

    public static void setEnabled(boolean enable) {
        sEnable = enable;
    }

    public static boolean hasInfo(String key) {
        return deviceInfoMap.containsKey(key);
    }

    /**
     * Hands out the live shared map, raw-typed and not a copy, so writes through it are seen by
     * every other caller.
     */
    public static ConcurrentHashMap getInfoMap() {
        return deviceInfoMap;
    }

    /**
     * RAM总内存可用大小
     */
    public static Long getRamTotal() {
        return ramTotal;
    }

    /**
     * 设备分辨率
     */
    public static String getResolution() {
        return resolution;
    }

    /**
     * APP 运行位数（32or64位）
     */
    public static Boolean getIs64Bit() {
        return is64Bit;
    }

    /**
     * Each static is loaded only while still unset, so once a value is found it is never read
     * again. Reading /proc/meminfo and display and CPU data is why it belongs off the main thread.
     */
    @WorkerThread
    public static void loadStaticInfo() {
        if(ramTotal == null) {
            String[] memInfo = MemInfoReader.readMemInfo(AppState.getInstance().getContext());
            // Skips the placeholder readMemInfo leaves when it cannot read the file. A value such
            // as "3825024 kB" becomes 3825024 once " kB" is removed.
            if (memInfo != null && memInfo.length > 0 && !TextUtils.isEmpty(memInfo[0]) && !"未知大小".equals(memInfo[0])) {
                ramTotal = Long.parseLong(memInfo[0].replace(" kB", ""));
            }
        }

        // ScreenInfo returns "0x0" on failure, which is not empty, so that result is kept and not
        // retried here.
        if (TextUtils.isEmpty(resolution)) {
            resolution = ScreenInfo.getScreenResolution(AppState.getInstance().getContext());
        }

        if (is64Bit == null) {
            // True when "64" appears anywhere in the ABI string, for example "arm64-v8a". An empty
            // string leaves is64Bit null so a later call tries again.
            String cpuAbi = CpuUtils.getSupportedAbis();
            if (!TextUtils.isEmpty(cpuAbi)) {
                is64Bit = cpuAbi.contains("64");
            }
        }

    }

    public static ParameterSelection getAiEngineInfo() {
        return aiEngineInfo;
    }

    /**
     * Writes the four AI-engine values into the shared map on every call and returns that same
     * map, so getInfoMap callers also see them afterwards.
     */
    public static ConcurrentHashMap<String, String> getInfoMapWithAi() {
        if (aiEngineInfo != null) {
            deviceInfoMap.put("ai_engine_cpu_level", aiEngineInfo.index + "");
            deviceInfoMap.put("ai_engine_gpu_level", aiEngineInfo.secondaryIndex + "");
            deviceInfoMap.put("ai_engine_gpu_vendor", aiEngineInfo.label);
            deviceInfoMap.put("ai_engine_gpu_renderer", aiEngineInfo.secondaryLabel);
        }
        return deviceInfoMap;
    }

    /**
     * APP 运行位数（32or64位）
     */
    public static Boolean getIs64BitFlag() {
        return is64Bit;
    }

    /**
     * RAM总内存可用大小
     */
    public static Long getRamTotalValue() {
        return ramTotal;
    }

    /**
     * 设备分辨率
     */
    public static String getResolutionValue() {
        return resolution;
    }
}
