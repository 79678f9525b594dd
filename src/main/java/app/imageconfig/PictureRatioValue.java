/*
 * Value side of a parsed ratio map: a width, a height and a boolean flag, with label holding their
 * concatenation for hashing.
 */
package app.imageconfig;

import androidx.annotation.Nullable;

public class PictureRatioValue extends AbstractConfigStore {
    public int height;
    public int width;
    public String label;
    public Boolean flag = false;

    /**
     * Leaves label null.
     */
    public PictureRatioValue() {
        super("pictureRatioValue");
    }

    @Override
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean equals(Object item) {
        if (item == null) {
            return false;
        }

        if (this == item) {
            return true;
        }

        if (!(item instanceof PictureRatioValue)) {
            return false;
        }

        PictureRatioValue key = (PictureRatioValue) item;
        return width == key.width && height == key.height;
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * 宽高比
     */
    public float getAspectRatio() {
        // Float division, e.g. 1080 by 1920 gives 0.5625; a height of 0 gives infinity or NaN.
        return (width * 1.0f) / height;
    }

    public Boolean getFlag() {
        return flag;
    }

    /**
     * A null flag is stored as false; label then reads 10801920false for 1080, 1920 and null.
     */
    public PictureRatioValue(int width, int height, @Nullable Boolean flag) {
        super("pictureRatioValue");
        this.width = width;
        this.height = height;
        this.flag = flag == null ? false : flag;
        label = String.valueOf(width) + height + this.flag;
    }
}
