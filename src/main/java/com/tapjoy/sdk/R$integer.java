/*
 * Maps integer resource names to resource ids, mostly as minimum and maximum pairs for the lengths
 * of chat, comment, direct message and message text, user description, name and password, plus a
 * minimum birth year. The fields hold only the ids; the limits themselves come from resolving
 * these ids through the app's resources.
 */
package com.tapjoy.sdk;

public final class R$integer {
    public static final int birth_year_min = 2131427333;

    public static final int chat_text_length_max = 2131427336;

    public static final int chat_text_length_min = 2131427337;

    public static final int comment_text_length_max = 2131427338;

    public static final int comment_text_length_min = 2131427339;

    public static final int direct_message_text_length_max = 2131427343;

    public static final int direct_message_text_length_min = 2131427344;

    public static final int message_text_length_max = 2131427356;

    public static final int message_text_length_min = 2131427357;

    public static final int user_description_length_max = 2131427371;

    public static final int user_description_length_min = 2131427372;

    public static final int user_name_length_max = 2131427373;

    public static final int user_name_length_min = 2131427374;

    public static final int user_password_length_max = 2131427375;

    public static final int user_password_length_min = 2131427376;

    private R$integer() {
    }
}
