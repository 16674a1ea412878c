/*
 * A selectable button item sizes itself to its bold-font text plus padding, bounded by minWidth
 * and an optional maxWidth, and prerenders two gradient bitmaps for the current style: one normal
 * and one pressed. setText and the constructor run updateLayout, which sizes the item, rebuilds
 * the bitmaps at that size, then defers to the parent layout. paint draws the bitmap matching the
 * pressed state, shifts the text one pixel when pressed, and restores the caller's clip
 * afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends Item {
	public String text;
	private String clippedText;
	private Font2 font;
	private int textY;
	private int style;
	
	//styles: 0, 1 or 2
	private Image normalImage = null;
	private Image focusedImage = null;
	public int variant = 1;

	public ButtonItem(String text,int width,int style) {
		this.selectable = true;
		this.font=PlatformSettings.getInstance().boldFont;
		this.maxWidth=width;
		this.setStyle(style);
		this.setText(text);
	}

	public ButtonItem(String text,int style) {
		this(text,-1,style);
	}

	public final void updateLayout() {
		int buttonw=0;

		if(text==null) {
			clippedText=null;
		} else {
			// Width is text width plus 12 pixels of padding. For example, 50px of text gives 62,
			// raised to minWidth 80 if that is larger, or capped at maxWidth 60 with the text
			// wrapped to 48.
			buttonw=this.font.getTextWidth(text)+12;
		}
		
		if(buttonw<minWidth)
			buttonw=minWidth;
			
		// A maxWidth of -1 means unbounded, so the text is kept whole.
		if(maxWidth==-1) {
			clippedText=text;
		} else {
			if(buttonw>maxWidth)
				buttonw=maxWidth;
			clippedText=TextWrapper.wrap(text,this.font,buttonw-12);
		}
		
		int buttonh=this.font.getHeight()+8;
		// When pageSize is 1, the height is at least 40 pixels.
		if(Settings.getInstance().pageSize==1)
			buttonh=Math.max(buttonh,40);

	
		super.setSize(buttonw,buttonh);

		// Must follow setSize, because createButtonImage reads the current width and height.
		this.buildImages();
		super.updateLayout();
	}

	public final void setPosition(int x,int y) {
		super.setPosition(x,y);
		// Centres the text vertically. For example, y=10, height 24 and font height 16 give
		// 10+12-8=14.
		this.textY=y+this.height/2-this.font.getHeight()/2;
	}

	public final void setText(String text) {
		this.text=text;
		this.updateLayout();
	}

	public final void setWidth(int width) {
		this.width=width;
		if(text!=null) {
			// Wraps to the full new width without subtracting padding; the height is left
			// unchanged.
			clippedText=TextWrapper.wrap(text,this.font,this.width);
			this.buildImages();
			super.updateLayout();
		}
	}

	public final Image createButtonImage(int color1,int color2,int bordercol,int bghlcol,int borderhlcol,int bghlcol2) {
		Image img=null;
		// Yields null while the size is zero, as when setStyle runs in the constructor before the
		// text is laid out.
		if(this.width>0 && this.height>0) {
			img=Image.createImage(this.width,this.height);
			Graphics g=img.getGraphics();
			// One gradient colour per pixel row.
			int[] bgCol=Painter.gradientColors(color1,color2,this.height);
			for(int i=0;i<this.height;i++) {
				g.setColor(bgCol[i]);
				g.drawLine(0,i,this.width,i);
			}
			g.setColor(bghlcol);
			g.drawLine(0,1,this.width,1);
			g.setColor(borderhlcol);
			g.drawLine(0,this.height-1,this.width,this.height-1);
			g.setColor(bordercol);
			// The border stops two rows short of the bottom, leaving the last rows for the
			// highlight lines.
			g.drawRect(0,0,this.width-1,this.height-2);
			g.setColor(bghlcol2);
			g.drawLine(1,this.height-2,this.width-2,this.height-2);
		}
		return img;
	}

	public final void setStyle(int style) {
		this.style=style;
		this.buildImages();
	}

	private void buildImages() {
		switch(this.style) {
				case 0:
					normalImage=createButtonImage(0x7C98BA,0x335D8B,0x13355A,0x7E9CBC,0x12416F,0x6D8FB3);
					focusedImage=createButtonImage(0x6188B5,0x3E6591,0x13355A,0x51779F,0x7495B6,0x3B6798);
					break;
				case 2:
					normalImage=createButtonImage(0x75AE5C,0x67A54B,0x3B6E22,0x98C286,0xB4BCCB,0x2C5115); // Green color scheme
					focusedImage=createButtonImage(0x609946,0x609946,0x3B6E22,0x609946,0x2C5115,0x609946);
					break;
				case 1:
					normalImage=createButtonImage(0xF5F6F6,0xE4E4E3,0x999999,0xFFFFFF,0xD4D6DB,0x888888);
					focusedImage=createButtonImage(0xDDDDDD,0xDDDDDD,0x999999,0xDDDDDD,0xD4D6DB,0xDDDDDD);
					break;
				default:
					normalImage=createButtonImage(0xF5F6F6,0xE4E4E3,0x999999,0xFFFFFF,0xD4D6DB,0x888888);
					focusedImage=createButtonImage(0xDDDDDD,0xDDDDDD,0x999999,0xDDDDDD,0xD4D6DB,0xDDDDDD);
					break;
		}
	}

	public final void paint(Graphics g) {
		if(this.visible) {
			int clipx=g.getClipX();
			int clipy=g.getClipY();
			int clipw=g.getClipWidth();
			int cliph=g.getClipHeight();

			// Intersects with the caller's clip, so drawing never leaves the button's bounds.
			g.clipRect(this.x,this.y,this.width,this.height);

			// paint background
			if(this.backgroundColor!=-1) {
				g.setColor(this.backgroundColor);
				g.fillRect(this.x,this.y,this.width,this.height);
			}

			int translateX=0;
			int translateY=0;
			
			// paint button
			if(pressed) {
				// A missing bitmap is rebuilt but not drawn until the next paint.
				if(focusedImage==null) {
					buildImages();
				} else {
					g.drawImage(focusedImage,x,y,Graphics.TOP | Graphics.LEFT);
				}
				// Offsets the text by one pixel so the press looks sunken.
				translateX=1;
				translateY=1;
			} else {
				if(normalImage==null) {
					buildImages();
				} else {
					g.drawImage(normalImage,x,y,Graphics.TOP | Graphics.LEFT);
				}
			}
			
			// paint focus indicator
			if(focused) {
				switch(this.style) {
					case 0:
						g.setColor(0x9C8452);
						break;
					case 2:
						g.setColor(0x985AB4);
						break;
					case 1:
						g.setColor(0x333333);
						break;
					default:
						g.setColor(0x333333);
						break;
				}
				// The focus underline sits at y+height-4, running from x+3 to x+width-4.
				int y1=y+3+this.height-7;
				g.drawLine(x+3,y1,x+3+width-7,y1);
			}
			
			// paint text
			switch(this.style) {
				case 0:
					g.setColor(0xFFFFFF);
					break;
				case 2:
					g.setColor(0xFFFFCC);
					break;
				case 1:
					g.setColor(0x333333);
					break;
				default:
					g.setColor(0x333333);
					break;
			}

			if(clippedText!=null)
				this.font.drawString(g,clippedText,x+width/2+translateX,this.textY+translateY,Graphics.TOP | Graphics.HCENTER);

			// Restores the clip saved on entry, since clipRect narrowed it.
			g.setClip(clipx,clipy,clipw,cliph);
		}
	}
}
