package com.tapjoy.sdk;

/**
 * Resource ids for two drawables; the class cannot be instantiated.
 */
public final class R$drawable {
    public static final int ic_launcher = 2131231169;

    public static final int ic_notify = 2131231218;

    private R$drawable() {
    }
}
