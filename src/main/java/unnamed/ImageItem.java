/*
 * A list item that shows a single image, or a loading animation in its place, centred inside a
 * bordered box. Its size comes from the caller or from the image plus 4 px padding, and a zero
 * dimension falls back to 64 px. centerImage computes the draw offsets and must run after a size
 * change; refresh and setAnimated both call it. tick forwards to the animation so the container
 * knows when to repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends ListItem {
	public String primaryText;
	public String secondaryText;
	public String detailText;
	public Image image;
	private boolean hasAnimation = false;
	private AnimatedImageItem animation = null;
	private int imageY;
	private int imageX;
	
	public ImageItem(int x, int y, int width, int height, Image image) {
		this.image = image;
		setSize(width, height);
		setPosition(x, y);
	}
	
	/**
	 * With no image both dimensions stay 0, and setSize turns them into the 64 px default.
	 */
	public final void updateSize() {
		int height = 0;
		int width = 0;
		if (image != null) {
			height = image.getHeight() + 4;
			width = image.getWidth() + 4;
		}
		setSize(width, height);
	}
	
	public final void setSize(int width, int height) {
		// Zero means "no size known"; for example updateSize with a null image produces a 64×64
		// box.
		if (height == 0) {
			height = 64;
		}
		if (width == 0) {
			width = 64;
		}
		super.setSize(width, height);
	}
	
	public final void refresh() {
		centerImage();
	}
	
	public final boolean tick() {
		// hasAnimation is checked first, so animation is only touched when it was created by
		// setAnimated(true).
		if (hasAnimation && animation.tick()) {
			return true;
		}
		return false;
	}
	
	public final void paint(Graphics g) {
		if (visible) {
			// record the current clipping region
			int currentClipX = g.getClipX();
			int currentClipY = g.getClipY();
			int currentClipWidth = g.getClipWidth();
			int currentClipHeight = g.getClipHeight();
			int currentTransX = g.getTranslateX();
			int currentTransY = g.getTranslateY();
			
			g.clipRect(x, y, width, height);
			if (backgroundColor != -1) {
				g.setColor(backgroundColor);
				g.fillRect(x, y, width, height);
			}
			// While animating, the animation is drawn instead of the image. Both are drawn
			// relative to the item's origin and the translation is reset afterwards.
			if (hasAnimation) {
				g.translate(x, y);
				animation.paint(g);
				g.translate(currentTransX - g.getTranslateX(), currentTransY - g.getTranslateY());
			} else if (image != null) {
				g.translate(x, y);
				g.drawImage(image, imageX, imageY, Graphics.LEFT | Graphics.TOP);
				g.translate(currentTransX - g.getTranslateX(), currentTransY - g.getTranslateY());
			}
			if (shadow) {
				TileImages.drawShadeTiles(g, x, y, width, height);
			}
			// The focused border is drawn in dark blue; otherwise a light grey-blue border is
			// used.
			if (focused) {
				g.setColor(0x154572);
				g.drawRect(x, y, width - 1, height - 1);
			} else {
				g.setColor(0xdae1e8);
				g.drawRect(x, y, width - 1, height - 1);
			}
			
			// restore the clipping region
			g.setClip(currentClipX, currentClipY, currentClipWidth, currentClipHeight);
		}
	}
	
	public final void setAnimated(boolean animated) {
		hasAnimation = animated;
		if (hasAnimation) {
			// The loading icon image is cut into 16×11 px frames, and the animation is started and
			// centred at once.
			animation = new AnimatedImageItem(new FrameAnimation(
					Image.createImage(Icons.getIcon(Icons.LOADING, false)), 16, 11));
			animation.start();
			centerImage();
		} else {
			animation = null;
		}
	}
	
	public final void centerImage() {
		if (image != null) {
			// Integer centring; for example height 64 and image height 20 give 32 - 10 = 22. If
			// the image is larger than the box the offset goes negative and the clip trims it.
			imageY = height / 2 - image.getHeight() / 2;
			imageX = width / 2 - image.getWidth() / 2;
		}
		if (hasAnimation && animation != null) {
			animation.setPosition(width / 2 - animation.width / 2, height / 2 - animation.height / 2);
		}
	}
	
	public final void dispose() {
		image = null;
		animation = null;
		
		// Balances the getIcon call in setAnimated.
		Icons.release(Icons.LOADING, false);
		
		super.dispose();
	}
}
