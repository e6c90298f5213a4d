package com.tapjoy.sdk;

/**
 * Resource ids for two views, held as static final ints.
 */
public final class R$id {
    public static final int controller = 2131362078;

    public static final int tabtitle = 2131362888;

    private R$id() {
    }
}
