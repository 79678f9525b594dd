package app.device2;

import androidx.annotation.RestrictTo;

/**
 * Abstraction of a clock.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Clock {

  /**
   * Returns the current time in milliseconds since January 1, 1970 GMT.
   */
  public long now();

}
