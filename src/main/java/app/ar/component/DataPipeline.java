/*
 * Wraps native compact-beauty preprocessing as a graph node. applyRequire switches the node on or
 * off from the engine's data requirements, and isEnabled reports that same flag, so the node stays
 * inactive until a requirement with requireCompactBeautyData arrives. computeValue builds an
 * MTEEPreProcData from a frame's byte buffer through MTEEManager. onMessage hands such a result to
 * the engine given to setEngine, and onData releases one through the same manager.
 */
package app.ar.component;

import androidx.annotation.Nullable;

import app.camera.util2.CameraLog;
import app.state.AppState;
import graph.nodes.NodeBase;
import graph.nodes.NodeServer;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.FrameInfo2;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.MTEEManager;
import com.renvozo.mtee.data.MTEEPreProcData;
import com.renvozo.mtee.query.MTEEDataRequire;

import java.util.Map;

public class DataPipeline extends NodeBase {
    /**
     * Receiver for results in onMessage; while it is null, results are dropped without being
     * forwarded.
     */
    public MTEEInterface engine;
    public boolean isCompactBeautyData;

    @Override
    public boolean isEnabled() {
        return this.isCompactBeautyData;
    }

    @Override
    public String getKey() {
        return "EECompactBeauty_Provider";
    }

    @Override
    public int getPriority() {
        return 2;
    }

    public void setEngine(MTEEInterface engine) {
        this.engine = engine;
    }

    @Override
    public void setServer(NodeServer server) {
        super.setServer(server);
    }

    /**
     * A null requirement leaves the current flag unchanged rather than clearing it; the verbose
     * line is logged only when both CameraLog and the app config allow logging.
     */
    public void applyRequire(MTEEDataRequire dataRequire) {
        if(dataRequire != null) {
            this.isCompactBeautyData = dataRequire.requireCompactBeautyData;
            boolean config = true;
            if(CameraLog.isEnabled() && this.isCompactBeautyData) {
                if (CameraLog.isEnabled()) {
                    if (!AppState.getInstance().getConfig().getLogEnabled()) {
                        config = false;
                    }
                    if (config) {
                        CameraLog.logVerbose("EECompactBeautyComponent",
                                "[AIEngine]isRequiredProcess:true");
                    }
                }
            }
        }
    }

    @Override
    public Object computeValue(FrameInfo2 frameInfo, Map<String, Object> map) {
        // Returns null when the frame, its buffer info or the buffer itself is missing, so no
        // native data is created for that frame.
        if(frameInfo != null) {
            ByteImage bufferInfo = frameInfo.bufferInfo;
            if (bufferInfo != null) {
                if (bufferInfo.buffer != null) {
                    return MTEEManager.getInstance()
                            .createCompactBeautyData(bufferInfo.buffer, bufferInfo.width, bufferInfo.height, bufferInfo.rowStride);
                }
            }
        }
        return null;
    }

    @Override
    public void onMessage(@Nullable Object result, FrameContext context) {
        if(this.engine != null && result != null && result instanceof MTEEPreProcData) {
            this.engine.setNativeData((MTEEPreProcData) result);
        }
    }

    @Override
    public void onData(Object data) {
        // Only MTEEPreProcData values are destroyed; anything else, including null, is ignored.
        if(data != null && data instanceof MTEEPreProcData) {
            MTEEManager.getInstance().destroyCompactBeautyData((MTEEPreProcData)data);
        }
    }



}
