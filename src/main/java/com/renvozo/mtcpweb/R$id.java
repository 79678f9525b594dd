/*
 * Integer identifiers for views in the web layouts, looked up by name. The rest cover top bar,
 * tip, progress and download views.
 */
package com.renvozo.mtcpweb;

public final class R$id {
  public static final int btn_web_top_tip_close = 0x7f0800d8;

  public static final int button_download = 0x7f0800da;

  public static final int container_webview = 0x7f08012d;

  /**
   * WebViewActivity adds its WebOnlineFragment into the container with this name.
   */
  public static final int content_frame = 0x7f080132;

  public static final int dl_apk_name = 0x7f08016d;

  public static final int dl_comments = 0x7f08016e;

  public static final int dl_progress = 0x7f08016f;

  public static final int label_tab = 0x7f080255;

  /**
   * MultiWebActivity.initView casts the view found under this name to NewTabPageIndicator.
   */
  public static final int pagerindicator = 0x7f080433;

  public static final int pb_web = 0x7f080440;

  public static final int rl_web_click_refresh = 0x7f080489;

  public static final int rl_web_top_bar = 0x7f08048a;

  public static final int rl_web_top_tip = 0x7f08048b;

  public static final int sys_dl_float = 0x7f0804e4;

  /**
   * MultiWebActivity.initView attaches a click listener to this view that calls onBackPressed.
   */
  public static final int tv_back = 0x7f080553;

  public static final int tv_desc_webview = 0x7f080565;

  public static final int tv_web_click_refresh = 0x7f0805da;

  public static final int tv_web_title = 0x7f0805db;

  public static final int tv_web_top_bar_close = 0x7f0805dc;

  public static final int tv_web_top_bar_left_menu = 0x7f0805dd;

  public static final int tv_web_top_bar_right_menu = 0x7f0805de;

  public static final int tv_web_top_tip = 0x7f0805df;

  public static final int vStatusBar = 0x7f0805f2;

  public static final int view = 0x7f0805f9;

  public static final int view_topbar_divide = 0x7f08060a;

  /**
   * MultiWebActivity.initView casts the view found under this name to ViewPager, so it must be
   * one.
   */
  public static final int viewpager = 0x7f080611;

  public static final int web_dl_apk_name = 0x7f080614;

  public static final int web_dl_comments = 0x7f080615;

  public static final int web_sys_dl_float = 0x7f080616;

  public static final int webview = 0x7f080619;

  private R$id() {}
}
