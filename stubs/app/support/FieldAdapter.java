// Stand-in for the Tapjoy SDK's copy of Wire's ProtoAdapter (not served by any registry); called members only.
package app.support;

import java.io.IOException;

/** Encodes and decodes values of one protobuf field type. */
public abstract class FieldAdapter {

    /** The protobuf wire type. */
    public final int wireType;

    /** The Java class of the values. */
    public final Class javaType;

    protected FieldAdapter(int wireType, Class javaType) {
        this.wireType = wireType;
        this.javaType = javaType;
    }

    /** Returns the number of bytes the value takes when encoded. */
    public abstract int encodedSize(Object value);

    /** Reads one value. */
    public abstract Object decode(FieldReader reader) throws IOException;

    /** Writes one value. */
    public abstract void encode(ProtoWriter writer, Object value) throws IOException;
}
