/*
 * Splits text on delimiter characters: an instance walks one string and hands out successive
 * tokens, while the static split breaks a whole string on any of a set of delimiters.
 */
package unnamed;

import java.util.Vector;

public final class Tokenizer {
    private String text;
    private int position = 0;

    public Tokenizer(String text) {
        if (text == null) {
            throw new IllegalStateException("I need a string to work with.");
        }
        this.text = text;
        position = 0;
    }


    /**
     * Collects characters up to the separator, then skips the whole run of separators. Returns
     * null when nothing was collected, so ",a" gives null first, then "a", then null at the end.
     */
    public final String nextToken(char separator) {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();

        while (position < length) {
            char ch = text.charAt(position);

            if (ch == separator) {
                do {
                    ++position;
                } while (position < length && text.charAt(position) == separator);

                break;
            }

            buffer.append(ch);
            ++position;
        }

        if (buffer.length() == 0) {
            return null;
        }

        return buffer.toString();
    }


    /**
     * Runs of delimiters are dropped, a leading delimiter yields a one-space token and a trailing
     * one adds a space to the last token: with " ", "a  b " gives "a", "b " and " a" gives " ",
     * "a". An empty s throws from charAt(0).
     */
    public static final Vector split(String s, String delimiters) {
        Vector vector = new Vector();
        char[] delims = delimiters.toCharArray();
        StringBuffer buffer = new StringBuffer();
        char ch = '\0';
        boolean skipping = false;

        if (isDelimiter(s.charAt(0), delims)) {
            buffer.append(' ');
        }

        for (int i = 0; i < s.length(); ++i) {
            for (; i < s.length() && isDelimiter(ch = s.charAt(i), delims); ++i) {
                skipping = true;
            }

            if (skipping) {
                skipping = false;

                if (buffer.length() > 0) {
                    vector.addElement(buffer.toString());
                    buffer = new StringBuffer();
                    buffer.append(ch);
                }
            } else {
                buffer.append(ch);
            }
        }

        if (buffer.length() > 0 && !isDelimiter(buffer.charAt(0), delims)) {
            vector.addElement(buffer.toString());
        }

        if (vector.size() > 0 && isDelimiter(s.charAt(s.length() - 1), delims)) {
            String value = (String) vector.lastElement();
            vector.removeElementAt(vector.size() - 1);
            vector.addElement(value + " ");
        }

        return vector;
    }


    public static final boolean isDelimiter(char ch, char[] delims) {
        for (int i = 0; i < delims.length; ++i) {
            if (ch == delims[i]) {
                return true;
            }
        }

        return false;
    }
}
