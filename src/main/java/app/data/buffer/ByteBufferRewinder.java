/*
 * Lets Glide read one ByteBuffer again from the start: each rewindAndGet moves the buffer's
 * position back to zero and returns the same object. The nested factory builds one rewinder per
 * buffer.
 */
package app.data.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {

  private final ByteBuffer buffer;

  public ByteBufferRewinder(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public void cleanup() {
    // Do nothing.
  }

  /**
   * Only the position is reset; the limit and contents are left as they are, and cleanup has
   * nothing to release.
   */
  @Override
  public ByteBuffer rewindAndGet() {
    ((Buffer) buffer).position(0);
    return buffer;
  }

  public static class ByteBufferRewinderFactory implements DataRewinder.Factory<ByteBuffer> {

    @Override
    public Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }

    @Override
    public DataRewinder<ByteBuffer> build(ByteBuffer buffer) {
      return new ByteBufferRewinder(buffer);
    }
  }
}
