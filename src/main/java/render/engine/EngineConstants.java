/*
 * Tables built once when the class loads: identity copies for the default matrices, texture
 * rotations about the texture centre, vertex rotations about the origin, a mirror, and the
 * full-screen quad buffers. Every array and buffer is shared, so writing into one changes it for
 * all users. draw resets the buffers' positions before it reads them.
 */
package render.engine;

import android.opengl.Matrix;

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

    /**
     * Each default is its own clone of the identity, so they start equal but are separate arrays.
     */
    public static final float[] DEFAULT_MVP_MATRIX = IDENTITY_MATRIX.clone();
    public static final float[] DEFAULT_TEXTURE_MATRIX = IDENTITY_MATRIX.clone();
    public static final float[] TEXTURE_MATRIX = IDENTITY_MATRIX.clone();
    public static final float[] VERTEX_MATRIX = IDENTITY_MATRIX.clone();

    /** Texture-coordinate rotations about the texture centre. */
    public static final float[] MATRIX_0 = textureRotation(0);
    public static final float[] MATRIX_90 = textureRotation(90);
    public static final float[] MATRIX_180 = textureRotation(180);
    public static final float[] MATRIX_270 = textureRotation(270);
    /**
     * Indexed by quarter turns; for example, a rotation of 270 gives 270 / 90 = 3, which selects
     * MATRIX_270.
     */
    public static final float[][] ROTATION_MATRICES = {MATRIX_0, MATRIX_90, MATRIX_180, MATRIX_270};
    /** Mirrors the quad left to right. */
    public static final float[] MIRROR_MATRIX = {
            -1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    /** Vertex rotations about the origin, by display orientation. */
    public static final float[] ORIENTATION_MATRIX_0 = rotation(0);
    public static final float[] ORIENTATION_MATRIX_90 = rotation(90);
    public static final float[] ORIENTATION_MATRIX_180 = rotation(180);
    public static final float[] ORIENTATION_MATRIX_270 = rotation(270);

    /**
     * setRotateM turns about the z axis, so for example 90 degrees sends vertex (1,0) to (0,1).
     */
    private static float[] rotation(int degrees) {
        float[] m = new float[16];
        Matrix.setRotateM(m, 0, degrees, 0f, 0f, 1f);
        return m;
    }

    /**
     * Translating to the centre, rotating, then translating back keeps (0.5, 0.5) fixed. For
     * example, at 180 degrees (0,0) becomes (-0.5,-0.5), then (0.5,0.5), then (1,1).
     */
    private static float[] textureRotation(int degrees) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(m, 0, degrees, 0f, 0f, 1f);
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
        return m;
    }

    /** Full-screen quad as a triangle strip, and the texture coordinates that go with it. */
    public static final FloatBuffer VERTEX_BUFFER = GlTextureUtils.toFloatBuffer(new float[]{
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Texture coordinate (0,0) pairs with vertex (-1,-1), so the texture origin lands on the
     * quad's bottom-left corner in GL coordinates.
     */
    public static final FloatBuffer TEXTURE_BUFFER = GlTextureUtils.toFloatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
}
