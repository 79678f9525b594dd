/*
 * Integer identifiers for the custom attributes of the tab indicator. Their values appear, in the
 * same order, in the web_TabViewpagerIndicator array, from web_edgePadding through
 * web_startFooterColor.
 */
package com.renvozo.mtcpweb;

public final class R$attr {
  public static final int web_edgePadding = 0x7f0308b2;

  /**
   * 设置指示器颜色渐变
   */
  public static final int web_endFooterColor = 0x7f0308b3;

  /**
   * Tab的指示器在最左以及最右时所空出来的边缘的padding数值，以px为单位
   */
  public static final int web_leftPading = 0x7f0308b4;

  /**
   * 设置导航栏指示器的高度
   */
  public static final int web_lineHeight = 0x7f0308b5;

  /**
   * 设置导航栏指示器的宽度
   */
  public static final int web_linePadding = 0x7f0308b6;

  /**
   * 设置导航栏指示器和最底端的间隔
   */
  public static final int web_lineToBottomDes = 0x7f0308b7;

  /**
   * 设置指示器颜色渐变
   */
  public static final int web_startFooterColor = 0x7f0308b8;

  private R$attr() {}
}
