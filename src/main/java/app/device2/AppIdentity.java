/*
 * Lazily reads and caches app and device identity values in static fields: version name, a
 * build-derived device string, a hex SHA-1 of the signing certificate and the package name. Each
 * getter computes its value on first use and returns the cached value afterwards. getVersionName
 * goes through getPackageName, so it caches the package name too. When a lookup fails, the field
 * stays null and the next call tries again.
 */
package app.device2;

import app.device.info.HexUtils;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RestrictTo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AppIdentity {
  public static String versionName;
  public static String deviceInfo;
  public static String signatureHash;
  public static String packageName;

  /**
   * Returns version name of the app.
   */
  public static String getVersionName(Context context) {
    if (versionName == null) {
      try {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
        if (packageInfo != null) {
          versionName = packageInfo.versionName;
        }
      } catch (PackageManager.NameNotFoundException e) {
      }
    }
    return versionName;
  }

  /**
   * Returns device info of the device.
   */
  public static String getDeviceInfo() {
    if (deviceInfo == null) {
      // Joins four Build fields with slashes in the form brand/product/device/model.
      deviceInfo = Build.BRAND + "/" +
              Build.PRODUCT + "/" + Build.DEVICE + "/" + Build.MODEL;
    }
    return deviceInfo;
  }

  /**
   * Returns signature hash string of the app.
   */
  public static String getSignatureHash(Context ctx) {
    if (signatureHash == null) {
      try {
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
        // Only a single signer is hashed; zero or several signatures leave signatureHash null, so
        // the lookup repeats on the next call.
        if (info.signatures != null && info.signatures.length == 1) {
          MessageDigest digest = getDigest("SHA1");
          if (digest != null) {
            // SHA-1 of the single signing certificate's bytes, passed to HexUtils.encodeHex.
            signatureHash = HexUtils.encodeHex(digest.digest(info.signatures[0].toByteArray()));
          }
        }
      } catch (PackageManager.NameNotFoundException e) {
      }
    }
    return signatureHash;
  }

  /**
   * Returns the package name of the current application.
   */
  public static String getPackageName(Context context) {
    if (packageName == null) {
      packageName = context.getPackageName();
    }
    return packageName;
  }


  public static MessageDigest getDigest(String name) {
    // Calls getInstance up to two times and returns the first non-null digest; if both attempts
    // throw NoSuchAlgorithmException it returns null, and getSignatureHash then skips hashing.
    for (int i = 0; i < 2; i++) {
      try {
        MessageDigest digest = MessageDigest.getInstance(name);
        if (digest != null) {
          return digest;
        }
      } catch (NoSuchAlgorithmException e) {
      }
    }
    return null;
  }

}
