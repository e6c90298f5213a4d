package app.data.buffer;

import util.Checks;

import resource.Resource;

/**
 * Wraps a byte array as a resource. Its size is the array length.
 */
public class ByteArrayData implements Resource<byte[]> {

  private final byte[] bytes;

  public ByteArrayData(byte[] bytes) {
    this.bytes = Checks.notNull(bytes);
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
    // Returns the same stored array on every call.
    return bytes;
  }

  @Override
  public int getSize() {
    return bytes.length;
  }
}
