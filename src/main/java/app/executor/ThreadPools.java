/*
 * Holds one process-wide cached thread pool, created when the class loads, whose threads are named
 * Remote[0], Remote[1] and so on.
 */
package app.executor;

import androidx.annotation.RestrictTo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ThreadPools {
  public static final ExecutorService executor;

  static {
    executor = Executors.newCachedThreadPool(new NamedThreadFactory("Remote"));
  }

  public static ExecutorService getExecutor() {
    return executor;
  }
}
