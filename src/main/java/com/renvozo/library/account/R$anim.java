/*
 * Maps animation resource names to int identifiers, so code can refer to an animation by a named
 * constant instead of a raw number. Every member is a static final constant and the class cannot
 * be instantiated, so it holds no state and needs no call order.
 */
package com.renvozo.library.account;

public final class R$anim {
    /**
     * Values from abc_fade_in through btn_radio_to_on_mtrl_ring_outer_path_animation rise by
     * exactly one per field, 2130771968 to 2130772005, so these 38 fields are distinct. Two fields
     * sharing a value would make one name refer to the other's animation.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    public static final int meltaza_activity_slide_top = 2130771980;
    public static final int meltaza_dialog_activity_enter = 2130771981;
    public static final int meltaza_dialog_activity_exit = 2130771982;
    public static final int meltaza_focus_inner_gone = 2130771983;
    public static final int meltaza_focus_inner_visible = 2130771984;
    public static final int meltaza_focus_outer_gone = 2130771985;
    public static final int meltaza_focus_outer_visible = 2130771986;
    public static final int meltaza_slide_in_bottom = 2130771987;
    public static final int meltaza_slide_in_left = 2130771988;
    public static final int meltaza_slide_in_right = 2130771989;
    public static final int meltaza_slide_no_anim = 2130771990;
    public static final int meltaza_slide_out_bottom = 2130771991;
    public static final int meltaza_slide_out_left = 2130771992;
    public static final int meltaza_slide_out_right = 2130771993;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771994;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771995;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771996;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771997;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771998;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771999;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130772000;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130772001;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130772002;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130772003;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130772004;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772005;
    /**
     * After 2130772005 the values jump to 2130772019 and then 2130772032, so the set is not
     * contiguous. An ID must be read from its named field, not computed as an offset from another
     * constant.
     */
    public static final int gy_anim_loading = 2130772019;
    public static final int umcsdk_anim_loading = 2130772032;

    /**
     * The private constructor blocks instantiation, since an instance would carry nothing beyond
     * the static fields.
     */
    private R$anim() {
    }
}
