/*
 * Adapter for int fields. Non-negative values are written as 32-bit varints and negatives are
 * sign-extended; decoding reads a 32-bit varint.
 */
package app.support;

import java.io.IOException;

public final class IntegerSerializer extends FieldAdapter {
    public IntegerSerializer() {
        super(1, Integer.class);
    }

    @Override
    public final int encodedSize(Object value) {
        int intValue = (Integer) value;
        // negative values always take ten bytes
        return intValue >= 0 ? ProtoWriter.varint32Size(intValue) : 10;
    }

    @Override
    public final Object decode(FieldReader reader) throws IOException {
        return reader.readVarint32();
    }

    @Override
    public final void encode(ProtoWriter writer, Object value) throws IOException {
        int intValue = (Integer) value;
        if (intValue >= 0) {
            writer.writeVarint32(intValue);
        } else {
            writer.writeSignExtended(intValue);
        }

    }
}
