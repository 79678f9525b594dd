package analytics.core;

/**
 * @deprecated Please use {@link Teemo#getGid()} instead.
 */
@Deprecated
public class GidCompat {

    /**
     * @see Teemo#getGid()
     */
    public static String getGid() {
        // Gives the same result as Teemo.getGid(), including its fallbacks when no client runs.
        return Teemo.getGid();
    }
}
