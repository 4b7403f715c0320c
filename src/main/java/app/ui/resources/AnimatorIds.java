package app.ui.resources;

/**
 * Integer IDs for animator resources, one constant per name. Most fields are compile-time
 * constants, so any class that reads them holds a copy of the number, and changing a value here
 * takes effect there only after that class is recompiled.
 */
public final class AnimatorIds {

    /** 2130837504 */
    public static final int design_appbar_state_list_animator = 2130837504;

    /** 2130837505 : public static final int design_fab_hide_motion_spec*/
    public static final int design_fab_hide_motion_spec;

    /** 2130837506 : public static final int design_fab_show_motion_spec*/
    public static final int design_fab_show_motion_spec;

    /** 2130837513 : public static final int linear_indeterminate_line1_head_interpolator*/
    public static final int linear_indeterminate_line1_head_interpolator = 2130837513;

    /** 2130837514 : public static final int linear_indeterminate_line1_tail_interpolator*/
    public static final int linear_indeterminate_line1_tail_interpolator = 2130837514;

    /** 2130837515 : public static final int linear_indeterminate_line2_head_interpolator*/
    public static final int linear_indeterminate_line2_head_interpolator = 2130837515;

    /** 2130837516 : public static final int linear_indeterminate_line2_tail_interpolator*/
    public static final int linear_indeterminate_line2_tail_interpolator = 2130837516;

    /** 2130837517 : public static final int mtrl_btn_state_list_anim*/
    public static final int mtrl_btn_state_list_anim = 2130837517;

    /** 2130837518 : public static final int mtrl_btn_unelevated_state_list_anim*/
    public static final int mtrl_btn_unelevated_state_list_anim = 2130837518;

    /** 2130837519 : public static final int mtrl_card_state_list_anim*/
    public static final int mtrl_card_state_list_anim = 2130837519;

    /** 2130837520 : public static final int mtrl_chip_state_list_anim*/
    public static final int mtrl_chip_state_list_anim = 2130837520;

    /** 2130837521 : public static final int mtrl_extended_fab_change_size_collapse_motion_spec*/
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 2130837521;

    /** 2130837522 : public static final int mtrl_extended_fab_change_size_expand_motion_spec*/
    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 2130837522;

    /** 2130837523 : public static final int mtrl_extended_fab_hide_motion_spec*/
    public static final int mtrl_extended_fab_hide_motion_spec = 2130837523;

    /** 2130837524 : public static final int mtrl_extended_fab_show_motion_spec*/
    public static final int mtrl_extended_fab_show_motion_spec = 2130837524;

    /** 2130837525 : public static final int mtrl_extended_fab_state_list_animator*/
    public static final int mtrl_extended_fab_state_list_animator = 2130837525;

    /** 2130837526 : public static final int mtrl_fab_hide_motion_spec*/
    public static final int mtrl_fab_hide_motion_spec = 2130837526;

    /** 2130837527 : public static final int mtrl_fab_show_motion_spec*/
    public static final int mtrl_fab_show_motion_spec = 2130837527;

    /** 2130837528 : public static final int mtrl_fab_transformation_sheet_collapse_spec*/
    public static final int mtrl_fab_transformation_sheet_collapse_spec;

    /** 2130837529 : public static final int mtrl_fab_transformation_sheet_expand_spec*/
    public static final int mtrl_fab_transformation_sheet_expand_spec;

    static {
        // The four fields set in this block are not compile-time constants. They cannot be used as
        // switch case labels or annotation values, and other classes read them when this class
        // initialises instead of holding a copy. Each must be assigned exactly once here, or
        // compilation fails.
        design_fab_hide_motion_spec = 2130837505;
        design_fab_show_motion_spec = 2130837506;
        mtrl_fab_transformation_sheet_collapse_spec = 2130837528;
        mtrl_fab_transformation_sheet_expand_spec = 2130837529;
    }
}
