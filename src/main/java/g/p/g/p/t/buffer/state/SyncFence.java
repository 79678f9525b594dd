/*
 * Holds a GL sync object handle and deletes or waits on it. The GLES30 calls run only on API 18 or
 * later, and validity checks go through GlSyncHelper.
 */
package g.p.g.p.t.buffer.state;

import android.opengl.GLES30;
import android.os.Build;

import sdk.media.core.camera.render.gl.GlSyncHelper;

public class SyncFence {

    public long handle;

    public void destroy() {
        // An invalid handle makes destroy do nothing, including no reset of the handle.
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
        // The handle becomes 0 even on older APIs, where no GL delete happened.
        handle = 0;
    }

    /**
     * Blocks until the fence signals (or the server is told to wait where the client can't).
     */
    public void waitSync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isValid()) {
            // GL_TIMEOUT_IGNORED means no time limit, and the flush bit sends pending commands so
            // the fence can signal.
            GLES30.glClientWaitSync(handle, GLES30.GL_SYNC_FLUSH_COMMANDS_BIT, GLES30.GL_TIMEOUT_IGNORED);
        }
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

}
