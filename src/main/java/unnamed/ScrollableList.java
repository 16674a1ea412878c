package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Container view of scrollable items.
 */
public final class ScrollableList extends UIView
{

//<editor-fold defaultstate="collapsed" desc=" Fields ">
	/** The wrapped text layout to render as content on this view. */
	private WrappedText content;

	/** The current scrolling offset. */
	private int scrollOffset;

	/** The number of pixels to scroll by, per key press. */
	private int scrollStep;

	/** The top and bottom bounds of the visible area. */
	private int minOffset = -1, maxOffset = -1;

	/** The amount of margin between the list and the border of the screen. */
	private static int edgeMargin = 1;

	/** The number of pixels to scroll per page. */
	private static int pageStep = 40;

	/** The X coordinate of where the list scrolling bar should be drawn onto the canvas. */
	private int thumbX = -1;

	/** The Y coordinate of where the list scrolling bar should be drawn onto the canvas. */
	private int thumbY = -1;

	/** The width of the list scrolling bar. */
	private int thumbWidth = -1;

	/** The length of the list scrolling bar, in pixels. */
	private int trackLength = -1;

	/** Holds the length of the thumb (the scrolled item position). */
	private int thumbLength = -1;

	/** Holds the exact offset of the scrolling bar. */
	private int thumbOffset = -1;

	/** True if the content is more than a screen and can scroll. */
	private boolean scrollable = false;

	/** A timestamp of the last time the list moved. */
	private long lastMoveTime = -1;

	/** After three seconds since the last time the list moved, we hide the scrollbar automatically. */
	private long flingTimeout = 3000;

	/** True when the vertical scroll bar is visible. */
	private boolean thumbVisible = false;

	/** The Y coordinate of the pressed point used to determine scrolling motion. */
	private int pressY = -1;

	/** The previous coordinate of the screen we last pressed in. */
	private int lastDragY = 0;

	/** Stores the transition acceleration value. */
	private double acceleration = 0f;

	/** Stores the transition velocity value. */
	private double velocity = 0f;

	/** The duration of the kinetic scrolling transition. */
	private double flingDuration = 0f;

	/** A timestamp of when the pointer was first pressed. */
	private long pressTime = 0;

	/** A timestamp of when the list first began scrolling. */
	private long flingStart = 0;

	/** True when the list is kinetically scrolling. */
	private boolean flinging = false;
//</editor-fold>

	/**
	 * Creates a new wrapped text view with the specified properties.
	 * 
	 * @param cX X coordinate of the view, relative to its parent. 
	 * @param cY Y coordinate of the view, relative to its parent. 
	 * @param cW The width that we want the view to initially have. 
	 * @param cH The height that we want the view to initially have. 
	 * @param aText The text contents of the wrapped text view. 
	 * @param aIcon An optional icon to display next to the text. If null, no icon is displayed. 
	 * @param aFont The font to use to render the text. 
	 * @param aIconAlignment How to align the icon relative to the text content. 
	 * @param aIconSpace The amount of space to leave between the icon and the text. 
	 */
	public ScrollableList(int cX, int cY, int cW, int cH, String aText, Image aIcon, FontWrapper aFont, int aIconAlignment, int aIconSpace)
	{
		super(cX, cY, cW, cH);

		// The content wraps to the full view width.
		content = new WrappedText(aFont, aText, aIcon, aIconAlignment, aIconSpace);
		content.setWidth(cW);

		scrollStep = pageStep;

		// With cH = 100, minOffset = 1 and maxOffset = 99, giving a visible span of 98.
		minOffset = 0 + edgeMargin;
		maxOffset = 0 + cH - edgeMargin;

		// Start by scrolling past the top
		scrollOffset = -minOffset;
		scrollBy(0);

		// Determine if the content overflows the current size of the view
		float scrollAmount = ((float) (content.getHeight() - (maxOffset - minOffset)) / (float) scrollStep);

		// This is positive only when the content is taller than the visible span.
		if (scrollAmount > 0)
		{
			scrollable = true;

			thumbWidth = 4;

			trackLength = (maxOffset - minOffset);

			// Calculate scrollbar offsets
			thumbX = cW - thumbWidth - 1;
			thumbY = minOffset;

			// With content 300 and track 98, (300 - 98) / 40 + 1 = 6 pages, so the thumb is 98 / 6
			// = 16 pixels.
			int numPages = (content.getHeight() - trackLength) / scrollStep + 1;

			thumbLength = trackLength / numPages;
			thumbOffset = thumbY;

			if (thumbLength < 5)
			{
				thumbLength = 5;
			}

			// The upper clamp runs after the minimum, so it wins when both apply.
			if (thumbLength > trackLength - 10)
			{
				thumbLength = trackLength - 10;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see UIView#onInit()
	 */
	public final void onInit()
	{
		// scrollable is reset first, so content that now fits makes scrollBy a no-op.
		scrollable = false;

		// content is null after releaseChildren.
		if (content == null)
		{
			return;
		}

		content.setWidth(super.width);

		scrollStep = pageStep;

		minOffset = 0 + edgeMargin;
		maxOffset = 0 + super.height - edgeMargin;

		// Start by scrolling past the top
		scrollOffset = -minOffset;
		scrollBy(0);

		// Determine if the content overflows the current size of the view
		float scrollAmount = ((float) (content.getHeight() - (maxOffset - minOffset)) / (float) scrollStep);

		if (scrollAmount > 0)
		{
			scrollable = true;

			thumbWidth = 4;

			trackLength = (maxOffset - minOffset);

			// Calculate scrollbar offsets
			thumbX = super.width - thumbWidth - 1;
			thumbY = minOffset;

			int numPages = (content.getHeight() - trackLength) / scrollStep + 1;

			thumbLength = trackLength / numPages;
			thumbOffset = thumbY;

			if (thumbLength < 5)
			{
				thumbLength = 5;
			}

			if (thumbLength > trackLength - 10)
			{
				thumbLength = trackLength - 10;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see UIView#paint(Graphics)
	 */
    public final void paint(Graphics g)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		int transX = g.getTranslateX();
		int transY = g.getTranslateY();

		g.clipRect(super.x, super.y, super.width, super.height);

		// Draw the background of the item
		if (super.backgroundColor != -1)
		{
			g.setColor(super.backgroundColor);
			g.fillRect(super.x, super.y, super.width, super.height);
		}
		
		g.translate(super.x, super.y);
		// The content is shifted up by scrollOffset. At the top, scrollOffset is -minOffset, which
		// pushes the content down by the edge margin.
		content.paint(g, 0, -scrollOffset);
		g.translate(transX - g.getTranslateX(), transY - g.getTranslateY());

		// The clip is restored before the scrollbar is drawn so the thumb starts from the caller's
		// clip.
		g.setClip(clipX, clipY, clipW, clipH);

		{
			// Draw the scrollbar
			if (thumbVisible)
			{
				clipX = g.getClipX();
				clipY = g.getClipY();
				clipW = g.getClipWidth();
				clipH = g.getClipHeight();

				transX = g.getTranslateX();
				transY = g.getTranslateY();

				g.clipRect(super.x, super.y, super.width, super.height);
				g.translate(super.x, super.y);
				
				TileImages.drawShadeTiles(g, thumbX, thumbOffset, thumbWidth, thumbLength);

				g.translate(transX - g.getTranslateX(), transY - g.getTranslateY());
				g.setClip(clipX, clipY, clipW, clipH);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see UIView#show()
	 */
	public final void show()
	{
		// Called every frame: it hides the thumb after 3 seconds without movement and advances any
		// fling.
		if (thumbVisible)
		{
			if (System.currentTimeMillis() - lastMoveTime > flingTimeout)
			{
				thumbVisible = false;
			}
		}

		// Continue the kinetic scrolling, if active
		if (flinging != false)
		{
			// Determine the number of milliseconds since the transition started
			long milli = System.currentTimeMillis() - flingStart;

			if (milli >= flingDuration)
			{
				flinging = false;
				return;
			}

			// Here t is the remaining time, flingDuration - milli. With velocity 0.2 px/ms, at t =
			// 1500 the offset is 300 + 150 = 450, or 18 pixels after dividing by 25. At t = 100 it
			// is 20, which divides to 0.
			int offset = (int)
				(
			// d = v(t) - a(t)^2 / 2
			(velocity * (flingDuration - milli)) - ((acceleration * (flingDuration - milli) * (flingDuration - milli)) / 2)
			);

			// Integer division truncates, so any value below 25 becomes 0 and the else branch ends
			// the fling.
			offset /= 25;

			// Only do work if the offset is large enough to see
			if (Math.abs(offset) > 0)
			{
				scrollBy(offset);
			} else
			{
				flinging = false;
			}
		}
	}
	
	/**
	 * Scrolls the list by the specified number of pixels.
	 * 
	 * @param offset The number of pixels to scroll by.
	 */
	private void scrollBy(int offset)
	{
		// Nothing scrolls unless the content overflows.
		if (scrollable == false)
		{
			return;
		}

		// Calculate the new desired offset
		int beforeScroll = scrollOffset + offset;
		// With content 300 and maxOffset 99, the furthest scroll is 201.
		int maxScroll = content.getHeight() - maxOffset;

		// Targets at or above the top snap to -minOffset. Neither limit updates lastMoveTime, so
		// hitting an edge does not show the thumb.
		if (beforeScroll <= 0)
		{
			beforeScroll = -minOffset;
			thumbOffset = thumbY;
		} else if (beforeScroll >= maxScroll)
		{
			beforeScroll = maxScroll;
			thumbOffset = thumbY + trackLength - thumbLength;
		} else
		{
			// With track 98, thumb 16, scroll 101 and content 300: 82 * 101 / 202 = 41, so
			// thumbOffset is 42.
			thumbOffset = thumbY + Math.abs(((trackLength - thumbLength) * beforeScroll) / (content.getHeight() - trackLength));

			lastMoveTime = System.currentTimeMillis();
			thumbVisible = true;
		}

		// Commit the new offset if it's different
		if (beforeScroll != scrollOffset)
		{
			scrollOffset = beforeScroll;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see UIView#onKeyPressed(int)
	 */
	public final void onKeyPressed(int key)
	{
		// Key -2 scrolls toward the end and key -1 toward the start; other keys are ignored.
		switch(key)
		{
			case -2:
				scrollBy(scrollStep);
				break;
			case -1:
				scrollBy(-scrollStep);
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see UIView#onKeyReleased(int)
	 */
	public final void onKeyReleased(int key)
	{
	}
	
	/** Releases the resources held by this view and all subviews. 
	 * 
	 * In this implementation, all subviews get released.*/
    public final void releaseChildren()
    {
        content = null;
        System.gc();
    }

	/*
	 * (non-Javadoc)
	 * @see UIView#onPointerPressed(int, int)
	 */
	public final boolean onPointerPressed(int x, int y)
	{
		if (containsPoint(x, y))
		{
			// A pressY other than -1 marks a press that began inside this view.
			pressY = pressY = lastDragY = y;
			pressTime = System.currentTimeMillis();
			// A new press stops any running fling.
			flinging = false;

			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see UIView#onPointerReleased(int, int)
	 */
	public final boolean onPointerReleased(int x, int y)
	{
		// Only handle the release of a press that started inside this view
		if (pressY == -1 || containsPoint(x, y) == false)
		{
			return false;
		}

		int dPixels = 0;
		long dTime = 0;

		if (scrollable)
		{
			// Initiate a transition time and acceleration, based on the pressing time and movement
			//  heuristics
			flingStart = System.currentTimeMillis();
			// A fling lasts at most 1500 ms.
			flingDuration = 1500;

			dTime = flingStart - pressTime;
			// Dragging upward gives a positive dPixels, which scrolls toward the end.
			dPixels = pressY - y;

			velocity = ((double) dPixels / dTime);
			// The acceleration is chosen so the velocity would reach zero at flingDuration.
			acceleration = -velocity / flingDuration;
		}

		// Start kinetic scrolling only after a quick drag of more than 30 pixels
		if (Math.abs(dPixels) > 30 && dTime > 0 && dTime <= 250)
		{
			// Only a drag of more than 30 pixels within 250 ms starts a fling. When the list is
			// not scrollable, dPixels stays 0, so no fling starts.
			flinging = true;
		}

		pressY = -1;

		// The release is never consumed here, so other views still see it.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see UIView#onPointerDragged(int, int)
	 */
	public final boolean onPointerDragged(int x, int y)
	{
		if (pressY == -1)
		{
			return false;
		}

		if (containsPoint(x, y))
		{
			// Each move of at least 2 pixels scrolls by the distance moved. The direction is
			// measured from the previous drag point.
			if (lastDragY < y && Math.abs(lastDragY - y) >= 2)
			{
				scrollBy(lastDragY - y);
				lastDragY = y;
			} else if (lastDragY > y && Math.abs(lastDragY - y) >= 2)
			{
				scrollBy(lastDragY - y);
				lastDragY = y;
			}
		} else
		{
			// Leaving the view cancels the press, and the later release is then ignored.
			pressY = -1;
		}

		// Don't claim that we have done an event. We might be initiating a scrolling move.
		return false;
	}
}
