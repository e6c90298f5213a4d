// Stand-in for the Tapjoy SDK's com.tapjoy.TJStatus (not served by any registry); called members only.
package com.tapjoy;

/** A yes, no or unknown consent status. */
public enum TJStatus {
    FALSE(0),
    TRUE(1),
    UNKNOWN(-1);

    private final int value;

    TJStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Returns the status with the given value, or UNKNOWN. */
    public static TJStatus valueOf(int value) {
        for (TJStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
