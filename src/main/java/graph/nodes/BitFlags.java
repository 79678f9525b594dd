/*
 * Tests whether every bit of flag is set, e.g. hasFlag(6, 4) is true.
 */
package graph.nodes;

public class BitFlags {
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
