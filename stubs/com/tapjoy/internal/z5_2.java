// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.internal.z5 (an event's attribute map, not served by any registry).
package com.tapjoy.internal;

import java.util.LinkedHashMap;

/** An ordered map of event attributes. */
public class z5_2 extends LinkedHashMap {
}
