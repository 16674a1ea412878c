/*
 * Scrolling viewport over a RichTextBox holding text and an image, moved by up/down keys, pointer
 * drags and a decaying fling, with a thin scroll thumb shown briefly after movement. scrollBy is
 * the one place that clamps scrollOffset and moves the thumb; keys, drags and update() during a
 * fling all go through it. update also hides the thumb after 3 s without movement, so both effects
 * depend on it being called repeatedly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableImageView extends UiView {
    
    private RichTextBox content;
    private int scrollOffset;
    private int step;
    /**
     * Visible band inside the view, inset by stepSizeDefault pixels at top and bottom.
     */
    private int viewTop = -1, viewBottom = -1;
    private static int stepSizeDefault = 1;
    /**
     * Pixels scrolled per key press.
     */
    private static int stepSize = 40;
    
    private int barX = -1;
    private int trackTop = -1;
    private int barWidth = -1;
    private int trackLength = -1;
    private int thumbHeight = -1;
    private int thumbY = -1;
    private boolean scrollable = false;
    /**
     * Time of the last mid-range scroll; update hides the thumb idleTimeout ms after it.
     */
    private long lastTouch = -1;    
    private long idleTimeout = 3000; // ms   
    /** Set to true temporarily when value gets changed. */
    private boolean scrollBarVisible = false;

    // vars for pointer dragging
    private int pressY = -1;
    private int lastDragY = 0;

    // vars for fling
    private double acceleration = 0;
    private double velocity = 0;
    private double flingDuration = 0;
    private long pressTime = 0;
    private long releaseTime = 0;
    private boolean flinging = false;

    public ScrollableImageView(int x, int y, int width, int height, 
            String text, Image image, Font f, int imageW, int imageH) {
        super(x, y, width, height);
      
        content = new RichTextBox(
                f, text, image, imageW, imageH);
        
        content.setWidth(width);
            
        step = stepSize;
        viewTop = 0 + stepSizeDefault;
        viewBottom = 0 + height - stepSizeDefault;
        scrollOffset = -viewTop;        
        scrollBy(0);

        // Scrolling is enabled only when the content is taller than the visible band. Example:
        // height 200 gives band 1..199 and trackLength 198; 600 px of content gives pageNo
        // (600-198)/40+1 = 11 and thumbHeight 198/11 = 18, then clamped to at least 5 and at most
        // trackLength-10.
        float pageFloat = (float)(content.getHeight() - (viewBottom - viewTop)) / step;
        if (pageFloat > 0) {
            scrollable = true;

            barWidth = 4;
            trackLength = viewBottom - viewTop;        
            // The 4 px thumb sits 1 px from the right edge.
            barX = width - barWidth - 1;
            trackTop = viewTop;

            // calculate thumb height and dy for the first view
            int pageNo = ((content.getHeight() - trackLength) / step) + 1;
            thumbHeight = trackLength / pageNo;
            thumbY = trackTop;
            if (thumbHeight < 5) {
                thumbHeight = 5;
            }
            if (thumbHeight > trackLength - 10) {
                thumbHeight = trackLength - 10;
            }
        }
    }

    /**
     * Repeats the constructor's sizing for the current width and height and returns to the top;
     * scrollable is cleared first so content that now fits stops scrolling.
     */
    public void onLayout() {
        scrollable = false;
        
        if (content != null) { 
           content.setWidth(width);
            
            step = stepSize;
            viewTop = 0 + stepSizeDefault;
            viewBottom = 0 + height - stepSizeDefault;
            scrollOffset = -viewTop;        
            scrollBy(0);

            float pageFloat = (float)(content.getHeight() - (viewBottom - viewTop)) / step;
            if (pageFloat > 0) {
                scrollable = true;

                barWidth = 4;
                trackLength = viewBottom - viewTop;        
                barX = width - barWidth - 1;
                trackTop = viewTop;

                // calculate thumb height and dy for the first view
                int pageNo = ((content.getHeight() - trackLength) / step) + 1;
                thumbHeight = trackLength / pageNo;
                thumbY = trackTop;
                if (thumbHeight < 5) {
                    thumbHeight = 5;
                }
                if (thumbHeight > trackLength - 10) {
                    thumbHeight = trackLength - 10;
                }
            }
        }
    }
    
    public void setImage(Image image) {
        content.image = image;
        // Relayout lets a new image change the content height; thumb sizing is recomputed in
        // onLayout.
        content.relayout();
    }
    
    public void paint(Graphics g) {
        
        int origX = g.getClipX();
        int origY = g.getClipY();
        int origWidth = g.getClipWidth();
        int origHeight = g.getClipHeight();
        
        // Clipping to the view's bounds cuts off content above and below the band; the caller's
        // clip is restored afterwards.
        g.clipRect(x, y, width, height);
        if (bgColor != -1) {
            g.setColor(bgColor);
            g.fillRect(x, y, width, height);
        }
        
        //draw content
        g.translate(x, y);
        // Content is drawn shifted up by scrollOffset in view-local coordinates.
        content.paint(g, 0, - scrollOffset);        
        g.translate(-x, -y);

        g.setClip(origX, origY, origWidth, origHeight);
        
        //draw scrollbar
           if (scrollBarVisible) {
            // The thumb is drawn in a second clipped pass only while scrollBarVisible is set.
            int origXSB = g.getClipX();
            int origYSB = g.getClipY();
            int origWidthSB = g.getClipWidth();
            int origHeightSB = g.getClipHeight();

            g.clipRect(x, y, width, height);
            g.translate(x, y);
            Painter.drawScrollThumb(g, barX, thumbY, barWidth, thumbHeight);
            g.translate(-x, -y);

            g.setClip(origXSB, origYSB, origWidthSB, origHeightSB);
        }
    }
    
    public void update() {
        if (scrollBarVisible && (System.currentTimeMillis() - lastTouch > idleTimeout)) {
            scrollBarVisible = false;
        }
        
        if (flinging) {
            // With t the time left and acceleration -v/1500, each step is deltaY = (v*t +
            // v*t*t/3000)/25. A 100 px drag in 200 ms gives v = 0.5 px/ms; right after release t =
            // 1500, so deltaY = (750+375)/25 = 45 px, shrinking as t falls; the fling ends at 1500
            // ms or when deltaY reaches 0.
            long timeSinceRelease = System.currentTimeMillis() - releaseTime;
            if (timeSinceRelease >= flingDuration) {
                flinging = false;
                return;
            }

            double timeLeft = flingDuration - timeSinceRelease;
            int deltaY = (int) (velocity * timeLeft - acceleration * timeLeft * timeLeft / 2);
            deltaY /= 25;
            if (Math.abs(deltaY) > 0)
                scrollBy(deltaY);
            else
                flinging = false;
        }
    }
    
    /**
     * Offsets at or below 0 snap to -viewTop with the thumb at the top, and offsets at or past
     * content height minus viewBottom snap to that maximum with the thumb at the bottom. Only
     * in-between moves show the thumb and restart its idle timer; e.g. content 600, height 200,
     * thumb 18 and offset 201 put thumbY at 1 + 180*201/402 = 91.
     */
    private void scrollBy(int dy) {
        if (scrollable == false)
            return;

        boolean update = false;
        int newScrollOffset = scrollOffset + dy;
        int maxOffset = content.getHeight() - viewBottom;

        if (newScrollOffset <= 0) {
            update = true;
            newScrollOffset = -viewTop;
            thumbY = trackTop;
        } else if (newScrollOffset >= maxOffset) {
            update = true;
            newScrollOffset = maxOffset;
            thumbY = trackTop + trackLength - thumbHeight;
        } else {
            update = true;
            thumbY = trackTop + Math.abs((trackLength - thumbHeight)
                    * newScrollOffset / (content.getHeight() - trackLength));
            lastTouch = System.currentTimeMillis();
            scrollBarVisible = true;
        }

        if (update && newScrollOffset != scrollOffset) {
            scrollOffset = newScrollOffset;
        }
    }
    
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            // Key -2 scrolls down and -1 up by one step (40 px).
            case -2:
                scrollBy(step);
                break;
            case -1:
                scrollBy(-step);
                break;
        }
    }
    
    public void onKeyReleased(int key) {}

	/**
	 * Drops the content reference and asks the VM to collect garbage.
	 */
	public void clearChildren() {
		if (content != null)
			content = null;
		System.gc();
	}
    
    public boolean pointerPressed(int mX, int mY) {
        if (containsPoint(mX, mY)) {
            pressY = mY;
            pressY = mY;
            lastDragY = pressY;
            // The press time feeds the velocity in pointerReleased; a new press halts any running
            // fling.
            pressTime = System.currentTimeMillis();
            flinging = false;
            return true;
        } else {
            return false;
        }
	}

    public boolean pointerReleased(int mX, int mY) {
        if (pressY != -1 && containsPoint(mX, mY)) {

            // delta and duration stay 0 when the content is not scrollable, so the fling test
            // below fails; otherwise a drag of more than 30 px released within 250 ms starts a
            // fling.
            int delta = 0;
            long duration = 0;

            if (scrollable) {
                // calculate the forces used for scrolling (drag effect)
                releaseTime = System.currentTimeMillis();
                flingDuration = 1500;

                duration = releaseTime - pressTime;
                delta = pressY - mY;
                // Velocity is in px per ms and positive when the pointer moved up, which scrolls
                // the content down.
                velocity = (double) (delta) / duration;
                acceleration = -velocity / flingDuration;                
            }
            
            // start fling only if the drag was long and quick enough
            if (Math.abs(delta) > 30 && duration > 0 && duration <= 250)
                flinging = true;

            pressY = -1;
        }
        return false;
    }

	public boolean pointerDragged(int mX, int mY) {
        if (pressY != -1) {
            // Leaving the view ends the drag, so later moves are ignored until the next press.
            if (containsPoint(mX, mY)) {
                // Each movement of 2 px or more scrolls by the distance moved, in the direction
                // taken since the previous drag point.
                if (lastDragY < mY && Math.abs(lastDragY - mY) >= 2) {
                    scrollBy(lastDragY - mY);
                    lastDragY = mY;
                } else if (lastDragY > mY && Math.abs(lastDragY - mY) >= 2) {
                    scrollBy(lastDragY - mY);
                    lastDragY = mY;
                }
            } else
                pressY = -1;
        }
        
        return false;
	}

}
