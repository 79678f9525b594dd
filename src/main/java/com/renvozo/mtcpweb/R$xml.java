/*
 * Integer identifier for the single XML resource, web_file_paths.
 */
package com.renvozo.mtcpweb;

public final class R$xml {
  /**
   * 配置可以使用FileProvider工具类进行拍照的目录
   */
  public static final int web_file_paths = 0x7f13000f;

  private R$xml() {}
}
