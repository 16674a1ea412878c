package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class UrlCodec {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static final String urlDecode(String text) {
        return decodePercent(text);
    }

    public static final String urlEncode(String text) {
        return encodePercent(text);
    }

    private static int hexValue(char c) {
        return "0123456789ABCDEF".indexOf(Character.toUpperCase(c));
    }

    private static void flushBytes(ByteArrayOutputStream bytes, StringBuffer out) {
        if (bytes.size() > 0) {
            try {
                out.append(new String(bytes.toByteArray(), "UTF-8"));
            } catch (Exception uee) {
            }
            bytes.reset();
        }
    }

    private static String decodePercent(String str) {
        StringBuffer out = new StringBuffer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < str.length(); i++) {
            // Both hex digits must exist. A '%' in either of the last two positions is copied
            // literally. Hex digits are recognised in either case, so "%2f" and "%2F" are the same.
            if (str.charAt(i) == '%' && i < str.length()-2
                    && hexValue(str.charAt(i+1)) >= 0 && hexValue(str.charAt(i+2)) >= 0) {
                // Each escape gives one byte. For example, "%41" gives (4 << 4) + 1 = 65,
                // which is 'A'. Consecutive bytes are decoded together as UTF-8.
                bytes.write(
                    (hexValue(str.charAt(i+1)) << 4) + 
                    hexValue(str.charAt(i+2)) & 0xFF);
                i += 2;
            } else {
                flushBytes(bytes, out);
                out.append(str.charAt(i));
            }
        }
        flushBytes(bytes, out);
        return out.toString();
    }

    private static String encodePercent(String str) {
        byte[] ch = new byte[0];
        ByteArrayOutputStream b = null;
        DataOutputStream o = null;
        StringBuffer out = new StringBuffer();

        try {
            b = new ByteArrayOutputStream();
            o = new DataOutputStream(b);
            // If writing fails the array stays empty and the result
            // is "".
            o.write(str.getBytes("UTF-8"));
            ch = b.toByteArray();
        } catch (Exception ioe) {
        } finally {
            try {o.close();} catch (Exception ioe) {}
            try {b.close();} catch (Exception ioe) {}
        }

        // The data is standard UTF-8 with no length prefix
        for (int i = 0; i < ch.length; i++) {
            // indexOf(int) never matches a negative byte, so every byte 0x80 and above is escaped.
            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~"
                    .indexOf(ch[i]) >= 0) {
                out.append((char)ch[i]);
            } else {
                // The & 0xF masks remove sign extension. For example, byte 0xC3 gives "%C3" and a
                // space gives "%20".
                out.append('%').append(HEX_DIGITS[(ch[i] >> 4) & 0xF])
                        .append(HEX_DIGITS[ch[i] & 0xF]);
            }
        }
        return out.toString();
    }
}
