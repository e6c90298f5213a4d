// Stand-in for the Tapjoy SDK's com.tapjoy.TJPlacement (not served by any registry); only what the first commit's code calls.
package com.tapjoy;

/** A Tapjoy placement; the SDK's request and show logic is not part of this build. */
public class TJPlacement {
}
