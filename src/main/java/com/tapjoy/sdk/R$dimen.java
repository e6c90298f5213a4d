/*
 * Holds resource ids for four dialog margin dimensions as static ints; the private constructor
 * prevents instances.
 */
package com.tapjoy.sdk;

public final class R$dimen {
    public static final int android_dialog_margin_bottom = 2131165375;

    public static final int android_dialog_margin_left = 2131165376;

    public static final int android_dialog_margin_right = 2131165377;

    public static final int android_dialog_margin_top = 2131165378;

    private R$dimen() {
    }
}
