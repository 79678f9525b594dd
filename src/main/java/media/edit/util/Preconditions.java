/*
 * Throws IllegalArgumentException or IllegalStateException when a condition is false.
 */
package media.edit.util;

public final class Preconditions {
  /**
   * The message passes through String.valueOf, so a null message becomes the text "null" instead
   * of failing.
   */
  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }

  /** Like checkArgument, for the state of the object: IllegalStateException. */
  public static void checkState(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalStateException(String.valueOf(errorMessage));
    }
  }
}
