/*
 * Lets callers draw and measure text in one way, whether the font is a BitmapFont or a platform
 * lcdui Font. setFont stores the font and caches whether it is a BitmapFont. Every draw and
 * measure method branches on that flag and casts the stored Object to the matching type. On the
 * lcdui path the font is set on the Graphics before each draw, because Graphics draws with
 * whatever font it currently holds.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps either a BitmapFont or an lcdui Font behind one drawing and measuring API.
 */
public final class FontWrapper {
	private Object font;
	private boolean isCustomFont;

	public FontWrapper(Object font) {
		this.setFont(font);
	}

	public final void setFont(Object font) {
		this.font = font;
		// The branches below trust this flag, so the font must only change through setFont.
		// Otherwise the flag and the stored object fall out of step.
		this.isCustomFont = font instanceof BitmapFont;
	}

	public final void drawChar(Graphics graphics, char character, int x, int y, int anchor) {
		// The anchor is not passed on to BitmapFont.
		if(this.isCustomFont) {
			((BitmapFont)this.font).drawChar(graphics, character, x, y);
		}
		else if(this.font instanceof Font) {
			graphics.setFont((Font)this.font);
			graphics.drawChar(character, x, y, anchor);
		}
	}

	public final int drawString(Graphics graphics, String str, int x, int y, int anchor) {
		return this.drawSubstring(graphics, str, 0, str.length(), x, y, anchor);
	}

	/**
	 * Returns the pixel width of the drawn text. For a font that is neither type, nothing is drawn
	 * and the result is 0.
	 */
	public final int drawSubstring(Graphics graphics, String str, int offset, int length, int x, int y, int anchor) {
		if(this.isCustomFont) {
			return ((BitmapFont)this.font).drawString(graphics, str, offset, length, x, y, anchor);
		}
		else if(this.font instanceof Font) {
			graphics.setFont((Font)this.font);
			graphics.drawSubstring(str, offset, length, x, y, anchor);
			// lcdui drawSubstring returns nothing, so the width is measured separately. This
			// matches the width that the BitmapFont path returns from its own draw.
			return ((Font)this.font).substringWidth(str, offset, length);
		}
		else {
			return 0;
		}
	}

	public final int charWidth2(char character) {
		// Measuring has no fallback branch: anything that is not a BitmapFont must be a Font, or
		// the cast throws.
		return this.isCustomFont ? ((BitmapFont)this.font).charWidth(character) : ((Font)this.font).charWidth(character);
	}

	public final int charsWidth2(char[] data, int offset, int length) {
		return this.isCustomFont ? ((BitmapFont)this.font).measureChars(data, offset, length) : ((Font)this.font).charsWidth(data, offset, length);
	}

	public final int stringWidth(String str) {
		return this.substringWidth2(str, 0, str.length());
	}

	public final int substringWidth2(String str, int offset, int length) {
		return this.isCustomFont ? ((BitmapFont)this.font).measureString(str, offset, length) : ((Font)this.font).substringWidth(str, offset, length);
	}

	public final int getHeight2() {
		return this.isCustomFont ? ((BitmapFont)this.font).getHeight2() : ((Font)this.font).getHeight();
	}
}
