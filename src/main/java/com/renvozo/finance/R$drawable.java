/*
 * Holds a table of named int constants that identify drawable resources, one field per entry, in
 * the Android R-class style where code refers to an image, shape or selector by passing its int id
 * to a resource lookup instead of using its name. The class keeps no state beyond these constants,
 * and no instance can be created, so every use is a static field read. Across the whole table the
 * values rise strictly in the same order as the names sort. That makes each value distinct, so any
 * of them can serve as a switch label or a map key without collision.
 */
package com.renvozo.finance;

/**
 * Being final with only a private constructor makes the type a pure namespace: it can be neither
 * subclassed nor constructed, and its fields are reached as R$drawable.name.
 */
public final class R$drawable {
   /**
    * Each field is a constant variable, so code that reads it copies the number in when that code
    * is built. Editing a value here does not reach callers that are not rebuilt, and a number that
    * disagrees with the resource table would load the wrong drawable or fail the lookup.
    */
   public static final int abc_ab_share_pack_mtrl_alpha = 2131165193;
   public static final int abc_action_bar_item_background_material = 2131165194;
   public static final int abc_btn_borderless_material = 2131165195;
   public static final int abc_btn_check_material = 2131165196;
   public static final int abc_btn_check_material_anim = 2131165197;
   /**
    * The _000 and _015 entries take consecutive ids, 2131165198 and 2131165199, directly after
    * abc_btn_check_material_anim at 2131165197; the digits in these names are part of the name
    * only and nothing here reads them.
    */
   public static final int abc_btn_check_to_on_mtrl_000 = 2131165198;
   public static final int abc_btn_check_to_on_mtrl_015 = 2131165199;
   public static final int abc_btn_colored_material = 2131165200;
   public static final int abc_btn_default_mtrl_shape = 2131165201;
   public static final int abc_btn_radio_material = 2131165202;
   public static final int abc_btn_radio_material_anim = 2131165203;
   public static final int abc_btn_radio_to_on_mtrl_000 = 2131165204;
   public static final int abc_btn_radio_to_on_mtrl_015 = 2131165205;
   public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165206;
   public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165207;
   public static final int abc_cab_background_internal_bg = 2131165208;
   public static final int abc_cab_background_top_material = 2131165209;
   public static final int abc_cab_background_top_mtrl_alpha = 2131165210;
   public static final int abc_control_background_material = 2131165211;
   public static final int abc_dialog_material_background = 2131165212;
   public static final int abc_edit_text_material = 2131165213;
   public static final int abc_ic_ab_back_material = 2131165214;
   public static final int abc_ic_arrow_drop_right_black_24dp = 2131165215;
   public static final int abc_ic_clear_material = 2131165216;
   public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165217;
   public static final int abc_ic_go_search_api_material = 2131165218;
   public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165219;
   public static final int abc_ic_menu_cut_mtrl_alpha = 2131165220;
   public static final int abc_ic_menu_overflow_material = 2131165221;
   public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165222;
   public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165223;
   public static final int abc_ic_menu_share_mtrl_alpha = 2131165224;
   public static final int abc_ic_search_api_material = 2131165225;
   public static final int abc_ic_voice_search_api_material = 2131165226;
   public static final int abc_item_background_holo_dark = 2131165227;
   public static final int abc_item_background_holo_light = 2131165228;
   public static final int abc_list_divider_material = 2131165229;
   public static final int abc_list_divider_mtrl_alpha = 2131165230;
   public static final int abc_list_focused_holo = 2131165231;
   public static final int abc_list_longpressed_holo = 2131165232;
   public static final int abc_list_pressed_holo_dark = 2131165233;
   public static final int abc_list_pressed_holo_light = 2131165234;
   public static final int abc_list_selector_background_transition_holo_dark = 2131165235;
   public static final int abc_list_selector_background_transition_holo_light = 2131165236;
   public static final int abc_list_selector_disabled_holo_dark = 2131165237;
   public static final int abc_list_selector_disabled_holo_light = 2131165238;
   public static final int abc_list_selector_holo_dark = 2131165239;
   public static final int abc_list_selector_holo_light = 2131165240;
   public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165241;
   public static final int abc_popup_background_mtrl_mult = 2131165242;
   public static final int abc_ratingbar_indicator_material = 2131165243;
   public static final int abc_ratingbar_material = 2131165244;
   public static final int abc_ratingbar_small_material = 2131165245;
   public static final int abc_scrubber_control_off_mtrl_alpha = 2131165246;
   public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165247;
   public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165248;
   public static final int abc_scrubber_primary_mtrl_alpha = 2131165249;
   public static final int abc_scrubber_track_mtrl_alpha = 2131165250;
   public static final int abc_seekbar_thumb_material = 2131165251;
   public static final int abc_seekbar_tick_mark_material = 2131165252;
   public static final int abc_seekbar_track_material = 2131165253;
   public static final int abc_spinner_mtrl_am_alpha = 2131165254;
   public static final int abc_spinner_textfield_background_material = 2131165255;
   /**
    * The ids jump here from 2131165255 to 2131165258, a step of 3, so the table is not one
    * contiguous run. Reach an entry only through its named field, never by adding an offset to a
    * neighbour's id.
    */
   public static final int abc_switch_thumb_material = 2131165258;
   public static final int abc_switch_track_mtrl_alpha = 2131165259;
   public static final int abc_tab_indicator_material = 2131165260;
   public static final int abc_tab_indicator_mtrl_alpha = 2131165261;
   public static final int abc_text_cursor_material = 2131165262;
   /**
    * Another jump, from 2131165262 on the line above to 2131165266, a step of 4; the same rule
    * against id arithmetic applies.
    */
   public static final int abc_textfield_activated_mtrl_alpha = 2131165266;
   public static final int abc_textfield_default_mtrl_alpha = 2131165267;
   public static final int abc_textfield_search_activated_mtrl_alpha = 2131165268;
   public static final int abc_textfield_search_default_mtrl_alpha = 2131165269;
   public static final int abc_textfield_search_material = 2131165270;
   public static final int abc_vector_test = 2131165271;
   /**
    * The avd_ pair opens a new block at 2131165435, well above the last abc_ value of 2131165271.
    * Ascending order still holds across blocks, so sorting entries by id gives the same order as
    * sorting them by name.
    */
   public static final int avd_hide_password = 2131165435;
   public static final int avd_show_password = 2131165436;
   /**
    * The checked and unchecked entries and the two transition entries between them each have their
    * own id. Code that switches between these states must name each field rather than derive one
    * from another; note that 2131165487 is skipped before btn_radio_off_mtrl.
    */
   public static final int btn_checkbox_checked_mtrl = 2131165483;
   public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165484;
   public static final int btn_checkbox_unchecked_mtrl = 2131165485;
   public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165486;
   public static final int btn_radio_off_mtrl = 2131165488;
   public static final int btn_radio_off_to_on_mtrl_animation = 2131165489;
   public static final int btn_radio_on_mtrl = 2131165490;
   public static final int btn_radio_on_to_off_mtrl_animation = 2131165491;
   /**
    * The five design_ entries run without a gap from 2131165493 to 2131165497.
    */
   public static final int design_fab_background = 2131165493;
   public static final int design_ic_visibility = 2131165494;
   public static final int design_ic_visibility_off = 2131165495;
   public static final int design_password_eye = 2131165496;
   public static final int design_snackbar_background = 2131165497;
   public static final int ic_mtrl_chip_checked_black = 2131165572;
   public static final int ic_mtrl_chip_checked_circle = 2131165573;
   public static final int ic_mtrl_chip_close_circle = 2131165574;
   /**
    * The mtf_ entries form the largest block: 35 fields from 2131165640 to 2131165674 with no gap,
    * so within this block neighbours differ by exactly 1. For example, mtf_camera is 2131165640
    * plus 11, which is 2131165651. This holds only inside the block and must not be assumed across
    * block edges.
    */
   public static final int mtf_auth_back = 2131165640;
   public static final int mtf_auth_captcha_input_item_line_background_drawable = 2131165641;
   public static final int mtf_auth_entrance_dialog_background_drawable = 2131165642;
   public static final int mtf_auth_entrance_dialog_left_button_background_drawable = 2131165643;
   public static final int mtf_auth_entrance_dialog_right_button_background_drawable = 2131165644;
   public static final int mtf_auth_exit = 2131165645;
   public static final int mtf_auth_submit_background_drawable = 2131165646;
   public static final int mtf_bg_permission_dialog = 2131165647;
   public static final int mtf_btn_bg = 2131165648;
   public static final int mtf_button_half_selector = 2131165649;
   public static final int mtf_button_selector = 2131165650;
   public static final int mtf_camera = 2131165651;
   public static final int mtf_card_back = 2131165652;
   public static final int mtf_card_bg = 2131165653;
   public static final int mtf_card_front = 2131165654;
   public static final int mtf_close = 2131165655;
   public static final int mtf_common_error = 2131165656;
   public static final int mtf_default_avatar = 2131165657;
   public static final int mtf_default_red_envelope = 2131165658;
   public static final int mtf_edit_text_clear = 2131165659;
   public static final int mtf_input_phone_bg = 2131165660;
   public static final int mtf_left_icon = 2131165661;
   public static final int mtf_question_mark = 2131165662;
   public static final int mtf_radio_button_selector = 2131165663;
   public static final int mtf_rb_checked = 2131165664;
   public static final int mtf_rb_unchecked = 2131165665;
   public static final int mtf_red_envelope_get = 2131165666;
   public static final int mtf_red_envelope_shape = 2131165667;
   public static final int mtf_reupload = 2131165668;
   public static final int mtf_shape_gray_12 = 2131165669;
   public static final int mtf_shape_gray_8 = 2131165670;
   public static final int mtf_shape_white_12 = 2131165671;
   public static final int mtf_shape_white_14 = 2131165672;
   public static final int mtf_shape_white_half_12 = 2131165673;
   public static final int mtf_shoot_skill = 2131165674;
   /**
    * mtrl_tabs_default_indicator stands alone at 2131165690, between the mtf_ block ending at
    * 2131165674 and navigation_empty_icon at 2131165866.
    */
   public static final int mtrl_tabs_default_indicator = 2131165690;
   public static final int navigation_empty_icon = 2131165866;
   /**
    * The notification_ entries and notify_panel_notification_icon_bg continue the run from
    * navigation_empty_icon without a gap, 2131165866 through 2131165878. They sort before notify_
    * because "notifi" comes before "notify".
    */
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
    * The dark and light tooltip frames are separate ids, 2131165893 and 2131165894; picking
    * between them is the caller's job, since this class holds no selection logic.
    */
   public static final int tooltip_frame_dark = 2131165893;
   public static final int tooltip_frame_light = 2131165894;
   /**
    * The web_view_, web_webview_ and webview_ prefixes sort in that order because "_" comes before
    * "v" and "v" before "w". Their twelve ids run without a gap from 2131165924 to 2131165935,
    * which is the largest value in the class.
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
   public static final int webview_permission_tip_bg = 2131165935;

   /**
    * Private and empty, so no instance can exist; none is needed, because every member is a static
    * constant.
    */
   private R$drawable() {
   }
}
