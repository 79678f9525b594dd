/*
 * Integer identifiers for seven image resources, among them share, refresh, arrow and close icons
 * and two close-tip images.
 */
package com.renvozo.mtcpweb;

public final class R$mipmap {
  public static final int web_ic_black_share = 0x7f0d000f;

  public static final int web_ic_refresh = 0x7f0d0010;

  public static final int web_ic_top_left_black_arrow = 0x7f0d0011;

  public static final int web_ic_top_left_black_close = 0x7f0d0012;

  public static final int web_webview_btn_close_tip_a = 0x7f0d0013;

  public static final int web_webview_btn_close_tip_b = 0x7f0d0014;

  public static final int web_webview_save_tip_icon = 0x7f0d0015;

  private R$mipmap() {}
}
