/*
 * Looks up a resource by name in the context's own package and returns its boolean or string
 * value. Both methods return null when resources are unavailable, the name is not found or reading
 * the value throws, so callers can't tell these cases apart.
 */
package app.device2;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ResourceReader {

  @Nullable
  public static Boolean getBooleanResource(@NonNull Context context,
                                           @NonNull String name) {
    Resources resources = context.getResources();
    if (resources == null) {
      return null;
    }

    // getIdentifier returns 0 when no resource of this name and type exists in the package.
    int boolId = resources.getIdentifier(name, "bool", context.getPackageName());
    if (boolId != 0) {
      try {
        return resources.getBoolean(boolId);
      } catch (Exception e) {
        return null;
      }
    }

    return null;
  }

  @Nullable
  public static String getStringResource(@NonNull Context context,
                                         @NonNull String name) {
    Resources resources = context.getResources();
    if (resources == null) {
      return null;
    }

    int boolId = resources.getIdentifier(name, "string", context.getPackageName());
    if (boolId != 0) {
      try {
        return resources.getString(boolId);
      } catch (Exception e) {
        return null;
      }
    }

    return null;
  }
}
