// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.b (its ad-unit listener, not served by any registry);
// the first commit's built files only pass it around.
package com.tapjoy;

/** Receives ad-unit events. */
public class b_2 {
}
