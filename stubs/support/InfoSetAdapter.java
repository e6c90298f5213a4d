// Stand-in for the Tapjoy SDK's protobuf adapter of com.tapjoy.internal.InfoSet (not served by any registry).
package support;

/** Encodes and decodes InfoSet messages. */
public class InfoSetAdapter {
}
