// Stand-in for the Tapjoy SDK's copy of Okio's ByteString as its messages hold it (not served by any registry).
package com.tapjoy.internal;

/** The bytes of a message's unknown fields. */
public final class ByteString2 {
}
