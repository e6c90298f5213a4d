// Stand-in for the Tapjoy SDK's byte buffer that app.support.Sink writes from (not served by any registry).
package app.support;

/** A buffer of bytes. */
public class Buffer2 {
}
