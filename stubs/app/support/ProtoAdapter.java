// Stand-in for the Tapjoy SDK's copy of Wire's ProtoAdapter as its u7_2 message holds it (not served by any registry).
package app.support;

/** Encodes and decodes one message type. */
public class ProtoAdapter {
}
