/*
 * Maps resource names to the int ids that Android drawable lookups expect, as a table of public
 * constants that code in this package reads by name and passes on to platform or library calls.
 * Nothing here loads, checks or caches a drawable; the class only supplies numbers. Every value
 * has the same upper half, 0x7f08, and the lower half rises strictly down the file. The names run
 * in ASCII order, so sorting the fields by name or by value gives the same sequence. The lower
 * halves have gaps, so an id cannot be worked out from its neighbour.
 */
package com.welnedor.mediation.adapter.admob;

/**
 * Declared final, and its only constructor is private, so it cannot be subclassed or instantiated
 * from outside. Every use is a static read such as R$drawable.someName. The dollar sign is a legal
 * Java identifier character, so source must spell the class name with it exactly as declared.
 * Because every field is a final primitive, the whole table is immutable and can be read from any
 * thread without locking.
 */
public final class R$drawable {
  /**
   * Each initializer is a constant expression, so javac copies the value into every class that
   * reads the field instead of emitting a field load. A changed number reaches callers only when
   * they are recompiled; a caller built against the old table keeps the old id. Reading a constant
   * variable also does not trigger initialization of this class. This first value splits into
   * upper half 0x7f08 and lower half 0x0012, which is 18, the smallest lower half in the table.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080012;

  public static final int abc_action_bar_item_background_material = 0x7f080013;

  /**
   * Because these ints are compile-time constants, they can be used as case labels in a switch.
   * Since the values rise strictly, no two fields are equal, so a switch over any subset of them
   * never gets a duplicate-label compile error. The labels are fixed into the switch when it is
   * compiled, so a switch written against this table must be rebuilt together with it.
   */
  public static final int abc_btn_borderless_material = 0x7f080014;

  public static final int abc_btn_check_material = 0x7f080015;

  public static final int abc_btn_check_material_anim = 0x7f080016;

  /**
   * The digits at the end of a name do not affect its id. This _000 entry is 0x7f080017 and the
   * _015 entry below is 0x7f080018: the ids differ by one while the suffixes differ by fifteen.
   * Code that needs a particular frame must refer to it by field name, not compute it from the
   * suffix.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080017;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080018;

  public static final int abc_btn_colored_material = 0x7f080019;

  public static final int abc_btn_default_mtrl_shape = 0x7f08001a;

  public static final int abc_btn_radio_material = 0x7f08001b;

  public static final int abc_btn_radio_material_anim = 0x7f08001c;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08001d;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08001e;

  /**
   * The same holds for five-digit suffixes. _00001 maps to 0x7f08001f and _00012 to 0x7f080020, so
   * the id gives no way to recover the number written in the name.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001f;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080020;

  public static final int abc_cab_background_internal_bg = 0x7f080021;

  public static final int abc_cab_background_top_material = 0x7f080022;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080023;

  public static final int abc_control_background_material = 0x7f080024;

  public static final int abc_dialog_material_background = 0x7f080025;

  public static final int abc_edit_text_material = 0x7f080026;

  public static final int abc_ic_ab_back_material = 0x7f080027;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080028;

  public static final int abc_ic_clear_material = 0x7f080029;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08002a;

  public static final int abc_ic_go_search_api_material = 0x7f08002b;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08002c;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08002d;

  public static final int abc_ic_menu_overflow_material = 0x7f08002e;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08002f;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080030;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080031;

  public static final int abc_ic_search_api_material = 0x7f080032;

  public static final int abc_ic_voice_search_api_material = 0x7f080033;

  public static final int abc_item_background_holo_dark = 0x7f080034;

  public static final int abc_item_background_holo_light = 0x7f080035;

  public static final int abc_list_divider_material = 0x7f080036;

  public static final int abc_list_divider_mtrl_alpha = 0x7f080037;

  public static final int abc_list_focused_holo = 0x7f080038;

  public static final int abc_list_longpressed_holo = 0x7f080039;

  public static final int abc_list_pressed_holo_dark = 0x7f08003a;

  public static final int abc_list_pressed_holo_light = 0x7f08003b;

  /**
   * An id depends only on the field's position, not on the length of its name. This entry and its
   * light counterpart below are 0x7f08003c and 0x7f08003d, one apart, because they are neighbours
   * in name order. Dark comes first because 'd' sorts before 'l'.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f08003c;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f08003d;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f08003e;

  public static final int abc_list_selector_disabled_holo_light = 0x7f08003f;

  public static final int abc_list_selector_holo_dark = 0x7f080040;

  public static final int abc_list_selector_holo_light = 0x7f080041;

  /**
   * Renaming a field here turns every stale reference into a compile error in the caller, so a
   * rename shows up at build time. Changing only the number gives no such warning: callers
   * compiled earlier keep running with the old id.
   */
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080042;

  public static final int abc_popup_background_mtrl_mult = 0x7f080043;

  public static final int abc_ratingbar_indicator_material = 0x7f080044;

  public static final int abc_ratingbar_material = 0x7f080045;

  public static final int abc_ratingbar_small_material = 0x7f080046;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080047;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080048;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080049;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08004a;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f08004b;

  public static final int abc_seekbar_thumb_material = 0x7f08004c;

  public static final int abc_seekbar_tick_mark_material = 0x7f08004d;

  public static final int abc_seekbar_track_material = 0x7f08004e;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f08004f;

  public static final int abc_spinner_textfield_background_material = 0x7f080050;

  public static final int abc_star_black_48dp = 0x7f080051;

  public static final int abc_star_half_black_48dp = 0x7f080052;

  public static final int abc_switch_thumb_material = 0x7f080053;

  public static final int abc_switch_track_mtrl_alpha = 0x7f080054;

  public static final int abc_tab_indicator_material = 0x7f080055;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080056;

  public static final int abc_text_cursor_material = 0x7f080057;

  /**
   * Left, middle and right are 0x7f080058, 0x7f080059 and 0x7f08005a. That order happens to match
   * their reading order only because 'l' < 'm' < 'r', not because of any rule about handle
   * positions.
   */
  public static final int abc_text_select_handle_left_mtrl = 0x7f080058;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f080059;

  public static final int abc_text_select_handle_right_mtrl = 0x7f08005a;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f08005b;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f08005c;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08005d;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005e;

  public static final int abc_textfield_search_material = 0x7f08005f;

  /**
   * This value, 0x7f080060, leads straight into 0x7f080061 on the next field even though the name
   * prefix changes there. A prefix boundary is not marked by a jump in value, so the prefix of a
   * name cannot be told from its id.
   */
  public static final int abc_vector_test = 0x7f080060;

  public static final int admob_close_button_black_circle_white_cross = 0x7f080061;

  public static final int admob_close_button_white_circle_black_cross = 0x7f080062;

  /**
   * This group, the notification group starting at 0x7f080071 and the styled group starting at
   * 0x7f080079 each have their own play entry: 0x7f080068, 0x7f080074 and 0x7f080082. Three ids
   * therefore share the same final word, and a caller must pick the field from the group it is
   * drawing.
   */
  public static final int al_exo_controls_fastforward = 0x7f080063;

  public static final int al_exo_controls_fullscreen_enter = 0x7f080064;

  public static final int al_exo_controls_fullscreen_exit = 0x7f080065;

  public static final int al_exo_controls_next = 0x7f080066;

  public static final int al_exo_controls_pause = 0x7f080067;

  public static final int al_exo_controls_play = 0x7f080068;

  public static final int al_exo_controls_previous = 0x7f080069;

  public static final int al_exo_controls_repeat_all = 0x7f08006a;

  public static final int al_exo_controls_repeat_off = 0x7f08006b;

  public static final int al_exo_controls_repeat_one = 0x7f08006c;

  public static final int al_exo_controls_rewind = 0x7f08006d;

  public static final int al_exo_controls_shuffle_off = 0x7f08006e;

  public static final int al_exo_controls_shuffle_on = 0x7f08006f;

  public static final int al_exo_controls_vr = 0x7f080070;

  /**
   * Within this group fastforward sorts first, at 0x7f080071, and stop last, at 0x7f080078.
   * small_icon lands between rewind and stop because 's' follows 'r' and 'm' precedes 't'.
   */
  public static final int al_exo_notification_fastforward = 0x7f080071;

  public static final int al_exo_notification_next = 0x7f080072;

  public static final int al_exo_notification_pause = 0x7f080073;

  public static final int al_exo_notification_play = 0x7f080074;

  public static final int al_exo_notification_previous = 0x7f080075;

  public static final int al_exo_notification_rewind = 0x7f080076;

  public static final int al_exo_notification_small_icon = 0x7f080077;

  public static final int al_exo_notification_stop = 0x7f080078;

  /**
   * The styled group takes 22 consecutive ids, from 0x7f080079 to 0x7f08008e, with no skipped
   * value inside it.
   */
  public static final int al_exo_styled_controls_audiotrack = 0x7f080079;

  public static final int al_exo_styled_controls_check = 0x7f08007a;

  public static final int al_exo_styled_controls_fastforward = 0x7f08007b;

  public static final int al_exo_styled_controls_fullscreen_enter = 0x7f08007c;

  public static final int al_exo_styled_controls_fullscreen_exit = 0x7f08007d;

  public static final int al_exo_styled_controls_next = 0x7f08007e;

  public static final int al_exo_styled_controls_overflow_hide = 0x7f08007f;

  public static final int al_exo_styled_controls_overflow_show = 0x7f080080;

  public static final int al_exo_styled_controls_pause = 0x7f080081;

  public static final int al_exo_styled_controls_play = 0x7f080082;

  public static final int al_exo_styled_controls_previous = 0x7f080083;

  public static final int al_exo_styled_controls_repeat_all = 0x7f080084;

  public static final int al_exo_styled_controls_repeat_off = 0x7f080085;

  public static final int al_exo_styled_controls_repeat_one = 0x7f080086;

  public static final int al_exo_styled_controls_rewind = 0x7f080087;

  public static final int al_exo_styled_controls_settings = 0x7f080088;

  public static final int al_exo_styled_controls_shuffle_off = 0x7f080089;

  public static final int al_exo_styled_controls_shuffle_on = 0x7f08008a;

  public static final int al_exo_styled_controls_speed = 0x7f08008b;

  public static final int al_exo_styled_controls_subtitle_off = 0x7f08008c;

  public static final int al_exo_styled_controls_subtitle_on = 0x7f08008d;

  public static final int al_exo_styled_controls_vr = 0x7f08008e;

  /**
   * A new prefix starts here, and its sub-groups follow one another without spacing. The last
   * consent entry is 0x7f080092 and the very next field is 0x7f080093. Adding an entry to one
   * sub-group would therefore move the ids of every later field if the table were regenerated in
   * name order.
   */
  public static final int applovin_consent_flow_gdpr_flow_switch_thumb = 0x7f08008f;

  public static final int applovin_consent_flow_gdpr_flow_switch_track = 0x7f080090;

  public static final int applovin_consent_flow_gdpr_positive_button_background = 0x7f080091;

  public static final int applovin_consent_flow_gdpr_rounded_background = 0x7f080092;

  public static final int applovin_creative_debugger_report_ad_rounded_button = 0x7f080093;

  /**
   * The exo_ic_ entries, 0x7f080095 to 0x7f0800a5, come before the exo_icon_ entries, 0x7f0800a6
   * to 0x7f0800b5, because '_' sorts before 'o'. Both sets contain a fullscreen_enter, at
   * 0x7f08009b and 0x7f0800a8, so similar-looking names give different ids.
   */
  public static final int applovin_exo_edit_mode_logo = 0x7f080094;

  public static final int applovin_exo_ic_audiotrack = 0x7f080095;

  public static final int applovin_exo_ic_check = 0x7f080096;

  public static final int applovin_exo_ic_chevron_left = 0x7f080097;

  public static final int applovin_exo_ic_chevron_right = 0x7f080098;

  public static final int applovin_exo_ic_default_album_image = 0x7f080099;

  public static final int applovin_exo_ic_forward = 0x7f08009a;

  public static final int applovin_exo_ic_fullscreen_enter = 0x7f08009b;

  public static final int applovin_exo_ic_fullscreen_exit = 0x7f08009c;

  public static final int applovin_exo_ic_pause_circle_filled = 0x7f08009d;

  public static final int applovin_exo_ic_play_circle_filled = 0x7f08009e;

  public static final int applovin_exo_ic_rewind = 0x7f08009f;

  public static final int applovin_exo_ic_settings = 0x7f0800a0;

  public static final int applovin_exo_ic_skip_next = 0x7f0800a1;

  public static final int applovin_exo_ic_skip_previous = 0x7f0800a2;

  public static final int applovin_exo_ic_speed = 0x7f0800a3;

  public static final int applovin_exo_ic_subtitle_off = 0x7f0800a4;

  public static final int applovin_exo_ic_subtitle_on = 0x7f0800a5;

  public static final int applovin_exo_icon_circular_play = 0x7f0800a6;

  public static final int applovin_exo_icon_fastforward = 0x7f0800a7;

  public static final int applovin_exo_icon_fullscreen_enter = 0x7f0800a8;

  public static final int applovin_exo_icon_fullscreen_exit = 0x7f0800a9;

  public static final int applovin_exo_icon_next = 0x7f0800aa;

  public static final int applovin_exo_icon_pause = 0x7f0800ab;

  public static final int applovin_exo_icon_play = 0x7f0800ac;

  public static final int applovin_exo_icon_previous = 0x7f0800ad;

  public static final int applovin_exo_icon_repeat_all = 0x7f0800ae;

  public static final int applovin_exo_icon_repeat_off = 0x7f0800af;

  public static final int applovin_exo_icon_repeat_one = 0x7f0800b0;

  public static final int applovin_exo_icon_rewind = 0x7f0800b1;

  public static final int applovin_exo_icon_shuffle_off = 0x7f0800b2;

  public static final int applovin_exo_icon_shuffle_on = 0x7f0800b3;

  public static final int applovin_exo_icon_stop = 0x7f0800b4;

  public static final int applovin_exo_icon_vr = 0x7f0800b5;

  public static final int applovin_exo_rounded_rectangle = 0x7f0800b6;

  public static final int applovin_ic_baseline_add_circle_outline = 0x7f0800b7;

  public static final int applovin_ic_check_mark_bordered = 0x7f0800b8;

  public static final int applovin_ic_check_mark_borderless = 0x7f0800b9;

  public static final int applovin_ic_disclosure_arrow = 0x7f0800ba;

  /**
   * This run of icon fields covers 29 consecutive ids, 0x7f0800bb to 0x7f0800d7, one per name
   * suffix. A lookup keyed by suffix would have to list each field, because the suffixes are
   * arbitrary words and only their sort order decides the ids.
   */
  public static final int applovin_ic_mediation_adcolony = 0x7f0800bb;

  public static final int applovin_ic_mediation_admob = 0x7f0800bc;

  public static final int applovin_ic_mediation_amazon_marketplace = 0x7f0800bd;

  public static final int applovin_ic_mediation_applovin = 0x7f0800be;

  public static final int applovin_ic_mediation_bidmachine = 0x7f0800bf;

  public static final int applovin_ic_mediation_chartboost = 0x7f0800c0;

  public static final int applovin_ic_mediation_criteo = 0x7f0800c1;

  public static final int applovin_ic_mediation_facebook = 0x7f0800c2;

  public static final int applovin_ic_mediation_fyber = 0x7f0800c3;

  public static final int applovin_ic_mediation_google_ad_manager = 0x7f0800c4;

  public static final int applovin_ic_mediation_hyprmx = 0x7f0800c5;

  public static final int applovin_ic_mediation_inmobi = 0x7f0800c6;

  public static final int applovin_ic_mediation_ironsource = 0x7f0800c7;

  public static final int applovin_ic_mediation_line = 0x7f0800c8;

  public static final int applovin_ic_mediation_maio = 0x7f0800c9;

  public static final int applovin_ic_mediation_mintegral = 0x7f0800ca;

  public static final int applovin_ic_mediation_mobilefuse = 0x7f0800cb;

  public static final int applovin_ic_mediation_mytarget = 0x7f0800cc;

  public static final int applovin_ic_mediation_nend = 0x7f0800cd;

  public static final int applovin_ic_mediation_ogury_presage = 0x7f0800ce;

  public static final int applovin_ic_mediation_pangle = 0x7f0800cf;

  /**
   * The placeholder entry gets 0x7f0800d0 purely from its spelling, which places it between two
   * ordinary entries. Its value has no special meaning, so any fallback to it must name the field
   * directly.
   */
  public static final int applovin_ic_mediation_placeholder = 0x7f0800d0;

  public static final int applovin_ic_mediation_smaato = 0x7f0800d1;

  public static final int applovin_ic_mediation_tapjoy = 0x7f0800d2;

  public static final int applovin_ic_mediation_tiktok = 0x7f0800d3;

  public static final int applovin_ic_mediation_unity = 0x7f0800d4;

  public static final int applovin_ic_mediation_verve = 0x7f0800d5;

  public static final int applovin_ic_mediation_vungle = 0x7f0800d6;

  public static final int applovin_ic_mediation_yandex = 0x7f0800d7;

  /**
   * The two transition directions are six apart. mute_to_unmute is 0x7f0800d8 and unmute_to_mute
   * is 0x7f0800de, with the pause, play, two privacy and replay entries in between. Flipping the
   * direction by adding or subtracting from one id would land on an unrelated drawable.
   */
  public static final int applovin_ic_mute_to_unmute = 0x7f0800d8;

  public static final int applovin_ic_pause_icon = 0x7f0800d9;

  public static final int applovin_ic_play_icon = 0x7f0800da;

  public static final int applovin_ic_privacy_icon = 0x7f0800db;

  /**
   * A name that begins with another whole name sorts right after it unless some other name falls
   * between them. That is why the layered variant, 0x7f0800dc, follows the plain icon, 0x7f0800db.
   */
  public static final int applovin_ic_privacy_icon_layered_list = 0x7f0800dc;

  public static final int applovin_ic_replay_icon = 0x7f0800dd;

  public static final int applovin_ic_unmute_to_mute = 0x7f0800de;

  public static final int applovin_ic_warning = 0x7f0800df;

  public static final int applovin_ic_warning_outline = 0x7f0800e0;

  public static final int applovin_ic_white_small = 0x7f0800e1;

  public static final int applovin_ic_x_mark = 0x7f0800e2;

  public static final int applovin_rounded_black_background = 0x7f0800e3;

  public static final int applovin_rounded_button = 0x7f0800e4;

  public static final int applovin_rounded_text_view_border = 0x7f0800e5;

  public static final int avd_hide_password = 0x7f0800e6;

  public static final int avd_show_password = 0x7f0800e7;

  /**
   * The first break in the numbering. The previous field is 0x7f0800e7 and this one is 0x7f0800ee,
   * so no field in this class holds the six values 0x7f0800e8 through 0x7f0800ed. Every field
   * above this point, 214 in all, had consecutive values.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0800ee;

  /**
   * Both animation entries differ from their static neighbours by exactly one. checked_mtrl is
   * 0x7f0800ee, checked_to_unchecked 0x7f0800ef, unchecked_mtrl 0x7f0800f0 and
   * unchecked_to_checked 0x7f0800f1. The radio set repeats the same pattern from 0x7f0800f2 to
   * 0x7f0800f5.
   */
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ef;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800f0;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800f1;

  public static final int btn_radio_off_mtrl = 0x7f0800f2;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800f3;

  public static final int btn_radio_on_mtrl = 0x7f0800f4;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800f5;

  /**
   * Another break: the value jumps from 0x7f0800f5 to 0x7f08010d, so the 23 values 0x7f0800f6
   * through 0x7f08010c are held by no field here.
   */
  public static final int common_full_open_on_phone = 0x7f08010d;

  /**
   * Eighteen consecutive ids follow, 0x7f08010e to 0x7f08011f. The icon_disabled entry,
   * 0x7f080112, falls between the four dark icon entries and the four light ones, because 'd' in
   * disabled sorts after "dark" and before 'l'. Text variants repeat the same layout from
   * 0x7f080117.
   */
  public static final int common_google_signin_btn_icon_dark = 0x7f08010e;

  public static final int common_google_signin_btn_icon_dark_focused = 0x7f08010f;

  public static final int common_google_signin_btn_icon_dark_normal = 0x7f080110;

  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080111;

  public static final int common_google_signin_btn_icon_disabled = 0x7f080112;

  public static final int common_google_signin_btn_icon_light = 0x7f080113;

  public static final int common_google_signin_btn_icon_light_focused = 0x7f080114;

  public static final int common_google_signin_btn_icon_light_normal = 0x7f080115;

  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f080116;

  public static final int common_google_signin_btn_text_dark = 0x7f080117;

  public static final int common_google_signin_btn_text_dark_focused = 0x7f080118;

  public static final int common_google_signin_btn_text_dark_normal = 0x7f080119;

  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08011a;

  public static final int common_google_signin_btn_text_disabled = 0x7f08011b;

  public static final int common_google_signin_btn_text_light = 0x7f08011c;

  public static final int common_google_signin_btn_text_light_focused = 0x7f08011d;

  public static final int common_google_signin_btn_text_light_normal = 0x7f08011e;

  public static final int common_google_signin_btn_text_light_normal_background = 0x7f08011f;

  /**
   * Two values are skipped here: 0x7f08011f is followed by 0x7f080122, so neither 0x7f080120 nor
   * 0x7f080121 appears.
   */
  public static final int design_fab_background = 0x7f080122;

  public static final int design_ic_visibility = 0x7f080123;

  public static final int design_ic_visibility_off = 0x7f080124;

  public static final int design_password_eye = 0x7f080125;

  public static final int design_snackbar_background = 0x7f080126;

  /**
   * This is the widest gap among the early fields. After 0x7f080126 the next value is 0x7f08017f,
   * so 88 values, 0x7f080127 through 0x7f08017e, are held by no field here. The following ic_
   * entry then jumps again, over 28 values, to 0x7f08019d.
   */
  public static final int googleg_disabled_color_18 = 0x7f08017f;

  public static final int googleg_standard_color_18 = 0x7f080180;

  /**
   * Fields that share a prefix do not have to form one range. The ic_ fields are split into
   * pieces: 0x7f08019d and 0x7f08019e, then 0x7f0801c0 and 0x7f0801c1, then 0x7f0801eb to
   * 0x7f0801ee, then 0x7f0801f2 alone.
   */
  public static final int ic_clock_black_24dp = 0x7f08019d;

  public static final int ic_close = 0x7f08019e;

  public static final int ic_keyboard_black_24dp = 0x7f0801c0;

  public static final int ic_launcher = 0x7f0801c1;

  public static final int ic_mtrl_checked_circle = 0x7f0801eb;

  public static final int ic_mtrl_chip_checked_black = 0x7f0801ec;

  public static final int ic_mtrl_chip_checked_circle = 0x7f0801ed;

  public static final int ic_mtrl_chip_close_circle = 0x7f0801ee;

  public static final int ic_notify = 0x7f0801f2;

  /**
   * After 0x7f0801f2 the numbering resumes at 0x7f080236. Ten consecutive entries follow here, up
   * to 0x7f08023f, and the next prefix continues from 0x7f080240 without a gap.
   */
  public static final int material_cursor_drawable = 0x7f080236;

  public static final int material_ic_calendar_black_24dp = 0x7f080237;

  public static final int material_ic_clear_black_24dp = 0x7f080238;

  public static final int material_ic_edit_black_24dp = 0x7f080239;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08023a;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f08023b;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f08023c;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08023d;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08023e;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08023f;

  /**
   * This prefix covers 148 consecutive ids, 0x7f080240 to 0x7f0802d3, the longest unbroken stretch
   * in the table under a single prefix.
   */
  public static final int mbridge_banner_close = 0x7f080240;

  public static final int mbridge_bottom_media_control = 0x7f080241;

  /**
   * Each base name sorts just ahead of its own suffixed forms. cancel_bg is 0x7f080243, with _nor
   * at 0x7f080244 and _pressed at 0x7f080245, and the confirm trio repeats the same layout at
   * 0x7f080246 to 0x7f080248.
   */
  public static final int mbridge_cm_alertview_bg = 0x7f080242;

  public static final int mbridge_cm_alertview_cancel_bg = 0x7f080243;

  public static final int mbridge_cm_alertview_cancel_bg_nor = 0x7f080244;

  public static final int mbridge_cm_alertview_cancel_bg_pressed = 0x7f080245;

  public static final int mbridge_cm_alertview_confirm_bg = 0x7f080246;

  public static final int mbridge_cm_alertview_confirm_bg_nor = 0x7f080247;

  public static final int mbridge_cm_alertview_confirm_bg_pressed = 0x7f080248;

  public static final int mbridge_cm_backward = 0x7f080249;

  public static final int mbridge_cm_backward_disabled = 0x7f08024a;

  public static final int mbridge_cm_backward_nor = 0x7f08024b;

  public static final int mbridge_cm_backward_selected = 0x7f08024c;

  public static final int mbridge_cm_btn_shake = 0x7f08024d;

  public static final int mbridge_cm_circle_50black = 0x7f08024e;

  public static final int mbridge_cm_end_animation = 0x7f08024f;

  public static final int mbridge_cm_exits = 0x7f080250;

  public static final int mbridge_cm_exits_nor = 0x7f080251;

  public static final int mbridge_cm_exits_selected = 0x7f080252;

  public static final int mbridge_cm_feedback_btn_bg = 0x7f080253;

  public static final int mbridge_cm_feedback_choice_btn_bg = 0x7f080254;

  public static final int mbridge_cm_feedback_choice_btn_bg_nor = 0x7f080255;

  public static final int mbridge_cm_feedback_choice_btn_bg_pressed = 0x7f080256;

  public static final int mbridge_cm_feedback_dialog_view_bg = 0x7f080257;

  public static final int mbridge_cm_feedback_dialog_view_btn_bg = 0x7f080258;

  public static final int mbridge_cm_forward = 0x7f080259;

  public static final int mbridge_cm_forward_disabled = 0x7f08025a;

  public static final int mbridge_cm_forward_nor = 0x7f08025b;

  public static final int mbridge_cm_forward_selected = 0x7f08025c;

  public static final int mbridge_cm_head = 0x7f08025d;

  public static final int mbridge_cm_highlight = 0x7f08025e;

  public static final int mbridge_cm_progress = 0x7f08025f;

  public static final int mbridge_cm_progress_drawable = 0x7f080260;

  public static final int mbridge_cm_progress_icon = 0x7f080261;

  public static final int mbridge_cm_refresh = 0x7f080262;

  public static final int mbridge_cm_refresh_nor = 0x7f080263;

  public static final int mbridge_cm_refresh_selected = 0x7f080264;

  public static final int mbridge_cm_tail = 0x7f080265;

  public static final int mbridge_demo_star_nor = 0x7f080266;

  public static final int mbridge_demo_star_sel = 0x7f080267;

  public static final int mbridge_download_message_dialog_star_sel = 0x7f080268;

  public static final int mbridge_download_message_dilaog_star_nor = 0x7f080269;

  public static final int mbridge_finger_media_control = 0x7f08026a;

  public static final int mbridge_icon_click_circle = 0x7f08026b;

  public static final int mbridge_icon_click_hand = 0x7f08026c;

  public static final int mbridge_icon_play_bg = 0x7f08026d;

  public static final int mbridge_native_bg_loading_camera = 0x7f08026e;

  public static final int mbridge_nativex_close = 0x7f08026f;

  public static final int mbridge_nativex_cta_land_nor = 0x7f080270;

  public static final int mbridge_nativex_cta_land_pre = 0x7f080271;

  public static final int mbridge_nativex_cta_por_nor = 0x7f080272;

  public static final int mbridge_nativex_cta_por_pre = 0x7f080273;

  public static final int mbridge_nativex_full_land_close = 0x7f080274;

  public static final int mbridge_nativex_full_protial_close = 0x7f080275;

  public static final int mbridge_nativex_fullview_background = 0x7f080276;

  public static final int mbridge_nativex_pause = 0x7f080277;

  public static final int mbridge_nativex_play = 0x7f080278;

  public static final int mbridge_nativex_play_bg = 0x7f080279;

  public static final int mbridge_nativex_play_progress = 0x7f08027a;

  /**
   * sound1 to sound8 happen to be consecutive, 0x7f08027b to 0x7f080282, because single-digit
   * suffixes sort in numeric order. sound_animation follows at 0x7f080283 because '_' (0x5F) sorts
   * above the digit characters.
   */
  public static final int mbridge_nativex_sound1 = 0x7f08027b;

  public static final int mbridge_nativex_sound2 = 0x7f08027c;

  public static final int mbridge_nativex_sound3 = 0x7f08027d;

  public static final int mbridge_nativex_sound4 = 0x7f08027e;

  public static final int mbridge_nativex_sound5 = 0x7f08027f;

  public static final int mbridge_nativex_sound6 = 0x7f080280;

  public static final int mbridge_nativex_sound7 = 0x7f080281;

  public static final int mbridge_nativex_sound8 = 0x7f080282;

  public static final int mbridge_nativex_sound_animation = 0x7f080283;

  public static final int mbridge_nativex_sound_bg = 0x7f080284;

  public static final int mbridge_nativex_sound_close = 0x7f080285;

  public static final int mbridge_nativex_sound_open = 0x7f080286;

  public static final int mbridge_order_layout_list_bg = 0x7f080287;

  public static final int mbridge_reward_activity_ad_end_land_des_rl_hot = 0x7f080288;

  public static final int mbridge_reward_close = 0x7f080289;

  public static final int mbridge_reward_close_ec = 0x7f08028a;

  public static final int mbridge_reward_end_close_shape_oval = 0x7f08028b;

  public static final int mbridge_reward_end_land_shape = 0x7f08028c;

  public static final int mbridge_reward_end_pager_logo = 0x7f08028d;

  public static final int mbridge_reward_end_shape_oval = 0x7f08028e;

  public static final int mbridge_reward_flag_cn = 0x7f08028f;

  public static final int mbridge_reward_flag_en = 0x7f080290;

  public static final int mbridge_reward_more_offer_default_bg = 0x7f080291;

  public static final int mbridge_reward_notice = 0x7f080292;

  public static final int mbridge_reward_popview_close = 0x7f080293;

  public static final int mbridge_reward_shape_choice = 0x7f080294;

  public static final int mbridge_reward_shape_choice_rl = 0x7f080295;

  public static final int mbridge_reward_shape_end_pager = 0x7f080296;

  public static final int mbridge_reward_shape_mf_selector = 0x7f080297;

  public static final int mbridge_reward_shape_mof_like_normal = 0x7f080298;

  public static final int mbridge_reward_shape_mof_like_pressed = 0x7f080299;

  public static final int mbridge_reward_shape_order = 0x7f08029a;

  public static final int mbridge_reward_shape_order_history = 0x7f08029b;

  public static final int mbridge_reward_shape_progress = 0x7f08029c;

  public static final int mbridge_reward_shape_videoend_buttonbg = 0x7f08029d;

  public static final int mbridge_reward_sound_close = 0x7f08029e;

  public static final int mbridge_reward_sound_open = 0x7f08029f;

  /**
   * Each language has a land entry followed by a por entry, since 'l' < 'p'. For example, arabia
   * is 0x7f0802a0 and 0x7f0802a1. The two zh entries at 0x7f0802ae and 0x7f0802af have no such
   * split, so the table is not a regular grid of language by orientation.
   */
  public static final int mbridge_reward_two_title_arabia_land = 0x7f0802a0;

  public static final int mbridge_reward_two_title_arabia_por = 0x7f0802a1;

  public static final int mbridge_reward_two_title_en_land = 0x7f0802a2;

  public static final int mbridge_reward_two_title_en_por = 0x7f0802a3;

  public static final int mbridge_reward_two_title_france_land = 0x7f0802a4;

  public static final int mbridge_reward_two_title_france_por = 0x7f0802a5;

  public static final int mbridge_reward_two_title_germany_land = 0x7f0802a6;

  public static final int mbridge_reward_two_title_germany_por = 0x7f0802a7;

  public static final int mbridge_reward_two_title_japan_land = 0x7f0802a8;

  public static final int mbridge_reward_two_title_japan_por = 0x7f0802a9;

  public static final int mbridge_reward_two_title_korea_land = 0x7f0802aa;

  public static final int mbridge_reward_two_title_korea_por = 0x7f0802ab;

  public static final int mbridge_reward_two_title_russian_land = 0x7f0802ac;

  public static final int mbridge_reward_two_title_russian_por = 0x7f0802ad;

  public static final int mbridge_reward_two_title_zh = 0x7f0802ae;

  public static final int mbridge_reward_two_title_zh_trad = 0x7f0802af;

  public static final int mbridge_reward_user = 0x7f0802b0;

  public static final int mbridge_reward_vast_end_close = 0x7f0802b1;

  public static final int mbridge_reward_vast_end_ok = 0x7f0802b2;

  public static final int mbridge_reward_video_icon = 0x7f0802b3;

  /**
   * progress_bg, 0x7f0802b4, comes before progressbar_bg, 0x7f0802b5, because '_' (0x5F) is below
   * 'b' (0x62). Names that differ only by an underscore are still separate fields with different
   * ids.
   */
  public static final int mbridge_reward_video_progress_bg = 0x7f0802b4;

  public static final int mbridge_reward_video_progressbar_bg = 0x7f0802b5;

  public static final int mbridge_reward_video_time_count_num_bg = 0x7f0802b6;

  public static final int mbridge_shape_btn = 0x7f0802b7;

  public static final int mbridge_shape_corners_bg = 0x7f0802b8;

  public static final int mbridge_shape_line = 0x7f0802b9;

  public static final int mbridge_shape_splash_circle_14 = 0x7f0802ba;

  public static final int mbridge_shape_splash_corners_14 = 0x7f0802bb;

  public static final int mbridge_shape_splash_rightbottom_corners_10 = 0x7f0802bc;

  public static final int mbridge_slide_hand = 0x7f0802bd;

  public static final int mbridge_slide_rightarrow = 0x7f0802be;

  /**
   * The two corner entries, 0x7f0802bf and 0x7f0802c0, come before adchoice at 0x7f0802c1, because
   * after the shared "splash_ad" the character '_' sorts below 'c'.
   */
  public static final int mbridge_splash_ad_right_bottom_corner_en = 0x7f0802bf;

  public static final int mbridge_splash_ad_right_bottom_corner_zh = 0x7f0802c0;

  public static final int mbridge_splash_adchoice = 0x7f0802c1;

  public static final int mbridge_splash_btn_arrow_right = 0x7f0802c2;

  public static final int mbridge_splash_btn_circle = 0x7f0802c3;

  public static final int mbridge_splash_btn_finger = 0x7f0802c4;

  public static final int mbridge_splash_btn_go = 0x7f0802c5;

  public static final int mbridge_splash_btn_light = 0x7f0802c6;

  public static final int mbridge_splash_button_bg_gray = 0x7f0802c7;

  public static final int mbridge_splash_button_bg_gray_55 = 0x7f0802c8;

  public static final int mbridge_splash_button_bg_green = 0x7f0802c9;

  public static final int mbridge_splash_close_bg = 0x7f0802ca;

  public static final int mbridge_splash_m_circle = 0x7f0802cb;

  public static final int mbridge_splash_notice = 0x7f0802cc;

  public static final int mbridge_splash_pop_ad = 0x7f0802cd;

  public static final int mbridge_splash_pop_ad_en = 0x7f0802ce;

  public static final int mbridge_splash_popview_close = 0x7f0802cf;

  public static final int mbridge_splash_popview_default = 0x7f0802d0;

  public static final int mbridge_video_common_full_star = 0x7f0802d1;

  public static final int mbridge_video_common_full_while_star = 0x7f0802d2;

  public static final int mbridge_video_common_half_star = 0x7f0802d3;

  /**
   * The numbering jumps from 0x7f0802d3 to 0x7f0802dd here, skipping nine values.
   */
  public static final int mtrl_dialog_background = 0x7f0802dd;

  public static final int mtrl_dropdown_arrow = 0x7f0802de;

  public static final int mtrl_ic_arrow_drop_down = 0x7f0802df;

  public static final int mtrl_ic_arrow_drop_up = 0x7f0802e0;

  public static final int mtrl_ic_cancel = 0x7f0802e1;

  public static final int mtrl_ic_error = 0x7f0802e2;

  public static final int mtrl_navigation_bar_item_background = 0x7f0802e3;

  public static final int mtrl_popupmenu_background = 0x7f0802e4;

  public static final int mtrl_popupmenu_background_dark = 0x7f0802e5;

  public static final int mtrl_tabs_default_indicator = 0x7f0802e6;

  public static final int navigation_empty_icon = 0x7f0802e7;

  /**
   * Names extended one word at a time take consecutive ids in prefix order. notification_bg is
   * 0x7f0802e9, bg_low 0x7f0802ea, bg_low_normal 0x7f0802eb, bg_low_pressed 0x7f0802ec and
   * bg_normal 0x7f0802ed.
   */
  public static final int notification_action_background = 0x7f0802e8;

  public static final int notification_bg = 0x7f0802e9;

  public static final int notification_bg_low = 0x7f0802ea;

  public static final int notification_bg_low_normal = 0x7f0802eb;

  public static final int notification_bg_low_pressed = 0x7f0802ec;

  public static final int notification_bg_normal = 0x7f0802ed;

  public static final int notification_bg_normal_pressed = 0x7f0802ee;

  public static final int notification_icon_background = 0x7f0802ef;

  public static final int notification_template_icon_bg = 0x7f0802f0;

  public static final int notification_template_icon_low_bg = 0x7f0802f1;

  public static final int notification_tile_bg = 0x7f0802f2;

  public static final int notify_panel_notification_icon_bg = 0x7f0802f3;

  /**
   * Two breaks are close together here. After 0x7f0802f3 the next value is 0x7f080334, which skips
   * 64 values, and the following field is 0x7f080336, which skips 0x7f080335.
   */
  public static final int test_custom_background = 0x7f080334;

  public static final int tooltip_frame_dark = 0x7f080336;

  public static final int tooltip_frame_light = 0x7f080337;

  /**
   * The last prefix covers 190 consecutive ids, from 0x7f080338 to the end of the table, with no
   * skipped value.
   */
  public static final int tt_ad_arrow_backward = 0x7f080338;

  public static final int tt_ad_arrow_backward_wrapper = 0x7f080339;

  public static final int tt_ad_arrow_forward = 0x7f08033a;

  public static final int tt_ad_arrow_forward_wrapper = 0x7f08033b;

  public static final int tt_ad_closed_background_300_250 = 0x7f08033c;

  public static final int tt_ad_closed_background_320_50 = 0x7f08033d;

  public static final int tt_ad_closed_logo_red = 0x7f08033e;

  public static final int tt_ad_cover_btn_begin_bg = 0x7f08033f;

  public static final int tt_ad_download_progress_bar_horizontal = 0x7f080340;

  public static final int tt_ad_feedback = 0x7f080341;

  public static final int tt_ad_landing_loading_three_left = 0x7f080342;

  public static final int tt_ad_landing_loading_three_mid = 0x7f080343;

  public static final int tt_ad_landing_loading_three_right = 0x7f080344;

  public static final int tt_ad_link = 0x7f080345;

  public static final int tt_ad_loading_rect = 0x7f080346;

  /**
   * Similar names in the same prefix still get separate ids. The landing loading_three_left entry
   * is 0x7f080342, while this loading_three_left entry is 0x7f080347, five places later.
   */
  public static final int tt_ad_loading_three_left = 0x7f080347;

  public static final int tt_ad_loading_three_mid = 0x7f080348;

  public static final int tt_ad_loading_three_right = 0x7f080349;

  public static final int tt_ad_logo = 0x7f08034a;

  public static final int tt_ad_logo_new = 0x7f08034b;

  public static final int tt_ad_logo_reward_full = 0x7f08034c;

  public static final int tt_ad_refresh = 0x7f08034d;

  public static final int tt_ad_report_info_bg = 0x7f08034e;

  public static final int tt_ad_report_info_button_bg = 0x7f08034f;

  public static final int tt_ad_skip_btn_bg = 0x7f080350;

  public static final int tt_ad_skip_btn_bg2 = 0x7f080351;

  public static final int tt_ad_threedots = 0x7f080352;

  public static final int tt_ad_xmark = 0x7f080353;

  public static final int tt_app_open_top_bg = 0x7f080354;

  public static final int tt_back_video = 0x7f080355;

  public static final int tt_backup_btn_1 = 0x7f080356;

  public static final int tt_backup_btn_2 = 0x7f080357;

  public static final int tt_browser_download_selector = 0x7f080358;

  public static final int tt_browser_progress_style = 0x7f080359;

  public static final int tt_button_back = 0x7f08035a;

  public static final int tt_button_blue_back = 0x7f08035b;

  public static final int tt_circle_solid_mian = 0x7f08035c;

  public static final int tt_close_btn = 0x7f08035d;

  /**
   * Adding one letter creates a different name. detail is 0x7f08035e, and details_normal and
   * details_pressed follow at 0x7f08035f and 0x7f080360.
   */
  public static final int tt_close_move_detail = 0x7f08035e;

  public static final int tt_close_move_details_normal = 0x7f08035f;

  public static final int tt_close_move_details_pressed = 0x7f080360;

  public static final int tt_comment_tv = 0x7f080361;

  public static final int tt_custom_dialog_bg = 0x7f080362;

  public static final int tt_detail_video_btn_bg = 0x7f080363;

  public static final int tt_dislike_bottom_seletor = 0x7f080364;

  public static final int tt_dislike_cancle_bg_selector = 0x7f080365;

  public static final int tt_dislike_dialog_bg = 0x7f080366;

  public static final int tt_dislike_icon = 0x7f080367;

  public static final int tt_dislike_icon2 = 0x7f080368;

  public static final int tt_dislike_middle_seletor = 0x7f080369;

  public static final int tt_dislike_top_bg = 0x7f08036a;

  public static final int tt_dislike_top_seletor = 0x7f08036b;

  public static final int tt_download_corner_bg = 0x7f08036c;

  public static final int tt_enlarge_video = 0x7f08036d;

  public static final int tt_forward_video = 0x7f08036e;

  public static final int tt_full_reward_loading_progress_style = 0x7f08036f;

  public static final int tt_interact_circle = 0x7f080370;

  public static final int tt_interact_four_transparent_round_rect = 0x7f080371;

  public static final int tt_interact_oval = 0x7f080372;

  public static final int tt_interact_round_rect = 0x7f080373;

  public static final int tt_interact_round_rect_stroke = 0x7f080374;

  public static final int tt_item_background_material = 0x7f080375;

  public static final int tt_landingpage_loading_1_progress_style = 0x7f080376;

  public static final int tt_landingpage_loading_text_rect = 0x7f080377;

  public static final int tt_leftbackbutton_titlebar_photo_preview = 0x7f080378;

  public static final int tt_leftbackicon_selector = 0x7f080379;

  public static final int tt_leftbackicon_selector_for_dark = 0x7f08037a;

  public static final int tt_lefterbackicon_titlebar = 0x7f08037b;

  public static final int tt_lefterbackicon_titlebar_for_dark = 0x7f08037c;

  public static final int tt_lefterbackicon_titlebar_press = 0x7f08037d;

  public static final int tt_lefterbackicon_titlebar_press_for_dark = 0x7f08037e;

  public static final int tt_lefterbackicon_titlebar_press_wrapper = 0x7f08037f;

  /**
   * The mute and unmute entries are far apart: this one is 0x7f080380 and the plain unmute entry
   * is 0x7f0803e5, 101 ids later. Other mute-related fields sit elsewhere too, such as 0x7f08039e
   * and 0x7f0803c9, so there is no single mute block.
   */
  public static final int tt_mute = 0x7f080380;

  public static final int tt_mute_btn_bg = 0x7f080381;

  public static final int tt_mute_wrapper = 0x7f080382;

  public static final int tt_new_pause_video = 0x7f080383;

  public static final int tt_new_pause_video_press = 0x7f080384;

  public static final int tt_new_play_video = 0x7f080385;

  public static final int tt_normalscreen_loading = 0x7f080386;

  public static final int tt_pangle_ad_close_btn_bg = 0x7f080387;

  public static final int tt_pangle_ad_close_drawable = 0x7f080388;

  public static final int tt_pangle_ad_mute_btn_bg = 0x7f080389;

  public static final int tt_pangle_banner_btn_bg = 0x7f08038a;

  public static final int tt_pangle_btn_bg = 0x7f08038b;

  public static final int tt_pangle_close_icon = 0x7f08038c;

  public static final int tt_pangle_logo_white = 0x7f08038d;

  public static final int tt_pangle_star_empty_bg = 0x7f08038e;

  public static final int tt_pangle_star_full_bg = 0x7f08038f;

  public static final int tt_play_movebar_textpage = 0x7f080390;

  public static final int tt_playable_btn_bk = 0x7f080391;

  public static final int tt_playable_progress_style = 0x7f080392;

  public static final int tt_privacy_back_icon = 0x7f080393;

  public static final int tt_privacy_bg = 0x7f080394;

  public static final int tt_privacy_btn_bg = 0x7f080395;

  public static final int tt_privacy_progress_style = 0x7f080396;

  public static final int tt_privacy_webview_bg = 0x7f080397;

  public static final int tt_refreshing_video_textpage = 0x7f080398;

  public static final int tt_refreshing_video_textpage_normal = 0x7f080399;

  public static final int tt_refreshing_video_textpage_pressed = 0x7f08039a;

  public static final int tt_reward_countdown_bg = 0x7f08039b;

  public static final int tt_reward_dislike_icon = 0x7f08039c;

  public static final int tt_reward_full_feedback = 0x7f08039d;

  public static final int tt_reward_full_mute = 0x7f08039e;

  public static final int tt_reward_full_new_bar_bg = 0x7f08039f;

  public static final int tt_reward_full_new_bar_btn_bg = 0x7f0803a0;

  public static final int tt_reward_full_unmute = 0x7f0803a1;

  public static final int tt_reward_full_video_backup_btn_bg = 0x7f0803a2;

  public static final int tt_reward_video_download_btn_bg = 0x7f0803a3;

  /**
   * The thumb family fills 0x7f0803a5 to 0x7f0803aa in name order: plain, then three fullscreen
   * entries, then normal and press. Any selector entry refers to its siblings by these ids, not by
   * their position.
   */
  public static final int tt_seek_progress = 0x7f0803a4;

  public static final int tt_seek_thumb = 0x7f0803a5;

  public static final int tt_seek_thumb_fullscreen = 0x7f0803a6;

  public static final int tt_seek_thumb_fullscreen_press = 0x7f0803a7;

  public static final int tt_seek_thumb_fullscreen_selector = 0x7f0803a8;

  public static final int tt_seek_thumb_normal = 0x7f0803a9;

  public static final int tt_seek_thumb_press = 0x7f0803aa;

  public static final int tt_shadow_btn_back = 0x7f0803ab;

  public static final int tt_shadow_btn_back_withoutnight = 0x7f0803ac;

  public static final int tt_shadow_fullscreen_top = 0x7f0803ad;

  public static final int tt_shadow_lefterback_titlebar = 0x7f0803ae;

  public static final int tt_shadow_lefterback_titlebar_press = 0x7f0803af;

  public static final int tt_shadow_lefterback_titlebar_press_withoutnight = 0x7f0803b0;

  public static final int tt_shadow_lefterback_titlebar_withoutnight = 0x7f0803b1;

  public static final int tt_shrink_fullscreen = 0x7f0803b2;

  public static final int tt_shrink_video = 0x7f0803b3;

  public static final int tt_skip_btn = 0x7f0803b4;

  public static final int tt_skip_btn_wrapper = 0x7f0803b5;

  /**
   * String order does not match numeric order for these suffixes. tt_slide_up_1 is 0x7f0803b6, but
   * the next id, 0x7f0803b7, belongs to _10, and _2 is only reached at 0x7f0803bd. Adding 1 to the
   * id of frame 1 therefore gives frame 10, so a frame sequence has to list the fields explicitly,
   * from 1 up to 15 at 0x7f0803bc.
   */
  public static final int tt_slide_up_1 = 0x7f0803b6;

  public static final int tt_slide_up_10 = 0x7f0803b7;

  public static final int tt_slide_up_11 = 0x7f0803b8;

  public static final int tt_slide_up_12 = 0x7f0803b9;

  public static final int tt_slide_up_13 = 0x7f0803ba;

  public static final int tt_slide_up_14 = 0x7f0803bb;

  public static final int tt_slide_up_15 = 0x7f0803bc;

  public static final int tt_slide_up_2 = 0x7f0803bd;

  public static final int tt_slide_up_3 = 0x7f0803be;

  public static final int tt_slide_up_4 = 0x7f0803bf;

  public static final int tt_slide_up_5 = 0x7f0803c0;

  public static final int tt_slide_up_6 = 0x7f0803c1;

  public static final int tt_slide_up_7 = 0x7f0803c2;

  public static final int tt_slide_up_8 = 0x7f0803c3;

  public static final int tt_slide_up_9 = 0x7f0803c4;

  public static final int tt_splash_brush_bg = 0x7f0803c5;

  public static final int tt_splash_hand = 0x7f0803c6;

  public static final int tt_splash_hand2 = 0x7f0803c7;

  public static final int tt_splash_hand3 = 0x7f0803c8;

  public static final int tt_splash_mute = 0x7f0803c9;

  public static final int tt_splash_rock = 0x7f0803ca;

  public static final int tt_splash_shake_hand = 0x7f0803cb;

  public static final int tt_splash_slide_right_bg = 0x7f0803cc;

  public static final int tt_splash_slide_right_circle = 0x7f0803cd;

  /**
   * This _10 entry, at 0x7f0803ce, is separate from tt_slide_up_10 at 0x7f0803b7 even though the
   * names end the same way. It sorts ahead of slide_up_arrow because '1' is below 'a'.
   */
  public static final int tt_splash_slide_up_10 = 0x7f0803ce;

  public static final int tt_splash_slide_up_arrow = 0x7f0803cf;

  public static final int tt_splash_slide_up_bg = 0x7f0803d0;

  public static final int tt_splash_slide_up_circle = 0x7f0803d1;

  public static final int tt_splash_slide_up_finger = 0x7f0803d2;

  public static final int tt_splash_twist = 0x7f0803d3;

  public static final int tt_splash_unlock_btn_bg = 0x7f0803d4;

  public static final int tt_splash_unlock_icon_empty = 0x7f0803d5;

  public static final int tt_splash_unlock_image_arrow = 0x7f0803d6;

  public static final int tt_splash_unlock_image_arrow_wrapper = 0x7f0803d7;

  public static final int tt_splash_unlock_image_go = 0x7f0803d8;

  public static final int tt_splash_unmute = 0x7f0803d9;

  public static final int tt_star = 0x7f0803da;

  public static final int tt_star_thick = 0x7f0803db;

  public static final int tt_stop_movebar_textpage = 0x7f0803dc;

  public static final int tt_suggestion_logo = 0x7f0803dd;

  public static final int tt_titlebar_close = 0x7f0803de;

  public static final int tt_titlebar_close_drawable = 0x7f0803df;

  public static final int tt_titlebar_close_for_dark = 0x7f0803e0;

  public static final int tt_titlebar_close_press = 0x7f0803e1;

  public static final int tt_titlebar_close_press_for_dark = 0x7f0803e2;

  public static final int tt_titlebar_close_seletor = 0x7f0803e3;

  public static final int tt_titlebar_close_seletor_for_dark = 0x7f0803e4;

  public static final int tt_unmute = 0x7f0803e5;

  public static final int tt_unmute_wrapper = 0x7f0803e6;

  public static final int tt_up_slide = 0x7f0803e7;

  public static final int tt_user = 0x7f0803e8;

  public static final int tt_user_info = 0x7f0803e9;

  public static final int tt_video_black_desc_gradient = 0x7f0803ea;

  public static final int tt_video_close = 0x7f0803eb;

  public static final int tt_video_close_drawable = 0x7f0803ec;

  public static final int tt_video_loading_progress_bar = 0x7f0803ed;

  public static final int tt_video_progress = 0x7f0803ee;

  public static final int tt_video_progress_drawable = 0x7f0803ef;

  public static final int tt_white_lefterbackicon_titlebar = 0x7f0803f0;

  public static final int tt_white_lefterbackicon_titlebar_press = 0x7f0803f1;

  public static final int tt_white_righterbackicon_titlebar = 0x7f0803f2;

  public static final int tt_white_slide_up = 0x7f0803f3;

  public static final int tt_wriggle_union = 0x7f0803f4;

  /**
   * This is the highest value in the table, 0x7f0803f5, with lower half 1013. Across lower halves
   * 18 through 1013 there are 996 possible slots, and 631 fields occupy them, so 365 values in
   * that span are held by no field here.
   */
  public static final int tt_wriggle_union_white = 0x7f0803f5;

  /**
   * The constructor is private and empty, and nothing in the class calls it. It only blocks
   * outside code from creating an instance.
   */
  private R$drawable() {}
}
