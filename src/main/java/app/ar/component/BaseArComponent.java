/*
 * Base for components that translate effect requirements into detection flags and detector results
 * into engine data. A subclass supplies buildRequireFlags, whose value applyRequire stores for
 * getRequireFlags. The ComponentRuntime given to setDataProvider supplies the engine, face data,
 * body config and source type, so it must be set before any getter that reads it.
 */
package app.ar.component;

import androidx.annotation.NonNull;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.data.MTEEFaceData;
import com.renvozo.mtee.query.MTEEDataRequire;

import app.camera.util2.CameraLog;
import app.state.AppState;
import effect.params.EngineParams;
import graph.nodes.ServerAwareNode;

public abstract class BaseArComponent extends ServerAwareNode {

    /**
     * Volatile so the value stored by applyRequire is seen by threads that later read it through
     * getRequireFlags.
     */
    public volatile long mRequireFlags;
    public volatile ComponentRuntime mCompRuntime;

    public long getRequireFlags() {
        return mRequireFlags;
    }

    public MTEEFaceData getFaceData() {
        return mCompRuntime.getFaceData();
    }

    public EngineParams getBodyConfig() {
        return mCompRuntime.getSourceData();
    }

    public MTEEInterface getEngine() {
        return mCompRuntime.getEngine();
    }

    public void logDebug(String message) {
        // Logs only when both camera logging and the app config's log flag are on.
        if (CameraLog.isEnabled() && AppState.getInstance().getConfig().getLogEnabled()) {
            CameraLog.logVerbose(getComponentName(), message);
        }
    }

    public boolean isImageMode() {
        return "image".equals(mCompRuntime.getSourceType());
    }

    public boolean isArCoreMode() {
        return "ar_core".equals(mCompRuntime.getSourceType());
    }

    public abstract String getComponentName();

    public void onStart() {
    }

    public void onReset() {
    }

    public void setDataProvider(@NonNull ComponentRuntime runtime) {
        mCompRuntime = runtime;
    }

    public final void applyRequire(MTEEDataRequire dataRequire) {
        mRequireFlags = buildRequireFlags(dataRequire);
    }

    public boolean isDetectEnabled() {
        return mCompRuntime.isGpuDetectEnabled();
    }

    public abstract long buildRequireFlags(MTEEDataRequire mteeDataRequire);
}
