/*
 * Uploads a watermark bitmap to a GL texture and draws it as a corner quad over a frame. create
 * checks the frame data and builds the sprite. buildVertexBuffer places the quad from the
 * watermark size, target size and rotation, caching it per target size. draw sets viewport and
 * blending for the render node, and release deletes the texture; the GL calls need a current
 * context.
 */
package app.camera.encode.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import androidx.annotation.NonNull;

import app.camera.util2.CameraLog;
import camera.params.CameraSize;
import render.engine.DetectParams;
import render.engine.EngineConstants;
import g.p.g.p.t.buffer.FrameData;
import render.util.GlTextureUtils;

import java.nio.FloatBuffer;

public class WaterMarkSprite {
    public FrameData waterMarkInfo;
    public FloatBuffer vertexBuffer;
    public int[] textureId;
    public final CameraSize lastSize = new CameraSize(-1, -1);

    /**
     * Reads the bitmap without a null check, so a null info or bitmap throws; create guards
     * against both.
     */
    public WaterMarkSprite(@NonNull FrameData waterMarkInfo) {
        this.waterMarkInfo = waterMarkInfo;
        if (this.textureId == null) {
            this.textureId = new int[1];
        } else {
            GLES20.glDeleteTextures(1, this.textureId, 0);
        }
        Bitmap waterMark = null;
        FrameData waterMarkResInfo = this.waterMarkInfo;
        if (waterMarkResInfo != null) {
            waterMark = waterMarkResInfo.getBitmap();
        }
        GlTextureUtils.allocateRgbaTextures(this.textureId, waterMark.getWidth(), waterMark.getHeight());
        GLES20.glBindTexture(3553, this.textureId[0]);
        GLUtils.texImage2D(3553, 0, waterMark, 0);
    }

    /**
     * Returns null rather than throwing when the info, its bitmap or its size buffer is missing.
     */
    public static WaterMarkSprite create(FrameData waterMarkInfo) {
        if (waterMarkInfo == null) {
            CameraLog.logVerbose("WaterMarkSprite", "createWaterMarkSprite failed. water mark info is null!");
            return null;
        } else if (waterMarkInfo.getBitmap() == null) {
            CameraLog.logVerbose("WaterMarkSprite", "createWaterMarkSprite failed. WaterMarkInfo#getWaterMarkSrc is null!");
            return null;
        } else if (waterMarkInfo.getBuffer() == null) {
            CameraLog.logVerbose("WaterMarkSprite", "createWaterMarkSprite failed. WaterMarkInfo#getDisplaySize is null!");
            return null;
        } else {
            return new WaterMarkSprite(waterMarkInfo);
        }
    }

    public final FloatBuffer buildVertexBuffer(CameraSize targetSize, boolean isFrontCamera) {
        // Rebuilt only when the target size changes or no buffer exists yet; isFrontCamera is not
        // checked, so changing it alone returns the cached quad.
        if (this.lastSize.width != targetSize.width || this.lastSize.height != targetSize.height || this.vertexBuffer == null) {
            CameraSize waterMarkSize = getWaterMarkInfo().getBuffer();
            int rotation = getWaterMarkInfo().getRotation();
            this.lastSize.copyFrom(targetSize);
            // A full target side spans 2 clip-space units: a 200x100 watermark on a 1000x500
            // target gives 0.4 by 0.4.
            float openGlWidth = ((float) waterMarkSize.width / targetSize.width) * 2.0f;
            float openGlHeight = ((float) waterMarkSize.height / targetSize.height) * 2.0f;
            if (isFrontCamera) {
                // Front camera shifts by two positions modulo 4, swapping 0 with 2 and 1 with 3.
                rotation = (rotation + 2) % 4;
            }
            float startX = 0.0f;
            float startY = 0.0f;
            // With y up, 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right; in the 0.4
            // example, 0 spans (-1, 0.6) to (-0.6, 1).
            if (rotation == 0) {
                startX = -1.0f;
                startY = 1.0f - openGlHeight;
            } else if (rotation == 1) {
                startX = 1.0f - openGlWidth;
                startY = 1.0f - openGlHeight;
            } else if (rotation == 2) {
                startX = -1.0f;
                startY = -1.0f;
            } else if (rotation == 3) {
                startX = 1.0f - openGlWidth;
                startY = -1.0f;
            } else {
                throw new RuntimeException("invalid water mark position");
            }
            // Corners are listed lower-left, lower-right, upper-left, upper-right.
            this.vertexBuffer = GlTextureUtils.toFloatBuffer(new float[]{startX, startY, startX + openGlWidth, startY, startX, startY + openGlHeight, startX + openGlWidth, startY + openGlHeight});
            return this.vertexBuffer;
        }
        return this.vertexBuffer;
    }

    public void draw(DetectParams graphNode, CameraSize displaySize) {
        // Always positions the quad as for a non-front camera.
        FloatBuffer vertexBuffer = buildVertexBuffer(displaySize, false);
        int[] textures = getTextureId();
        GLES20.glViewport(0, 0, displaySize.width, displaySize.height);
        // Blending is enabled only for this draw and disabled after it.
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(1, 771);
        graphNode.draw(vertexBuffer, EngineConstants.TEXTURE_BUFFER, textures, 3553, 0, EngineConstants.DEFAULT_MVP_MATRIX, EngineConstants.DEFAULT_TEXTURE_MATRIX);
        GLES20.glDisable(3042);
    }

    public FrameData getWaterMarkInfo() {
        return this.waterMarkInfo;
    }

    public int[] getTextureId() {
        return this.textureId;
    }

    /**
     * A second call does nothing, since the array is nulled after deletion.
     */
    public void release() {
        int[] textureId = this.textureId;
        if (textureId != null) {
            GLES20.glDeleteTextures(1, textureId, 0);
            this.textureId = null;
        }
    }
}
