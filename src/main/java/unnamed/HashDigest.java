/*
 * Computes an MD5 hash of one byte array that is given to the constructor. update copies the bytes
 * into a 64-byte buffer and runs transform each time the buffer fills. digest adds the padding and
 * the bit length, reads out the four state words, and then puts back the fields that were set
 * aside, so it can be called more than once. SHIFT and T hold the rotation amounts and the added
 * constants that every round of transform uses.
 */
package unnamed;

/**
 * MD5 (RFC 1321), which CLDC lacks: new HashDigest(data).digest() gives the 16-byte hash, toHex
 * its lower-case hex text. The running state is kept in an Md5State.
 */
public final class HashDigest {

	private static final int[] SHIFT = {
		7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
		5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
		4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
		6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21 };

	private static final int[] T = new int[64];

	static {
		// T[i] = floor(abs(sin(i + 1)) * 2^32)
		for (int i = 0; i < 64; i++) {
			// The product can reach 2^32, which is too large for an int, so it goes through long
			// first; the cast from long to int keeps the low 32 bits.
			T[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
		}
	}

	private final Md5State state = new Md5State();

	public HashDigest(byte[] data) {
		update(data, 0, data.length);
	}

	private void update(byte[] data, int offset, int length) {
		// length counts every byte fed so far, so its low 6 bits are the bytes already waiting in
		// the buffer.
		int used = (int) (state.length & 63);
		state.length += length;
		for (int i = 0; i < length; i++) {
			state.buffer[used++] = data[offset + i];
			if (used == 64) {
				transform(state.state, state.buffer);
				used = 0;
			}
		}
	}

	/** The hash of the data; the digest can be asked for again. */
	public final byte[] digest() {
		Md5State saved = new Md5State(state);
		long bits = state.length << 3;
		int used = (int) (state.length & 63);
		// The padding brings the total to 8 bytes short of a multiple of 64. With used 10 it is 46
		// bytes plus 8, which is 64; with used 60 it is 60 plus 8, which is 68, ending on the
		// 128-byte boundary.
		int padLength = (used < 56) ? (56 - used) : (120 - used);
		byte[] pad = new byte[padLength + 8];
		pad[0] = (byte) 0x80;
		for (int i = 0; i < 8; i++) {
			// The length in bits is written low byte first.
			pad[padLength + i] = (byte) (bits >>> (8 * i));
		}
		update(pad, 0, pad.length);
		byte[] out = new byte[16];
		for (int i = 0; i < 16; i++) {
			// Byte i comes from word i>>2, at shift 8*(i&3), so out[0..3] are the low to high
			// bytes of the first word.
			out[i] = (byte) (state.state[i >> 2] >>> (8 * (i & 3)));
		}
		state.state = saved.state;
		state.buffer = saved.buffer;
		state.length = saved.length;
		return out;
	}

	private static void transform(int[] abcd, byte[] block) {
		int[] x = new int[16];
		for (int i = 0; i < 16; i++) {
			x[i] = (block[i * 4] & 0xff) | ((block[i * 4 + 1] & 0xff) << 8)
					| ((block[i * 4 + 2] & 0xff) << 16) | ((block[i * 4 + 3] & 0xff) << 24);
		}
		int a = abcd[0], b = abcd[1], c = abcd[2], d = abcd[3];
		for (int i = 0; i < 64; i++) {
			int f, g;
			if (i < 16) {
				f = (b & c) | (~b & d);
				g = i;
			} else if (i < 32) {
				f = (d & b) | (~d & c);
				g = (5 * i + 1) & 15;
			} else if (i < 48) {
				f = b ^ c ^ d;
				g = (3 * i + 5) & 15;
			} else {
				f = c ^ (b | ~d);
				g = (7 * i) & 15;
			}
			int sum = a + f + T[i] + x[g];
			// Rotates sum left by SHIFT[i] and adds b; the next four lines move the roles of a, b,
			// c and d for the next step.
			int next = b + ((sum << SHIFT[i]) | (sum >>> (32 - SHIFT[i])));
			a = d;
			d = c;
			c = b;
			b = next;
		}
		abcd[0] += a;
		abcd[1] += b;
		abcd[2] += c;
		abcd[3] += d;
	}

	/** Lower-case hex, two digits a byte. */
	public static final String toHex(byte[] data) {
		String digits = "0123456789abcdef";
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// The mask keeps the digit in the range 0 to 15 for negative bytes too: 0xff as a byte
			// is -1, -1>>4 is -1, and -1&15 is 15, which gives "f".
			sb.append(digits.charAt((data[i] >> 4) & 15));
			sb.append(digits.charAt(data[i] & 15));
		}
		return sb.toString();
	}
}
