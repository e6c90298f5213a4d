/*
 * IOException that carries only a message string.
 */
package com.tapjoy.internal;

import java.io.IOException;

public final class s5_2 extends IOException {
    public s5_2(String s) {
        super(s);
    }
}
