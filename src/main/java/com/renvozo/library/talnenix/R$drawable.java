/*
 * Holds integer IDs for drawable resources as public static final int fields in one final class
 * that is never instantiated, so code can name a drawable by a field rather than a raw number.
 * Each value follows the usual Android resource ID layout. The top byte, 0x7f, marks the
 * application package. The next byte, 0x07 in every field here, marks the resource type, and the
 * low 16 bits are the entry index within that type. The class holds no state and runs no code. Its
 * values strictly increase from top to bottom, so no two fields share an ID.
 */
package com.renvozo.library.talnenix;

/**
 * Being final with only a private constructor, the class cannot be subclassed or instantiated.
 * Fields are read statically, as in R$drawable.abc_btn_check_material, and any field lookup
 * happens at compile time, not at run time.
 */
public final class R$drawable {
    /**
     * Worked split of 0x7f070009: shifting right by 24 gives the package byte 0x7f. Shifting right
     * by 16 and masking with 0xff gives the type byte 0x07. Masking with 0xffff gives entry index
     * 0x0009, which is 9 and the lowest entry in this class.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070009;

    /**
     * Each field is a compile-time constant, so javac copies the number into every class that
     * reads it rather than loading it from here. After a value changes in this class, every reader
     * must be recompiled, or it keeps using the old number with no error.
     */
    public static final int abc_action_bar_item_background_material = 0x7f07000a;

    public static final int abc_btn_borderless_material = 0x7f07000b;

    public static final int abc_btn_check_material = 0x7f07000c;

    /**
     * IDs here rise by exactly one per field, from 0x7f07000c to 0x7f07000d and then 0x7f07000e.
     * The number carries no link between drawables, though: adjacent IDs say nothing about whether
     * two drawables are related, only where each sits in the table.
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

    /**
     * Names that end in digits, such as _00001 and _00012, are still ordinary identifiers. Their
     * IDs, 0x7f070016 and 0x7f070017, come only from table position, not from the digits in the
     * name.
     */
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

    public static final int abc_star_black_48dp = 0x7f070048;

    public static final int abc_star_half_black_48dp = 0x7f070049;

    public static final int abc_switch_thumb_material = 0x7f07004a;

    public static final int abc_switch_track_mtrl_alpha = 0x7f07004b;

    public static final int abc_tab_indicator_material = 0x7f07004c;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004d;

    public static final int abc_text_cursor_material = 0x7f07004e;

    public static final int abc_text_select_handle_left_mtrl = 0x7f07004f;

    public static final int abc_text_select_handle_middle_mtrl = 0x7f070050;

    public static final int abc_text_select_handle_right_mtrl = 0x7f070051;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070052;

    public static final int abc_textfield_default_mtrl_alpha = 0x7f070053;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070054;

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070055;

    public static final int abc_textfield_search_material = 0x7f070056;

    /**
     * This ID, 0x7f070057 or entry 87, is the last of the names beginning abc_. Counting entries
     * 0x09 through 0x57 gives 79 values, matching the 79 abc_ fields, with no value skipped in
     * that run.
     */
    public static final int abc_vector_test = 0x7f070057;

    /**
     * The account_ names start at 0x7f070058, entry 88, which is exactly one past abc_vector_test.
     * The rising order therefore holds across the change of name prefix.
     */
    public static final int account_authenticator = 0x7f070058;

    public static final int account_b2000000_32_bg = 0x7f070059;

    public static final int account_common_aeafb7_30 = 0x7f07005a;

    public static final int account_login_bg = 0x7f07005b;

    public static final int account_logo = 0x7f07005c;

    public static final int account_mt_icon = 0x7f07005d;

    public static final int account_permission_tip_bg = 0x7f07005e;

    public static final int account_question_mark_circle = 0x7f07005f;

    public static final int account_sdk_ad_login_btn_bg = 0x7f070060;

    public static final int account_sdk_ad_login_screen_bg_1 = 0x7f070061;

    public static final int account_sdk_icons_community_text_down = 0x7f070062;

    public static final int account_sdk_icons_community_text_up = 0x7f070063;

    public static final int account_sdk_login_sceen_bg = 0x7f070064;

    public static final int account_sdk_more_login_method_arrow = 0x7f070065;

    public static final int account_sdk_more_login_method_bg = 0x7f070066;

    public static final int account_sdk_no_email_verification_code_received = 0x7f070067;

    public static final int account_sdk_no_mobile_phone_verification_code_received = 0x7f070068;

    public static final int account_sdk_recent_mask_bg = 0x7f070069;

    public static final int account_small_logo = 0x7f07006a;

    public static final int account_storke_cccccc_4_bg = 0x7f07006b;

    public static final int account_third_party_bg = 0x7f07006c;

    public static final int account_triangle_down = 0x7f07006d;

    public static final int account_verify_code_item_bg = 0x7f07006e;

    /**
     * Names starting with meltaza_ come after every account_ name. This is character order: '_'
     * (0x5F) sorts before 's' (0x73). The IDs follow the same order, so
     * account_verify_code_item_bg is 0x7f07006e and meltaza_3f66ff_20_bg is 0x7f07006f.
     */
    public static final int meltaza_3f66ff_20_bg = 0x7f07006f;

    /**
     * The int holds no trace of its name. Code holding only 0x7f070070 cannot recover
     * meltaza_3f66ff_8_bg except by comparing against these fields or by asking Android's
     * Resources.getResourceEntryName at run time. Compare IDs with == on the int value.
     */
    public static final int meltaza_3f66ff_8_bg = 0x7f070070;

    public static final int meltaza_ad_login_close_ic = 0x7f070071;

    public static final int meltaza_back_white_normal = 0x7f070072;

    public static final int meltaza_back_white_press = 0x7f070073;

    public static final int meltaza_back_white_sel = 0x7f070074;

    public static final int meltaza_bg_last_login_arrow_tip = 0x7f070075;

    public static final int meltaza_bg_select_dialog = 0x7f070076;

    public static final int meltaza_btn_blue_selector = 0x7f070077;

    public static final int meltaza_btn_white_selector = 0x7f070078;

    public static final int meltaza_button_border_bg = 0x7f070079;

    public static final int meltaza_button_solid_bg = 0x7f07007a;

    public static final int meltaza_camera_flash_ic_normal = 0x7f07007b;

    public static final int meltaza_camera_flash_ic_selected = 0x7f07007c;

    public static final int meltaza_camera_focus_bg = 0x7f07007d;

    public static final int meltaza_camera_take_normal = 0x7f07007e;

    public static final int meltaza_camera_take_press = 0x7f07007f;

    public static final int meltaza_camera_take_sel = 0x7f070080;

    public static final int meltaza_camera_torch_btn_bg_sel = 0x7f070081;

    public static final int meltaza_card_back_ic = 0x7f070082;

    public static final int meltaza_card_face_ic = 0x7f070083;

    public static final int meltaza_checkbox_checked = 0x7f070084;

    public static final int meltaza_close = 0x7f070085;

    public static final int meltaza_close_sel = 0x7f070086;

    public static final int meltaza_common_button_sel = 0x7f070087;

    public static final int meltaza_common_button_shape = 0x7f070088;

    public static final int meltaza_common_button_stroke = 0x7f070089;

    public static final int meltaza_common_dialog_bg = 0x7f07008a;

    public static final int meltaza_common_dialog_window_bg = 0x7f07008b;

    public static final int meltaza_common_ripple_bound_sel = 0x7f07008c;

    public static final int meltaza_cursor_color = 0x7f07008d;

    public static final int meltaza_cursor_drawable = 0x7f07008e;

    public static final int meltaza_default_head_ic = 0x7f07008f;

    public static final int meltaza_dialog_bg = 0x7f070090;

    public static final int meltaza_dialog_bg_shape = 0x7f070091;

    public static final int meltaza_dialog_button_negative_sel = 0x7f070092;

    public static final int meltaza_dialog_button_negative_shape = 0x7f070093;

    public static final int meltaza_dialog_button_positive_sel = 0x7f070094;

    public static final int meltaza_dialog_button_positive_shape = 0x7f070095;

    public static final int meltaza_dialog_close_ic = 0x7f070096;

    public static final int meltaza_f7f7f8_20_bg = 0x7f070097;

    public static final int meltaza_f7f7f8_8_bg = 0x7f070098;

    public static final int meltaza_faq_list_divider = 0x7f070099;

    public static final int meltaza_help_popwindow_bg = 0x7f07009a;

    public static final int meltaza_ic_ad_phone_edit = 0x7f07009b;

    public static final int meltaza_ic_btn_blue_normal = 0x7f07009c;

    public static final int meltaza_ic_btn_blue_press = 0x7f07009d;

    public static final int meltaza_ic_btn_white_normal = 0x7f07009e;

    public static final int meltaza_ic_btn_white_press = 0x7f07009f;

    public static final int meltaza_ic_left_cell_arrow = 0x7f0700a0;

    public static final int meltaza_ic_phone_edit = 0x7f0700a1;

    public static final int meltaza_ic_search_black = 0x7f0700a2;

    public static final int meltaza_ic_search_clear = 0x7f0700a3;

    public static final int meltaza_icon_huawei = 0x7f0700a4;

    public static final int meltaza_imgbtn_bottom = 0x7f0700a5;

    public static final int meltaza_imgbtn_bottom_nomal = 0x7f0700a6;

    public static final int meltaza_imgbtn_bottom_selected = 0x7f0700a7;

    public static final int meltaza_imgbtn_selection_divider = 0x7f0700a8;

    public static final int meltaza_imgbtn_top = 0x7f0700a9;

    public static final int meltaza_imgbtn_top_nomal = 0x7f0700aa;

    public static final int meltaza_imgbtn_top_selected = 0x7f0700ab;

    public static final int meltaza_list_divider = 0x7f0700ac;

    public static final int meltaza_list_item_bg = 0x7f0700ad;

    public static final int meltaza_loading_anim = 0x7f0700ae;

    public static final int meltaza_loading_ic = 0x7f0700af;

    public static final int meltaza_loading_shape = 0x7f0700b0;

    public static final int meltaza_login_agree_rule_sel = 0x7f0700b1;

    public static final int meltaza_login_apple_ic_small = 0x7f0700b2;

    public static final int meltaza_login_areacode_select = 0x7f0700b3;

    public static final int meltaza_login_clear_ic = 0x7f0700b4;

    /**
     * Here the entry index moves from 0xb4 on meltaza_login_clear_ic to 0xb7, which is 180 to 183.
     * Code that steps from one ID by adding 1 would reach 0x7f0700b5 and 0x7f0700b6, values no
     * field in this class holds. Iterate over the fields, not over a number range.
     */
    public static final int meltaza_login_confirm_false = 0x7f0700b7;

    public static final int meltaza_login_confirm_sel = 0x7f0700b8;

    public static final int meltaza_login_confirm_true = 0x7f0700b9;

    public static final int meltaza_login_email_ic = 0x7f0700ba;

    public static final int meltaza_login_email_ic_black = 0x7f0700bb;

    public static final int meltaza_login_facebook_ic = 0x7f0700bc;

    public static final int meltaza_login_facebook_ic_black = 0x7f0700bd;

    public static final int meltaza_login_facebook_shape = 0x7f0700be;

    public static final int meltaza_login_forget_password = 0x7f0700bf;

    public static final int meltaza_login_google_ic = 0x7f0700c0;

    public static final int meltaza_login_google_ic_black = 0x7f0700c1;

    public static final int meltaza_login_google_shape = 0x7f0700c2;

    public static final int meltaza_login_huawei_ic_black = 0x7f0700c3;

    public static final int meltaza_login_loading_shape = 0x7f0700c4;

    public static final int meltaza_login_logo = 0x7f0700c5;

    public static final int meltaza_login_more_ic = 0x7f0700c6;

    public static final int meltaza_login_more_ic_black = 0x7f0700c7;

    public static final int meltaza_login_more_shape = 0x7f0700c8;

    public static final int meltaza_login_password_hide = 0x7f0700c9;

    public static final int meltaza_login_password_open = 0x7f0700ca;

    public static final int meltaza_login_password_selector = 0x7f0700cb;

    public static final int meltaza_login_phone_error = 0x7f0700cc;

    public static final int meltaza_login_phone_ic = 0x7f0700cd;

    public static final int meltaza_login_phone_ic_black = 0x7f0700ce;

    public static final int meltaza_login_phone_true = 0x7f0700cf;

    public static final int meltaza_login_qq_ic = 0x7f0700d0;

    public static final int meltaza_login_qq_ic_black = 0x7f0700d1;

    public static final int meltaza_login_qq_shape = 0x7f0700d2;

    public static final int meltaza_login_rule_agree_selected = 0x7f0700d3;

    public static final int meltaza_login_rule_agree_unselected = 0x7f0700d4;

    public static final int meltaza_login_sina_ic = 0x7f0700d5;

    public static final int meltaza_login_sina_ic_black = 0x7f0700d6;

    public static final int meltaza_login_sms_ic = 0x7f0700d7;

    public static final int meltaza_login_sms_ic_black = 0x7f0700d8;

    public static final int meltaza_login_switch_ic = 0x7f0700d9;

    public static final int meltaza_login_tip_bg_shape = 0x7f0700da;

    public static final int meltaza_login_wechat_ic = 0x7f0700db;

    public static final int meltaza_login_wechat_ic_black = 0x7f0700dc;

    public static final int meltaza_login_wechat_shape = 0x7f0700dd;

    public static final int meltaza_login_yy_live = 0x7f0700de;

    public static final int meltaza_login_yy_live_ic_black = 0x7f0700df;

    public static final int meltaza_md_back_ic_a = 0x7f0700e0;

    public static final int meltaza_md_back_ic_b = 0x7f0700e1;

    public static final int meltaza_mtrl_back_sel = 0x7f0700e2;

    public static final int meltaza_operator_login_tips = 0x7f0700e3;

    public static final int meltaza_query_bind_method = 0x7f0700e4;

    public static final int meltaza_query_login_method = 0x7f0700e5;

    public static final int meltaza_recent_item_bg = 0x7f0700e6;

    public static final int meltaza_ripple_boundless_sel = 0x7f0700e7;

    public static final int meltaza_ripple_transparent_boundless_sel = 0x7f0700e8;

    public static final int meltaza_select_dialog_bottom_sel = 0x7f0700e9;

    /**
     * This accountsdk_ name sits among meltaza_ names because its ID, 0x7f0700ea (entry 234),
     * falls between 0x7f0700e9 above and 0x7f0700eb below. The list follows ID order, not name
     * order. Place any new field by its value, or the rising order breaks.
     */
    public static final int accountsdk_shadow_00f7f7f8_f7f8f8_8_bg = 0x7f0700ea;

    public static final int meltaza_shape_rect_bg_white_radius_8 = 0x7f0700eb;

    /**
     * The value 0x7f0700ec is followed by 0x7f0700ee on the next field. As at other points in this
     * class, a step of more than one between neighbours is normal and does not mark an error in
     * the value.
     */
    public static final int accountsdk_stroke_3f66ff_30_bg = 0x7f0700ec;

    /**
     * The meltaza_ prefix resumes after the accountsdk_ entry with no change to the type byte.
     * Every field here, whatever its prefix, shares package 0x7f and type 0x07 and differs only in
     * the low 16 bits.
     */
    public static final int meltaza_stroke_white_40_bg = 0x7f0700ee;

    public static final int meltaza_upgrade_data_dialog_bg = 0x7f0700ef;

    public static final int meltaza_upgrade_data_dialog_text_shape = 0x7f0700f0;

    public static final int meltaza_upgrade_data_gender_m = 0x7f0700f1;

    public static final int meltaza_upgrade_data_gender_w = 0x7f0700f2;

    public static final int meltaza_verify_border = 0x7f0700f3;

    public static final int meltaza_webview_progress_style = 0x7f0700f4;

    public static final int meltaza_white_12_bg = 0x7f0700f5;

    /**
     * The IDs jump from 0x7f0700f5 to 0x7f07012b between meltaza_white_12_bg and
     * btn_checkbox_checked_mtrl. The entry index shows where a drawable sits in the resource
     * table, not its position in this list.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f07012b;

    /**
     * Worked split: 0x7f07012c masked with 0xffff gives 0x012c, which is entry 300. It is one past
     * btn_checkbox_checked_mtrl at 299, so the two checkbox names above and below stay
     * consecutive.
     */
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07012c;

    public static final int btn_checkbox_unchecked_mtrl = 0x7f07012d;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07012e;

    /**
     * The index steps from 0x12e to 0x130 here, skipping 0x12f. The four btn_radio_ fields then
     * run consecutively from 0x130 to 0x133.
     */
    public static final int btn_radio_off_mtrl = 0x7f070130;

    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070131;

    public static final int btn_radio_on_mtrl = 0x7f070132;

    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070133;

    /**
     * The ic_account_ run begins at 0x7f070151, entry 337. Six fields follow, running from 0x151
     * to 0x156, before the index steps to 0x159 at ic_account_sms_white.
     */
    public static final int ic_account_email_white = 0x7f070151;

    public static final int ic_account_facebook_white = 0x7f070152;

    public static final int ic_account_google_white = 0x7f070153;

    public static final int ic_account_huawei_white = 0x7f070154;

    public static final int ic_account_phone_white = 0x7f070155;

    public static final int ic_account_qq_white = 0x7f070156;

    /**
     * This is the step from 0x156 to 0x159. The last three ic_account_ fields, 0x159 to 0x15b, are
     * consecutive again.
     */
    public static final int ic_account_sms_white = 0x7f070159;

    public static final int ic_account_wechat_white = 0x7f07015a;

    public static final int ic_account_weibo_white = 0x7f07015b;

    public static final int ic_arrow_right_24 = 0x7f070162;

    /**
     * Worked split: 0x7f070178 gives entry 0x178, which is 376. The next field,
     * icon_account_add_white, is 0x1a3 or 419, a step of 43 between neighbours.
     */
    public static final int ic_launcher = 0x7f070178;

    public static final int icon_account_add_white = 0x7f0701a3;

    /**
     * The notification_ and notify_ fields form one unbroken run from 0x7f0702ab to 0x7f0702b6,
     * that is, entries 683 to 694. That gives 12 values for 12 fields.
     */
    public static final int notification_action_background = 0x7f0702ab;

    public static final int notification_bg = 0x7f0702ac;

    public static final int notification_bg_low = 0x7f0702ad;

    public static final int notification_bg_low_normal = 0x7f0702ae;

    public static final int notification_bg_low_pressed = 0x7f0702af;

    public static final int notification_bg_normal = 0x7f0702b0;

    public static final int notification_bg_normal_pressed = 0x7f0702b1;

    public static final int notification_icon_background = 0x7f0702b2;

    public static final int notification_template_icon_bg = 0x7f0702b3;

    public static final int notification_template_icon_low_bg = 0x7f0702b4;

    public static final int notification_tile_bg = 0x7f0702b5;

    public static final int notify_panel_notification_icon_bg = 0x7f0702b6;

    /**
     * The two tooltip_ fields are consecutive at 0x2c5 and 0x2c6. They sit between the notify_
     * entry at 0x2b6 and the upsdk_ entries that start at 0x2d9.
     */
    public static final int tooltip_frame_dark = 0x7f0702c5;

    public static final int tooltip_frame_light = 0x7f0702c6;

    /**
     * The four upsdk_ fields take 0x2d9, 0x2da, 0x2dc and 0x2dd, skipping 0x2db. They still keep
     * the rising order.
     */
    public static final int upsdk_btn_emphasis_normal_layer = 0x7f0702d9;

    public static final int upsdk_cancel_normal = 0x7f0702da;

    public static final int upsdk_third_download_bg = 0x7f0702dc;

    public static final int upsdk_update_all_button = 0x7f0702dd;

    /**
     * The web_view_ fields run unbroken from 0x7f0702e4 to 0x7f0702ec, which is 9 values for 9
     * fields. Only webview_permission_tip_bg follows them.
     */
    public static final int web_view_chooser_bg = 0x7f0702e4;

    public static final int web_view_chooser_cancel_bg = 0x7f0702e5;

    public static final int web_view_dialog_bg = 0x7f0702e6;

    public static final int web_view_dialog_cancel_bg = 0x7f0702e7;

    public static final int web_view_dialog_confirm_bg = 0x7f0702e8;

    public static final int web_view_go_to_setting_bg = 0x7f0702e9;

    public static final int web_view_loading_bg = 0x7f0702ea;

    public static final int web_view_toast_bg = 0x7f0702eb;

    public static final int web_view_toast_mutil_line_bg = 0x7f0702ec;

    /**
     * At 0x7f0702ef, entry 751, this is the highest value in the class. Every field lies between
     * 0x7f070009 and 0x7f0702ef, so an int outside that range cannot equal any drawable ID defined
     * here.
     */
    public static final int webview_permission_tip_bg = 0x7f0702ef;

    /**
     * The only constructor is private, which blocks `new R$drawable()` from other classes. Since
     * every member is static, creating an instance would give nothing beyond the fields already
     * reachable by class name.
     */
    private R$drawable() {
    }
}
