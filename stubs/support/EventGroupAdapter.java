// Stand-in for the Tapjoy SDK's protobuf adapter of com.tapjoy.internal.EventGroup (not served by any registry).
package support;

/** Encodes and decodes EventGroup messages. */
public class EventGroupAdapter {
}
