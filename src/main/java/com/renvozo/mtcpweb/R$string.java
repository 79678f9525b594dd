/*
 * Integer identifiers for text resources, looked up by name. They cover permission tips and
 * titles, dialog buttons, URL errors and download status messages.
 */
package com.renvozo.mtcpweb;

public final class R$string {
  public static final int web_camera_permission_lost_tips = 0x7f100482;

  public static final int web_cancel = 0x7f100483;

  public static final int web_choose_file = 0x7f100484;

  public static final int web_click_to_refresh = 0x7f100485;

  /**
   * WebViewActivity shows this text in a toast and finishes when its launch params are null or
   * carry an empty url.
   */
  public static final int web_error_url_illegal = 0x7f100486;

  public static final int web_goto_open = 0x7f100487;

  public static final int web_illegal_url = 0x7f100488;

  public static final int web_share = 0x7f100489;

  public static final int web_sure = 0x7f10048a;

  public static final int web_sys_dl_cancel = 0x7f10048b;

  public static final int web_view_storage_permission_desc = 0x7f100493;

  public static final int web_view_storage_permission_title = 0x7f100494;

  public static final int web_webpage_from = 0x7f100499;

  public static final int web_write_extenal_storage_permission_lost_tips = 0x7f10049a;

  /**
   * The six webview_ entries belong to the download flow, covering start, progress, pausing,
   * success, failure and failure with retry.
   */
  public static final int webview_download_failed = 0x7f10049f;

  public static final int webview_download_failed_retry = 0x7f1004a0;

  public static final int webview_download_ing = 0x7f1004a1;

  public static final int webview_download_pausing = 0x7f1004a2;

  public static final int webview_download_succ = 0x7f1004a3;

  public static final int webview_start_download = 0x7f1004a4;

  private R$string() {}
}
