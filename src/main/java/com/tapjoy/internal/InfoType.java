/*
 * Four info kinds, each holding a fixed tag from 0 to 3, sharing one InfoTypeAdapter.
 */
package com.tapjoy.internal;

import support.InfoTypeAdapter;
import support.WireEnum;

public enum InfoType implements WireEnum {
    APP(0),
    CAMPAIGN(1),
    CUSTOM(2),
    USAGES(3);

    public static final InfoTypeAdapter ADAPTER = new InfoTypeAdapter();
    public final int tag;

    private InfoType(int tag) {
        this.tag = tag;
    }
}
