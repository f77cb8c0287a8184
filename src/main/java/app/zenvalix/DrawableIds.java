/*
 * Maps drawable names to fixed int ids as public static final constants, with no methods or other
 * state. Each value is a literal, so every constant is a compile-time constant that javac copies
 * into any class that references it. Editing a number here therefore reaches a caller only after
 * that caller is recompiled. Values rise strictly in the same order as the names sort, so no two
 * names share an id. The sequence has gaps, though, and an id plus one is not necessarily another
 * entry.
 */
package app.zenvalix;

/**
 * contains resolved drawable ids at build time
 */
public final class DrawableIds {

  /**
   * The abc_ names occupy 2131230727 through 2131230805 with no gap: 79 names on 79 consecutive
   * values, one step per entry in name order.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

  public static final int abc_action_bar_item_background_material = 2131230728;

  public static final int abc_btn_borderless_material = 2131230729;

  public static final int abc_btn_check_material = 2131230730;

  public static final int abc_btn_check_material_anim = 2131230731;

  /**
   * Sorting is by full name, so abc_btn_check_material_anim (2131230731) lands between
   * abc_btn_check_material (2131230730) and this entry (2131230732).
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;

  public static final int abc_btn_colored_material = 2131230734;

  public static final int abc_btn_default_mtrl_shape = 2131230735;

  public static final int abc_btn_radio_material = 2131230736;

  public static final int abc_btn_radio_material_anim = 2131230737;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;

  public static final int abc_cab_background_internal_bg = 2131230742;

  public static final int abc_cab_background_top_material = 2131230743;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230744;

  public static final int abc_control_background_material = 2131230745;

  public static final int abc_dialog_material_background = 2131230746;

  public static final int abc_edit_text_material = 2131230747;

  /**
   * Name order, not kind, sets the values: the abc_ic_ entries start at 2131230748, right after
   * abc_edit_text_material, and end before abc_item_background_holo_dark at 2131230761.
   */
  public static final int abc_ic_ab_back_material = 2131230748;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;

  public static final int abc_ic_clear_material = 2131230750;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;

  public static final int abc_ic_go_search_api_material = 2131230752;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;

  public static final int abc_ic_menu_overflow_material = 2131230755;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;

  public static final int abc_ic_search_api_material = 2131230759;

  public static final int abc_ic_voice_search_api_material = 2131230760;

  public static final int abc_item_background_holo_dark = 2131230761;

  public static final int abc_item_background_holo_light = 2131230762;

  public static final int abc_list_divider_material = 2131230763;

  public static final int abc_list_divider_mtrl_alpha = 2131230764;

  public static final int abc_list_focused_holo = 2131230765;

  public static final int abc_list_longpressed_holo = 2131230766;

  public static final int abc_list_pressed_holo_dark = 2131230767;

  public static final int abc_list_pressed_holo_light = 2131230768;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230769;

  public static final int abc_list_selector_background_transition_holo_light = 2131230770;

  public static final int abc_list_selector_disabled_holo_dark = 2131230771;

  public static final int abc_list_selector_disabled_holo_light = 2131230772;

  public static final int abc_list_selector_holo_dark = 2131230773;

  public static final int abc_list_selector_holo_light = 2131230774;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230775;

  public static final int abc_popup_background_mtrl_mult = 2131230776;

  public static final int abc_ratingbar_indicator_material = 2131230777;

  public static final int abc_ratingbar_material = 2131230778;

  public static final int abc_ratingbar_small_material = 2131230779;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230780;

  /**
   * The 000 and 005 suffixes sort as text and agree with the values 2131230781 and 2131230782.
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230783;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230784;

  public static final int abc_seekbar_thumb_material = 2131230785;

  public static final int abc_seekbar_tick_mark_material = 2131230786;

  public static final int abc_seekbar_track_material = 2131230787;

  public static final int abc_spinner_mtrl_am_alpha = 2131230788;

  public static final int abc_spinner_textfield_background_material = 2131230789;

  public static final int abc_star_black_48dp = 2131230790;

  public static final int abc_star_half_black_48dp = 2131230791;

  public static final int abc_switch_thumb_material = 2131230792;

  public static final int abc_switch_track_mtrl_alpha = 2131230793;

  public static final int abc_tab_indicator_material = 2131230794;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230795;

  public static final int abc_text_cursor_material = 2131230796;

  public static final int abc_text_select_handle_left_mtrl = 2131230797;

  public static final int abc_text_select_handle_middle_mtrl = 2131230798;

  public static final int abc_text_select_handle_right_mtrl = 2131230799;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230800;

  public static final int abc_textfield_default_mtrl_alpha = 2131230801;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;

  public static final int abc_textfield_search_material = 2131230804;

  /**
   * abc_vector_test closes the abc_ run at 2131230805, and the next value, 2131230806, goes to
   * avd_hide_password.
   */
  public static final int abc_vector_test = 2131230805;

  public static final int avd_hide_password = 2131230806;

  public static final int avd_show_password = 2131230807;

  /**
   * The btn_ ids restart at 2131230810, so 2131230808 and 2131230809 are given to no name in this
   * class; the nine btn_ entries then run consecutively to 2131230818.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230810;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230811;

  public static final int btn_checkbox_unchecked_mtrl = 2131230812;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230813;

  public static final int btn_radio_off_mtrl = 2131230814;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230815;

  public static final int btn_radio_on_mtrl = 2131230816;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230817;

  public static final int btn_ripple_background = 2131230818;

  /**
   * After btn_ripple_background at 2131230818 the next id is 2131230824, leaving five values
   * (2131230819 to 2131230823) unnamed.
   */
  public static final int common_full_open_on_phone = 2131230824;

  /**
   * The common_google_signin_btn_ names take 18 consecutive values, 2131230825 through 2131230842,
   * with icon variants first and text variants second, as name order puts them.
   */
  public static final int common_google_signin_btn_icon_dark = 2131230825;

  public static final int common_google_signin_btn_icon_dark_focused = 2131230826;

  public static final int common_google_signin_btn_icon_dark_normal = 2131230827;

  public static final int common_google_signin_btn_icon_dark_normal_background = 2131230828;

  public static final int common_google_signin_btn_icon_disabled = 2131230829;

  public static final int common_google_signin_btn_icon_light = 2131230830;

  public static final int common_google_signin_btn_icon_light_focused = 2131230831;

  public static final int common_google_signin_btn_icon_light_normal = 2131230832;

  public static final int common_google_signin_btn_icon_light_normal_background = 2131230833;

  public static final int common_google_signin_btn_text_dark = 2131230834;

  public static final int common_google_signin_btn_text_dark_focused = 2131230835;

  public static final int common_google_signin_btn_text_dark_normal = 2131230836;

  public static final int common_google_signin_btn_text_dark_normal_background = 2131230837;

  public static final int common_google_signin_btn_text_disabled = 2131230838;

  public static final int common_google_signin_btn_text_light = 2131230839;

  public static final int common_google_signin_btn_text_light_focused = 2131230840;

  public static final int common_google_signin_btn_text_light_normal = 2131230841;

  public static final int common_google_signin_btn_text_light_normal_background = 2131230842;

  /**
   * The ct_ names fill 2131230843 to 2131230853: eleven consecutive values ending at ct_volume_on.
   */
  public static final int ct_audio = 2131230843;

  public static final int ct_close = 2131230844;

  public static final int ct_ic_arrow_back_white_24dp = 2131230845;

  public static final int ct_ic_fullscreen_expand = 2131230846;

  public static final int ct_image = 2131230847;

  public static final int ct_read_circle = 2131230848;

  public static final int ct_selected_dot = 2131230849;

  public static final int ct_unselected_dot = 2131230850;

  public static final int ct_video_1 = 2131230851;

  public static final int ct_volume_off = 2131230852;

  public static final int ct_volume_on = 2131230853;

  /**
   * One unnamed value, 2131230854, separates ct_volume_on from design_fab_background; the five
   * design_ entries then run to 2131230859.
   */
  public static final int design_fab_background = 2131230855;

  public static final int design_ic_visibility = 2131230856;

  public static final int design_ic_visibility_off = 2131230857;

  public static final int design_password_eye = 2131230858;

  public static final int design_snackbar_background = 2131230859;

  /**
   * The googleg_ entries take 2131230860 and 2131230861, and the sparsest stretch follows: the ic_
   * ids are 2131230867, 2131230878 and then 2131230881 to 2131230884.
   */
  public static final int googleg_disabled_color_18 = 2131230860;

  public static final int googleg_standard_color_18 = 2131230861;

  /**
   * Ten values (2131230868 to 2131230877) lie between ic_clock_black_24dp and
   * ic_keyboard_black_24dp with no name, so an id can't be worked out from its neighbours.
   */
  public static final int ic_clock_black_24dp = 2131230867;

  public static final int ic_keyboard_black_24dp = 2131230878;

  public static final int ic_mtrl_checked_circle = 2131230881;

  public static final int ic_mtrl_chip_checked_black = 2131230882;

  public static final int ic_mtrl_chip_checked_circle = 2131230883;

  public static final int ic_mtrl_chip_close_circle = 2131230884;

  /**
   * The material_ entries run without gaps from 2131230894 to 2131230903, ten names, and mtrl_
   * continues straight on from 2131230904.
   */
  public static final int material_cursor_drawable = 2131230894;

  public static final int material_ic_calendar_black_24dp = 2131230895;

  public static final int material_ic_clear_black_24dp = 2131230896;

  public static final int material_ic_edit_black_24dp = 2131230897;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131230898;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131230899;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131230900;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131230901;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131230902;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131230903;

  /**
   * The nine mtrl_ ids, 2131230904 to 2131230912, are followed directly by navigation_empty_icon
   * at 2131230913 and the notification_ block at 2131230914.
   */
  public static final int mtrl_dialog_background = 2131230904;

  public static final int mtrl_dropdown_arrow = 2131230905;

  public static final int mtrl_ic_arrow_drop_down = 2131230906;

  public static final int mtrl_ic_arrow_drop_up = 2131230907;

  public static final int mtrl_ic_cancel = 2131230908;

  public static final int mtrl_ic_error = 2131230909;

  public static final int mtrl_popupmenu_background = 2131230910;

  public static final int mtrl_popupmenu_background_dark = 2131230911;

  public static final int mtrl_tabs_default_indicator = 2131230912;

  public static final int navigation_empty_icon = 2131230913;

  /**
   * notification_ sorts before notify_ because i comes before y at the sixth letter. So
   * notification_tile_bg takes 2131230924 and notify_panel_notification_icon_bg takes 2131230925.
   */
  public static final int notification_action_background = 2131230914;

  public static final int notification_bg = 2131230915;

  public static final int notification_bg_low = 2131230916;

  public static final int notification_bg_low_normal = 2131230917;

  public static final int notification_bg_low_pressed = 2131230918;

  public static final int notification_bg_normal = 2131230919;

  public static final int notification_bg_normal_pressed = 2131230920;

  public static final int notification_icon_background = 2131230921;

  public static final int notification_template_icon_bg = 2131230922;

  public static final int notification_template_icon_low_bg = 2131230923;

  public static final int notification_tile_bg = 2131230924;

  public static final int notify_panel_notification_icon_bg = 2131230925;

  /**
   * The pt_ ids begin at 2131230927, after one unnamed value, and run through 2131230938 across
   * twelve names.
   */
  public static final int pt_arrow_back = 2131230927;

  public static final int pt_arrow_forward = 2131230928;

  public static final int pt_close = 2131230929;

  public static final int pt_dot_sep = 2131230930;

  public static final int pt_image = 2131230931;

  public static final int pt_open_app = 2131230932;

  public static final int pt_rounded_button = 2131230933;

  public static final int pt_star_filled = 2131230934;

  public static final int pt_star_outline = 2131230935;

  /**
   * The three pt_video_ entries sort as close, fullscreen_close, fullscreen_open, giving
   * 2131230936, 2131230937 and 2131230938.
   */
  public static final int pt_video_close = 2131230936;

  public static final int pt_video_fullscreen_close = 2131230937;

  public static final int pt_video_fullscreen_open = 2131230938;

  /**
   * ripple_circuler_shape skips 2131230939; with rounded_shape and scrim, the values then step by
   * one up to 2131230942.
   */
  public static final int ripple_circuler_shape = 2131230940;

  public static final int rounded_shape = 2131230941;

  public static final int scrim = 2131230942;

  /**
   * test_custom_background jumps to 2131230948 after scrim, leaving 2131230943 to 2131230947
   * unnamed; the two tooltip_frame_ entries close the class at 2131230949 and 2131230950.
   */
  public static final int test_custom_background = 2131230948;

  public static final int tooltip_frame_dark = 2131230949;

  public static final int tooltip_frame_light = 2131230950;
}
