/*
 * Declares two load-complete callbacks. One passes a single InputSource plus a map from String
 * keys to InputSources, and the other passes only the single source.
 */
package media.camera.listener;

import java.util.Map;

import app.input.source.InputSource;
import g.p.g.p.g.r.o.callback.CameraFeature;

public interface ResourceMapListener extends CameraFeature {
    /**
     * 收到资源加载完成的消息
     */
    void onResourceMapLoaded(InputSource bitmapSource, Map<String, InputSource> bitmapSources);
    /**
     * 收到资源加载完成的消息
     */
    void onResourceLoaded(InputSource bitmapSource);
}
