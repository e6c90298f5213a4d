// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.internal.b2 (an entry of its event disk queue, not served by any registry).
package com.tapjoy.internal;

/** One queued entry. */
public class b2_2 {
}
