/*
 * Maps each drawable resource name to the int ID that Android resource APIs such as getDrawable or
 * setImageResource take, one public static final int per drawable. The class holds no state or
 * logic, so nothing here depends on call order. Because every field is a compile-time constant,
 * the Java compiler copies its value into any class that reads it. If an ID here changes, classes
 * compiled against the old value keep using it until they are rebuilt.
 */
package com.renvozo.camera;

/**
 * Final class with a private constructor, so it can be neither subclassed nor instantiated and
 * serves only as a namespace for the constants below.
 */
public final class R$drawable {
  /**
   * Every ID in this class shares the high bits 0x7f07. Fields run in alphabetical order of name,
   * and their values rise in the same order, so the two orders agree.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070009;

  public static final int abc_action_bar_item_background_material = 0x7f07000a;

  public static final int abc_btn_borderless_material = 0x7f07000b;

  public static final int abc_btn_check_material = 0x7f07000c;

  /**
   * Fields whose names differ only by a suffix, such as _anim or a numbered _mtrl_ frame, are
   * still separate resources with their own IDs. Code must name each one and not reach one from
   * another.
   */
  public static final int abc_btn_check_material_anim = 0x7f07000d;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000e;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000f;

  public static final int abc_btn_colored_material = 0x7f070010;

  public static final int abc_btn_default_mtrl_shape = 0x7f070011;

  public static final int abc_btn_radio_material = 0x7f070012;

  public static final int abc_btn_radio_material_anim = 0x7f070013;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070014;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070015;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070016;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070017;

  public static final int abc_cab_background_internal_bg = 0x7f070018;

  public static final int abc_cab_background_top_material = 0x7f070019;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f07001a;

  public static final int abc_control_background_material = 0x7f07001b;

  public static final int abc_dialog_material_background = 0x7f07001c;

  public static final int abc_edit_text_material = 0x7f07001d;

  public static final int abc_ic_ab_back_material = 0x7f07001e;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001f;

  public static final int abc_ic_clear_material = 0x7f070020;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070021;

  public static final int abc_ic_go_search_api_material = 0x7f070022;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070023;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070024;

  public static final int abc_ic_menu_overflow_material = 0x7f070025;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070026;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070027;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070028;

  public static final int abc_ic_search_api_material = 0x7f070029;

  public static final int abc_ic_voice_search_api_material = 0x7f07002a;

  public static final int abc_item_background_holo_dark = 0x7f07002b;

  public static final int abc_item_background_holo_light = 0x7f07002c;

  public static final int abc_list_divider_material = 0x7f07002d;

  public static final int abc_list_divider_mtrl_alpha = 0x7f07002e;

  public static final int abc_list_focused_holo = 0x7f07002f;

  public static final int abc_list_longpressed_holo = 0x7f070030;

  public static final int abc_list_pressed_holo_dark = 0x7f070031;

  public static final int abc_list_pressed_holo_light = 0x7f070032;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070033;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f070034;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f070035;

  public static final int abc_list_selector_disabled_holo_light = 0x7f070036;

  public static final int abc_list_selector_holo_dark = 0x7f070037;

  public static final int abc_list_selector_holo_light = 0x7f070038;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070039;

  public static final int abc_popup_background_mtrl_mult = 0x7f07003a;

  public static final int abc_ratingbar_indicator_material = 0x7f07003b;

  public static final int abc_ratingbar_material = 0x7f07003c;

  public static final int abc_ratingbar_small_material = 0x7f07003d;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003e;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003f;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070040;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070041;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070042;

  public static final int abc_seekbar_thumb_material = 0x7f070043;

  public static final int abc_seekbar_tick_mark_material = 0x7f070044;

  public static final int abc_seekbar_track_material = 0x7f070045;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f070046;

  public static final int abc_spinner_textfield_background_material = 0x7f070047;

  /**
   * The value jumps from 0x7f070047 on the field above to 0x7f07004a here. IDs are therefore not
   * contiguous, and adding a fixed offset to one field's value is not a reliable way to reach the
   * next field.
   */
  public static final int abc_switch_thumb_material = 0x7f07004a;

  public static final int abc_switch_track_mtrl_alpha = 0x7f07004b;

  public static final int abc_tab_indicator_material = 0x7f07004c;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004d;

  public static final int abc_text_cursor_material = 0x7f07004e;

  /**
   * Another gap, from 0x7f07004e to 0x7f070052, with no field in between. This shows again that
   * neighbouring names need not have neighbouring numbers.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070052;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f070053;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070054;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070055;

  public static final int abc_textfield_search_material = 0x7f070056;

  public static final int abc_vector_test = 0x7f070057;

  /**
   * The value here leaps from 0x7f070057 to 0x7f0700fb. Fields are ordered by name, but the
   * numeric distance between two fields says nothing about how many entries lie between them.
   */
  public static final int avd_hide_password = 0x7f0700fb;

  public static final int avd_show_password = 0x7f0700fc;

  public static final int btn_checkbox_checked_mtrl = 0x7f07012b;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07012c;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f07012d;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07012e;

  public static final int btn_radio_off_mtrl = 0x7f070130;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070131;

  public static final int btn_radio_on_mtrl = 0x7f070132;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070133;

  public static final int design_fab_background = 0x7f070135;

  public static final int design_ic_visibility = 0x7f070136;

  public static final int design_ic_visibility_off = 0x7f070137;

  public static final int design_password_eye = 0x7f070138;

  public static final int design_snackbar_background = 0x7f070139;

  public static final int dl_alert_check_box = 0x7f07013b;

  public static final int dl_btn_bg_alert_solid = 0x7f07013c;

  public static final int dl_btn_bg_alert_stroke = 0x7f07013d;

  public static final int dl_btn_bg_border = 0x7f07013e;

  public static final int dl_btn_bg_solid = 0x7f07013f;

  public static final int dl_notify_bg = 0x7f070140;

  public static final int dl_progress_active_gradient = 0x7f070141;

  public static final int dl_progress_normal_gradient = 0x7f070142;

  public static final int dl_progress_style = 0x7f070143;

  public static final int ic_mtrl_chip_checked_black = 0x7f070184;

  public static final int ic_mtrl_chip_checked_circle = 0x7f070185;

  public static final int ic_mtrl_chip_close_circle = 0x7f070186;

  /**
   * 0x7f0701fa is followed by 0x7f070283 on the next field. Only the relative order of the values
   * holds across the whole class, not their spacing.
   */
  public static final int mtrl_tabs_default_indicator = 0x7f0701fa;

  public static final int mtz_camera_baseline = 0x7f070283;

  public static final int mtz_camera_cancel_selected = 0x7f070284;

  public static final int mtz_camera_cancel_unselected = 0x7f070285;

  public static final int mtz_camera_confirm_selected = 0x7f070286;

  public static final int mtz_camera_confirm_unselected = 0x7f070287;

  public static final int mtz_camera_native_selected = 0x7f070288;

  public static final int mtz_camera_native_unselected = 0x7f070289;

  public static final int mtz_camera_switch_selected = 0x7f07028a;

  public static final int mtz_camera_switch_unselected = 0x7f07028b;

  public static final int mtz_camera_ultra_selected = 0x7f07028c;

  public static final int mtz_camera_ultra_unselected = 0x7f07028d;

  public static final int mtz_close = 0x7f07028e;

  /**
   * From here on, values are written in decimal and no longer in hex. The sequence still
   * continues: 2131165839 equals 0x7f07028f, exactly one more than mtz_close's 0x7f07028e above.
   * The notation changes, but the numbering does not.
   */
  public static final int mtz_delay_time_close = 2131165839;

  public static final int mtz_delay_time_seven = 2131165840;

  public static final int mtz_delay_time_three = 2131165841;

  public static final int mtz_flash_off = 2131165842;

  public static final int mtz_flash_on = 2131165843;

  public static final int mtz_gallery_selected = 2131165844;

  public static final int mtz_gallery_unselected = 2131165845;

  /**
   * Each mtz_selector_ entry has an ID distinct from the mtz_camera_*_selected and *_unselected
   * IDs above. Passing one where another is expected still resolves, only to a different drawable.
   */
  public static final int mtz_selector_camera_cancel = 2131165846;

  public static final int mtz_selector_camera_confirm = 2131165847;

  public static final int mtz_selector_camera_native = 2131165848;

  public static final int mtz_selector_camera_switch = 2131165849;

  public static final int mtz_selector_camera_ultra = 2131165850;

  public static final int mtz_selector_gallery = 2131165851;

  /**
   * The mtz_shape_ entries continue the same run, 2131165852 through 2131165856, one apart each.
   * Their order follows the name sort, so mtz_shape_white_8 sorts after mtz_shape_white_16 as text
   * even though 8 is the smaller number.
   */
  public static final int mtz_shape_camera_delay = 2131165852;

  public static final int mtz_shape_camera_mode = 2131165853;

  public static final int mtz_shape_white_10 = 2131165854;

  public static final int mtz_shape_white_16 = 2131165855;

  public static final int mtz_shape_white_8 = 2131165856;

  /**
   * mtz_time_count_1 through mtz_time_count_7 hold 2131165857 through 2131165863. Right now
   * count_n equals count_1 + n - 1; for n = 4 that gives 2131165857 + 3 = 2131165860, which
   * matches the field. Such arithmetic stays correct only while these seven values stay
   * contiguous. Listing the seven constants in an array indexed by n - 1 does not depend on that.
   */
  public static final int mtz_time_count_1 = 2131165857;

  public static final int mtz_time_count_2 = 2131165858;

  public static final int mtz_time_count_3 = 2131165859;

  public static final int mtz_time_count_4 = 2131165860;

  public static final int mtz_time_count_5 = 2131165861;

  public static final int mtz_time_count_6 = 2131165862;

  public static final int mtz_time_count_7 = 2131165863;

  public static final int mtz_tips = 2131165864;

  /**
   * The value rises by two here, from 2131165864 on mtz_tips to 2131165866. Like the hex gaps
   * above, this rules out deriving a field's ID from the field before it.
   */
  public static final int navigation_empty_icon = 2131165866;

  public static final int notification_action_background = 2131165867;

  public static final int notification_bg = 2131165868;

  public static final int notification_bg_low = 2131165869;

  public static final int notification_bg_low_normal = 2131165870;

  public static final int notification_bg_low_pressed = 2131165871;

  public static final int notification_bg_normal = 2131165872;

  public static final int notification_bg_normal_pressed = 2131165873;

  public static final int notification_icon_background = 2131165874;

  public static final int notification_template_icon_bg = 2131165875;

  public static final int notification_template_icon_low_bg = 2131165876;

  public static final int notification_tile_bg = 2131165877;

  public static final int notify_panel_notification_icon_bg = 2131165878;

  /**
   * The values jump from 2131165878 to 2131165893. The tooltip entries form their own short
   * consecutive pair.
   */
  public static final int tooltip_frame_dark = 2131165893;

  public static final int tooltip_frame_light = 2131165894;

  /**
   * The web_view_ and web_webview_ entries from here to the end run consecutively from 2131165924
   * through 2131165934, one apart. Their order still follows the name sort, and names containing
   * mutil or webview are used exactly as they stand.
   */
  public static final int web_view_chooser_bg = 2131165924;

  public static final int web_view_chooser_cancel_bg = 2131165925;

  public static final int web_view_dialog_bg = 2131165926;

  public static final int web_view_dialog_cancel_bg = 2131165927;

  public static final int web_view_dialog_confirm_bg = 2131165928;

  public static final int web_view_go_to_setting_bg = 2131165929;

  public static final int web_view_loading_bg = 2131165930;

  public static final int web_view_toast_bg = 2131165931;

  public static final int web_view_toast_mutil_line_bg = 2131165932;

  public static final int web_webview_btn_close_tip_selector = 2131165933;

  public static final int web_webview_progress_style = 2131165934;

  /**
   * The private constructor blocks `new R$drawable()` from outside the class. Together with final,
   * this keeps the class a plain holder of constants with no instances.
   */
  private R$drawable() {}
}
