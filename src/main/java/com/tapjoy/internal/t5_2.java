/*
 * IOException carrying a URISyntaxException's message, not the exception itself as its cause.
 */
package com.tapjoy.internal;

import java.io.IOException;
import java.net.URISyntaxException;

public final class t5_2 extends IOException {
    public t5_2(URISyntaxException e) {
        super(e.getMessage());
    }
}
