/*
 * Animates a screen change by sliding two snapshots across the clip area over three frames. The
 * constructor snapshots the screen now shown and sets the starting horizontal offset. paint
 * snapshots the source container on its first call, and update moves the offset one step every 30
 * ms until isActive turns false at frame 3. A capture failure calls finish, which ends the
 * transition at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideTransition extends Transition {
	private int frame;
	private long lastTick;
	private Image currentImage;
	private Image nextImage;
	private ComponentContainer source;
	private int direction;
	private int offsetY;
	private int offsetX;
	private int step;

	public final void paint(Graphics g) {
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();
		int savedTranslateX = g.getTranslateX();
		int savedTranslateY = g.getTranslateY();
		g.translate(this.x, this.y);
		g.clipRect(0, 0, this.width, this.height);
		g.setColor(0xffffff);
		g.fillRect(0, 0, this.width, this.height);
		if (this.nextImage == null) {
			this.finish();
			g.translate(savedTranslateX - g.getTranslateX(), savedTranslateY
					- g.getTranslateY());
			g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
		} else {
			if (this.currentImage == null) {
				try {
					this.currentImage = GameScreen.getInstance().captureDisplay(
							this.source);
				} catch (OutOfMemoryError oom) {
					GameScreen.getInstance().canDraw = false;
					this.finish();
					g.translate(savedTranslateX - g.getTranslateX(), savedTranslateY
							- g.getTranslateY());
					g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
					return;
				}
			}
			// high byte of the direction selects the slide mode, low byte the side
			int mode = this.direction & 0xff00;
			int side = this.direction & 0xff;
			if (this.currentImage != null && this.nextImage != null) {
				// Mode 512 draws both images side by side, so the source snapshot pushes the
				// earlier one off. Mode 256 keeps the earlier one still and slides the source over
				// it. Other modes leave only the white fill.
				if (mode == 512) {
					// Side 2 puts the earlier snapshot one width right of the source: with width
					// 240 and offsetX -240, the source starts off the left edge and slides right.
					if (side == 2) {
						g.drawImage(this.nextImage, this.width + this.offsetX, 0, 20);
						g.drawImage(this.currentImage, this.offsetX, 0, 20);
					} else {
						// Side 1 starts with offsetX equal to the width, so the source begins off
						// the right edge and moves left as the earlier snapshot leaves to the
						// left.
						g.drawImage(this.nextImage, 0 - (this.width - this.offsetX), 0, 20);
						g.drawImage(this.currentImage, this.offsetX, 0, 20);
					}
				} else if (mode == 256) {
					g.drawImage(this.nextImage, 0, 0, 20);
					g.drawImage(this.currentImage, this.offsetX, this.offsetY, 20);
				}
			}
			// Translation is cumulative, so translating by the difference restores the caller's
			// origin before the saved clip is reset.
			g.translate(savedTranslateX - g.getTranslateX(), savedTranslateY
					- g.getTranslateY());
			g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
		}
	}

	public final boolean isActive() {
		if (this.frame < 3) {
			return true;
		}
		return false;
	}

	public SlideTransition(ComponentContainer c, int direction) {
		this.frame = 0;
		this.currentImage = null;
		this.source = c;
		this.direction = direction;
		int[] clip = GameScreen.getInstance().getClipArea();
		this.setSize(clip[2], clip[3]);
		this.setPosition(clip[0], clip[1]);
		try {
			this.nextImage = GameScreen.getInstance().captureScreen(false);
		} catch (Exception exception) {
			// If capture fails, nextImage stays null, so the first paint also just finishes.
			this.finish();
			return;
		} catch (OutOfMemoryError oom) {
			GameScreen.getInstance().canDraw = false;
			this.finish();
			return;
		}
		// Three steps of a third of the width bring the offset to zero: width 240 gives 240, 160,
		// 80, 0. Width 176 has step 58 and ends at 2.
		this.step = this.width / 3;
		int side = direction & 0xff;
		// Side 1 starts the source one width to the right and side 2 one width to the left. Any
		// other side leaves offsetX at 0, and update then never moves it.
		if (side == 1) {
			this.offsetX = this.width;
		} else if (side == 2) {
			this.offsetX = -this.width;
		}
		this.offsetY = 0;
		this.lastTick = System.currentTimeMillis();
	}

	public final boolean update() {
		long now = System.currentTimeMillis();
		long elapsed = now - this.lastTick;
		// Frames advance only once at least 30 ms have passed; the return value says whether a
		// frame advanced.
		if (elapsed >= 30L) {
			this.lastTick = now;
			this.frame++;
			int side = this.direction & 0xff;
			switch (side) {
			case 1:
				this.offsetX -= this.step;
				break;
			case 2:
				this.offsetX += this.step;
				break;
			}
			return true;
		}
		return false;
	}

	public final void finish() {
		this.frame = 3;
	}

	public final void dispose() {
		this.currentImage = null;
		this.nextImage = null;
		super.dispose();
	}
}
