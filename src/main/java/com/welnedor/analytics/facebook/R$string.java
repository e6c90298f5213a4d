/*
 * Holds int constants that name string entries, so calling code can pass one int to a resource
 * lookup instead of carrying the text itself. Each field is a static final int with a constant
 * initializer, so under Java rules its value is copied into any class that reads it; changing a
 * value here reaches those classes only when they are rebuilt. The class keeps no state and has no
 * methods.
 */
package com.welnedor.analytics.facebook;

/**
 * Final with only a private constructor, so it can be neither subclassed nor instantiated; fields
 * are read through the class name alone.
 */
public final class R$string {

    /**
     * Private so no instance can be made; nothing in the class calls it.
     */
    private R$string() {
    }

    /**
     * Values in this block rise by exactly one per field in listed order, from 2131886081 to
     * 2131886107. Across the whole class every value is distinct and ascending, so a value maps
     * back to a single name.
     */
    public final static int abc_action_bar_home_description = 2131886081;
    public final static int abc_action_bar_up_description = 2131886082;
    public final static int abc_action_menu_overflow_description = 2131886083;
    public final static int abc_action_mode_done = 2131886084;
    public final static int abc_activity_chooser_view_see_all = 2131886085;
    public final static int abc_activitychooserview_choose_application = 2131886086;
    public final static int abc_capital_off = 2131886087;
    public final static int abc_capital_on = 2131886088;
    public final static int abc_menu_alt_shortcut_label = 2131886089;
    public final static int abc_menu_ctrl_shortcut_label = 2131886090;
    public final static int abc_menu_delete_shortcut_label = 2131886091;
    public final static int abc_menu_enter_shortcut_label = 2131886092;
    public final static int abc_menu_function_shortcut_label = 2131886093;
    public final static int abc_menu_meta_shortcut_label = 2131886094;
    public final static int abc_menu_shift_shortcut_label = 2131886095;
    public final static int abc_menu_space_shortcut_label = 2131886096;
    public final static int abc_menu_sym_shortcut_label = 2131886097;
    public final static int abc_prepend_shortcut_label = 2131886098;
    public final static int abc_search_hint = 2131886099;
    public final static int abc_searchview_description_clear = 2131886100;
    public final static int abc_searchview_description_query = 2131886101;
    public final static int abc_searchview_description_search = 2131886102;
    public final static int abc_searchview_description_submit = 2131886103;
    public final static int abc_searchview_description_voice = 2131886104;
    public final static int abc_shareactionprovider_share_with = 2131886105;
    public final static int abc_shareactionprovider_share_with_application = 2131886106;
    public final static int abc_toolbar_collapse_description = 2131886107;
    /**
     * The sequence jumps here from 2131886107 to 2131886173; no field in this class holds a value
     * in between.
     */
    public final static int app_name = 2131886173;
    /**
     * This block again runs in unbroken steps of one, from 2131886259 to 2131886281, one value per
     * field in the order listed.
     */
    public final static int com_facebook_device_auth_instructions = 2131886259;
    public final static int com_facebook_image_download_unknown_error = 2131886260;
    public final static int com_facebook_internet_permission_error_message = 2131886261;
    public final static int com_facebook_internet_permission_error_title = 2131886262;
    public final static int com_facebook_like_button_liked = 2131886263;
    public final static int com_facebook_like_button_not_liked = 2131886264;
    public final static int com_facebook_loading = 2131886265;
    public final static int com_facebook_loginview_cancel_action = 2131886266;
    public final static int com_facebook_loginview_log_in_button = 2131886267;
    public final static int com_facebook_loginview_log_in_button_continue = 2131886268;
    public final static int com_facebook_loginview_log_in_button_long = 2131886269;
    public final static int com_facebook_loginview_log_out_action = 2131886270;
    public final static int com_facebook_loginview_log_out_button = 2131886271;
    public final static int com_facebook_loginview_logged_in_as = 2131886272;
    public final static int com_facebook_loginview_logged_in_using_facebook = 2131886273;
    public final static int com_facebook_send_button_text = 2131886274;
    public final static int com_facebook_share_button_text = 2131886275;
    public final static int com_facebook_smart_device_instructions = 2131886276;
    public final static int com_facebook_smart_device_instructions_or = 2131886277;
    public final static int com_facebook_smart_login_confirmation_cancel = 2131886278;
    public final static int com_facebook_smart_login_confirmation_continue_as = 2131886279;
    public final static int com_facebook_smart_login_confirmation_title = 2131886280;
    public final static int com_facebook_tooltip_default = 2131886281;
    /**
     * The last three fields each follow a gap, yet their values still grow in the listed order, as
     * every value in the class does.
     */
    public final static int messenger_send_button_text = 2131886581;
    public final static int search_menu_title = 2131886757;
    public final static int status_bar_notification_info_overflow = 2131886793;
}
