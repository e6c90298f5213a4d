// Stand-in for the Tapjoy SDK's protobuf adapter of com.tapjoy.internal.InfoType (not served by any registry).
package support;

/** Encodes and decodes InfoType values. */
public class InfoTypeAdapter {
}
