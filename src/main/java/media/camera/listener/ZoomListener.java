package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * Both callbacks pass the current zoom level as an int.
 */
public interface ZoomListener extends CameraFeature {
    /**
     * 开始缩放
     *
     * @param currentZoomSize 缩放级数
     */
    void onZoomStart(int currentZoomSize);
    /**
     * 缩放级数发生改变
     *
     * @param currentZoomSize 缩放级数
     */
    void onZoomChanged(int currentZoomSize);
}
