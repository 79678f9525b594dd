/*
 * Wraps an OpenGL framebuffer object id together with the Texture attached as its colour target.
 * attachTexture binds the FBO, attaches the texture and checks completeness; release deletes the
 * FBO and the attached texture. The Framebuffer therefore owns its attached texture, and
 * detachTexture is the way to drop it without deleting it. GL calls that bind or delete are made
 * while holding GlLock.LOCK.
 */
package g.p.g.p.t.buffer.state;

import android.opengl.GLES20;

import app.camera.util2.CameraLog;

public class Framebuffer {

    public int fboId = 0;
    public Texture texture;


    public Framebuffer(int id) {
        fboId = id;
    }


    public boolean attachTexture(Texture texture) {
        // Stored before the GL calls, so the field keeps the texture even when the completeness
        // check below returns false.
        this.texture = texture;
        synchronized (GlLock.LOCK) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
            // 将纹理附加到当前绑定的FBO上
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture.getTextureId(), 0);
        }
        // The FBO bound above is left bound after this method, whether or not the check passes.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTFbo", "frame buffer status:" + status + " thread name:" + Thread.currentThread().getName() + " this:" + this);
            }
            return false;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTFbo", "attachTexture thread name:" + Thread.currentThread().getName() + " this:" + this + "fboId:" + fboId + " textureId:" + texture.getTextureId());
        }
        return true;
    }

    public void detachTexture() {
        // Only forgets the reference; no GL call is made, so release will no longer delete this
        // texture.
        this.texture = null;
    }

    public Texture getTexture() {
        return texture;
    }

    public int getHeight() {
        // Width and height read as 0 while no texture is attached.
        return texture == null ? 0 : texture.getHeight();
    }

    public int getWidth() {
        return texture == null ? 0 : texture.getWidth();
    }

    public int getTextureId() {
        // Needs an attached texture; with none this dereferences null.
        return texture.getTextureId();
    }

    public int getFboId() {
        return fboId;
    }

    public void release() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTFbo", "release：" + fboId + " textureId:" + (texture == null ? "null" : texture.getTextureId()) + " thread name:" + Thread.currentThread().getName() + " this:" + this);
        }
        // An id of 0 marks an already released FBO, so a second release only logs instead of
        // deleting again.
        if (fboId != 0) {
            int[] values = new int[1];
            values[0] = fboId;
            synchronized (GlLock.LOCK) {
                GLES20.glDeleteFramebuffers(1, values, 0);
            }
            // Zeroed after deletion so later calls see the released state.
            fboId = 0;
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTFbo", "error! it has been released thread name:" + Thread.currentThread().getName() + " this:" + this);
            }
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }
}
