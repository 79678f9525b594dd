package g.p.g.p.t.buffer.state;

import android.opengl.GLES30;
import android.os.Build;

import sdk.media.core.camera.render.gl.GlSyncHelper;

public class SyncFence {

    public long handle;

    /**
     * Does nothing once the handle is invalid. After it runs, handle is 0.
     */
    public void destroy() {
        if (!isValid()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            GlSyncHelper.deleteSync(handle);
        }
        deleteSync();
    }

    public boolean isValid() {
        return GlSyncHelper.isValid(handle);
    }

    public void deleteSync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isValid()) {
            GLES30.glDeleteSync(handle);
        }
        // Always zeroed, even below API 18 where no GL call is made.
        handle = 0;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

}
