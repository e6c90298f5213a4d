// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.c (its core placement; not served by any registry).
package com.tapjoy;

/** The SDK's own placement behind a TJPlacement. */
public class c_2 {
}
