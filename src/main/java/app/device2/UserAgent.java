/*
 * Builds the user-agent string once, when the class loads, and serves that same string afterwards.
 */
package app.device2;

import android.os.Build;

import androidx.annotation.RestrictTo;

/**
 * User-Agent string built once from the device's build info.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class UserAgent {

  public static final String USER_AGENT = buildUserAgent();

  public static String buildUserAgent() {
    StringBuilder sb = new StringBuilder(64);
    sb.append("Android/").append(Build.VERSION.SDK_INT);
    sb.append('/').append(Build.VERSION.RELEASE);

    // Brand and model are added only on release builds (codename REL) where board, product, device
    // or model is non-empty, giving e.g. "Android/33/13; brand/model"; otherwise just
    // "Android/33/13" remains.
    if ("REL".equals(Build.VERSION.CODENAME)
            && (Build.BOARD.length() > 0
            || Build.PRODUCT.length() > 0
            || Build.DEVICE.length() > 0
            || Build.MODEL.length() > 0)) {
      sb.append(";").append(' ').append(Build.BRAND);
      sb.append('/');
      sb.append(Build.MODEL);
    }

    return sb.toString();
  }

  /**
   * Returns the device's current user agent string.
   */
  public static String getUserAgent() {
    return USER_AGENT;
  }
}
