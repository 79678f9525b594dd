package render.engine;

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
}
