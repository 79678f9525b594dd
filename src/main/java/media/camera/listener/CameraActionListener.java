/*
 * Declares camera action callbacks on a type that is both a ProcessNode and a CameraFeature. Only
 * onCameraEvent carries data, a PictureInfo.
 */
package media.camera.listener;

import graph.nodes.ProcessNode;
import g.p.g.p.g.r.o.callback.CameraFeature;
import camera.params.PictureInfo;

public interface CameraActionListener extends ProcessNode, CameraFeature {
    /**
     * 采集端发生对焦
     */
    void onCameraFocused();
    /**
     * 采集端摄像头断开连接
     */
    void onCameraDisconnected();
    void onCameraCapture();
    void onCameraEvent(PictureInfo pictureInfo);
}
