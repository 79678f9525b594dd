/*
 * Integer identifiers for color resources, which code looks up by these names. The black and white
 * families carry a numeric suffix, such as web_black10 through web_black80, alongside the plain
 * web_black and web_white.
 */
package com.renvozo.mtcpweb;

public final class R$color {
  public static final int web_black = 0x7f05019d;

  public static final int web_black10 = 0x7f05019e;

  public static final int web_black15 = 0x7f05019f;

  public static final int web_black25 = 0x7f0501a0;

  public static final int web_black30 = 0x7f0501a1;

  public static final int web_black35 = 0x7f0501a2;

  public static final int web_black50 = 0x7f0501a3;

  public static final int web_black60 = 0x7f0501a4;

  public static final int web_black80 = 0x7f0501a5;

  public static final int web_channel_topic_tab_title_color = 0x7f0501a6;

  public static final int web_color808080 = 0x7f0501a7;

  public static final int web_color_bg_topbar = 0x7f0501a8;

  public static final int web_common_bg = 0x7f0501a9;

  public static final int web_divide_black = 0x7f0501aa;

  /**
   * Gradient colors come as start/end pairs, one for download and one for normal, so renaming one
   * entry of a pair leaves its partner unmatched.
   */
  public static final int web_download_gradient_end = 0x7f0501ab;

  public static final int web_download_gradient_start = 0x7f0501ac;

  public static final int web_normal_gradient_end = 0x7f0501ad;

  public static final int web_normal_gradient_start = 0x7f0501ae;

  public static final int web_status_bar_bg = 0x7f0501af;

  public static final int web_tab_text_nor = 0x7f0501b0;

  public static final int web_tab_text_sel = 0x7f0501b1;

  public static final int web_white = 0x7f0501bb;

  public static final int web_white30 = 0x7f0501bc;

  public static final int web_white50 = 0x7f0501bd;

  public static final int web_white60 = 0x7f0501be;

  public static final int web_white70 = 0x7f0501bf;

  public static final int web_white80 = 0x7f0501c0;

  private R$color() {}
}
