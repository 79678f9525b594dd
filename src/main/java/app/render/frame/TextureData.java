/*
 * Carries the texture-side rendering state: matrices and coordinates, crop info and rect, input,
 * output and preview sizes, a vertex buffer, texture ids and target, plus flags. Only
 * defaultMatrix and the final members are set by the constructor, so the other arrays and the
 * buffer start null.
 */
package app.render.frame;

import android.graphics.RectF;

import camera.params.AspectRatioOption;
import camera.params.CameraSize;

import render.engine.CropInfo;
import render.engine.EngineConstants;

import java.nio.FloatBuffer;

public class TextureData {

    public float[] defaultMatrix;
    public float[] matrix;
    public float[] coords;
    public final CropInfo cropInfo;

    public AspectRatioOption aspectRatio;
    public final RectF cropRect;
    public final CameraSize inputSize;
    public final CameraSize outputSize;
    public final CameraSize previewSize;

    public float[] drawMatrix;
    public FloatBuffer vertexBuffer;

    public float scaleFactor;
    public long timestamp;

    public int[] textureIds;
    public int textureTarget;
    public boolean flipped;
    public float[] transformMatrix;
    public final RectF renderRect = new RectF();
    public boolean cropOutput;
    public int textureCount;
    public boolean ready;
    public boolean released;
    public TextureData() {
        // Assigns the shared constant array itself, not a copy, so any write into defaultMatrix
        // also changes EngineConstants.IDENTITY_MATRIX for every other user.
        defaultMatrix = EngineConstants.IDENTITY_MATRIX;
        cropInfo = new CropInfo();
        cropRect = new RectF();
        inputSize = new CameraSize();
        outputSize = new CameraSize();
        previewSize = new CameraSize();
    }
}
