package sdk.media.core.camera.render.gl;

import android.opengl.GLES30;

/** GL fence sync helpers for a sync object handle (0 means none). */
public final class GlSyncHelper {

    private GlSyncHelper() {
    }

    public static boolean isValid(long handle) {
        return handle != 0 && GLES30.glIsSync(handle);
    }

    public static void deleteSync(long handle) {
        if (isValid(handle)) {
            GLES30.glDeleteSync(handle);
        }
    }
}
