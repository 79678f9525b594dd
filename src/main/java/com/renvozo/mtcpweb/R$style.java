/*
 * Integer identifiers for seven styles: two dialog styles, a transparent one, and four top bar
 * text styles for menu and title text.
 */
package com.renvozo.mtcpweb;

public final class R$style {
  public static final int web_BottomDialog = 0x7f110337;

  public static final int web_LoadingDialog = 0x7f110338;

  public static final int web_Transparent = 0x7f110339;

  public static final int web_topbar_menu_text_base_config = 0x7f11033a;

  public static final int web_topbar_menu_text_later = 0x7f11033b;

  public static final int web_topbar_title_text_later = 0x7f11033c;

  public static final int web_topbar_title_text_parent = 0x7f11033d;

  private R$style() {}
}
