/*
 * Wraps a FrameStrip as a DrawableItem: it takes the strip's frame size, passes anchoring on to it
 * and draws its current frame. While started, each tick advances one frame once at least
 * intervalMs (30 ms) has passed, and returns true to request a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animator extends DrawableItem {
	public FrameStrip renderer = null;
	private boolean running = false;
	private long intervalMs = 30;
	private long lastTick;

	public Animator(FrameStrip sprite) {
		renderer = sprite;
		width = renderer.frameWidth;
		height = renderer.frameHeight;
	}

	public final void setAnchor(int anchor, int margin) {
		super.setAnchor(anchor, margin);
		renderer.setPosition(anchor, margin);
	}

	public final void paint(Graphics g) {
		renderer.drawFrame(g);
	}

	public final boolean tick() {
		if (running) {
			long t = System.currentTimeMillis();
			// lastTick starts at 0, so the first tick after startTimer advances at once.
			if (t - lastTick >= intervalMs) {
				lastTick = t;
				renderer.nextFrame();
				return true;
			}
		}
		return false;
	}

	public final void stopTimer() {
		running = false;
	}

	public final void startTimer() {
		running = true;
	}
}
