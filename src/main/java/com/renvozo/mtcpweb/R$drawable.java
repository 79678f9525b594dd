/*
 * Integer identifiers for the three drawable resources referenced by name, such as
 * web_webview_progress_style.
 */
package com.renvozo.mtcpweb;

public final class R$drawable {
  public static final int web_sys_download_prograss = 0x7f0702e3;

  public static final int web_webview_btn_close_tip_selector = 0x7f0702ed;

  public static final int web_webview_progress_style = 0x7f0702ee;

  private R$drawable() {}
}
