/*
 * Maps string resource names to resource ids for shared labels: yes, no, ok and cancel answers,
 * sign-in actions, date wording, loading and pull-to-refresh prompts, and an app id and key pair.
 * Each field holds only an id; the text comes from resolving it through the app's resources, so an
 * id means something only against the app's compiled resource table.
 */
package com.tapjoy.sdk;

public final class R$string {
    public static final int app_name = 2131886173;

    public static final int cancel = 2131886238;

    /**
     * Date patterns are kept as string resources and looked up by these ids like any label.
     */
    public static final int date_format_month_day = 2131886316;

    public static final int date_format_year_month_day = 2131886317;

    public static final int empty = 2131886362;

    public static final int failed_to_get_more = 2131886437;

    public static final int failed_to_load = 2131886438;

    public static final int failed_to_refresh = 2131886439;

    /**
     * The app id and key are stored as ordinary string resources and resolved by id like the rest.
     */
    public static final int fiverocks_app_id = 2131886456;

    public static final int fiverocks_app_key = 2131886457;

    public static final int getting_more = 2131886464;

    public static final int just_before = 2131886501;

    public static final int loading = 2131886516;

    public static final int no = 2131886641;

    public static final int ok = 2131886659;

    public static final int please_wait = 2131886677;

    /**
     * The pull and release prompts come in pairs for refresh, load and get-more, one shown before
     * the release point and one after it.
     */
    public static final int pull_down_to_load = 2131886703;

    public static final int pull_down_to_refresh = 2131886704;

    public static final int pull_up_to_get_more = 2131886705;

    public static final int refresh = 2131886722;

    public static final int release_to_get_more = 2131886723;

    public static final int release_to_load = 2131886724;

    public static final int release_to_refresh = 2131886725;

    public static final int search_hint = 2131886756;

    public static final int settings = 2131886774;

    public static final int sign_in = 2131886781;

    public static final int sign_out = 2131886782;

    public static final int sign_up = 2131886783;

    public static final int today = 2131886828;

    public static final int updating = 2131886997;

    public static final int yes = 2131887021;

    public static final int yesterday = 2131887022;

    private R$string() {
    }
}
