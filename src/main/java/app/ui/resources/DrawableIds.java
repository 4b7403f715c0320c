/*
 * Holds drawable resource ids as int constants for code elsewhere to pass wherever a drawable id
 * is expected; the class has no methods and no other state. Most ids are written as a base field
 * plus an offset, so each run of ids hangs off one literal anchor, and a few are set in the static
 * block instead of at their declaration. Fields given a constant expression are compile-time
 * constants that Java copies into any class reading them, so changing one means recompiling its
 * readers. The static-block fields are read at run time, after the class has been initialized.
 */
package app.ui.resources;

/**
 * Final so it cannot be subclassed; every member is static, so callers read the ids through the
 * class name without an instance.
 */
public final class DrawableIds {

    /**
     * Literal id, like the next three fields, so each of these can be changed alone without moving
     * any other id.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230731;

    public static final int abc_action_bar_item_background_material = 2131230732;

    public static final int abc_btn_borderless_material = 2131230733;

    public static final int abc_btn_check_material = 2131230734;

    /** 2131230735 : public static final int abc_btn_check_material_anim*/
    public static final int abc_btn_check_material_anim = 2131230735;

    /** 2131230736 : public static final int abc_btn_check_to_on_mtrl_000*/
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230736;

    /** 2131230737 : public static final int abc_btn_check_to_on_mtrl_015*/
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230737;

    /** 2131230738 */
    public static final int abc_btn_colored_material = abc_btn_check_to_on_mtrl_000+2;

    /** 2131230739 */
    public static final int abc_btn_default_mtrl_shape = abc_btn_check_to_on_mtrl_000+3;

    /** 2131230740 */
    public static final int abc_btn_radio_material = abc_btn_check_to_on_mtrl_000+4;

    /** 2131230741 */
    public static final int abc_btn_radio_material_anim = abc_btn_check_to_on_mtrl_000+5;

    /** 2131230742 */
    public static final int abc_btn_radio_to_on_mtrl_000 = abc_btn_check_to_on_mtrl_000+6;

    /** 2131230743 */
    public static final int abc_btn_radio_to_on_mtrl_015 = abc_btn_check_to_on_mtrl_000+7;

    /**
     * Literal one past abc_btn_radio_to_on_mtrl_015 (2131230743); as a literal it stays put if
     * abc_btn_check_to_on_mtrl_000 is changed.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230744;

    /** 2131230745 : public static final int abc_btn_switch_to_on_mtrl_00012*/
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230745;
    /**
     * Offsets 1 to 9 from abc_btn_switch_to_on_mtrl_00012 form a contiguous block: 2131230745 + 1
     * gives this value, up to + 9 for abc_ic_clear_material, and changing that base moves all nine
     * together.
     */
    public static final int abc_cab_background_internal_bg = abc_btn_switch_to_on_mtrl_00012+1; //2131230746
    public static final int abc_cab_background_top_material = abc_btn_switch_to_on_mtrl_00012+2; //2131230747
    public static final int abc_cab_background_top_mtrl_alpha = abc_btn_switch_to_on_mtrl_00012+3; //2131230748
    public static final int abc_control_background_material = abc_btn_switch_to_on_mtrl_00012+4; //2131230749
    public static final int abc_dialog_material_background = abc_btn_switch_to_on_mtrl_00012+5; //2131230750
    public static final int abc_edit_text_material = abc_btn_switch_to_on_mtrl_00012+6; //2131230751
    public static final int abc_ic_ab_back_material = abc_btn_switch_to_on_mtrl_00012+7; //2131230752
    public static final int abc_ic_arrow_drop_right_black_24dp = abc_btn_switch_to_on_mtrl_00012+8; //2131230753
    public static final int abc_ic_clear_material = abc_btn_switch_to_on_mtrl_00012+9; //2131230754
    /**
     * New literal anchor equal to abc_btn_switch_to_on_mtrl_00012 + 10, so the sequence continues
     * without a gap, while the nine offsets below follow this field rather than the earlier base.
     */
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230755;
    public static final int abc_ic_go_search_api_material = abc_ic_commit_search_api_mtrl_alpha+1; //2131230756
    public static final int abc_ic_menu_copy_mtrl_am_alpha = abc_ic_commit_search_api_mtrl_alpha+2; //2131230757
    public static final int abc_ic_menu_cut_mtrl_alpha = abc_ic_commit_search_api_mtrl_alpha+3; //2131230758
    public static final int abc_ic_menu_overflow_material = abc_ic_commit_search_api_mtrl_alpha+4; //2131230759
    public static final int abc_ic_menu_paste_mtrl_am_alpha = abc_ic_commit_search_api_mtrl_alpha+5; //2131230760
    public static final int abc_ic_menu_selectall_mtrl_alpha = abc_ic_commit_search_api_mtrl_alpha+6; //2131230761
    public static final int abc_ic_menu_share_mtrl_alpha = abc_ic_commit_search_api_mtrl_alpha+7; //2131230762
    public static final int abc_ic_search_api_material = abc_ic_commit_search_api_mtrl_alpha+8; //2131230763
    public static final int abc_ic_voice_search_api_material = abc_ic_commit_search_api_mtrl_alpha+9; //2131230764
    /**
     * Anchor for 21 offset fields; the last of them, abc_scrubber_control_to_pressed_mtrl_005, is
     * 2131230765 + 21 = 2131230786.
     */
    public static final int abc_item_background_holo_dark = 2131230765;
    public static final int abc_item_background_holo_light = abc_item_background_holo_dark+1; //2131230766
    public static final int abc_list_divider_material = abc_item_background_holo_dark+2; //2131230767
    public static final int abc_list_divider_mtrl_alpha = abc_item_background_holo_dark+3; //2131230768
    public static final int abc_list_focused_holo = abc_item_background_holo_dark+4; //2131230769
    public static final int abc_list_longpressed_holo = abc_item_background_holo_dark+5; //2131230770
    public static final int abc_list_pressed_holo_dark = abc_item_background_holo_dark+6; //2131230771
    public static final int abc_list_pressed_holo_light = abc_item_background_holo_dark+7; //2131230772
    public static final int abc_list_selector_background_transition_holo_dark = abc_item_background_holo_dark+8; //2131230773
    public static final int abc_list_selector_background_transition_holo_light = abc_item_background_holo_dark+9; //2131230774
    public static final int abc_list_selector_disabled_holo_dark = abc_item_background_holo_dark+10; //2131230775
    public static final int abc_list_selector_disabled_holo_light = abc_item_background_holo_dark+11; //2131230776
    public static final int abc_list_selector_holo_dark = abc_item_background_holo_dark+12; //2131230777
    public static final int abc_list_selector_holo_light = abc_item_background_holo_dark+13; //2131230778
    public static final int abc_menu_hardkey_panel_mtrl_mult = abc_item_background_holo_dark+14; //2131230779
    public static final int abc_popup_background_mtrl_mult = abc_item_background_holo_dark+15; //2131230780
    public static final int abc_ratingbar_indicator_material = abc_item_background_holo_dark+16; //2131230781
    public static final int abc_ratingbar_material = abc_item_background_holo_dark+17; //2131230782
    public static final int abc_ratingbar_small_material = abc_item_background_holo_dark+18; //2131230783
    public static final int abc_scrubber_control_off_mtrl_alpha = abc_item_background_holo_dark+19; //2131230784
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = abc_item_background_holo_dark+20; //2131230785
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = abc_item_background_holo_dark+21; //2131230786
    /**
     * Anchor one past the previous run's last value, 2131230786; its offsets are not all
     * consecutive, so some values between its first and last field get no name here.
     */
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230787;
    public static final int abc_scrubber_track_mtrl_alpha = abc_scrubber_primary_mtrl_alpha+1; //2131230788
    public static final int abc_seekbar_thumb_material = abc_scrubber_primary_mtrl_alpha+2; //2131230789
    public static final int abc_seekbar_tick_mark_material = abc_scrubber_primary_mtrl_alpha+3; //2131230790
    public static final int abc_seekbar_track_material = abc_scrubber_primary_mtrl_alpha+4; //2131230791
    public static final int abc_spinner_mtrl_am_alpha = abc_scrubber_primary_mtrl_alpha+5; //2131230792
    public static final int abc_spinner_textfield_background_material = abc_scrubber_primary_mtrl_alpha+6; //2131230793
    /**
     * Offset jumps from + 6 to + 9, so 2131230794 and 2131230795 are not held by any field in this
     * class.
     */
    public static final int abc_switch_thumb_material = abc_scrubber_primary_mtrl_alpha+9; //2131230796
    public static final int abc_switch_track_mtrl_alpha = abc_scrubber_primary_mtrl_alpha+10; //2131230797
    public static final int abc_tab_indicator_material = abc_scrubber_primary_mtrl_alpha+11; //2131230798
    public static final int abc_tab_indicator_mtrl_alpha = abc_scrubber_primary_mtrl_alpha+12; //2131230799
    public static final int abc_text_cursor_material = abc_scrubber_primary_mtrl_alpha+13; //2131230800
    /**
     * Offset jumps from + 13 to + 17, so 2131230787 + 17 gives this value and 2131230801 to
     * 2131230803 stay unnamed.
     */
    public static final int abc_textfield_activated_mtrl_alpha = abc_scrubber_primary_mtrl_alpha+17; //2131230804
    public static final int abc_textfield_default_mtrl_alpha = abc_scrubber_primary_mtrl_alpha+18; //2131230805
    public static final int abc_textfield_search_activated_mtrl_alpha = abc_scrubber_primary_mtrl_alpha+19; //2131230806
    public static final int abc_textfield_search_default_mtrl_alpha = abc_scrubber_primary_mtrl_alpha+20; //2131230807
    public static final int abc_textfield_search_material = abc_scrubber_primary_mtrl_alpha+21; //2131230808
    /**
     * Derived itself (2131230787 + 22) and used as the base of every later offset field, so
     * editing abc_scrubber_primary_mtrl_alpha shifts this field and, through it, all offset fields
     * down to tooltip_frame_light.
     */
    public static final int abc_vector_test = abc_scrubber_primary_mtrl_alpha+22; //2131230809
    /**
     * Offsets from here on are sparse: + 16 gives 2131230825 and the checkbox entries start at +
     * 56, leaving wide ranges of values unnamed.
     */
    public static final int avd_hide_password = abc_vector_test+16; //2131230825
    public static final int avd_show_password = abc_vector_test+17; //2131230826
    public static final int btn_checkbox_checked_mtrl = abc_vector_test+56; //2131230865
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = abc_vector_test+57; //2131230866
    public static final int btn_checkbox_unchecked_mtrl = abc_vector_test+58; //2131230867
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = abc_vector_test+59; //2131230868
    public static final int btn_radio_off_mtrl = abc_vector_test+68; //2131230877
    public static final int btn_radio_off_to_on_mtrl_animation = abc_vector_test+69; //2131230878
    public static final int btn_radio_on_mtrl = abc_vector_test+70; //2131230879
    public static final int btn_radio_on_to_off_mtrl_animation = abc_vector_test+71; //2131230880
    /**
     * Offsets + 135 and + 136 follow a gap after + 71, the last radio-button entry.
     */
    public static final int design_fab_background = abc_vector_test+135; //2131230944
    /**
     * The next two fields carry on the sequence with values 2131230946 and 2131230947, but as a
     * literal and a static-block value, so they do not move when abc_vector_test changes.
     */
    public static final int design_ic_visibility = abc_vector_test+136; //2131230945

    /** 2131230946 : public static final int design_ic_visibility_off*/
    public static final int design_ic_visibility_off = 2131230946;

    /** 2131230947 : public static final int design_password_eye*/
    public static final int design_password_eye;
    /**
     * Back to offsets at + 139, one past design_password_eye's value 2131230947.
     */
    public static final int design_snackbar_background = abc_vector_test+139; //2131230948
    /**
     * Offset + 197 = 2131231006; the jump from + 139 leaves the values between unnamed here.
     */
    public static final int ic_clock_black_24dp = abc_vector_test+197; //2131231006
    public static final int ic_keyboard_black_24dp = abc_vector_test+204; //2131231013
    public static final int ic_mtrl_checked_circle = abc_vector_test+208; //2131231017
    public static final int ic_mtrl_chip_checked_black = abc_vector_test+209; //2131231018
    public static final int ic_mtrl_chip_checked_circle = abc_vector_test+210; //2131231019
    public static final int ic_mtrl_chip_close_circle = abc_vector_test+211; //2131231020
    /**
     * Offset + 297; the nine material_ic fields below take 2131231107 to 2131231115 as literals or
     * static-block values, not as offsets from this base.
     */
    public static final int material_cursor_drawable = abc_vector_test+297; //2131231106

    /** 2131231107 : public static final int material_ic_calendar_black_24dp*/
    public static final int material_ic_calendar_black_24dp;

    /** 2131231108 : public static final int material_ic_clear_black_24dp*/
    public static final int material_ic_clear_black_24dp = 2131231108;

    /** 2131231109 : public static final int material_ic_edit_black_24dp*/
    public static final int material_ic_edit_black_24dp;

    /** 2131231110 : public static final int material_ic_keyboard_arrow_left_black_24dp*/
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231110;

    /** 2131231111 : public static final int material_ic_keyboard_arrow_next_black_24dp*/
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231111;

    /** 2131231112 : public static final int material_ic_keyboard_arrow_previous_black_24dp*/
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231112;

    /** 2131231113 : public static final int material_ic_keyboard_arrow_right_black_24dp*/
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231113;

    /** 2131231114 : public static final int material_ic_menu_arrow_down_black_24dp*/
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231114;

    /** 2131231115 : public static final int material_ic_menu_arrow_up_black_24dp*/
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231115;
    /**
     * Offset + 323; the five fields below fill 2131231133 to 2131231137 with literals and
     * static-block values before offsets resume.
     */
    public static final int mtrl_dialog_background = abc_vector_test+323; //2131231132

    /** 2131231133 : public static final int mtrl_dropdown_arrow*/
    public static final int mtrl_dropdown_arrow;

    /** 2131231134 : public static final int mtrl_ic_arrow_drop_down*/
    public static final int mtrl_ic_arrow_drop_down;

    /** 2131231135 : public static final int mtrl_ic_arrow_drop_up*/
    public static final int mtrl_ic_arrow_drop_up = 2131231135;

    /** 2131231136 : public static final int mtrl_ic_cancel*/
    public static final int mtrl_ic_cancel;

    /** 2131231137 : public static final int mtrl_ic_error*/
    public static final int mtrl_ic_error = 2131231137;
    /**
     * Offsets resume at + 329 = 2131231138, one past mtrl_ic_error's literal 2131231137.
     */
    public static final int mtrl_navigation_bar_item_background = abc_vector_test+329; //2131231138
    public static final int mtrl_popupmenu_background = abc_vector_test+330; //2131231139
    public static final int mtrl_popupmenu_background_dark = abc_vector_test+331; //2131231140
    /**
     * Offset + 332 = 2131231141; navigation_empty_icon, set in the static block to 2131231152, is
     * the only field between here and + 351.
     */
    public static final int mtrl_tabs_default_indicator = abc_vector_test+332; //2131231141

    /** 2131231152 : public static final int navigation_empty_icon*/
    public static final int navigation_empty_icon;
    /**
     * Twelve consecutive offsets, + 351 through + 362, make up the notification run down to
     * notify_panel_notification_icon_bg.
     */
    public static final int notification_action_background = abc_vector_test+351; //2131231160
    public static final int notification_bg = abc_vector_test+352; //2131231161
    public static final int notification_bg_low = abc_vector_test+353; //2131231162
    public static final int notification_bg_low_normal = abc_vector_test+354; //2131231163
    public static final int notification_bg_low_pressed = abc_vector_test+355; //2131231164
    public static final int notification_bg_normal = abc_vector_test+356; //2131231165
    public static final int notification_bg_normal_pressed = abc_vector_test+357; //2131231166
    public static final int notification_icon_background = abc_vector_test+358; //2131231167
    public static final int notification_template_icon_bg = abc_vector_test+359; //2131231168
    public static final int notification_template_icon_low_bg = abc_vector_test+360; //2131231169
    public static final int notification_tile_bg = abc_vector_test+361; //2131231170
    public static final int notify_panel_notification_icon_bg = abc_vector_test+362; //2131231171

    /** 2131231245 : public static final int test_custom_background*/
    public static final int test_custom_background = 2131231245;
    /**
     * Offset + 450, placed after the literal test_custom_background (2131231245) with a gap of
     * unnamed values in between.
     */
    public static final int tooltip_frame_dark = abc_vector_test+450; //2131231259
    /**
     * Last offset field, + 451, one past tooltip_frame_dark.
     */
    public static final int tooltip_frame_light = abc_vector_test+451; //2131231260

    static {
        // Each blank final declared without a value must be assigned exactly once in this block or
        // the class does not compile; because they get their values here and not at declaration,
        // they are not constant variables, so they cannot serve as switch case labels and are not
        // copied into callers.
        design_password_eye = 2131230947;
        material_ic_calendar_black_24dp = 2131231107;
        material_ic_edit_black_24dp = 2131231109;
        mtrl_dropdown_arrow = 2131231133;
        mtrl_ic_arrow_drop_down = 2131231134;
        mtrl_ic_cancel = 2131231136;
        // Value 2131231152 lies in the gap between mtrl_tabs_default_indicator (+ 332) and
        // notification_action_background (+ 351), next to neither of them.
        navigation_empty_icon = 2131231152;
    }
}
