// Stand-in for the Tapjoy SDK's screen orientation enum (not served by any registry); called members only.
package com.tapjoy.internal;

/** The orientation a layout screen is made for. */
public enum Orientation {
    UNSPECIFIED,
    PORTRAIT,
    LANDSCAPE
}
