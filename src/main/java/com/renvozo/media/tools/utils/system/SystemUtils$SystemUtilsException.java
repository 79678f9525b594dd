/*
 * Checked exception that can be created with no details or can wrap an underlying cause.
 */
package com.renvozo.media.tools.utils.system;

public class SystemUtils$SystemUtilsException extends Exception {
  private static final long serialVersionUID = -7256483361095147596L;

  public SystemUtils$SystemUtilsException() {
  }

  public SystemUtils$SystemUtilsException(Throwable th) {
    super(th);
  }
}
