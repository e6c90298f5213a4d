package com.tapjoy.sdk;

/**
 * Resource ids for four styles, including the base and app themes; the class cannot be
 * instantiated.
 */
public final class R$style {
    public static final int AppBaseTheme = 2131951625;

    public static final int AppTheme = 2131951660;

    public static final int ImageButton_NoBackground = 2131951932;

    public static final int SearchEditText = 2131951994;

    private R$style() {
    }
}
