/*
 * Static helpers for bytes and UTF-8 text. encodeString turns a String into bytes with the
 * platform default encoding. It checks those bytes with isValidUtf8 and passes them to
 * decodeString, which strips trailing zero bytes. decodeString decodes through
 * DataInputStream.readUTF by adding a big-endian two-byte length prefix written by writeShort. If
 * readUTF fails or the bytes are not UTF-8, it falls back to the default-charset String
 * constructor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class Utf8Util {

    /**
     * Writes the low 16 bits of v into two bytes; for example, 0x1234 becomes 0x12, 0x34 in
     * big-endian order and 0x34, 0x12 otherwise.
     */
    public static final void writeShort(byte[] dst, int offset, int v, boolean bigEndian) {
        if (bigEndian) {
            dst[offset] = (byte) ((v >> 8) & 0xff);
            ++offset;
            dst[offset] = (byte) (v & 0xff);
        } else {
            dst[offset] = (byte) (v & 0xff);
            ++offset;
            dst[offset] = (byte) ((v >> 8) & 0xff);
        }
    }
    public static final void writeShort(byte[] dst, int offset, int v) {
        writeShort(dst, offset, v, true);
    }
    
    
    /**
     * Returns null for null input; empty input gives false from isValidUtf8 and so decodes to an
     * empty String.
     */
    public static final String encodeString(String input) {
        String result = null;
        if (input != null) {
            byte[] array = input.getBytes();
            int arrayLength = array.length;
            boolean isutf = isValidUtf8(array, 0, arrayLength);
            result = decodeString(array, 0, arrayLength, isutf);
        }
        return result;
    }
    
    
    /**
     * Returns null when offset plus length runs past the array; for example, bytes 41 42 00 00
     * with length 4 shrink to length 2 before decoding.
     */
    public static final String decodeString(final byte[] array, final int offset, int length, boolean isUtf) {
        if (array.length < offset + length) {
            return null;
        }
        // Strip trailing zero bytes
        for (; length > 0;) {
            if (array[offset + length - 1] == 0) {
                --length;
            } else {
                break;
            }
        }
        // The limit keeps the length within the two-byte prefix that readUTF reads; larger or
        // non-UTF-8 input goes straight to the default-charset constructor, as does any exception
        // readUTF throws.
        if (isUtf && length <= 0xFFFF) {
            try {
                // Prefix the bytes with their length so readUTF can decode them
                byte[] dst;
                dst = new byte[length + 2];
                writeShort(dst, 0, length);
                System.arraycopy(array, offset, dst, 2, length);
                ByteArrayInputStream bais = new ByteArrayInputStream(dst);
                DataInputStream dais = new DataInputStream(bais);
                return dais.readUTF();
            } catch (Exception e) {
            }
        }
        return new String(array, offset, length);

    }

    /**
     * Returns false for an empty range or one that runs past the array; otherwise it walks each
     * lead byte and its announced continuation bytes.
     */
    public static final boolean isValidUtf8(byte[] data, int offset, int limit) {
        if (limit == 0) {
            return false;
        }
        if (data.length < offset + limit) {
            return false;
        }
        int currentOffset = offset;
        int bytesLeft = limit;
        while (bytesLeft > 0) {
            // number of continuation bytes announced by the lead byte
            int c = 0;
            final byte first = data[currentOffset++];
            --bytesLeft;
            if ((first & 0xE0) == 0xC0) {
                c = 1;
            } else if ((first & 0xF0) == 0xE0) {
                c = 2;
            } else if ((first & 0xF8) == 0xF0) {
                c = 3;
            } else if ((first & 0xFC) == 0xF8) {
                c = 4;
            } else if ((first & 0xFE) == 0xFC) {
                c = 5;
            }
            // A byte with the high bit set that is not a lead byte, such as a lone continuation
            // byte 0x80, makes the data invalid; bytes below 0x80 are single ASCII characters.
            if (c == 0) {
                if ((first & 0x80) == 0x80) {
                    return false;
                } else {
                    continue;
                }
            }
            // Each announced continuation byte must exist and match 10xxxxxx; for example, C3 A9
            // gives c = 1 and A9 & C0 = 80 passes, while a lone C3 fails at the end of the data.
            for (int i = 0; i < c; ++i) {
                if (bytesLeft == 0) {
                    return false;
                }
                final byte b = data[currentOffset++];
                if ((b & 0xC0) != 0x80) {
                    return false;
                }
                --bytesLeft;
            }
            if (bytesLeft == 0) {
                return true;
            }
        }
        return true;
    }
}
