// Stand-in for the Tapjoy SDK's copy of Wire's WireEnum (not served by any registry).
package support;

/** An enum whose constants carry a protobuf tag. */
public interface WireEnum {
}
