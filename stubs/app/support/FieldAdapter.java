// Stand-in for the Tapjoy SDK's copy of Wire's ProtoAdapter (not served by any registry); called members only.
package app.support;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Encodes and decodes values of one protobuf field type. */
public abstract class FieldAdapter {

    /** Adapter of UTF-8 string fields. */
    public static final FieldAdapter STRING = new FieldAdapter(2, String.class) {
        @Override
        public int encodedSize(Object value) {
            return ((String) value).getBytes(StandardCharsets.UTF_8).length;
        }

        @Override
        public Object decode(FieldReader reader) throws IOException {
            return reader.source.readUtf8(reader.readLengthPrefix());
        }

        @Override
        public void encode(ProtoWriter writer, Object value) throws IOException {
            writer.writeBytes(((String) value).getBytes(StandardCharsets.UTF_8));
        }
    };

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

    /** Returns the bytes the value takes with its tag and, if length-delimited, its length. */
    public int encodedSizeWithTag(int tag, Object value) {
        int size = encodedSize(value);
        if (wireType == 2) {
            size += ProtoWriter.varint32Size(size);
        }
        return ProtoWriter.varint32Size(tag << 3) + size;
    }

    /** Writes the value with its tag and, if length-delimited, its length. */
    public void encodeWithTag(ProtoWriter writer, int tag, Object value) throws IOException {
        writer.writeVarint32((tag << 3) | wireType);
        if (wireType == 2) {
            writer.writeVarint32(encodedSize(value));
        }
        encode(writer, value);
    }

    /** Returns an adapter writing each element of a list as one occurrence of the field. */
    public FieldAdapter asRepeated() {
        FieldAdapter element = this;
        return new FieldAdapter(wireType, List.class) {
            @Override
            public int encodedSize(Object value) {
                throw new UnsupportedOperationException("Repeated values take a tag");
            }

            @Override
            public Object decode(FieldReader reader) {
                throw new UnsupportedOperationException("Repeated values are decoded one at a time");
            }

            @Override
            public void encode(ProtoWriter writer, Object value) {
                throw new UnsupportedOperationException("Repeated values take a tag");
            }

            @Override
            public int encodedSizeWithTag(int tag, Object value) {
                int size = 0;
                for (Object item : (List) value) {
                    size += element.encodedSizeWithTag(tag, item);
                }
                return size;
            }

            @Override
            public void encodeWithTag(ProtoWriter writer, int tag, Object value) throws IOException {
                for (Object item : (List) value) {
                    element.encodeWithTag(writer, tag, item);
                }
            }
        };
    }
}
