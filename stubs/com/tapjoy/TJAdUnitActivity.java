// Stand-in for the Tapjoy SDK's com.tapjoy.TJAdUnitActivity (not served by any registry); called members only.
package com.tapjoy;

/** The activity that shows a full-screen ad unit. */
public class TJAdUnitActivity extends TJActivity {
}
