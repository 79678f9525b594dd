/*
 * Static checks that throw NullPointerException or IllegalArgumentException and otherwise return
 * the value unchanged, so they can wrap an argument inline.
 */
package lib.sdk.remote.components;

/** Argument checks that fail early with a message. */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            // The message goes through String.valueOf, so a null message yields the text "null".
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    public static void checkArgument(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
