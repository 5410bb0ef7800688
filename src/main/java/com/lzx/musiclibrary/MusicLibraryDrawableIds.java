/*
 * Holds a fixed table of named int ids as public static fields of a final class with no methods,
 * so callers read each value by name and nothing is computed or shared at run time. Values rise
 * strictly in declaration order, which here is also alphabetical by field name, and no two fields
 * share a value, though the sequence has gaps. Most fields have constant initializers. Six are
 * blank finals filled in by the static block at the end, and reading one of those six is what
 * makes class initialization run.
 */
package com.lzx.musiclibrary;

/**
 * Declared final with no explicit constructor, so the compiler supplies a public no-argument one,
 * and instances hold no state because every field is static. Fields with constant initializers are
 * compile-time constants that get copied into calling code, so changing one of their values only
 * takes effect in callers that are recompiled.
 */
public final class MusicLibraryDrawableIds {

    /**
     * The first run, from this field through abc_vector_test, is contiguous: 84 fields whose
     * values climb by one from 2131230727 to 2131230810.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

    public static final int abc_action_bar_item_background_material = 2131230728;

    public static final int abc_btn_borderless_material = 2131230729;

    public static final int abc_btn_check_material = 2131230730;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;

    public static final int abc_btn_colored_material = 2131230733;

    public static final int abc_btn_default_mtrl_shape = 2131230734;

    public static final int abc_btn_radio_material = 2131230735;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230738;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230739;

    public static final int abc_cab_background_internal_bg = 2131230740;

    public static final int abc_cab_background_top_material = 2131230741;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230742;

    public static final int abc_control_background_material = 2131230743;

    public static final int abc_dialog_material_background = 2131230744;

    public static final int abc_edit_text_material = 2131230745;

    public static final int abc_ic_ab_back_material = 2131230746;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;

    public static final int abc_ic_clear_material = 2131230748;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;

    public static final int abc_ic_go_search_api_material = 2131230750;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;

    public static final int abc_ic_menu_overflow_material = 2131230753;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;

    public static final int abc_ic_search_api_material = 2131230757;

    public static final int abc_ic_star_black_16dp = 2131230758;

    public static final int abc_ic_star_black_36dp = 2131230759;

    public static final int abc_ic_star_black_48dp = 2131230760;

    public static final int abc_ic_star_half_black_16dp = 2131230761;

    public static final int abc_ic_star_half_black_36dp = 2131230762;

    public static final int abc_ic_star_half_black_48dp = 2131230763;

    public static final int abc_ic_voice_search_api_material = 2131230764;

    public static final int abc_item_background_holo_dark = 2131230765;

    public static final int abc_item_background_holo_light = 2131230766;

    public static final int abc_list_divider_material = 2131230767;

    public static final int abc_list_divider_mtrl_alpha = 2131230768;

    public static final int abc_list_focused_holo = 2131230769;

    public static final int abc_list_longpressed_holo = 2131230770;

    public static final int abc_list_pressed_holo_dark = 2131230771;

    public static final int abc_list_pressed_holo_light = 2131230772;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230773;

    public static final int abc_list_selector_background_transition_holo_light = 2131230774;

    public static final int abc_list_selector_disabled_holo_dark = 2131230775;

    public static final int abc_list_selector_disabled_holo_light = 2131230776;

    public static final int abc_list_selector_holo_dark = 2131230777;

    public static final int abc_list_selector_holo_light = 2131230778;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230779;

    public static final int abc_popup_background_mtrl_mult = 2131230780;

    public static final int abc_ratingbar_indicator_material = 2131230781;

    public static final int abc_ratingbar_material = 2131230782;

    public static final int abc_ratingbar_small_material = 2131230783;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230784;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230785;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230786;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230787;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230788;

    public static final int abc_seekbar_thumb_material = 2131230789;

    public static final int abc_seekbar_tick_mark_material = 2131230790;

    public static final int abc_seekbar_track_material = 2131230791;

    public static final int abc_spinner_mtrl_am_alpha = 2131230792;

    public static final int abc_spinner_textfield_background_material = 2131230793;

    public static final int abc_switch_thumb_material = 2131230794;

    public static final int abc_switch_track_mtrl_alpha = 2131230795;

    public static final int abc_tab_indicator_material = 2131230796;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230797;

    public static final int abc_text_cursor_material = 2131230798;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230799;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230800;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230801;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230802;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230803;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230804;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230805;

    public static final int abc_textfield_default_mtrl_alpha = 2131230806;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230807;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230808;

    public static final int abc_textfield_search_material = 2131230809;

    public static final int abc_vector_test = 2131230810;

    /**
     * The sequence jumps by 17 here, from 2131230810 to 2131230827, so the numbers in between are
     * not named by any field in this table.
     */
    public static final int avd_hide_password = 2131230827;

    public static final int avd_show_password = 2131230828;

    /**
     * Gaps continue through this stretch, for example from bg_coupons_right at 2131230836 to
     * bg_no_data at 2131230852, so adjacent names do not imply adjacent values.
     */
    public static final int bg_coupons_left = 2131230834;

    public static final int bg_coupons_left_expired = 2131230835;

    public static final int bg_coupons_right = 2131230836;

    public static final int bg_no_data = 2131230852;

    public static final int bg_no_net = 2131230853;

    public static final int bg_of_btn_selector = 2131230854;

    public static final int bg_of_gradient = 2131230855;

    public static final int bg_of_green_gradient = 2131230856;

    public static final int bg_of_orange_gradient = 2131230857;

    public static final int bg_of_progressbar = 2131230858;

    public static final int bg_update = 2131230870;

    public static final int bg_update_orange = 2131230871;

    public static final int black_background = 2131230875;

    public static final int brvah_sample_footer_loading = 2131230892;

    public static final int brvah_sample_footer_loading_progress = 2131230893;

    public static final int bt_update = 2131230894;

    public static final int corner_gray_shape = 2131230949;

    public static final int corners_blue_shape = 2131230950;

    public static final int corners_left_white_gray_selecter = 2131230951;

    public static final int corners_red_shape = 2131230952;

    public static final int corners_right_white_gray_selecter = 2131230953;

    public static final int corners_white_gray_selecter = 2131230954;

    public static final int corners_white_shape = 2131230955;

    /**
     * The six design_ fields are contiguous, running from 2131230972 to 2131230977.
     */
    public static final int design_bottom_navigation_item_background = 2131230972;

    public static final int design_fab_background = 2131230973;

    public static final int design_ic_visibility = 2131230974;

    public static final int design_ic_visibility_off = 2131230975;

    public static final int design_password_eye = 2131230976;

    public static final int design_snackbar_background = 2131230977;

    /**
     * The exo_ fields form one gap-free block of 28 values from 2131230998 to 2131231025. It
     * includes exo_controls_play, whose 2131231003 is supplied only by the static block.
     */
    public static final int exo_controls_fastforward = 2131230998;

    public static final int exo_controls_fullscreen_enter = 2131230999;

    public static final int exo_controls_fullscreen_exit = 2131231000;

    public static final int exo_controls_next = 2131231001;

    public static final int exo_controls_pause = 2131231002;

    /**
     * Blank final with no initializer, so the static block must assign it exactly once or
     * compilation fails. Unlike its neighbours, its value is read from the field at run time
     * rather than copied into callers, so it cannot serve as a switch case label or an annotation
     * value.
     */
    public static final int exo_controls_play;

    public static final int exo_controls_previous = 2131231004;

    public static final int exo_controls_repeat_all = 2131231005;

    public static final int exo_controls_repeat_off = 2131231006;

    public static final int exo_controls_repeat_one = 2131231007;

    public static final int exo_controls_rewind = 2131231008;

    public static final int exo_controls_shuffle = 2131231009;

    public static final int exo_edit_mode_logo = 2131231010;

    public static final int exo_icon_fastforward = 2131231011;

    public static final int exo_icon_next = 2131231012;

    public static final int exo_icon_pause = 2131231013;

    public static final int exo_icon_play = 2131231014;

    public static final int exo_icon_previous = 2131231015;

    public static final int exo_icon_rewind = 2131231016;

    public static final int exo_icon_stop = 2131231017;

    public static final int exo_notification_fastforward = 2131231018;

    public static final int exo_notification_next = 2131231019;

    public static final int exo_notification_pause = 2131231020;

    public static final int exo_notification_play = 2131231021;

    public static final int exo_notification_previous = 2131231022;

    public static final int exo_notification_rewind = 2131231023;

    public static final int exo_notification_small_icon = 2131231024;

    public static final int exo_notification_stop = 2131231025;

    /**
     * The four fragmentation_ fields run from 2131231032 to 2131231035 without gaps. go_top then
     * follows at 2131231038.
     */
    public static final int fragmentation_help = 2131231032;

    public static final int fragmentation_ic_expandable = 2131231033;

    public static final int fragmentation_ic_right = 2131231034;

    public static final int fragmentation_ic_stack = 2131231035;

    public static final int go_top = 2131231038;

    public static final int gray_radius = 2131231043;

    public static final int ic_arrow_down = 2131231078;

    public static final int ic_back = 2131231082;

    public static final int ic_back_black = 2131231083;

    public static final int ic_clear_white = 2131231084;

    public static final int ic_delete_white = 2131231086;

    public static final int ic_file_download_white = 2131231087;

    public static final int ic_launcher = 2131231091;

    public static final int ic_mtrl_chip_checked_black = 2131231107;

    public static final int ic_mtrl_chip_checked_circle = 2131231108;

    public static final int ic_mtrl_chip_close_circle = 2131231109;

    /**
     * This is the same blank-final form as exo_controls_play. Its value, 2131231113, falls between
     * ic_mtrl_chip_close_circle at 2131231109 and ico_collection at 2131231120, which keeps the
     * ascending order.
     */
    public static final int ic_skip_next_white_24dp;

    /**
     * Assigned 2131231114 in the static block, one above ic_skip_next_white_24dp.
     */
    public static final int ic_skip_previous_white_24dp;

    public static final int ico_collection = 2131231120;

    public static final int ico_collection_selected = 2131231121;

    public static final int ico_expired = 2131231125;

    public static final int ico_head_default = 2131231126;

    public static final int ico_loading_image = 2131231127;

    public static final int icon_collection = 2131231180;

    public static final int icon_collectioned = 2131231181;

    public static final int icon_more = 2131231242;

    /**
     * Blank final set to 2131231265 by the static block, which places it between icon_more at
     * 2131231242 and icon_rectangle at 2131231281.
     */
    public static final int icon_notification;

    public static final int icon_rectangle = 2131231281;

    /**
     * input_add_disabled at 2131231433 and input_minus_default at 2131231435 skip 2131231434, so
     * even a paired set of names is not numbered consecutively.
     */
    public static final int input_add_default = 2131231432;

    public static final int input_add_disabled = 2131231433;

    public static final int input_minus_default = 2131231435;

    public static final int input_minus_disabled = 2131231436;

    public static final int mtrl_snackbar_background = 2131231533;

    public static final int mtrl_tabs_default_indicator = 2131231534;

    public static final int navigation_empty_icon = 2131231542;

    public static final int no_banner = 2131231549;

    /**
     * From no_banner through notify_panel_notification_icon_bg the values run from 2131231549 to
     * 2131231561 without a gap, thirteen fields in all.
     */
    public static final int notification_action_background = 2131231550;

    public static final int notification_bg = 2131231551;

    public static final int notification_bg_low = 2131231552;

    public static final int notification_bg_low_normal = 2131231553;

    public static final int notification_bg_low_pressed = 2131231554;

    public static final int notification_bg_normal = 2131231555;

    public static final int notification_bg_normal_pressed = 2131231556;

    public static final int notification_icon_background = 2131231557;

    public static final int notification_template_icon_bg = 2131231558;

    public static final int notification_template_icon_low_bg = 2131231559;

    public static final int notification_tile_bg = 2131231560;

    public static final int notify_panel_notification_icon_bg = 2131231561;

    /**
     * After notify_panel_notification_icon_bg the sequence jumps by 160, from 2131231561 to
     * 2131231721. That is the widest gap in the table apart from the one between icon_rectangle
     * and input_add_default.
     */
    public static final int selector_pickerview_btn = 2131231721;

    public static final int shadow_bottom = 2131231726;

    public static final int shadow_left = 2131231727;

    public static final int shadow_right = 2131231729;

    public static final int shape_bg_btn_blue_stroke = 2131231746;

    public static final int shape_bg_text = 2131231749;

    public static final int shape_item_index_red = 2131231757;

    public static final int shape_item_index_white = 2131231758;

    /**
     * shape_rect_blue_stroke_50rd through shape_rect_gray_5rd are contiguous, 2131231762 to
     * 2131231768. shape_rect_gray_stroke_4rd then resumes at 2131231771.
     */
    public static final int shape_rect_blue_stroke_50rd = 2131231762;

    public static final int shape_rect_blue_stroke_5rd = 2131231763;

    public static final int shape_rect_dark_blue_5rd = 2131231764;

    public static final int shape_rect_dark_gray_10rd = 2131231765;

    public static final int shape_rect_dark_gray_5rd = 2131231766;

    public static final int shape_rect_gray_50rd = 2131231767;

    public static final int shape_rect_gray_5rd = 2131231768;

    public static final int shape_rect_gray_stroke_4rd = 2131231771;

    public static final int shape_rect_gray_stroke_5rd = 2131231772;

    public static final int shape_rect_gray_stroke_dedede_100rd = 2131231773;

    public static final int shape_rect_green_stroke_2rd = 2131231774;

    public static final int shape_rect_white_4rd = 2131231779;

    public static final int shape_rect_white_solid_rd50 = 2131231780;

    public static final int shape_rect_white_stroke_rd50 = 2131231781;

    public static final int shape_rect_white_top_10rd = 2131231782;

    public static final int stroke_hollow_white_shape = 2131231811;

    public static final int tooltip_frame_dark = 2131231881;

    public static final int tooltip_frame_light = 2131231882;

    /**
     * Blank final assigned 2131231884 in the static block. Together with
     * uamp_ic_play_arrow_white_24dp at 2131231885, the pair sits between tooltip_frame_light at
     * 2131231882 and white_radius at 2131231901.
     */
    public static final int uamp_ic_pause_white_24dp;

    /**
     * Assigned 2131231885, one above uamp_ic_pause_white_24dp. It is the last of the six fields
     * left without an initializer.
     */
    public static final int uamp_ic_play_arrow_white_24dp;

    /**
     * This is the highest id in the table. The span from 2131230727 to 2131231901 covers 1175
     * numbers, but only 220 fields are declared here, so most numbers in that range have no name
     * in this class.
     */
    public static final int white_radius = 2131231901;

    // Assigned at class initialization, so these ids are not compile-time constants.
    static {
        // These six assignments run once, when the class is initialized. The first read of any of
        // these six fields triggers that, while reads of the constant-initialized fields do not.
        // Each blank final must be assigned exactly once here: a missing or repeated assignment is
        // a compile error.
        exo_controls_play = 2131231003;
        ic_skip_next_white_24dp = 2131231113;
        ic_skip_previous_white_24dp = 2131231114;
        // Assignment order here does not matter, since no assignment reads another field. The
        // order simply follows declaration order.
        icon_notification = 2131231265;
        uamp_ic_pause_white_24dp = 2131231884;
        // This is the last assignment in the block. After it, all six fields hold fixed values for
        // the life of the class.
        uamp_ic_play_arrow_white_24dp = 2131231885;
    }
}
