/*
 * Draws text from a bitmap font resource that holds glyph metrics, a character map and PNG page
 * images. The constructor reads the whole resource once and lays the glyphs out left to right, row
 * by row, across the pages. selectColor must run before painting; drawString and drawChar call it
 * with the Graphics colour. Black uses the pages as loaded, and any other colour reloads the pages
 * with their PNG palettes tinted, keeping them in a small least-recently-used cache. paintChar
 * clips to one glyph cell and draws the whole page offset so that only that glyph shows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private String resourcePath;
	/**
	 * Pages exactly as read from the resource, used for colour 0.
	 */
	private Image[] baseImages;
	/**
	 * Pages currently drawn from: either baseImages or one tinted set from the cache.
	 */
	private Image[] images;
	
	private int charHeight;
	public int ascent;
	
	private int letterSpacing;
	private int padding;
	private int spaceWidth;
	
	private int flags;
	
	/**
	 * Starts at 0, so black needs no tinting and selectColor(0) returns at once.
	 */
	private int currentColor;
	private int extraSpacing;
	
	/**
	 * After the constructor this is the byte offset of the page-count byte, which loadPages skips
	 * to when it re-reads the pages.
	 */
	private int dataLength;
	
	private String charMap;
	private int[] charWidths;
	private int[] charX;
	private int[] charY;
	private int[] charPage;
	
	/**
	 * Grows on every cache hit or fill; the slot with the smallest stamp is the least recently
	 * used.
	 */
	private int useCounter;
	private int[] lastUsed;
	/**
	 * A key of 0 marks an empty slot, which works because black is never cached.
	 */
	private int[] cacheKeys;
	private Image[][] cacheImages;
	private boolean outlined;
	private boolean bold;
	/**
	 * Holds the first font that loaded without an IOException; later fonts do not replace it.
	 */
	private static BitmapFont instance;
	
	public BitmapFont(String res) {
		// Uses a tint cache of five colours.
		this(res, 5);
	}
	
	public BitmapFont(String res, int cacheSize) {
		currentColor = 0;
		extraSpacing = 0;
		flags = 0;
		dataLength = 0;
		try {
			InputStream in = getClass().getResourceAsStream(res);
			
			if (in == null) throw new IOException();
			
			DataInputStream d = new DataInputStream(in);
			// Starts as the stream length minus one; subtracting each page record below leaves the
			// offset of the page-count byte, provided the page records end the resource.
			dataLength = d.available() - 1;
			this.resourcePath = res;
			
			// header byte, not used
			d.readByte();
			
			charHeight = d.readByte();		
			ascent = d.readByte();
			letterSpacing = d.readByte();
			padding = d.readByte();
			spaceWidth = d.readByte();
			
			charMap = d.readUTF();
			int count = charMap.length();
			
			charWidths = new int[count];
			charX = new int[count];
			charY = new int[count];
			charPage = new int[count];
			
			for (int i = 0; i < count; i++) {
				charWidths[i] = d.readByte();
			}
			
			int pages = d.readByte();
			baseImages = new Image[pages];
			
			for (int i = 0; i < pages; i++) {
				// Each page record is a two-byte length followed by that many bytes of PNG data.
				int size = d.readShort();
				
				byte[] data = new byte[size];
				d.read(data, 0, size);
				
				baseImages[i] = Image.createImage(data, 0, size);
				
				// Takes off the record's length prefix as well as its data.
				dataLength -= size + 2;
			}
			images = baseImages;
			
			int x = 0;
			int y = 0;
			int page = 0;
			int pageWidth = images[0].getWidth();
			int pageHeight = images[0].getHeight();
			
			// The referenced glyph must come earlier in charMap, because its position has to be
			// filled in already when it is copied.
			for (int i = 0; i < count; i++) {
				// a negative width refers to another glyph with the same layout
				if (charWidths[i] < 0) {
					int ref = -charWidths[i];
					
					charWidths[i] = charWidths[ref];
					charX[i] = charX[ref];
					charY[i] = charY[ref];
					charPage[i] = charPage[ref];
				} else {
					// When a glyph does not fit on the current row, it moves to the start of the
					// next row, one charHeight lower, and to the next page past the page height.
					if (x + charWidths[i] > pageWidth) {
						x = 0;
						y += charHeight;
						
						if (y > pageHeight) {
							y = 0;
							page++;
							pageWidth = images[page].getWidth();
							pageHeight = images[page].getHeight();
						}
					}
					
					charX[i] = x;
					charY[i] = y;
					charPage[i] = page;
					
					x += charWidths[i];
				}
			}
			
			lastUsed = new int[cacheSize];
			cacheKeys = new int[cacheSize];
			cacheImages = new Image[cacheSize][];
			
			if(instance == null){
				instance = this;
			}
		} catch (IOException e) {
		}
	}
	
	public void selectColor(int rgb) {
		// Alpha is dropped, so colours with different alpha share one cache entry.
		rgb &= 0XFFFFFF;
		
		if(currentColor == rgb){
			return;
		}
		currentColor = rgb;	
		if(currentColor==0){
			images = baseImages;
			return ;
		}
		
		// look up the colour in the cache, else reuse a free or the least recently used slot
		int freeSlot = 0;
		int minUse = Integer.MAX_VALUE;
		for (int i = 0; i < cacheKeys.length; i++) {
			if(cacheKeys[i]==rgb){
				images = cacheImages[i];
				lastUsed[i]=useCounter++;
				return ;
			}
			
			// Slots are filled in order, so the first empty key means none of the later slots
			// holds the colour either.
			if(cacheKeys[i]==0){
				freeSlot=i;
				break;
			}
			
			if(lastUsed[i] < minUse){
				minUse=lastUsed[i];
				freeSlot=i;
			}
		}

		// Re-reads and tints every page from the resource on each cache miss.
		Image[] I = loadPages(resourcePath, dataLength, rgb);
		cacheKeys[freeSlot]=rgb;
		cacheImages[freeSlot]=I;
		lastUsed[freeSlot]=useCounter++;
		images=I;
	}
	
	/**
	 * Line height: glyph height plus the padding that paintChar splits above the glyph.
	 */
	public final int getHeight2() {
		return charHeight + padding; 	
	}
	
	public final int charIndex(char ch) {
		try{
			// Returns -1 when the character is not in the map.
			return charMap.indexOf(ch);
		}
		catch(java.lang.IndexOutOfBoundsException e){
			return -1;
		}
	}
	
	public final int drawString(Graphics g, String str, int pos, int len, int x, int y, int anchor) {
		// Measures first so that RIGHT or HCENTER anchors can move the start left, by the full
		// width or half of it.
		int xx = alignX(measureString(str, pos, len), x, anchor);
		int yy = alignY(y, anchor);
		
		selectColor(g.getColor());
		
		for (int i = pos; i < pos + len; i++) {
			xx = paintChar(g, str.charAt(i), xx, yy);
		}
			
		// Bit 4 of flags draws an underline two pixels below the baseline, from the start x to the
		// last painted pixel.
		if ((flags & 4) != 0) {
			yy = y + this.ascent + 2;
			
			g.drawLine(x, yy, xx - 1, yy);
		}
		
		return xx;
	}
	
	private int alignX(int width, int x, int anchor) {
		if ((anchor & Graphics.RIGHT) != 0) {
			return x - width;
		} 
		if ((anchor & Graphics.HCENTER) != 0) {
			return x - width / 2;
		}
		return x;
	}
	
	private int alignY(int y, int anchor) {
		if ((anchor & Graphics.BOTTOM) != 0) {
			return y - charHeight;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			return y - charHeight/2;
		}
		// BASELINE moves the top up by ascent, so the glyphs' baselines sit on y.
		if ((anchor & Graphics.BASELINE) != 0) {
			return y - ascent;
		}
		return y;
	}
	
	public int drawChar(Graphics g, char ch, int x, int y) {
		selectColor(g.getColor());
		
		int xx = paintChar(g, ch, x, y);
		
		if ((flags & 4) != 0) {
			int yy = y + ascent + 2;
			
			g.drawLine(x, yy, xx - 1, yy);
		}
		
		return xx;
	}
	
	public final int paintChar(Graphics g, char ch, int x, int y) {
		// Whitespace advances without drawing, and the width matches charWidth for a space.
		if(ch==' ' || ch == '\t' || ch == '\n') return x + spaceWidth + letterSpacing + extraSpacing;
		
		int index = charIndex(ch);
		// A character missing from the map is drawn as a box outline the width of a space.
		if(index < 0){
			int w = spaceWidth + letterSpacing + extraSpacing; 
			g.drawRect(x, y, w - 1, charHeight - 1);
			return x + w;
		}
		
		int cx = charX[index];
		int cy = charY[index];
		int cw = charWidths[index];
		int cp = charPage[index];
		int yy = y;
		yy += padding / 2;
		Image i = images[cp];
		
		// The caller's clip is saved because each glyph draw narrows it; it is restored before
		// returning.
		int cx0 = g.getClipX();
		int cy0 = g.getClipY();
		int cw0 = g.getClipWidth();
		int ch0 = g.getClipHeight();
		
		// Shifting the page by the glyph's position puts that glyph's top-left corner at (x, yy).
		int tx = x - cx;
		int ty = yy - cy;
		if(!bold && !outlined){
			g.clipRect(x, yy, cw, charHeight);
			g.drawImage(i, tx, ty, Graphics.LEFT | Graphics.TOP);
		}else if(bold & outlined){
			// Bold and outlined together: the whole glyph is drawn at +1, the top half again at
			// +2, and the bottom half at 0.
			int divheight = charHeight / 2;
			g.clipRect(x + 1, yy, cw, charHeight);
			g.drawImage(i, tx + 1, ty, Graphics.LEFT | Graphics.TOP);
			g.setClip(cx0, cy0, cw0, ch0);
			g.clipRect(x + 2, yy, cw, divheight);
			g.drawImage(i, tx + 2, ty, Graphics.LEFT | Graphics.TOP);
			g.setClip(cx0, cy0, cw0, ch0);
			g.clipRect(x, yy + divheight, cw, charHeight - divheight);
			g.drawImage(i, tx, ty, Graphics.LEFT | Graphics.TOP);
		}else if(bold){
			// Bold draws the top half one pixel to the right and the bottom half in place, which
			// slants the glyph.
			int divheight = charHeight / 2;
			g.clipRect(x + 1, yy, cw, divheight);
			g.drawImage(i, tx + 1, ty, Graphics.LEFT | Graphics.TOP);
			g.setClip(cx0, cy0, cw0, ch0);
			g.clipRect(x, yy + divheight, cw, charHeight - divheight);
			g.drawImage(i, tx, ty, Graphics.LEFT | Graphics.TOP);
		}else{
			// Outlined draws the glyph twice, one pixel apart, which thickens strokes
			// horizontally.
			g.clipRect(x, yy, cw, charHeight);
			g.drawImage(i, tx, ty, Graphics.LEFT | Graphics.TOP);
			g.setClip(cx0, cy0, cw0, ch0);
			g.clipRect(x + 1, yy, cw, charHeight);
			g.drawImage(i, tx + 1, ty, Graphics.LEFT | Graphics.TOP);
		}
		
		g.setClip(cx0, cy0, cw0, ch0);
		
		return x + cw + letterSpacing + extraSpacing;
	}
	
	
	public int charWidth(char ch) {
		if(ch==' ') return spaceWidth+letterSpacing+extraSpacing;

		int index = charIndex(ch);
		if(index < 0) return spaceWidth + letterSpacing + extraSpacing; 

		return charWidths[index] + letterSpacing + extraSpacing;
	}
	

	public int measureChars(char[] chars, int pos, int len) {
		int x = 0;
		
		for (int i = pos; i < pos + len; i++) {
			x += charWidth(chars[i]);
		}
		
		return x;
	}
	

	public int measureString(String s, int pos, int len) {
		int x = 0;
		
		for (int i = pos; i < pos + len; i++) {
			x += charWidth(s.charAt(i));
		}
		
		return x;
	}
	
	// reloads the page images from the resource with their palettes tinted to rgb
	private Image[] loadPages(String res, int offset, int rgb) {
		InputStream in = getClass().getResourceAsStream(res);
		DataInputStream d = new DataInputStream(in);
		Image[] I = (Image[]) null;
		
		try {
			// Skips straight to the page-count byte, past the header and glyph table that the
			// constructor already parsed.
			d.skip(offset);
		
			int pages = d.readByte();
			
			I = new Image[pages];
			
			for (int i = 0; i < pages; i++) {
				int size = d.readShort();
				
				byte[] data = new byte[size];				
				d.read(data, 0, size);
				
			    boolean b = matchTag(data, 0, "");
			    if (!b) return null;
				// Searching begins at 8, past the PNG signature.
				int offs = findChunk(data, 8, "PLTE");
				if (offs >= 0) {
					tint(data, offs, rgb);
					I[i] = Image.createImage(data, 0, size);
				}
			}

		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (IOException ex) {
			}
		}
		return I;
	}
	
	// returns the offset of the PNG chunk with the given tag, or -1
	private int findChunk(byte[] data, int pos, String tag) {
		try {
			while (true) {
				int size = readInt(data, pos);
				if (matchTag(data, pos + 4, tag)) return pos;
				// Moves past the length, type, data and CRC fields of a PNG chunk. Running past
				// the array ends the loop through the caught exception.
				pos += 4 + 4 + size + 4;
			}
		} catch (Exception e) {}
		return -1;
	}
	
	private boolean matchTag(byte[] data, int pos, String tag) {
		for (int i = 0; i < tag.length(); i++) {
			if ((byte) tag.charAt(i) != data[i + pos]) return false;
		}
		return true;
	}
	
	private int readInt(byte[] data, int ptr) {
		// Big-endian; only the top byte keeps its sign.
		return (data[ptr++] << 24) | (data[ptr++] << 16 & 0xFF0000) | (data[ptr++] << 8 & 0xFF00) | (data[ptr] & 0xFF);
	}
	
	private void writeInt(byte[] data, int ptr, int value) {
		data[ptr++] = (byte)((value & (0xFF << 24)) >>> 24);
		data[ptr++] = (byte)((value & (0xFF << 16)) >>> 16);
		data[ptr++] = (byte)((value & (0xFF << 8)) >>> 8);
		data[ptr] = (byte)(value & 0xFF);
	}
	
	// tints the PLTE chunk at ptr towards rgb and rewrites the chunk CRC
	private void tint(byte[] data, int ptr, int rgb) {
		int size = readInt(data, ptr);
		// Palette entries start after the chunk's length and type fields, three bytes per RGB
		// entry.
		int i = ptr + 8;
		int r = (rgb & 0xFF0000) >>> 16;
		int g = (rgb & 0xFF00) >>> 8;
		int b = rgb & 0xFF;
		
		for (int n = 0; n < size / 3; n++) {
			// Each entry is reduced to its grey level v and then blended from rgb (v=0) toward
			// white (v=255). For example, with rgb 0xFF0000 and grey 128 the result is red 255,
			// green 128, blue 128.
			int v = ((data[i + 0] & 0xFF) + (data[i + 1] & 0xFF) + (data[i + 2] & 0xFF)) / 3;
			
			data[i++] = (byte)(r + v * (255-r) / 255);
			data[i++] = (byte)(g + v * (255-g) / 255);
			data[i++] = (byte)(b + v * (255-b) / 255);
		}
		
		// PNG CRCs cover the chunk type and data, so size + 4 bytes from ptr + 4; the result goes
		// into the field right after the data.
		writeInt(data, ptr + 8 + size, crc32(data, ptr + 4, size + 4));
	}
	
	/**
	 * The CRC-32 that PNG uses (reflected polynomial 0xEDB88320, inverted at start and end), with
	 * each byte's table entry computed bit by bit.
	 */
	public static final int crc32(byte[] data, int pos, int len) {
		int crc = 0xFFFFFFFF;
	
		label:
		while (true) {
			if (len-- == 0) break label;
					
			int index = (crc ^ data[pos++]) & 0xFF;
			int value = index;
			for (int i = 8; i > 0; i--) {
				if ((value & 1) == 1) {
					value = value >>> 1 ^ 0xEDB88320;
				} else {
					value >>>= 1;
				}
			}
			crc = crc >>> 8 ^ value;
		}
		return crc ^= 0xFFFFFFFF;
	}
}
