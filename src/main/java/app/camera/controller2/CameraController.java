/*
 * Camera controller contract: receives preview events, acts as a processing node in the graph, and
 * accepts camera parameters to apply.
 */
package app.camera.controller2;

import app.camera.params.CameraParams;
import graph.nodes.ProcessNode;
import media.camera.listener.PreviewListener;

public interface CameraController extends PreviewListener, ProcessNode {

    /**
     * 应用Camera参数
     */
    void applyParams(CameraParams params);

}
