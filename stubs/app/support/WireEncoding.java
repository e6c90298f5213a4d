// Stand-in for the Tapjoy SDK's copy of Wire's FieldEncoding (not served by any registry); called members only.
package app.support;

/** Chooses the adapter that keeps a field of one wire encoding. */
public final class WireEncoding {

    private WireEncoding() {
    }

    /** Returns the adapter for fields of the encoding. */
    public static FieldAdapter adapterFor(int encoding) {
        throw new UnsupportedOperationException("No adapter for field encoding " + encoding);
    }
}
