package render.engine;

import java.nio.FloatBuffer;

import render.util.GlTextureUtils;

/**
 * Shared GL constants of the render engine: matrices and the full-screen quad.
 */
public final class EngineConstants {

    private EngineConstants() {
    }

    public static final float[] IDENTITY_MATRIX = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    public static final float[] DEFAULT_MVP_MATRIX = IDENTITY_MATRIX.clone();
    public static final float[] DEFAULT_TEXTURE_MATRIX = IDENTITY_MATRIX.clone();
    public static final float[] TEXTURE_MATRIX = IDENTITY_MATRIX.clone();
    public static final float[] VERTEX_MATRIX = IDENTITY_MATRIX.clone();

    /** Full-screen quad as a triangle strip, and the texture coordinates that go with it. */
    public static final FloatBuffer VERTEX_BUFFER = GlTextureUtils.toFloatBuffer(new float[]{
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    public static final FloatBuffer TEXTURE_BUFFER = GlTextureUtils.toFloatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
}
