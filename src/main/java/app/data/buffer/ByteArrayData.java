/*
 * Wraps a non-null byte array as a Glide Resource whose size is the array length; recycle does
 * nothing, so the array stays with whoever holds it.
 */
package app.data.buffer;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayData implements Resource<byte[]> {

  private final byte[] bytes;

  public ByteArrayData(byte[] bytes) {
    // A null array fails here, so get and getSize never see null.
    this.bytes = Preconditions.checkNotNull(bytes);
  }

  @Override
  public void recycle() {
    // Do nothing.
  }

  @Override
  public Class<byte[]> getResourceClass() {
    return byte[].class;
  }

  @Override
  public byte[] get() {
    return bytes;
  }

  @Override
  public int getSize() {
    return bytes.length;
  }
}
