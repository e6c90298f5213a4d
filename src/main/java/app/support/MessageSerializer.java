/*
 * Protobuf-style adapter for k9_2 messages. Field 1 is a repeated string held in c, and every
 * other field is kept as raw unknown-field bytes. decode reads tags until nextTag returns -1,
 * collecting strings and re-encoding other fields into a buffer. encode writes the strings under
 * tag 1 followed by message.a(), and encodedSize adds up the same two parts.
 */
package app.support;

import java.io.IOException;
import java.util.AbstractList;

public final class MessageSerializer extends FieldAdapter {
    public MessageSerializer() {
        super(3, com.tapjoy.internal.k9_2.class);
    }

    @Override
    public final int encodedSize(Object value) {
        com.tapjoy.internal.k9_2 message = (com.tapjoy.internal.k9_2)value;
        return FieldAdapter.STRING.asRepeated().encodedSizeWithTag(1, message.c) + message.a().b();
    }

    @Override
    public final Object decode(FieldReader reader) throws IOException {
        AbstractList values = ListFactory.newMutableList();
        long token = reader.beginMessage();
        DataBuffer unknownFields = null;
        ProtoWriter unknownWriter = null;

        while(true) {
            int tag = reader.nextTag();
            if (tag == -1) {
                reader.endMessage(token);
                Object adapter = com.tapjoy.internal.k9_2.d;
                com.tapjoy.internal.p0_2 unknownBytes;
                // The buffer exists only once a tag other than 1 has been seen. With none, p0_2.e
                // is used; otherwise the bytes are read from a clone of the buffer.
                if (unknownFields != null) {
                    DataBuffer copy = unknownFields.clone();
                    Object bytesAdapter = com.tapjoy.internal.p0_2.d;
                    byte[] data = copy.readByteArray();
                    unknownBytes = new com.tapjoy.internal.p0_2(data);
                } else {
                    unknownBytes = com.tapjoy.internal.p0_2.e;
                }

                return new com.tapjoy.internal.k9_2(values, unknownBytes);
            }

            if (tag != 1) {
                // fields other than 1 are kept as unknown fields
                int encoding = reader.fieldEncoding;
                // The field is decoded with the adapter for its wire encoding and written back
                // under the same tag, so it survives a decode and encode round trip.
                Object fieldValue = WireEncoding.adapterFor(encoding).decode(reader);
                if (unknownWriter == null) {
                    unknownFields = new DataBuffer();
                    unknownWriter = new ProtoWriter(unknownFields);
                }

                try {
                    WireEncoding.adapterFor(encoding).encodeWithTag(unknownWriter, tag, fieldValue);
                } catch (IOException e) {
                    // An IOException while writing into this buffer is treated as impossible.
                    throw new AssertionError();
                }
            } else {
                // Tag 1 is a length prefix followed by that many UTF-8 bytes.
                long length = reader.readLengthPrefix();
                values.add(reader.source.readUtf8(length));
            }
        }
    }

    @Override
    public final void encode(ProtoWriter writer, Object value) throws IOException {
        com.tapjoy.internal.k9_2 message = (com.tapjoy.internal.k9_2)value;
        FieldAdapter.STRING.asRepeated().encodeWithTag(writer, 1, message.c);
        writer.sink.write(message.a());
    }
}
