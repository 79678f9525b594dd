/*
 * Global debug switch; DebugLog reads it once when it initializes.
 */
package media.player.util;

public class DebugConfig {
    public static boolean debug = false;
}
