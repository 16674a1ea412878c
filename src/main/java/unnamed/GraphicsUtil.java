/*
 * Supplies drawing helpers. A static block builds four 32 by 32 translucent ARGB tiles once,
 * fillTiled repeats a tile over a rectangle, and the draw shade methods pick which tile to use as
 * an overlay. gradientColors returns a color table that callers draw one row per entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
	public static Image lightShade = null;

	public static Image darkShade = null;

	public static Image midShade = null;

	public static Image paleShade = null;
	static {
		int[] pixels = new int[32 * 32];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0x66ffffff;
		}	
		lightShade = Image.createRGBImage(pixels, 32, 32, true);
		
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0x66000000;
		}
		darkShade = Image.createRGBImage(pixels, 32, 32, true);
		
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xcc000000;
		}		
		
		Image.createRGBImage(pixels, 32, 32, true);
		
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0x55000000;
		}
		midShade = Image.createRGBImage(pixels, 32, 32, true);
		
		
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0x66d3d9df;
		}
		paleShade = Image.createRGBImage(pixels, 32, 32, true);
	}

	public GraphicsUtil() {
	}

	// linear ARGB gradient, channels interpolated in 8.8 fixed point
	public static final int[] gradientColors(int startRgb, int endRgb, int colorCount) {
		int startA, startR, startG, startB, stopA, stopR, stopG, stopB;
		// Two or fewer entries throw IllegalArgumentException.
		if (colorCount <= 2) {
			throw new IllegalArgumentException("Length of the gradient must " + "be greater than two.");
		}

		int[] colors = new int[colorCount];

		startA = startRgb >>> 24;
		startR = (startRgb >>> 16) & 0xff;
		startG = (startRgb >>> 8) & 0xff;
		startB = startRgb & 0xff;

		stopA = endRgb >>> 24;
		stopR = (endRgb >>> 16) & 0xff;
		stopG = (endRgb >>> 8) & 0xff;
		stopB = endRgb & 0xff;

		colors[0] = startRgb;
		int sz = colorCount - 1;
		// Each step is the channel difference times 256 divided by the step count, truncated
		// toward zero, so the last entry can miss endRgb by one: a rise of 100 over 3 steps gives
		// 8533 per step and ends at 99.
		int aStep = ((stopA - startA) << 8) / sz;
		int rStep = ((stopR - startR) << 8) / sz;
		int gStep = ((stopG - startG) << 8) / sz;
		int bStep = ((stopB - startB) << 8) / sz;

		int a = startA << 8;
		int r = startR << 8;
		int g = startG << 8;
		int b = startB << 8;
		for (int i = 0; i < sz; i++) {
			a += aStep;
			r += rStep;
			g += gStep;
			b += bStep;
			// Each accumulator holds its channel times 256, and the shifts and masks move each
			// integer part into its byte; with 3 colors and blue going from 0 to 255, steps of
			// 32640 give blue 127 and then 255.
			colors[i + 1] = (a << 16) & 0xff000000 | (r << 8) & 0x00ff0000 | g & 0x0000ff00 | (b >>> 8);
		}
		return colors;
	}

	public static final void fillTiled(Graphics g, int x, int y, int width, int height, Image texture) {
		int tx = 0;
		int ty = 0;

		int prevClipX = g.getClipX();
		int prevClipY = g.getClipY();
		int prevClipWidth = g.getClipWidth();
		int prevClipHeight = g.getClipHeight();

		// setClip replaces the caller's clip rather than intersecting with it, so the clip saved
		// above is restored at the end.
		g.setClip(x, y, width, height);

		// The step matches the 32-pixel tiles built above; the clip cuts off partial tiles at the
		// right and bottom.
		int texWidth = 32;
		int texHeight = 32;

		for (tx = x; tx < x + width; tx += texWidth) {
			for (ty = y; ty < y + height; ty += texHeight) {
				// MIDP treats anchor 0 as top-left.
				g.drawImage(texture, tx, ty, 0);
			}
		}
		g.setClip(prevClipX,prevClipY,prevClipWidth,prevClipHeight);
	}
	public static final void drawLightShade(Graphics g, int x, int y, int w, int h){
		fillTiled(g,x,y,w,h,lightShade);
	}	
	
	public static final void drawDarkShade(Graphics g, int x, int y, int w, int h){
		fillTiled(g,x,y,w,h,darkShade);
	}
	public static final void drawMidShade(Graphics g, int x, int y, int w, int h){
		fillTiled(g,x,y,w,h,midShade);
	}
	public static final void drawPaleShade(Graphics g, int x, int y, int w, int h){
		fillTiled(g,x,y,w,h,paleShade);
	}
}
