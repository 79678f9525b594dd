/*
 * Size threshold parsed from config: a width, height and mode, against which matchesSize tests a
 * requested size through a pluggable SizeRule. Equality and hashing use only width and height,
 * never mode.
 */
package app.imageconfig;

import androidx.annotation.NonNull;

public class SizeConfigValue extends AbstractConfigStore {
    static {
        // Builds and discards one instance when the class is initialised.
        new SizeConfigValue(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private static final int CONFIG_MODE_WIDTH = 1;
    private static final int CONFIG_MODE_HEIGHT = 2;
    private static final int CONFIG_MODE_BOTH = 3;
    public static final int CONFIG_MODE_DEFAULT = 0;

    /**
     * 0 requires both dimensions, 1 width only, 2 height only and 3 either one; any other value
     * never matches.
     */
    public int mode = CONFIG_MODE_DEFAULT;

    public int height;
    public int width;

    public int getMode() {
        return mode;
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

        if (item instanceof SizeConfigValue) {
            SizeConfigValue key = (SizeConfigValue) item;
            return width == key.width && height == key.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Swaps the 16-bit halves of width before the XOR with height; e.g. width 1 and height 2
        // give 65536 ^ 2 = 65538.
        return height ^ (width << 16 | width >>> 16);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public SizeConfigValue() {
        super("MTSizeConfigValue");
    }

    public SizeConfigValue(int width, int height) {
        this();
        this.width = width;
        this.height = height;
    }

    public SizeConfigValue(int width, int height, int mode) {
        this();
        this.width = width;
        this.height = height;
        this.mode = mode;
    }

    /**
     * E.g. a configured 100x200 with DefaultSizeRule and a 150x150 request: mode 0 fails because
     * 150 < 200, while mode 3 passes on width.
     */
    public boolean matchesSize(int width, int height, SizeRule sizeRule) {
        switch (getMode()) {
            case CONFIG_MODE_DEFAULT:
                return sizeRule.matchesWidth(getWidth(), width) && sizeRule.matchesHeight(getHeight(), height);
            case CONFIG_MODE_WIDTH:
                return sizeRule.matchesWidth(getWidth(), width);

            case CONFIG_MODE_HEIGHT:
                return sizeRule.matchesHeight(getHeight(), height);
            case CONFIG_MODE_BOTH:
                return sizeRule.matchesWidth(getWidth(), width) || sizeRule.matchesHeight(getHeight(), height);
            default:
                return false;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "size=" + width + ":" + height + ":" + mode;
    }

    /**
     * opt is the configured value and src the requested one, in the order matchesSize passes them.
     */
    public interface SizeRule {
        boolean matchesWidth(int opt, int src);

        boolean matchesHeight(int opt, int src);
    }

    public static class DefaultSizeRule implements SizeRule {
        @Override
        public boolean matchesWidth(int opt, int src) {
            // A source value at least as large as the configured one matches, equality included.
            return src >= opt;
        }

        @Override
        public boolean matchesHeight(int opt, int src) {
            return src >= opt;
        }
    }

}
