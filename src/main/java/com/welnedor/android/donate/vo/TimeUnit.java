/*
 * Pairs each billing period with a unit count (YEAR 12, QUARTER 3, MONTH 1) and a plural or
 * singular label resource; NONE has 0 for both.
 */
package com.welnedor.android.donate.vo;

import v89.solvavan.supersound.R;

public enum TimeUnit {
    YEAR(12, R.string.period_units),
    QUARTER(3, R.string.period_units),
    MONTH(1, R.string.period_unit),
    NONE(0, 0);

    private final int resource;
    private final int units;

    TimeUnit(int units, int resource) {
        this.units = units;
        this.resource = resource;
    }

    public final int getResource() {
        return resource;
    }

    public final int getUnits() {
        return units;
    }
}
