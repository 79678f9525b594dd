package app.device2;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import androidx.annotation.RestrictTo;

/**
 * Utils for checking if user is unlocked.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UserUnlockChecker {

  /**
   * Returns {@code true} on API levels below 24; otherwise returns
   * <code>UserManager.isUserUnlocked()</code>.
   */
  public static boolean isUserUnlocked(Context context) {
    // UserManager#isUserUnlocked is added from Android API level 24 (Build.VERSION_CODES.N)
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || context.getSystemService(UserManager.class).isUserUnlocked();
   }

}
