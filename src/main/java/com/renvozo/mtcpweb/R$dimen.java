/*
 * Integer identifiers for four dimension resources looked up by name, among them the status bar
 * and top action bar heights.
 */
package com.renvozo.mtcpweb;

public final class R$dimen {
  public static final int web_listview_divider_height = 0x7f06021e;

  public static final int web_marinleft_closetextview_webview = 0x7f06021f;

  public static final int web_status_bar_height = 0x7f060220;

  public static final int web_top_action_bar_height = 0x7f060221;

  private R$dimen() {}
}
