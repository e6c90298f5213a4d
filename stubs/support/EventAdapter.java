// Stand-in for the Tapjoy SDK's protobuf adapter of com.tapjoy.internal.Event (not served by any registry).
package support;

/** Encodes and decodes Event messages. */
public class EventAdapter {
}
