// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.i (an ad unit's video volume watcher; not served by any registry).
package com.tapjoy;

/** Watches the volume while an ad unit plays video; the stand-in watches nothing. */
public class i_2 implements Runnable {

    public final a_2 adUnit;

    public i_2(a_2 adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public void run() {
    }
}
