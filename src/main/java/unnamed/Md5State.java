/*
 * Running MD5 state: the four chaining words start at the standard MD5 initial values, next to a
 * 64-byte block buffer and a length counter.
 */
package unnamed;

public final class Md5State {

    public int[] state;      /* state (ABCD) */
    public long length;
    public byte[] buffer;  /* 64-byte block buffer */

    public Md5State() {
        buffer = new byte[64];
        length = 0;
        state = new int[4];
        state[0] = 0x67452301;
        state[1] = 0xEFCDAB89;
        state[2] = 0x98BADCFE;
        state[3] = 0x10325476;
    }

    /**
     * Builds fresh arrays through this() and copies the elements into them, so the copy and the
     * source can go on hashing separately.
     */
    public Md5State(Md5State other) {
        this();
        int i;
        for (i = 0; i < buffer.length; ++i) {
            buffer[i] = other.buffer[i];
        }
        for (i = 0; i < state.length; ++i) {
            state[i] = other.state[i];
        }
        length = other.length;
    }
}
