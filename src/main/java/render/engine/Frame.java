package render.engine;

/**
 * The texture programs a consumer draws with: the plain program, the one for the alpha pipe, and
 * the slot of source texture ids handed to them. init builds them on the GL thread, release frees
 * their GL objects.
 */
public class Frame {

    public DetectParams params;
    public DetectParams alphaParams;
    public final int[] textureIds = new int[1];

    public void init() {
        params = new DetectParams(1);
        alphaParams = new DetectParams(1);
    }

    public void release() {
        if (params != null) {
            params.release();
        }
        if (alphaParams != null) {
            alphaParams.release();
        }
    }

    public DetectParams getParams() {
        return params;
    }

    public DetectParams getAlphaParams() {
        return alphaParams;
    }

    public int[] getTextureIds() {
        return textureIds;
    }
}
