package app.device2;

import androidx.annotation.RestrictTo;

/**
 * The default Clock, which just delegates to the system clock-provider classes.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SystemClock2 implements Clock {

  /**
   * Stateless, so one shared instance serves all callers.
   */
  public static final SystemClock2 INSTANCE = new SystemClock2();

  public SystemClock2() {
  }

  public static Clock getInstance() {
    return INSTANCE;
  }

  @Override
  public long now() {
    // This is wall-clock time, so it can jump when the system time is changed.
    return System.currentTimeMillis();
  }

}
