/*
 * Fallback profile that names no store package for market jumps.
 */
package com.mibezo.ratelib.utils.rom;

public class DefaultRom extends GoogleRom {

    protected String getMarketPackage() {
        return null;
    }
}
