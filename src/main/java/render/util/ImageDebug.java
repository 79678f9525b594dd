package render.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.camera.util2.CameraLog;
import app.state.AppState;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.Framebuffer;
import g.p.g.p.t.buffer.state.Texture;

/**
 * Debug dumps of render targets: reads a framebuffer back and writes it as a PNG under the app's
 * files directory (camera_debug/name.png).
 */
public final class ImageDebug {

    private ImageDebug() {
    }

    public static void saveFrame(Framebuffer framebuffer, String name) {
        Context context = AppState.Companion.getInstance().getContext();
        if (framebuffer == null || context == null) {
            return;
        }
        Bitmap bitmap = toBitmap(framebuffer.getFboId(), framebuffer.getWidth(), framebuffer.getHeight());
        saveBitmap(bitmap, name);
        bitmap.recycle();
    }

    /** Saves an RGBA pixel buffer like saveFrame. */
    public static void saveImage(ByteImage image, String name) {
        if (image == null || image.buffer == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(image.rowStride / 4, image.height, Bitmap.Config.ARGB_8888);
        image.buffer.position(0);
        bitmap.copyPixelsFromBuffer(image.buffer);
        image.buffer.position(0);
        saveBitmap(Bitmap.createBitmap(bitmap, 0, 0, image.width, image.height), name);
    }

    /**
     * Reads the RGBA pixels of a framebuffer back into a new bitmap (on the GL thread that owns it).
     */
    public static Bitmap toBitmap(int fboId, int width, int height) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.position(0);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    /**
     * Reads a texture back into a new bitmap through a temporary framebuffer (on the GL thread that
     * owns the texture).
     */
    public static Bitmap readTexture(int texture, int width, int height) {
        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        Bitmap bitmap = toBitmap(fbo[0], width, height);
        GLES20.glDeleteFramebuffers(1, fbo, 0);
        return bitmap;
    }

    /** Reads back a texture the AI engine wrote (segmentation masks and the like). */
    public static Bitmap readAiTexture(int texture, int width, int height) {
        return readTexture(texture, width, height);
    }

    public static Bitmap readTextureBitmap(Texture texture) {
        return readTexture(texture.getTextureId(), texture.getWidth(), texture.getHeight());
    }

    /** Reads back the framebuffer object fboId (width x height) and saves it like saveFrame. */
    public static void dumpTexture(int fboId, int width, int height, String name) {
        if (AppState.Companion.getInstance().getContext() == null) {
            return;
        }
        Bitmap bitmap = toBitmap(fboId, width, height);
        saveBitmap(bitmap, name);
        bitmap.recycle();
    }

    public static void saveBitmap(Bitmap bitmap, String name) {
        Context context = AppState.Companion.getInstance().getContext();
        if (bitmap == null || context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "camera_debug");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            CameraLog.logException("ImageDebug", e);
        }
    }
}
