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

    private static String decodePercent(String str) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            // Both hex digits must exist. A '%' in either of the last two positions is copied
            // literally.
            if (str.charAt(i) == '%' && i < str.length()-2) {
                // Only uppercase hex digits are recognised, so "%2f" stays as typed.
                if ("0123456789ABCDEF".indexOf(str.charAt(i+1)) >= 0) {
                    if ("0123456789ABCDEF".indexOf(str.charAt(i+2)) >= 0) {
                        // Each escape becomes one char holding the byte value. For example, "%41"
                        // gives (4 << 4) + 1 = 65, which is 'A'.
                        out.append((char)(
                            ("0123456789ABCDEF".indexOf(str.charAt(i+1)) << 4) + 
                            "0123456789ABCDEF".indexOf(str.charAt(i+2)) & 0xFF));
                        i += 2;
                    } else out.append(str.charAt(i));
                } else out.append(str.charAt(i));
            } else out.append(str.charAt(i));
        }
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
            // writeUTF throws above 65535 encoded bytes. The array then stays empty and the result
            // is "".
            o.writeUTF(str);
            ch = b.toByteArray();
        } catch (Exception ioe) {
        } finally {
            try {o.close();} catch (Exception ioe) {}
            try {b.close();} catch (Exception ioe) {}
        }

        // writeUTF prefixes the data with a two-byte length, which is skipped
        for (int i = 2; i < ch.length; i++) {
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
