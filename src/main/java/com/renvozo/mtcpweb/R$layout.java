/*
 * Integer identifiers for layouts. web_activity_multi_web and web_webview_activity are the content
 * views set by MultiWebActivity and WebViewActivity.
 */
package com.renvozo.mtcpweb;

public final class R$layout {
  public static final int web_activity_multi_web = 0x7f0b018a;

  public static final int web_live_sub_channel_toptab_item_view = 0x7f0b018b;

  public static final int web_system_dl_float = 0x7f0b018c;

  public static final int web_webview_activity = 0x7f0b018e;

  public static final int web_webview_canpull = 0x7f0b018f;

  public static final int web_webview_fragment = 0x7f0b0190;

  public static final int web_webview_tab_fragment = 0x7f0b0191;

  private R$layout() {}
}
