package com.renvozo.mtcpweb;

/**
 * Attribute array for obtainStyledAttributes. Each offset constant below is an index into this
 * array, so the entry order must stay aligned with them. Index 0 is web_edgePadding and index 6 is
 * web_startFooterColor.
 */
public final class R$styleable {
  /**
   * The entries are the R$attr ids in the same order as the offsets. For example, index 3 holds
   * the same value as R$attr.web_lineHeight.
   */
  public static final int[] web_TabViewpagerIndicator = { 0x7f0308b2, 0x7f0308b3, 0x7f0308b4, 0x7f0308b5, 0x7f0308b6, 0x7f0308b7, 0x7f0308b8 };

  /**
   * <p>This symbol is the offset where the {@link com.renvozo.mtcpweb.R.attr#web_edgePadding}
   * attribute's value can be found in the {@link #web_TabViewpagerIndicator} array.
   */
  public static final int web_TabViewpagerIndicator_web_edgePadding = 0;

  /**
   * <p>This symbol is the offset where the {@link com.renvozo.mtcpweb.R.attr#web_endFooterColor}
   * attribute's value can be found in the {@link #web_TabViewpagerIndicator} array.
   */
  public static final int web_TabViewpagerIndicator_web_endFooterColor = 1;

  /**
   * <p>This symbol is the offset where the {@link com.renvozo.mtcpweb.R.attr#web_leftPading}
   * attribute's value can be found in the {@link #web_TabViewpagerIndicator} array.
   */
  public static final int web_TabViewpagerIndicator_web_leftPading = 2;

  /**
   * <p>This symbol is the offset where the {@link com.renvozo.mtcpweb.R.attr#web_lineHeight}
   * attribute's value can be found in the {@link #web_TabViewpagerIndicator} array.
   */
  public static final int web_TabViewpagerIndicator_web_lineHeight = 3;

  /**
   * <p>This symbol is the offset where the {@link com.renvozo.mtcpweb.R.attr#web_linePadding}
   * attribute's value can be found in the {@link #web_TabViewpagerIndicator} array.
   */
  public static final int web_TabViewpagerIndicator_web_linePadding = 4;

  /**
   * <p>This symbol is the offset where the {@link com.renvozo.mtcpweb.R.attr#web_lineToBottomDes}
   * attribute's value can be found in the {@link #web_TabViewpagerIndicator} array.
   */
  public static final int web_TabViewpagerIndicator_web_lineToBottomDes = 5;

  /**
   * <p>This symbol is the offset where the {@link com.renvozo.mtcpweb.R.attr#web_startFooterColor}
   * attribute's value can be found in the {@link #web_TabViewpagerIndicator} array.
   */
  public static final int web_TabViewpagerIndicator_web_startFooterColor = 6;

  private R$styleable() {}
}
