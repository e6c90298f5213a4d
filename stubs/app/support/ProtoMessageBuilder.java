// Stand-in for the Tapjoy SDK's copy of Wire's Message.Builder (not served by any registry); called members only.
package app.support;

/** Builds a message; holds the unknown fields written so far. */
public class ProtoMessageBuilder {

    /** The unknown fields' bytes, or null until the first one. */
    public Buffer2 buffer;

    /** Writes into buffer, or null until the first unknown field. */
    public ProtoWriter writer;
}
