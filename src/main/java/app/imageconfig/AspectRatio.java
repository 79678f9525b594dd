/*
 * Config key that adds a width and height to the two parts of a ConfigKey and serves as the key of
 * parsed ratio maps. Equality and hashing cover both the parts and the dimensions, and key holds
 * the full key with the two numbers appended.
 */
package app.imageconfig;

import java.util.Objects;

public class AspectRatio extends ConfigKey {

    public int width;
    public int height;
    /**
     * key值
     */
    public String key;

    /**
     * A 0-by-1 ratio with default parts; createWithDefaultSize copies these dimensions, so its
     * aspect ratio is 0.
     */
    public static final AspectRatio DEFAULT = new AspectRatio(0, 1);

    public static AspectRatio createWithDefaultSize(String fitMode, String space) {
        return new AspectRatio(fitMode, space, AspectRatio.DEFAULT.width, AspectRatio.DEFAULT.height);
    }

    /**
     * Leaves width and height at 0 and key null.
     */
    public AspectRatio() {
        super("ratio");
    }

    @Override
    public boolean equals(Object item) {
        if (item == null) {
            return false;
        }

        if (this == item) {
            return true;
        }

        // ConfigKey.equals also demands the exact same class and equal parts, so a subclass
        // instance never equals an AspectRatio.
        if (!super.equals(item)) {
            return false;
        }

        if (!(item instanceof AspectRatio)) {
            return false;
        }

        AspectRatio key = (AspectRatio) item;
        return getFirstPart().equals(key.getFirstPart())
                && getSecondPart().equals(key.getSecondPart()) && width == key.width
                && height == key.height;
    }

    @Override
    public int hashCode() {
        // key is set only by the sized constructors, so the hash is built from the same fields
        // that equals compares.
        return Objects.hash(getFirstPart(), getSecondPart(), width, height);
    }

    /**
     * 宽高比
     */
    public float getAspectRatio() {
        // Float division: a height of 0 gives infinity or NaN instead of throwing.
        return (width * 1.0f) / height;
    }

    /**
     * 宽高比
     */
    public AspectRatio(int width, int height) {
        super("ratio");
        this.width = width;
        this.height = height;
        key = super.getFullKey() + width + height;
    }

    public AspectRatio(String fitMode, String space, int width, int height) {
        super("ratio", fitMode, space);
        this.width = width;
        this.height = height;
        key = getFullKey() + width + height;
    }
}
