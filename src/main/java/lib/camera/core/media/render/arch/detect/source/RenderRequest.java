package lib.camera.core.media.render.arch.detect.source;

import java.nio.FloatBuffer;

import render.engine.CropInfo;

/**
 * What a source processor draws for the producer: the source textures and target, the crop on the
 * frame buffer, the geometry and matrices, the frame's rotation and whether the frame comes from an
 * ImageReader.
 */
public class RenderRequest {
    public int[] indices;
    public int textureTarget;
    public final CropInfo frameBuffer = new CropInfo();
    public FloatBuffer vertexBuffer;
    public float[] textureMatrix;
    public float[] vertexMatrix;
    public int rotation;
    public boolean useImageReader;
}
