package app.executor;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The {@code NamedThreadFactory} creates threads named as {prefix}[{threadNum}].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class NamedThreadFactory implements ThreadFactory {

  public final String prefix;
  public final AtomicInteger threadCount;
  public final boolean daemon;

  /**
   * Create a named thread factory that creates threads named as [prefix].
   *
   * @param prefix the prefix of the name of the threads created by this factory.
   */
  public NamedThreadFactory(@NonNull String prefix) {
    this(prefix, 0, false);
  }

  public NamedThreadFactory(String prefix, int priority, boolean daemon) {
    Executors.defaultThreadFactory();
    this.prefix = prefix;
    this.threadCount = new AtomicInteger();
    this.daemon = daemon;
  }

  @Override
  public Thread newThread(Runnable r) {
    // Numbers start at 0 and stay unique per factory even when threads are created concurrently.
    // For example, Remote[0] is followed by Remote[1].
    int number = threadCount.getAndIncrement();
    Thread thread = new Thread(r, prefix + "[" + number + "]");
    // Threads from the one-argument constructor are non-daemon, so they can keep the JVM alive.
    thread.setDaemon(daemon);
    return thread;
  }

}
