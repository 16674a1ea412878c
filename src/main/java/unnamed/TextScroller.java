/*
 * Shows laid-out text inside a fixed rectangle and scrolls it vertically in steps of stepSize
 * pixels, driven by key releases or pointer drags. The constructor measures the text through
 * TextLayout and, if it overflows, sizes a scroll indicator. scrollBy clamps the offset and moves
 * the indicator, and paint draws the text shifted up by that offset with the indicator on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextScroller extends Widget2 implements Runnable {
	private TextLayout textLayout;
	private int scrollOffset;
	private int stepSize;
	private int startOffset = -1;
	private int endOffset = -1;
	private static int padding = 1;
	private static int scrollStep = 40;
	private int indicatorX = -1;
	private int startPos = -1;
	private int indicatorMargin = -1;
	private int scrollRange = -1;
	private int indicatorLength = -1;
	private int indicatorPos = -1;
	private boolean scrollable = false;
	private Thread thread;
	private long lastScrollTime = -1;
	/**
	 * The indicator is drawn only within this many milliseconds of lastScrollTime, which scrollBy
	 * sets only when the new offset lands strictly between the two ends.
	 */
	private long indicatorVisibleMs = 3000;
	private int dragStart = -1;
	private int lastDragY = 0;

	public TextScroller(int x, int y, int width, int height, String text, PhotoItem highlightedIcon, TextFont texFont, int color, int align) {
		super(x, y, width, height);
		textLayout = new TextLayout(texFont, text, highlightedIcon, color, align);
		textLayout.setPosition(width);
		stepSize = scrollStep;
		startOffset = padding;
		endOffset = height - padding;
		scrollOffset = -startOffset;
		scrollBy(0);
		// the scroll indicator is only set up when the text is taller than the view
		if (((float) (textLayout.getContentHeight() - (endOffset - startOffset))) / stepSize > 0) {
			scrollable = true;
			indicatorMargin = 4;
			scrollRange = endOffset - startOffset;
			indicatorX = width - indicatorMargin - 1;
			startPos = startOffset;
			// Example: height 200 gives scrollRange 198; content height 500 gives pages
			// (500-198)/40+1 = 8 and indicatorLength 198/8 = 24, later clamped to
			// 5..scrollRange-10.
			int pages = (textLayout.getContentHeight() - scrollRange) / stepSize + 1;
			indicatorLength = scrollRange / pages;
			indicatorPos = startPos;
			if (indicatorLength < 5) {
				indicatorLength = 5;
			}
			if (indicatorLength > scrollRange - 10) {
				indicatorLength = scrollRange - 10;
			}
		}
	}

	public void setHighlightedItem(PhotoItem newItem) {
		textLayout.icon = newItem;
		textLayout.layout();
	}

	private void drawIndicator(Graphics g) {
		if (scrollable && System.currentTimeMillis() - lastScrollTime <= indicatorVisibleMs) {
			GraphicsUtil.drawScrollIndicator(g, indicatorX, indicatorPos, indicatorMargin, indicatorLength);
		}
	}

	public void paint(Graphics g) {
		g.setClip(x, y, width, height);
		g.translate(x, y);
		// Drawing at -scrollOffset moves the text up by the scrolled amount; the clip keeps
		// overflow inside the widget.
		textLayout.draw(g, 0, -scrollOffset);
		drawIndicator(g);
		g.translate(-x, -y);
	}

	private void scrollBy(int delta) {
		if (!scrollable) {
			return;
		}
		int newOffset = scrollOffset + delta;
		int pos;
		int height = textLayout.getContentHeight() - endOffset;
		if (newOffset <= 0) {
			newOffset = -startOffset;
			pos = startPos;
			indicatorPos = pos;
		} else if (newOffset >= height) {
			newOffset = height;
			indicatorPos = startPos + scrollRange - indicatorLength;
		} else {
			// With the numbers above, offset 120 gives 1 + 174*120/302 = 70; offsets at or past
			// content height minus endOffset pin the bar at 1+198-24 = 175.
			indicatorPos = startPos + Math.abs((scrollRange - indicatorLength) * newOffset / (textLayout.getContentHeight() - scrollRange));
			lastScrollTime = System.currentTimeMillis();
		}
		if (newOffset != scrollOffset) {
			scrollOffset = newOffset;
		}
	}

	public void onKeyReleased(int keyCode) {
		switch (keyCode) {
		// Code -2 advances one step, -1 goes back one.
		case -2:
			scrollBy(stepSize);
			break;
		case -1:
			scrollBy(-stepSize);
			break;
		}
	}

	/**
	 * Starts a thread only when none is recorded; onShow clears the reference so the next hide
	 * starts another.
	 */
	public void onHide() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void destroyChildren() {
		textLayout = null;
		thread = null;
		System.gc();
	}

	public void onShow() {
		thread = null;
	}

	public void onKeyPressed(int keyCode) {
	}

	public boolean onPointerPressed(int x, int y) {
		if (contains(x, y)) {
			dragStart = y;
			lastDragY = y;
			return true;
		}
		return false;
	}

	public boolean onPointerReleased(int x, int y) {
		if (dragStart != -1 && contains(x, y)) {
			dragStart = -1;
		}
		return false;
	}

	public boolean onPointerDragged(int x, int y) {
		if (dragStart != -1) {
			if (contains(x, y)) {
				// Each 30-pixel drag moves one step, downward drags going back; lastDragY resets
				// only after a step.
				if (lastDragY < y && Math.abs(lastDragY - y) >= 30) {
					scrollBy(-stepSize);
					lastDragY = y;
				} else if (lastDragY > y && Math.abs(lastDragY - y) >= 30) {
					scrollBy(stepSize);
					lastDragY = y;
				}
			} else {
				dragStart = -1;
			}
		}
		return false;
	}

	public void run() {
	}
}
