package app.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Uploads pixel data (a detector's mask, a wrinkle image) into an existing 2D texture. Needs a
 * current GL context on the calling thread.
 */
public class TextureUploader {

    public static void upload(ByteBuffer data, int textureId, int width, int height, int format) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Single-byte luminance rows need not be 4-byte aligned.
        if (format == GLES20.GL_LUMINANCE) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        }
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data);
        if (format == GLES20.GL_LUMINANCE) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
