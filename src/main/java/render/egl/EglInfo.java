package render.egl;

import android.opengl.GLES20;
import android.os.Build;

import java.util.Locale;

/**
 * GL facts of the context current on the calling thread, for the device statistics.
 */
public final class EglInfo {

    private EglInfo() {
    }

    /**
     * Whether the GPU is a PowerVR on a MediaTek chip, where textures are better shared across
     * threads; null without a current context.
     */
    public static Boolean getGlVersion() {
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        if (renderer == null) {
            return null;
        }
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.US);
        return renderer.contains("PowerVR") && hardware.startsWith("mt");
    }
}
