// Stand-in for the Tapjoy SDK's j2_2, its event type enum (as com.tapjoy.internal.InfoType); called members only.
package com.tapjoy.internal;

/** The kind of a tracked event. */
public enum j2_2 {
    APP,
    CAMPAIGN,
    USAGES
}
