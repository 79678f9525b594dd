/*
 * Creates the render protocol factory, returning null and logging a warning if construction throws
 * anything at all.
 */
package app.camera.util;

import com.renvozo.library.media.camera.render.core.protocol.MTEERenderProtocolFactory;
import com.renvozo.library.media.camera.render.ee.MTEERenderFactory;

import app.camera.util2.CameraLog;

/**
 * RenderFactory的提供类
 * 通过try catch 包裹实例化动作，实例化失败时返回null
 */
public class RenderFactoryProvider {
    public static MTEERenderProtocolFactory create() {
        MTEERenderProtocolFactory renderProtocolFactory;
        try {
            renderProtocolFactory = new MTEERenderFactory();
        } catch (Throwable t) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/render/ee/MTEERenderFactory");
            renderProtocolFactory = null;
        }
        return renderProtocolFactory;
    }
}
