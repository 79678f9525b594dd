package app.sdk.camera.kit.core.effect.engine.hub.result;

import graph.nodes.Node;
import app.sdk.camera.kit.core.effect.engine.hub.DumpableHubProtocol;
import app.sdk.camera.kit.core.effect.engine.hub.HubProtocol;
import render.consumer.RendererManager;

import java.util.List;

/**
 * Fixes the protocol type parameter to Object and adds detection callbacks, enable and active
 * toggles, and a render stage.
 */
public interface HubResultListener<MTFaceResult> extends HubProtocol<Object>, DumpableHubProtocol<Object>,
        FaceResultReceiver<MTFaceResult>, Node {

    RendererManager.RenderStage getRenderStage();

    void reset();

    void setEnabled(boolean enabled);

    void setNodes(List<Node> list);

    void setActive(boolean active);

    /** The hub that built this renderer has its engine ready (AbstractCameraHub.notifyEngineReady). */
    void onAddedToHub();

    /** A capture asked the preview to stop once the frame is taken (CameraSession.setPreviewPolicy). */
    void setAutoStopPreview(boolean autoStop);

    /** Whether the image hub's preview is shown mirrored (ImageHub.setPreviewMirror). */
    void setPreviewMirror(boolean mirror);

}
