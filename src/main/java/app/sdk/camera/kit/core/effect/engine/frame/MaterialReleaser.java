/*
 * Called by BaseHub.submitTask right after each wrapped task runs, on that same thread.
 */
package app.sdk.camera.kit.core.effect.engine.frame;

import android.opengl.GLES20;
import android.os.Build;

public class MaterialReleaser {
    /**
     * SDK 版本高于 30 时刷新 GL 命令队列
     */
    public static void flushIfNeeded() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            GLES20.glFlush();
        }
    }
}
