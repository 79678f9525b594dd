/*
 * One entry of a config's switch list, queried by int id.
 */
package ab.testing;

public final class Switches {
    public final boolean isEnabled(int ids) {
        throw null;
    }
}
