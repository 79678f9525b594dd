/*
 * Mutable integer width and height pair with value equality. equals accepts any CameraSize, so a
 * PictureSize and a PreviewSize with the same dimensions compare equal.
 */
package camera.params;

/**
 * 尺寸信息
 */
public class CameraSize {

    public int width = 0;
    public int height = 0;

    public CameraSize() {
    }

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean matches(int width, int height) {
        return this.width == width && this.height == height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void copyFrom(CameraSize border) {
        // Copies both dimensions from border; a null argument throws NullPointerException.
        this.width = border.width;
        this.height = border.height;
    }

    @Override
    public boolean equals(Object thatObject) {
        if (!(thatObject instanceof CameraSize)) {
            return false;
        }
        CameraSize different = (CameraSize) thatObject;
        return width == different.width
                && height == different.height;
    }

    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + " x " + height;
    }

}
