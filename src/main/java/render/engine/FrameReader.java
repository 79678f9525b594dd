package render.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.gl.pool.FboFactory;
import g.p.g.p.t.buffer.state.Framebuffer;

/**
 * Reads a captured frame out of its framebuffer: either as a new framebuffer holding the crop
 * region (applyTransform) or as a Bitmap of that region turned by the request's rotation
 * (readBitmap). Runs on the render thread with the GL context current.
 */
public class FrameReader {

    public final DetectParams program;

    public FrameReader(DetectParams program) {
        this.program = program;
    }

    /** Draws the request's crop region of its source into a new framebuffer of that size. */
    public Framebuffer applyTransform(ReadRequest request) {
        Framebuffer source = request.source;
        RectF crop = request.cropRect != null ? request.cropRect : new RectF(0, 0, 1, 1);
        int width = Math.max(1, Math.round(source.getWidth() * crop.width()));
        int height = Math.max(1, Math.round(source.getHeight() * crop.height()));
        Framebuffer target = FboFactory.createFboWithTexture(width, height);
        float[] texMatrix = new float[16];
        Matrix.setIdentityM(texMatrix, 0);
        Matrix.translateM(texMatrix, 0, crop.left, crop.top, 0f);
        Matrix.scaleM(texMatrix, 0, crop.width(), crop.height(), 1f);
        GLES20.glViewport(0, 0, width, height);
        program.draw(EngineConstants.VERTEX_BUFFER, EngineConstants.TEXTURE_BUFFER,
                new int[]{source.getTextureId()}, GLES20.GL_TEXTURE_2D, target.getFboId(),
                EngineConstants.DEFAULT_MVP_MATRIX, texMatrix);
        return target;
    }

    /** The crop region of the source as an ARGB bitmap, turned by the request's rotation. */
    public Bitmap readBitmap(ReadRequest request) {
        Framebuffer source = request.source;
        RectF crop = request.cropRect != null ? request.cropRect : new RectF(0, 0, 1, 1);
        int x = Math.round(source.getWidth() * crop.left);
        int y = Math.round(source.getHeight() * crop.top);
        int width = Math.max(1, Math.round(source.getWidth() * crop.width()));
        int height = Math.max(1, Math.round(source.getHeight() * crop.height()));
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, source.getFboId());
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.position(0);
        bitmap.copyPixelsFromBuffer(pixels);
        if (request.rotation % 360 != 0) {
            android.graphics.Matrix rotate = new android.graphics.Matrix();
            rotate.postRotate(request.rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, rotate, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        }
        return bitmap;
    }

    /** What to read: the source framebuffer, its crop (unit rect), the turn, and whether to copy. */
    public static class ReadRequest {
        public Framebuffer source;
        public RectF cropRect;
        public int rotation;
        public boolean copyRequired;
    }
}
