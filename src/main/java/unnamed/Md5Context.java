package unnamed;

/**
 * Holds the running state of an MD5 digest: four 32-bit chaining words set to the standard MD5
 * starting values, a 64-byte block buffer and a byte count. The copy constructor copies each
 * element, so the copy can advance without changing the source.
 */
public final class Md5Context {
  public byte[] buffer;
  public long byteCount;
  public int[] state;
  public Md5Context() {
    buffer = new byte[64];
    byteCount = 0;
    state = new int[4];
    state[0] = 0x67452301;
    state[1] = 0xEFCDAB89;
    state[2] = 0x98BADCFE;
    state[3] = 0x10325476;
  }
  public Md5Context(Md5Context context) {
    this();
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = context.buffer[i];
    }
    for (int i = 0; i < state.length; i++) {
      state[i] = context.state[i];
    }
    byteCount = context.byteCount;
  }
}
