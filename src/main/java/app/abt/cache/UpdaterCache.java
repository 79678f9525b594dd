package app.abt.cache;

import android.content.Context;

import androidx.annotation.GuardedBy;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import app.abt.AbtUpdater;
import app.modules.ModuleRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches AbtUpdater instances keyed by ABT appId.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UpdaterCache {

  public final Context context;

  /**
   * Internal cache of instances keyed by ABT appId; the lock needs to be held to access this map.
   */
  @GuardedBy("this")
  public final Map<String, AbtUpdater> entries = new HashMap<>();

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public UpdaterCache(Context context, ModuleRegistry registry) {
    this.context = context;
  }

  /**
   * Public and non-final, so tests can override it to supply their own updater.
   */
  @VisibleForTesting
  public AbtUpdater create(String host) {
    return new AbtUpdater(context, host);
  }

  /**
   * Creates at most one updater per appId, and later calls return that same instance. Holding the
   * lock makes the check and the insert one atomic step across threads.
   */
  public synchronized AbtUpdater get(String appId) {
    if (!entries.containsKey(appId)) {
      entries.put(appId, create(appId));
    }
    return entries.get(appId);
  }
}
