package app.device2;

import androidx.annotation.GuardedBy;
import androidx.annotation.RestrictTo;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks if optional runtime modules are present. Based on class-presence.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ModuleChecker {

  /**
   * Only static members are used, and any attempt to instantiate throws.
   */
  public ModuleChecker() {
    throw new UnsupportedOperationException();
  }

  /**
   * Set of supported runtime modules (java.lang.Class).
   */
  @GuardedBy("RuntimeModules")
  public static final Set<Class> RUNTIME_MODULES = new HashSet<>(4);

  /**
   * Result of the first check, computed lazily.
   */
  public static Boolean cached = null;

  /**
   * Checks if an optional dependency on a module is present.
   *
   * @return true if the runtime module classes are available.
   */
  public static boolean areRuntimeModulesPresent() {
    // Referencing an absent module class throws, typically NoClassDefFoundError. That is caught
    // and cached as false. Concurrent first calls may both run the check, with the same outcome.
    if (cached == null) {
      try {
        synchronized (ModuleChecker.class) {
          RUNTIME_MODULES.add(OkHttpClient.class);
          RUNTIME_MODULES.add(Call.class);
          RUNTIME_MODULES.add(Request.class);
          RUNTIME_MODULES.add(Response.class);
        }
        cached = true;
      } catch (Throwable t) {
        cached = false;
      }
    }
    return cached;
  }

}
