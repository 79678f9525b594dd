/*
 * Gives each drawable resource name a fixed int identifier, one public static final field per
 * name, collected in a class that holds no other state and has no methods besides its private
 * constructor. The class performs no lookup and no work at run time; it only supplies numbers that
 * other code reads by field name. Values rise strictly from the first field to the last, from
 * 2131165193 to 2131165935, so no two names share a number. Across that span of 743 numbers, 418
 * fields are defined, so the sequence contains gaps, and position in the file is not a reliable
 * way to compute a value.
 */
package com.renvozo.library.mtsubxml;

/**
 * Declared final, so no class can extend it. Every initializer is an int literal, which makes each
 * field a compile-time constant. Code compiled against this class therefore embeds the number
 * itself rather than a reference to the field. Editing a value here does not reach classes already
 * compiled against the old number; they keep the old value until they are rebuilt as well.
 */
public final class R$drawable {
  /**
   * The abc entries that begin here form one gapless run of 79 fields on the 79 numbers 2131165193
   * through 2131165271, ending at abc_vector_test. The account entries continue it without a
   * break: account_authenticator at 2131165272 is exactly one above the last abc value.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165193;
  
  /**
   * As compile-time constants, these fields can serve as case labels in a switch over an int. That
   * works only while every value stays distinct, because a switch with two equal case labels does
   * not compile.
   */
  public static final int abc_action_bar_item_background_material = 2131165194;
  
  public static final int abc_btn_borderless_material = 2131165195;
  
  public static final int abc_btn_check_material = 2131165196;
  
  public static final int abc_btn_check_material_anim = 2131165197;
  
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165198;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165199;
  
  public static final int abc_btn_colored_material = 2131165200;
  
  public static final int abc_btn_default_mtrl_shape = 2131165201;
  
  public static final int abc_btn_radio_material = 2131165202;
  
  public static final int abc_btn_radio_material_anim = 2131165203;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165204;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165205;
  
  /**
   * The name suffix jumps from 00001 here to 00012 on the next field, yet the values are adjacent,
   * 2131165206 and 2131165207. Digits inside a name bear no arithmetic relation to the identifier,
   * so nothing about the suffix can be read back from the number, or the reverse.
   */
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
  
  public static final int abc_star_black_48dp = 2131165256;
  
  public static final int abc_star_half_black_48dp = 2131165257;
  
  public static final int abc_switch_thumb_material = 2131165258;
  
  public static final int abc_switch_track_mtrl_alpha = 2131165259;
  
  public static final int abc_tab_indicator_material = 2131165260;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131165261;
  
  public static final int abc_text_cursor_material = 2131165262;
  
  public static final int abc_text_select_handle_left_mtrl = 2131165263;
  
  public static final int abc_text_select_handle_middle_mtrl = 2131165264;
  
  public static final int abc_text_select_handle_right_mtrl = 2131165265;
  
  public static final int abc_textfield_activated_mtrl_alpha = 2131165266;
  
  public static final int abc_textfield_default_mtrl_alpha = 2131165267;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165268;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 2131165269;
  
  public static final int abc_textfield_search_material = 2131165270;
  
  public static final int abc_vector_test = 2131165271;
  
  /**
   * The account entries fill 2131165272 through 2131165294, 23 fields for 23 numbers. The meltaza
   * entries then pick up at 2131165295, directly after account_verify_code_item_bg, so the run
   * stays unbroken from the first field of the class.
   */
  public static final int account_authenticator = 2131165272;
  
  public static final int account_b2000000_32_bg = 2131165273;
  
  public static final int account_common_aeafb7_30 = 2131165274;
  
  public static final int account_login_bg = 2131165275;
  
  public static final int account_logo = 2131165276;
  
  public static final int account_mt_icon = 2131165277;
  
  public static final int account_permission_tip_bg = 2131165278;
  
  public static final int account_question_mark_circle = 2131165279;
  
  public static final int account_sdk_ad_login_btn_bg = 2131165280;
  
  public static final int account_sdk_ad_login_screen_bg_1 = 2131165281;
  
  public static final int account_sdk_icons_community_text_down = 2131165282;
  
  public static final int account_sdk_icons_community_text_up = 2131165283;
  
  public static final int account_sdk_login_sceen_bg = 2131165284;
  
  public static final int account_sdk_more_login_method_arrow = 2131165285;
  
  public static final int account_sdk_more_login_method_bg = 2131165286;
  
  public static final int account_sdk_no_email_verification_code_received = 2131165287;
  
  public static final int account_sdk_no_mobile_phone_verification_code_received = 2131165288;
  
  public static final int account_sdk_recent_mask_bg = 2131165289;
  
  public static final int account_small_logo = 2131165290;
  
  public static final int account_storke_cccccc_4_bg = 2131165291;
  
  public static final int account_third_party_bg = 2131165292;
  
  public static final int account_triangle_down = 2131165293;
  
  public static final int account_verify_code_item_bg = 2131165294;
  
  /**
   * From here to meltaza_login_clear_ic, the values climb by one per field: 70 fields covering
   * 2131165295 through 2131165364. This is the last point where every field from the top of the
   * class can be reached by counting up from 2131165193.
   */
  public static final int meltaza_3f66ff_20_bg = 2131165295;
  
  public static final int meltaza_3f66ff_8_bg = 2131165296;
  
  public static final int meltaza_ad_login_close_ic = 2131165297;
  
  public static final int meltaza_back_white_normal = 2131165298;
  
  public static final int meltaza_back_white_press = 2131165299;
  
  public static final int meltaza_back_white_sel = 2131165300;
  
  public static final int meltaza_bg_last_login_arrow_tip = 2131165301;
  
  public static final int meltaza_bg_select_dialog = 2131165302;
  
  public static final int meltaza_btn_blue_selector = 2131165303;
  
  public static final int meltaza_btn_white_selector = 2131165304;
  
  public static final int meltaza_button_border_bg = 2131165305;
  
  public static final int meltaza_button_solid_bg = 2131165306;
  
  public static final int meltaza_camera_flash_ic_normal = 2131165307;
  
  public static final int meltaza_camera_flash_ic_selected = 2131165308;
  
  public static final int meltaza_camera_focus_bg = 2131165309;
  
  public static final int meltaza_camera_take_normal = 2131165310;
  
  public static final int meltaza_camera_take_press = 2131165311;
  
  public static final int meltaza_camera_take_sel = 2131165312;
  
  public static final int meltaza_camera_torch_btn_bg_sel = 2131165313;
  
  public static final int meltaza_card_back_ic = 2131165314;
  
  public static final int meltaza_card_face_ic = 2131165315;
  
  public static final int meltaza_checkbox_checked = 2131165316;
  
  public static final int meltaza_close = 2131165317;
  
  public static final int meltaza_close_sel = 2131165318;
  
  public static final int meltaza_common_button_sel = 2131165319;
  
  public static final int meltaza_common_button_shape = 2131165320;
  
  public static final int meltaza_common_button_stroke = 2131165321;
  
  public static final int meltaza_common_dialog_bg = 2131165322;
  
  public static final int meltaza_common_dialog_window_bg = 2131165323;
  
  public static final int meltaza_common_ripple_bound_sel = 2131165324;
  
  public static final int meltaza_cursor_color = 2131165325;
  
  public static final int meltaza_cursor_drawable = 2131165326;
  
  public static final int meltaza_default_head_ic = 2131165327;
  
  public static final int meltaza_dialog_bg = 2131165328;
  
  public static final int meltaza_dialog_bg_shape = 2131165329;
  
  public static final int meltaza_dialog_button_negative_sel = 2131165330;
  
  public static final int meltaza_dialog_button_negative_shape = 2131165331;
  
  public static final int meltaza_dialog_button_positive_sel = 2131165332;
  
  public static final int meltaza_dialog_button_positive_shape = 2131165333;
  
  public static final int meltaza_dialog_close_ic = 2131165334;
  
  public static final int meltaza_f7f7f8_20_bg = 2131165335;
  
  public static final int meltaza_f7f7f8_8_bg = 2131165336;
  
  public static final int meltaza_faq_list_divider = 2131165337;
  
  public static final int meltaza_help_popwindow_bg = 2131165338;
  
  public static final int meltaza_ic_ad_phone_edit = 2131165339;
  
  public static final int meltaza_ic_btn_blue_normal = 2131165340;
  
  public static final int meltaza_ic_btn_blue_press = 2131165341;
  
  public static final int meltaza_ic_btn_white_normal = 2131165342;
  
  public static final int meltaza_ic_btn_white_press = 2131165343;
  
  public static final int meltaza_ic_left_cell_arrow = 2131165344;
  
  public static final int meltaza_ic_phone_edit = 2131165345;
  
  public static final int meltaza_ic_search_black = 2131165346;
  
  public static final int meltaza_ic_search_clear = 2131165347;
  
  public static final int meltaza_icon_huawei = 2131165348;
  
  public static final int meltaza_imgbtn_bottom = 2131165349;
  
  public static final int meltaza_imgbtn_bottom_nomal = 2131165350;
  
  public static final int meltaza_imgbtn_bottom_selected = 2131165351;
  
  public static final int meltaza_imgbtn_selection_divider = 2131165352;
  
  public static final int meltaza_imgbtn_top = 2131165353;
  
  public static final int meltaza_imgbtn_top_nomal = 2131165354;
  
  public static final int meltaza_imgbtn_top_selected = 2131165355;
  
  public static final int meltaza_list_divider = 2131165356;
  
  public static final int meltaza_list_item_bg = 2131165357;
  
  public static final int meltaza_loading_anim = 2131165358;
  
  public static final int meltaza_loading_ic = 2131165359;
  
  public static final int meltaza_loading_shape = 2131165360;
  
  public static final int meltaza_login_agree_rule_sel = 2131165361;
  
  public static final int meltaza_login_apple_ic_small = 2131165362;
  
  public static final int meltaza_login_areacode_select = 2131165363;
  
  public static final int meltaza_login_clear_ic = 2131165364;
  
  /**
   * The first break in the sequence. This value is 2131165367, three above meltaza_login_clear_ic
   * at 2131165364, so no field here holds 2131165365 or 2131165366. This is the 173rd field, which
   * is index 172 counted from 0. Adding 172 to 2131165193 gives 2131165365, two short of the real
   * value. Any offset scheme that assumes one number per field is off by two from this entry
   * onward.
   */
  public static final int meltaza_login_confirm_false = 2131165367;
  
  public static final int meltaza_login_confirm_sel = 2131165368;
  
  public static final int meltaza_login_confirm_true = 2131165369;
  
  public static final int meltaza_login_email_ic = 2131165370;
  
  public static final int meltaza_login_email_ic_black = 2131165371;
  
  public static final int meltaza_login_facebook_ic = 2131165372;
  
  public static final int meltaza_login_facebook_ic_black = 2131165373;
  
  public static final int meltaza_login_facebook_shape = 2131165374;
  
  public static final int meltaza_login_forget_password = 2131165375;
  
  public static final int meltaza_login_google_ic = 2131165376;
  
  public static final int meltaza_login_google_ic_black = 2131165377;
  
  public static final int meltaza_login_google_shape = 2131165378;
  
  public static final int meltaza_login_huawei_ic_black = 2131165379;
  
  public static final int meltaza_login_loading_shape = 2131165380;
  
  public static final int meltaza_login_logo = 2131165381;
  
  public static final int meltaza_login_more_ic = 2131165382;
  
  public static final int meltaza_login_more_ic_black = 2131165383;
  
  public static final int meltaza_login_more_shape = 2131165384;
  
  public static final int meltaza_login_password_hide = 2131165385;
  
  public static final int meltaza_login_password_open = 2131165386;
  
  public static final int meltaza_login_password_selector = 2131165387;
  
  public static final int meltaza_login_phone_error = 2131165388;
  
  public static final int meltaza_login_phone_ic = 2131165389;
  
  public static final int meltaza_login_phone_ic_black = 2131165390;
  
  public static final int meltaza_login_phone_true = 2131165391;
  
  public static final int meltaza_login_qq_ic = 2131165392;
  
  public static final int meltaza_login_qq_ic_black = 2131165393;
  
  public static final int meltaza_login_qq_shape = 2131165394;
  
  public static final int meltaza_login_rule_agree_selected = 2131165395;
  
  public static final int meltaza_login_rule_agree_unselected = 2131165396;
  
  public static final int meltaza_login_sina_ic = 2131165397;
  
  public static final int meltaza_login_sina_ic_black = 2131165398;
  
  public static final int meltaza_login_sms_ic = 2131165399;
  
  public static final int meltaza_login_sms_ic_black = 2131165400;
  
  public static final int meltaza_login_switch_ic = 2131165401;
  
  public static final int meltaza_login_tip_bg_shape = 2131165402;
  
  public static final int meltaza_login_wechat_ic = 2131165403;
  
  public static final int meltaza_login_wechat_ic_black = 2131165404;
  
  public static final int meltaza_login_wechat_shape = 2131165405;
  
  public static final int meltaza_login_yy_live = 2131165406;
  
  public static final int meltaza_login_yy_live_ic_black = 2131165407;
  
  public static final int meltaza_md_back_ic_a = 2131165408;
  
  public static final int meltaza_md_back_ic_b = 2131165409;
  
  public static final int meltaza_mtrl_back_sel = 2131165410;
  
  public static final int meltaza_operator_login_tips = 2131165411;
  
  public static final int meltaza_query_bind_method = 2131165412;
  
  public static final int meltaza_query_login_method = 2131165413;
  
  public static final int meltaza_recent_item_bg = 2131165414;
  
  public static final int meltaza_ripple_boundless_sel = 2131165415;
  
  public static final int meltaza_ripple_transparent_boundless_sel = 2131165416;
  
  /**
   * Closes a second gapless run of 51 fields, 2131165367 through 2131165417. The entries right
   * after it mix two name prefixes while their values keep rising by one.
   */
  public static final int meltaza_select_dialog_bottom_sel = 2131165417;
  
  /**
   * The prefix changes to accountsdk here. Still, the value 2131165418 directly follows
   * meltaza_select_dialog_bottom_sel, and the next field returns to meltaza at 2131165419. Order
   * in this class follows the numbers, not the prefixes, so the fields that share a prefix do not
   * form one contiguous range of values.
   */
  public static final int accountsdk_shadow_00f7f7f8_f7f8f8_8_bg = 2131165418;
  
  public static final int meltaza_shape_rect_bg_white_radius_8 = 2131165419;
  
  public static final int accountsdk_stroke_3f66ff_30_bg = 2131165420;
  
  /**
   * This value is 2131165422, two above accountsdk_stroke_3f66ff_30_bg at 2131165420, so
   * 2131165421 has no field here. The eight fields from here down to meltaza_white_12_bg then rise
   * by one each, ending at 2131165429.
   */
  public static final int meltaza_stroke_white_40_bg = 2131165422;
  
  public static final int meltaza_upgrade_data_dialog_bg = 2131165423;
  
  public static final int meltaza_upgrade_data_dialog_text_shape = 2131165424;
  
  public static final int meltaza_upgrade_data_gender_m = 2131165425;
  
  public static final int meltaza_upgrade_data_gender_w = 2131165426;
  
  public static final int meltaza_verify_border = 2131165427;
  
  public static final int meltaza_webview_progress_style = 2131165428;
  
  public static final int meltaza_white_12_bg = 2131165429;
  
  /**
   * A wide jump: 2131165483 is 54 above the previous field's 2131165429. The btn_checkbox entries
   * that start here take four consecutive numbers, up to 2131165486.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165483;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165484;
  
  public static final int btn_checkbox_unchecked_mtrl = 2131165485;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165486;
  
  /**
   * Starts at 2131165488, two above the last checkbox entry, so 2131165487 has no field. The four
   * btn_radio entries then run to 2131165491 with no further gap.
   */
  public static final int btn_radio_off_mtrl = 2131165488;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 2131165489;
  
  public static final int btn_radio_on_mtrl = 2131165490;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 2131165491;
  
  /**
   * The ic_account entries begin at 2131165521, 30 above btn_radio_on_to_off_mtrl_animation. They
   * run consecutively for six fields, up to 2131165526, before the break at the sms entry.
   */
  public static final int ic_account_email_white = 2131165521;
  
  public static final int ic_account_facebook_white = 2131165522;
  
  public static final int ic_account_google_white = 2131165523;
  
  public static final int ic_account_huawei_white = 2131165524;
  
  public static final int ic_account_phone_white = 2131165525;
  
  public static final int ic_account_qq_white = 2131165526;
  
  /**
   * Jumps to 2131165529, three above the entry before it, so 2131165527 and 2131165528 have no
   * field here. This field and the next two then sit on consecutive numbers through 2131165531.
   */
  public static final int ic_account_sms_white = 2131165529;
  
  public static final int ic_account_wechat_white = 2131165530;
  
  public static final int ic_account_weibo_white = 2131165531;
  
  /**
   * 2131165538 is seven above the previous value, 2131165531. From here up to the talnenix
   * entries, each field is separated from both of its neighbours by a gap.
   */
  public static final int ic_arrow_right_24 = 2131165538;
  
  /**
   * Sits at 2131165560, 22 above ic_arrow_right_24 and 43 below the next field. With gaps on both
   * sides, its value cannot be reached by an offset from any neighbour and must be referenced by
   * name.
   */
  public static final int ic_launcher = 2131165560;
  
  /**
   * The last field before the talnenix entries, at 2131165603. The next value, 2131165691, is 88
   * higher, the widest gap between neighbouring fields in the class.
   */
  public static final int icon_account_add_white = 2131165603;
  
  /**
   * The talnenix entries form one run of consecutive values from 2131165691 to 2131165826 with no
   * gaps. Still, do not derive one from another by offset; a new resource sorted into the run
   * would shift every later value.
   */
  public static final int talnenix_comm_image_holder_r_thumbnail = 2131165691;
  
  public static final int talnenix_md_bg_item = 2131165692;
  
  public static final int talnenix_md_bg_scart = 2131165693;
  
  public static final int talnenix_md_bg_sub = 2131165694;
  
  public static final int talnenix_md_bg_sub2 = 2131165695;
  
  public static final int talnenix_md_bg_sub_bg = 2131165696;
  
  public static final int talnenix_md_bg_sub_bg2 = 2131165697;
  
  public static final int talnenix_shape_bg_toast = 2131165698;
  
  public static final int talnenix_vip__bg_badge_line = 2131165699;
  
  public static final int talnenix_vip__bg_common_dialog_alter = 2131165700;
  
  public static final int talnenix_vip__bg_common_line = 2131165701;
  
  public static final int talnenix_vip__bg_item_vip_sub_potion_select = 2131165702;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_background = 2131165703;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_background_2c = 2131165704;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_background_2c_page = 2131165705;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_background_meidou_2c = 2131165706;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_background_page = 2131165707;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_background_sw_2c_page = 2131165708;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_background_sw_page = 2131165709;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_background_sw_page_s = 2131165710;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_background_sw_thumb = 2131165711;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_button_background = 2131165712;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_button_background_2c = 2131165713;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_meidou_background = 2131165714;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_xbox_select = 2131165715;
  
  public static final int talnenix_vip__bg_item_vip_sub_products_xbox_select_page = 2131165716;
  
  public static final int talnenix_vip__bg_item_vip_sub_tip = 2131165717;
  
  public static final int talnenix_vip__bg_md_item_invalid = 2131165718;
  
  public static final int talnenix_vip__bg_md_item_own = 2131165719;
  
  /**
   * Although the name ends in null, the value 2131165720 is an ordinary nonzero identifier like
   * every other field here. No field in this class equals 0, so a caller holding 0 never matches
   * any name defined here.
   */
  public static final int talnenix_vip__bg_null = 2131165720;
  
  public static final int talnenix_vip__bg_redeem_dialog_user = 2131165721;
  
  public static final int talnenix_vip__bg_redeem_dialog_user2 = 2131165722;
  
  public static final int talnenix_vip__bg_retain_dialog_alter = 2131165723;
  
  public static final int talnenix_vip__bg_segmented_control_first = 2131165724;
  
  public static final int talnenix_vip__bg_segmented_control_last = 2131165725;
  
  public static final int talnenix_vip__bg_vip_sub_agreement_check = 2131165726;
  
  public static final int talnenix_vip__bg_vip_sub_agreement_check_bg_iab = 2131165727;
  
  public static final int talnenix_vip__bg_vip_sub_agreement_check_iab = 2131165728;
  
  public static final int talnenix_vip__bg_vip_sub_agreement_check_meidou = 2131165729;
  
  public static final int talnenix_vip__bg_vip_sub_background = 2131165730;
  
  public static final int talnenix_vip__bg_vip_sub_banner = 2131165731;
  
  public static final int talnenix_vip__bg_vip_sub_banner_item_default_background = 2131165732;
  
  public static final int talnenix_vip__bg_vip_sub_bb = 2131165733;
  
  public static final int talnenix_vip__bg_vip_sub_check_level_up = 2131165734;
  
  public static final int talnenix_vip__bg_vip_sub_checkbox = 2131165735;
  
  public static final int talnenix_vip__bg_vip_sub_checkbox_bg_iab_s = 2131165736;
  
  public static final int talnenix_vip__bg_vip_sub_checkbox_bg_iab_uns = 2131165737;
  
  public static final int talnenix_vip__bg_vip_sub_checkbox_cancel = 2131165738;
  
  public static final int talnenix_vip__bg_vip_sub_checkbox_iab = 2131165739;
  
  public static final int talnenix_vip__bg_vip_sub_checkbox_level_up = 2131165740;
  
  public static final int talnenix_vip__bg_vip_sub_checkbox_meidou = 2131165741;
  
  public static final int talnenix_vip__bg_vip_sub_checkbox_unselectable = 2131165742;
  
  public static final int talnenix_vip__bg_vip_sub_close = 2131165743;
  
  public static final int talnenix_vip__bg_vip_sub_close1 = 2131165744;
  
  public static final int talnenix_vip__bg_vip_sub_close2 = 2131165745;
  
  public static final int talnenix_vip__bg_vip_sub_close_page = 2131165746;
  
  public static final int talnenix_vip__bg_vip_sub_common_dialog_alert2_bg = 2131165747;
  
  public static final int talnenix_vip__bg_vip_sub_confirm = 2131165748;
  
  public static final int talnenix_vip__bg_vip_sub_cover_end_on_modal = 2131165749;
  
  public static final int talnenix_vip__bg_vip_sub_cover_end_on_modal_2c = 2131165750;
  
  public static final int talnenix_vip__bg_vip_sub_cover_on_modal = 2131165751;
  
  public static final int talnenix_vip__bg_vip_sub_cover_on_modal_2c = 2131165752;
  
  public static final int talnenix_vip__bg_vip_sub_dialog_bottom_bg = 2131165753;
  
  public static final int talnenix_vip__bg_vip_sub_dialog_card = 2131165754;
  
  public static final int talnenix_vip__bg_vip_sub_dialog_card2 = 2131165755;
  
  public static final int talnenix_vip__bg_vip_sub_dialog_card3 = 2131165756;
  
  public static final int talnenix_vip__bg_vip_sub_dialog_card_buy = 2131165757;
  
  public static final int talnenix_vip__bg_vip_sub_disable = 2131165758;
  
  public static final int talnenix_vip__bg_vip_sub_disable2 = 2131165759;
  
  public static final int talnenix_vip__bg_vip_sub_exception = 2131165760;
  
  public static final int talnenix_vip__bg_vip_sub_loading_background = 2131165761;
  
  public static final int talnenix_vip__bg_vip_sub_manager = 2131165762;
  
  public static final int talnenix_vip__bg_vip_sub_manager_close = 2131165763;
  
  public static final int talnenix_vip__bg_vip_sub_md = 2131165764;
  
  public static final int talnenix_vip__bg_vip_sub_merber = 2131165765;
  
  public static final int talnenix_vip__bg_vip_sub_merber_gotit = 2131165766;
  
  public static final int talnenix_vip__bg_vip_sub_my_background = 2131165767;
  
  public static final int talnenix_vip__bg_vip_sub_page_banner_bottom = 2131165768;
  
  public static final int talnenix_vip__bg_vip_sub_page_banner_bottom_2c = 2131165769;
  
  public static final int talnenix_vip__bg_vip_sub_point = 2131165770;
  
  public static final int talnenix_vip__bg_vip_sub_product_banner = 2131165771;
  
  public static final int talnenix_vip__bg_vip_sub_product_base_ll = 2131165772;
  
  public static final int talnenix_vip__bg_vip_sub_product_base_ll_2c = 2131165773;
  
  public static final int talnenix_vip__bg_vip_sub_product_base_ll_2c_meidou = 2131165774;
  
  public static final int talnenix_vip__bg_vip_sub_product_base_ll_meidou = 2131165775;
  
  /**
   * This field and the next, product_btn and product_btn_2c, hold 2131165776 and 2131165777. The
   * pairing exists only in the names; nothing in the class links the two, so a caller that wants
   * the _2c variant must name that field rather than add 1 to the base value.
   */
  public static final int talnenix_vip__bg_vip_sub_product_btn = 2131165776;
  
  public static final int talnenix_vip__bg_vip_sub_product_btn_2c = 2131165777;
  
  public static final int talnenix_vip__bg_vip_sub_product_explain_end = 2131165778;
  
  public static final int talnenix_vip__bg_vip_sub_product_explain_end_2c = 2131165779;
  
  public static final int talnenix_vip__bg_vip_sub_product_explain_top = 2131165780;
  
  public static final int talnenix_vip__bg_vip_sub_product_explain_top_2c = 2131165781;
  
  public static final int talnenix_vip__bg_vip_sub_product_fixedsheet_end = 2131165782;
  
  public static final int talnenix_vip__bg_vip_sub_product_fixedsheet_end_2c = 2131165783;
  
  public static final int talnenix_vip__bg_vip_sub_product_fixedsheet_top = 2131165784;
  
  public static final int talnenix_vip__bg_vip_sub_product_fixedsheet_top_2c = 2131165785;
  
  public static final int talnenix_vip__bg_vip_sub_product_ok_2c_meidou = 2131165786;
  
  public static final int talnenix_vip__bg_vip_sub_product_ok_meidou = 2131165787;
  
  public static final int talnenix_vip__bg_vip_sub_product_option = 2131165788;
  
  public static final int talnenix_vip__bg_vip_sub_product_option_tv = 2131165789;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner = 2131165790;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner_2c = 2131165791;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner_2c_meidou = 2131165792;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner_2c_meidou_2 = 2131165793;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner_2c_page = 2131165794;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner_2c_page_bb = 2131165795;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner_2c_page_bb_s = 2131165796;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner_meidou = 2131165797;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner_meidou_2 = 2131165798;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner_page = 2131165799;
  
  public static final int talnenix_vip__bg_vip_sub_product_promotion_banner_page_bb = 2131165800;
  
  public static final int talnenix_vip__bg_vip_sub_product_right = 2131165801;
  
  public static final int talnenix_vip__bg_vip_sub_product_right_2c = 2131165802;
  
  public static final int talnenix_vip__bg_vip_sub_product_submit = 2131165803;
  
  public static final int talnenix_vip__bg_vip_sub_product_submit_2c = 2131165804;
  
  /**
   * Shows why the suffixes give no fixed offset. submit is 2131165803 and submit_2c is 2131165804,
   * yet submit_meidou is 2131165807 and submit_page is 2131165808, four and five above the base,
   * because this field and submit_2c_page sit between them.
   */
  public static final int talnenix_vip__bg_vip_sub_product_submit_2c_meidou = 2131165805;
  
  public static final int talnenix_vip__bg_vip_sub_product_submit_2c_page = 2131165806;
  
  public static final int talnenix_vip__bg_vip_sub_product_submit_meidou = 2131165807;
  
  public static final int talnenix_vip__bg_vip_sub_product_submit_page = 2131165808;
  
  public static final int talnenix_vip__bg_vip_sub_product_sw_ll = 2131165809;
  
  public static final int talnenix_vip__bg_vip_sub_product_time = 2131165810;
  
  public static final int talnenix_vip__bg_vip_sub_product_time_2c = 2131165811;
  
  public static final int talnenix_vip__bg_vip_sub_product_top_ll = 2131165812;
  
  public static final int talnenix_vip__bg_vip_sub_product_top_ll_2c = 2131165813;
  
  public static final int talnenix_vip__bg_vip_sub_product_zs_bg = 2131165814;
  
  public static final int talnenix_vip__bg_vip_sub_product_zs_bg_2c = 2131165815;
  
  public static final int talnenix_vip__bg_vip_sub_profile = 2131165816;
  
  public static final int talnenix_vip__bg_vip_sub_protocol_agreement_tips = 2131165817;
  
  public static final int talnenix_vip__bg_vip_sub_redeem_dialog_et_bg = 2131165818;
  
  public static final int talnenix_vip__bg_vip_sub_redeem_dialog_layout = 2131165819;
  
  public static final int talnenix_vip__bg_vip_sub_tip_join = 2131165820;
  
  public static final int talnenix_vip__bg_vip_sub_try = 2131165821;
  
  public static final int talnenix_vip__ic_dialog_commom_close = 2131165822;
  
  public static final int talnenix_vip__pay_channel_btn_bg = 2131165823;
  
  public static final int talnenix_vip__pay_channel_main_badge = 2131165824;
  
  public static final int talnenix_vip__shape_common_dialog_cancel_btn_bg = 2131165825;
  
  /**
   * Ends the talnenix run at 2131165826. Counting from 2131165691, that makes 136 fields on 136
   * numbers.
   */
  public static final int talnenix_vip__shape_common_dialog_confirm_btn_bg = 2131165826;
  
  /**
   * The run resumes at 2131165867, 41 above the last talnenix value. The notification entries that
   * follow are consecutive up to 2131165878.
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
  
  /**
   * Ends the notification run at 2131165878, twelve fields counted from 2131165867. The next field
   * lies 15 higher.
   */
  public static final int notify_panel_notification_icon_bg = 2131165878;
  
  /**
   * The tooltip pair sits on 2131165893 and 2131165894, adjacent to each other but 15 above
   * notify_panel_notification_icon_bg.
   */
  public static final int tooltip_frame_dark = 2131165893;
  
  public static final int tooltip_frame_light = 2131165894;
  
  /**
   * The upsdk entries start at 2131165913, 19 above tooltip_frame_light. The first two are
   * adjacent; the third skips a number.
   */
  public static final int upsdk_btn_emphasis_normal_layer = 2131165913;
  
  public static final int upsdk_cancel_normal = 2131165914;
  
  /**
   * 2131165916 is two above upsdk_cancel_normal, so 2131165915 has no field here.
   * upsdk_update_all_button then follows at 2131165917.
   */
  public static final int upsdk_third_download_bg = 2131165916;
  
  public static final int upsdk_update_all_button = 2131165917;
  
  /**
   * The web_view entries begin at 2131165924, seven above the last upsdk value. They take nine
   * consecutive numbers, through web_view_toast_mutil_line_bg at 2131165932.
   */
  public static final int web_view_chooser_bg = 2131165924;
  
  public static final int web_view_chooser_cancel_bg = 2131165925;
  
  public static final int web_view_dialog_bg = 2131165926;
  
  public static final int web_view_dialog_cancel_bg = 2131165927;
  
  public static final int web_view_dialog_confirm_bg = 2131165928;
  
  public static final int web_view_go_to_setting_bg = 2131165929;
  
  public static final int web_view_loading_bg = 2131165930;
  
  public static final int web_view_toast_bg = 2131165931;
  
  /**
   * Last of the consecutive web_view entries. The field after it uses the prefix webview without
   * an underscore and sits three higher, so matching names on web_view_ does not find it.
   */
  public static final int web_view_toast_mutil_line_bg = 2131165932;
  
  /**
   * The highest value in the class, 2131165935, three above the previous field. A constant placed
   * after it needs a larger value to keep the ascending order that every field above follows.
   */
  public static final int webview_permission_tip_bg = 2131165935;
  
  /**
   * The only constructor, private and empty, so no other class can create an instance. No field
   * depends on an instance, so every value is read through the class name alone.
   */
  private R$drawable() {}
}
