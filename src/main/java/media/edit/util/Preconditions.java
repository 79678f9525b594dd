package media.edit.util;

public final class Preconditions {
  /**
   * The message passes through String.valueOf, so a null message reads "null".
   */
  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }
}
