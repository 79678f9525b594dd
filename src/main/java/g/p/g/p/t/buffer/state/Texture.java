/*
 * Wraps one GL texture id with its width, height, depth and a SyncFence. release deletes the fence
 * and the texture together, and the null id array then marks it as released.
 */
package g.p.g.p.t.buffer.state;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.camera.util2.CameraLog;

public class Texture {

    public int[] textureIds;

    public int width;
    public int height;
    public int depth;

    public final SyncFence sync = new SyncFence();
    /**
     * The id is kept in a one-slot array so it can be passed directly to glDeleteTextures.
     */
    public Texture(int id, int width, int height, int depth) {
        textureIds = new int[1];
        textureIds[0] = id;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    @NonNull
    public SyncFence getSync() {
        return sync;
    }

    public int getDepth() {
        return depth;
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        // Valid only before release, which nulls the array.
        return textureIds[0];
    }

    public int getWidth() {
        return width;
    }

    public boolean isCreated() {
        // True from construction until release, so it means not yet released rather than freshly
        // generated.
        return textureIds != null;
    }

    public void release() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTTexture", "release thread name:" + Thread.currentThread().getName() + " this:" + this);
        }
        if (isCreated()) {
            // The fence is deleted first, then the texture under the GL lock.
            sync.deleteSync();
            synchronized (GlLock.LOCK) {
                GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            }
            textureIds = null;
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTTexture", "error! it has been released thread name:" + Thread.currentThread().getName() + " this:" + this);
            }
        }
    }
}
