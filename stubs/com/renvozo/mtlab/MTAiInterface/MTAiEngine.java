// Stand-in for the native AI detection engine of the AI SDK (face, segment, hand, ... models run
// in native code, which this build does not have). It keeps the registered modules and models and
// answers each run with a result that holds no detections: no face unless one is handed in through
// setNextResult.
package com.renvozo.mtlab.MTAiInterface;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;

import com.renvozo.mtlab.MTAiInterface.common.DeviceInfo;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.util.HashMap;
import java.util.Map;

public class MTAiEngine {

    private static volatile MTAiEngineResult nextResult;

    private final int mode;
    private String modelDirectory;
    private boolean paramsCapture;
    private final Map<String, String> modelPaths = new HashMap<>();
    private final Map<Integer, MTAiEngineOption> modules = new HashMap<>();
    private boolean gpuRegistered;

    public MTAiEngine(Context context, int mode, boolean threadShared, int level) {
        this.mode = mode;
    }

    /** What the next run answers, once; for a host that feeds detections in. */
    public static void setNextResult(MTAiEngineResult result) {
        nextResult = result;
    }

    public static boolean isSupport() {
        return true;
    }

    /** No grades; the GPU's vendor and renderer as the current GL context names them ("" without one). */
    public static DeviceInfo GetCpuAndGpuInfo() {
        DeviceInfo info = new DeviceInfo();
        String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        info.gpu_vendor = vendor != null ? vendor : "";
        info.gpu_renderer = renderer != null ? renderer : "";
        return info;
    }

    public int GetAiEngineMode() {
        return mode;
    }

    public void setModelDirectory(String directory) {
        modelDirectory = directory;
    }

    public void setSingleModelPath(String key, String path) {
        modelPaths.put(key, path);
    }

    public void EnableParamsCapture(boolean enable) {
        paramsCapture = enable;
    }

    public String GetParamsCaptureResult() {
        return paramsCapture ? "" : null;
    }

    public int registerModule(int moduleType, MTAiEngineOption option, AssetManager assets) {
        modules.put(moduleType, option);
        return 0;
    }

    public int unregisterModule(int moduleType) {
        return modules.remove(moduleType) != null ? 0 : -1;
    }

    public Map<String, String> getCurrentModelsName(MTAiEngineOption option) {
        return new HashMap<>(modelPaths);
    }

    public int registerGpuEnvironment() {
        gpuRegistered = true;
        return 0;
    }

    public int unregisterGpuEnvironment() {
        gpuRegistered = false;
        return 0;
    }

    public MTAiEngineResult run(MTAiEngineFrame frame, MTAiEngineEnableOption option) {
        MTAiEngineResult result = nextResult;
        nextResult = null;
        return result != null ? result : new MTAiEngineResult();
    }

    public String GetAllEnumJsonStr(MTAiEngineEnableOption option) {
        return "{}";
    }

    public String[] GetAiDispatchConfigPaths() {
        return new String[0];
    }
}
