// Stand-in for the Tapjoy SDK's com.tapjoy.TJActionRequest (not served by any registry).
package com.tapjoy;

/** A reward or purchase request raised by placement content. */
public interface TJActionRequest {
}
