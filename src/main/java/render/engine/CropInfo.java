package render.engine;

import android.opengl.GLES20;

/**
 * A viewport on a render target: its origin, its size and the offset of the crop inside it.
 */
public class CropInfo {
    public int x;
    public int y;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyFrom(CropInfo other) {
        set(other.x, other.y, other.width, other.height);
        offsetX = other.offsetX;
        offsetY = other.offsetY;
    }

    /** Makes this region the GL viewport. */
    public void apply() {
        GLES20.glViewport(x + offsetX, y + offsetY, width, height);
    }
}
