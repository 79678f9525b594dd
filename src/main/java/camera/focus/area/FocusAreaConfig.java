/*
 * Supplies the fixed size ratio and weight used for computed focus areas.
 */
package camera.focus.area;

public class FocusAreaConfig {
    public static float getAreaRatio() {
        return 0.1225f;
    }

    public static int getAreaWeight() {
        return (int) (0 + 1000 * getAreaRatio());
    }
}
