/*
 * Immutable pair of doubles, parsed from colon-separated text.
 */
package app.device.model;

public class DoublePair {

    public final double first;
    public final double second;

    public DoublePair(double first, double second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns null unless the text splits into exactly two parts. "1.5:2" gives (1.5, 2.0).
     * "1:2:3" and "1:" give null, because split drops the trailing empty part. A non-numeric part
     * makes Double.valueOf throw NumberFormatException.
     */
    public static DoublePair parse(String content) {
        String[] split = content.split(":");
        if (split.length != 2) {
            return null;
        }

        double first = Double.valueOf(split[0]);
        double second = Double.valueOf(split[1]);
        return new DoublePair(first, second);
    }

    public double getSecond() {
        return second;
    }

    public double getFirst() {
        return first;
    }
}
