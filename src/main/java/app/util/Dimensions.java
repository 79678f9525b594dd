package app.util;

/** A pair of ints, such as the two sort weights of a login platform. */
public class Dimensions {
    public final int first;
    public final int second;

    public Dimensions(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
