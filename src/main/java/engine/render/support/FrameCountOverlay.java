/*
 * Renders a red "frameCount:N" label into a bitmap, uploads it to a GL texture and blends it over
 * outTextureId through a DetectParams draw. It issues GL calls and so needs a current GL context
 * on the calling thread. nextFrameCount supplies increasing numbers, and release frees only the
 * renderer.
 */
package engine.render.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.gl.pool.TextureFactory;
import render.engine.DetectParams;
import render.engine.EngineConstants;
import g.p.g.p.t.buffer.state.Texture;

public class FrameCountOverlay {
    public Texture texture;
    public Bitmap bitmap;
    public Canvas canvas;
    public DetectParams renderer;

    public Paint paint;
    /**
     * Pre-incremented, so the first call to nextFrameCount returns 1.
     */
    public int frameCount = 0;

    public long nextFrameCount() {
        return ++frameCount;
    }

    public void drawFrameCount(long frame_count, int outTextureId) {
        String content = "frameCount:" + frame_count;
        // Paint, bitmap, canvas and renderer are created on the first call and again after
        // release, when renderer is null. The bitmap width is fixed at the first label's text
        // width plus 200 px, and its height at 100 px.
        if (bitmap == null || renderer == null) {
            paint = new Paint();
            paint.setColor(Color.RED);
            paint.setTextSize(35);
            paint.setAntiAlias(true);
            float wordWidth = paint.measureText(content);
            int textureWidth = 200 + (int) wordWidth;
            int textureHeight = 100;
            bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            renderer = new DetectParams(5);
        }
        // Clearing to transparent keeps the previous number from showing through the new one.
        canvas.drawColor(0x0, PorterDuff.Mode.CLEAR);
        canvas.drawText(content, 0, 50, paint);
        canvas.save();
        canvas.restore();

        if (texture == null) {
            // The texture is created once at the bitmap's size, and later calls reuse it.
            texture = TextureFactory.createTexture(bitmap.getWidth(), bitmap.getHeight());
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
        // The bitmap is uploaded again on every call, since its text changes each frame.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // GL's origin is bottom-left, so the label sits at x 0, starting 200 px above the bottom
        // of the target.
        GLES20.glViewport(0, 200, bitmap.getWidth(), bitmap.getHeight());
        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE with ONE_MINUS_SRC_ALPHA is blending for premultiplied alpha, which matches how
        // Android bitmaps store their pixels.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.draw(EngineConstants.VERTEX_BUFFER, EngineConstants.TEXTURE_BUFFER, new int[]{texture.getTextureId()},
                GLES20.GL_TEXTURE_2D, outTextureId, EngineConstants.DEFAULT_MVP_MATRIX, EngineConstants.DEFAULT_TEXTURE_MATRIX);
        GLES20.glDisable(GLES20.GL_BLEND);

    }

    /**
     * Only the renderer is freed, and the texture and bitmap are kept. Calling this before any
     * draw throws NullPointerException because renderer is still null.
     */
    public void release() {
        renderer.release();
        renderer = null;
    }
}
