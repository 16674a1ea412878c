/*
 * Base for canvas widgets that holds position, size, state flags and a clip rectangle. It sets
 * visible from whether the widget box overlaps the clip. Every change of size, clip or anchor
 * recomputes visibility. relayout re-applies the stored anchor point, so a subclass that changes
 * its width gets x and y updated. pressAt and releaseAt drive the pressed flag, and onActivate
 * forwards to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget {
    public boolean highlighted = false;
    public boolean active = false;
    public boolean pressed = false;
    public boolean visible = true;

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public int index = -1;

    public int clipX = 0;
    public int clipY = 0;
    /**
     * The MAX_VALUE defaults leave width and height unlimited until setClipSize is called.
     */
    public int clipWidth = Integer.MAX_VALUE;
    public int clipHeight = Integer.MAX_VALUE;

    public int anchorX = 0;
    public int anchorY = 0;
    /**
     * 20 is Graphics.TOP | Graphics.LEFT, so by default the anchor point is the top-left corner.
     */
    public int anchor = 20;

    public CommandListener2 listener = null;

    public int tag = -1;

    public void paint(Graphics g) {
    }

    public void relayout() {
        setAnchor(anchorX, anchorY);
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;

        updateVisibility();
    }

    public final void setClipSize(int w, int h) {
        clipWidth = w;
        clipHeight = h;
        updateVisibility();
    }

    public final void setClipOrigin(int x, int y) {
        clipX = x;
        clipY = y;
        updateVisibility();
    }

    public void setAnchor(int aX, int aY) {
        anchorX = aX;
        anchorY = aY;

        // The anchor point becomes the top-left corner: with TOP | HCENTER, aX 100 and width 40, x
        // becomes 80. Unknown anchor values fall back to top-left.
        switch (anchor) {
            case Graphics.TOP | Graphics.HCENTER:
                x = aX - (width / 2);
                y = aY;
                break;
            case Graphics.TOP | Graphics.LEFT:
                x = aX;
                y = aY;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                x = aX - width;
                y = aY;
                break;
            default:
                x = aX;
                y = aY;
        }

        updateVisibility();
    }

    private boolean rectContains(int rx, int ry, int rw, int rh, int x, int y) {
        return ((x >= rx) && (y >= ry) && (x <= rx + rw) && (y <= ry + rh));
    }

    private boolean overlapsClip(int clipX, int clipY, int clipWidth, int clipHeight) {
        int w = width;
        int h = height;

        // A widget or clip with no area is never visible.
        if (w <= 0 || h <= 0 || clipWidth <= 0 || clipHeight <= 0)
            return false;

        // Check for falling outside of the clip region.
        int x1 = x;
        int y1 = y;

        int cx1 = clipX;
        int cy1 = clipY;

        int x2 = x1 + w;
        int y2 = y1 + h;

        int cx2 = cx1 + clipWidth;
        int cy2 = cy1 + clipHeight;

        // Hidden when either box ends at or before the other's left or top edge, so boxes that
        // only share an edge count as not overlapping.
        return !(
                (cx2 >= cx1 && cx2 <= x1) ||
                        (cy2 >= cy1 && cy2 <= y1) ||
                        (x2 >= x1 && x2 <= cx1) ||
                        (y2 >= y1 && y2 <= cy1)
        );
    }

    private void updateVisibility() {
        visible = overlapsClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final boolean isInsideClip() {
        int clipX = this.clipX;
        int clipY = this.clipY;
        int clipWidth = this.clipWidth;
        int clipHeight = this.clipHeight;

        // True only when all four corners lie in the clip. rectContains includes the right and
        // bottom edges, so a widget flush with the clip edge still counts as inside.
        if (width <= 0 ||
                height <= 0 || !(rectContains(clipX, clipY, clipWidth, clipHeight, x, y) &&

                rectContains(clipX, clipY, clipWidth, clipHeight, x + width, y) &&
                rectContains(clipX, clipY, clipWidth, clipHeight, x + width, y + height) &&
                rectContains(clipX, clipY, clipWidth, clipHeight, x, y + height))) return false;

        return true;
    }

    public void setActive(boolean b) {
        active = b;
    }

    public final boolean containsPoint(int px, int py) {
        // Right and bottom edges are excluded here, unlike in rectContains.
        return px >= x && py >= y && px < (x + width) && py < (y + height);
    }

    public void onActivate() {
        if (listener != null)
            listener.onCommand(this);
    }

    public final boolean pressAt(int x, int y) {
        if (!active) return false;

        if (containsPoint(x, y)) {
            pressed = true;
            return true;
        } else return false;
    }

    public final boolean releaseAt(int x, int y) {
        if (!active) return false;

        // Any release on an active widget clears pressed. The return value only tells whether the
        // release was inside the box.
        if (containsPoint(x, y)) {
            pressed = false;
            return true;
        } else {
            pressed = false;
            return false;
        }
    }

    public void clearListener() {
        listener = null;
    }
}
