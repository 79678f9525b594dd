/*
 * Names an aspect ratio whose width and height can be changed later while the name stays fixed.
 * toString prints the name, and equality stays the default identity check.
 */
package camera.params;

public class AspectRatioOption {

    public final String name;
    public float width;
    public float height;

    public AspectRatioOption(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getAspectRatio() {
        // Uses float division, so 4 by 3 gives about 1.333; a zero height gives infinity or NaN
        // rather than throwing.
        return width / height;
    }

    @Override
    public String toString() {
        return name;
    }
}
