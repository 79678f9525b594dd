package app.camera.core;

import graph.nodes.NodeServer;

public class CameraHost {
    // Turns off the jpeg result checks in CameraStatusManager.
    static final boolean assertionsDisabled = true;
    /**
     * Its observer list is where every lifecycle callback in CameraStatusManager fans out.
     */
    public NodeServer camera;

    public CameraHost(NodeServer camera) {
        this.camera = camera;
    }
}
