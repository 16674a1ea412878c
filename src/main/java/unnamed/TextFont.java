package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lets callers draw and measure text with either a BitmapFont or a platform Font behind one
 * interface.
 */
public final class TextFont {
    private Object target;
    private boolean isCustom;

    /**
     * Creates a wrapper around a font.
     *
     * @param o a BitmapFont or a Font
     */
    public TextFont(Object o) {
        setTarget(o);
    }

    /**
     * Sets the wrapped font.
     *
     * @param o a BitmapFont or a Font
     */
    public final void setTarget(Object o) {
        target = o;
        // Caches the type test so each draw or measure call needs only one boolean check.
        isCustom = o instanceof BitmapFont;
    }

    /**
     * Draw char.
     *
     * @param g the g
     * @param c the c
     * @param x the x
     * @param y the y
     * @param anchor the anchor
     */
    public final void drawChar(Graphics g, char c, int x, int y, int anchor) {
        if (isCustom) {
            ((BitmapFont)target).drawChar(g, c, x, y);
        } else {
            // Any other kind of target is ignored when drawing.
            if (target instanceof Font) {
                g.setFont((Font)target);
                g.drawChar(c, x, y, anchor);
            }
        }
    }

    /**
     * Draw string.
     *
     * @param g the g
     * @param str the str
     * @param x the x
     * @param y the y
     * @param anchor the anchor
     * @return the drawn width
     */
    public final int drawString(Graphics g, String str, int x, int y, int anchor) {
        return drawSubstring(g, str, 0, str.length(), x, y, anchor);
    }

    /**
     * Draw substring.
     *
     * @param g the g
     * @param str the str
     * @param offset the offset
     * @param len the len
     * @param tx the tx
     * @param ty the ty
     * @param anchor the anchor
     * @return the drawn width
     */
    public final int drawSubstring(Graphics g, String str, int offset, int len, int tx, int ty, int anchor) {
        if (isCustom) {
            // The bitmap path returns the width it reports; the Font path measures the substring
            // separately after drawing.
            return ((BitmapFont)target).drawString(g, str, offset, len, tx, ty, anchor);
        } else if (target instanceof Font) {
            g.setFont((Font)target);
            g.drawSubstring(str, offset, len, tx, ty, anchor);
            return ((Font)target).substringWidth(str, offset, len);
        }
        // Returns 0 width when the target is neither font type.
        return 0;
    }

    /**
     * Char width.
     *
     * @param c the c
     * @return the int
     */
    public final int charWidth(char c) {
        if (isCustom) {
            return ((BitmapFont)target).charWidth(c);
        }
        // Measuring calls cast without a type check, so a target that is neither font type throws
        // ClassCastException here.
        return ((Font)target).charWidth(c);
    }

    /**
     * Chars width.
     *
     * @param data the data
     * @param off the off
     * @param len the len
     * @return the int
     */
    public final int charsWidth(char[] data, int off, int len) {
        if (isCustom) {
            return ((BitmapFont)target).measureChars(data, off, len);
        } else {
            return ((Font)target).charsWidth(data, off, len);
        }
    }

    /**
     * String width.
     *
     * @param str the str
     * @return the int
     */
    public final int stringWidth(String str) {
        return substringWidth(str, 0, str.length());
    }

    /**
     * Substring width.
     *
     * @param str the str
     * @param offset the offset
     * @param len the len
     * @return the int
     */
    public final int substringWidth(String str, int offset, int len) {
        if (isCustom) {
            return ((BitmapFont)target).measureString(str, offset, len);
        }
        return ((Font)target).substringWidth(str, offset, len);
    }

    /**
     * Font height.
     *
     * @return the height
     */
    public final int getHeight() {
        if (isCustom) {
            return ((BitmapFont)target).getHeight2();
        }
        return ((Font)target).getHeight();
        
    }

}
