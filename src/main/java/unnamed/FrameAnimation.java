package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays a horizontal sprite strip; frame n starts at x offset n * frameWidth in the image.
 */
public final class FrameAnimation
{
	
	private Image image;
	
	public int x = 0;
	
	public int y = 0;
	
	public int imageWidth;
	
	public int frameWidth;
	
	public int frameHeight;
	
	public int frame = 0;
	
	private int lastFrame;

	public FrameAnimation(Image sprite, int frameWidth, int frameHeight)
	{
		this.image = sprite;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.imageWidth = this.image.getWidth();
		
		this.image.getHeight();
		// Index of the last whole frame, e.g. a 120 px strip with 30 px frames gives 3 (frames 0
		// to 3).
		this.lastFrame = this.imageWidth / frameWidth - 1;
	}

	/**
	 * Draws the current frame on the graphics context
	 * @param g the graphics context
	 */
	public final void paint(Graphics g)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		
		// Clips to one frame cell and shifts the strip left so the current frame lands at (x, y).
		// Anchor 20 is TOP | LEFT. The caller's clip is restored afterwards.
		g.clipRect(this.x, this.y, this.frameWidth, this.frameHeight);
		g.drawImage(this.image, this.x - this.frame * this.frameWidth, this.y, 20);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Sets the position of the animation
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Advances to the next animation frame
	 */
	public final void nextFrame()
	{
		// Wraps to 0 after the last frame.
		if (this.frame++ == this.lastFrame)
		{
			this.frame = 0;
		}
	}
}
