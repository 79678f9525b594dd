/*
 * Holds the state that the AR components share: the engine handle, the device strategy, the
 * current source data and type, size info, and the face data. Face data is fetched lazily from
 * DataRegistry. GPU detection is allowed only when three checks pass: the static device check, the
 * active flag, and the strategy's answer, which is cached on first use.
 */
package app.ar.component;

import android.os.Build;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.data.MTEEFaceData;

import app.camera.util2.CameraLog;
import app.device.check.DeviceModelCheck;
import effect.params.DataRegistry;
import effect.params.EngineParams;
import strategy.mtee.AbstractStrategy;

public class ComponentRuntime {

    /**
     * True only on API 21 or later when DeviceModelCheck does not flag the model; it is computed
     * once at class load and logged by the static block below.
     */
    public static boolean gpuDetectSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceModelCheck.isBlacklistedModel();

    public static class SizeInfo {
        public int first;
        public int second;
        public int third;
    }

    public volatile boolean active;
    public volatile String sourceType = "camera";
    public AbstractStrategy deviceInfo;
    public MTEEInterface mtEngine;
    public volatile EngineParams sourceData;
    public SizeInfo sizeInfo;
    public MTEEFaceData faceData;
    /**
     * A null value means the strategy has not been asked yet. Once checkGpuCapable fills it, this
     * class never clears it, so a later setDeviceInfo does not change the answer.
     */
    public volatile Boolean gpuCapable = null;

    static {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTEEComponentRuntimeInfo", "is ee can use gpu detect:" + gpuDetectSupported);
        }
    }

    /**
     * The face data is fetched from the registry on the first call and kept. If the registry
     * returns null, the next call asks again.
     */
    public MTEEFaceData getFaceData() {
        if (faceData == null) {
            faceData = DataRegistry.getInstance().getData(MTEEFaceData.class);
        }
        return faceData;
    }

    public MTEEInterface getEngine() {
        return mtEngine;
    }

    public EngineParams getSourceData() {
        return sourceData;
    }

    public SizeInfo getSizeInfo() {
        return sizeInfo;
    }

    public String getSourceType() {
        return sourceType;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * The order matters because of short-circuiting: deviceInfo is consulted only when the runtime
     * is active and the static check passed. deviceInfo must be set by then, or canUseGpu is
     * called on null.
     */
    public boolean isGpuDetectEnabled() {
        return isActive() && gpuDetectSupported && checkGpuCapable();
    }

    // Caches the strategy's answer; a missing answer counts as capable
    public final boolean checkGpuCapable() {
        if (gpuCapable != null) {
            return gpuCapable;
        }
        Boolean result = deviceInfo.canUseGpu();
        gpuCapable = result == null ? Boolean.TRUE : result;
        return gpuCapable;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * This does nothing until getFaceData has fetched the data at least once.
     */
    public void resetFaceData() {
        if (faceData != null) {
            faceData.reset();
        }
    }

    public void setEngine(MTEEInterface engine) {
        this.mtEngine = engine;
    }

    public void setDeviceInfo(AbstractStrategy deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setSizeInfo(SizeInfo sizeInfo) {
        this.sizeInfo = sizeInfo;
    }


    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }


    public void setSourceData(EngineParams sourceData) {
        this.sourceData = sourceData;
    }
}
