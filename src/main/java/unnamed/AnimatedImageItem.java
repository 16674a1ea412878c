/*
 * Wraps a FrameAnimation as a Transition sized to one frame and keeps the animation at the item's
 * position. While started, tick advances at most one frame every 30 ms and returns true only on
 * the call that advanced a frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedImageItem extends Transition {
	public FrameAnimation image = null;
	private boolean running = false;
	private long intervalMs = 30;
	private long lastTick;
	
	public AnimatedImageItem(FrameAnimation animation) {
		this.image = animation;
		width = animation.frameWidth;
		height = animation.frameHeight;
	}
	
	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
		image.setPosition(x, y);
	}
	
	public final void paint(Graphics g) {
		image.paint(g);
	}
	
	/**
	 * lastTick starts at zero, so the first tick after start advances a frame at once.
	 */
	public final boolean tick() {
		if (running) {
			long now = System.currentTimeMillis();
			if (now - lastTick >= intervalMs) {
				lastTick = now;
				image.nextFrame();
				return true;
			}
		}
		return false;
	}
	
	public final void stop() {
		running = false;
	}
	
	public final void start() {
		running = true;
	}
}
