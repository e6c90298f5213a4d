// Stand-in for the Tapjoy SDK's com.tapjoy.TJSegment (not served by any registry); called members only.
package com.tapjoy;

/** A user's spending segment. */
public enum TJSegment {
    UNKNOWN(-1),
    NON_PAYER(0),
    PAYER(1),
    VIP(2);

    private final int value;

    TJSegment(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Returns the segment with the given value, or UNKNOWN. */
    public static TJSegment valueOf(int value) {
        for (TJSegment segment : values()) {
            if (segment.value == value) {
                return segment;
            }
        }
        return UNKNOWN;
    }
}
