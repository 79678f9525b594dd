/*
 * Declares success and failure callbacks for loading a URL, each given the URL.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface UrlListener extends CameraFeature {


    /**
     * URL 载入成功
     */
    void onUrlLoaded(String url);

    /**
     * URL 载入失败
     */
    void onUrlFailed(String url);
}
