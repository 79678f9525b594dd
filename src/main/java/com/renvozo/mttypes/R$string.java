/*
 * Declares a single string resource id, app_name, and cannot be instantiated.
 */
package com.renvozo.mttypes;

public final class R$string {
  public static final int app_name = 0x7f1001e1;

  private R$string() {}
}
