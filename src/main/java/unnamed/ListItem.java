package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base screen element of the UI: position, size, focus and touch state. UIView and the scroll
 * views hold their children as ListItems, paint them with their own origin translated, and route
 * pointer events to them in the container's coordinates. An activated item reports itself to its
 * listener.
 */
public class ListItem {
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    /**
     * Command or row id that the listener dispatches on and UIView.findChildByType looks for; -1
     * when unset.
     */
    public int id = -1;

    public ItemFilter listener = null;

    public boolean pressed = false;
    public boolean focused = false;
    /**
     * Whether the item can take focus and presses.
     */
    public boolean selectable = true;
    /**
     * A pressable item takes the focus at once on a press and is activated on release.
     */
    public boolean pressable = false;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean shadow = false;

    /**
     * -1 means no background fill.
     */
    public int backgroundColor = -1;

    /**
     * Size of the area the item is shown in, its view's size; unbounded until setBounds.
     */
    private int boundsWidth = Integer.MAX_VALUE;
    private int boundsHeight = Integer.MAX_VALUE;

    public ListItem() {
    }

    public ListItem(int x, int y, int width, int height) {
        setSize(width, height);
        setPosition(x, y);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        updateVisibility();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        updateVisibility();
    }

    /**
     * Takes the size of the area the item is drawn in (the view holding it, with the same origin
     * as the item's position). Every geometry setter recomputes visible: the item is visible only
     * while it has a size and overlaps that area.
     */
    public final void setBounds(int width, int height) {
        boundsWidth = width;
        boundsHeight = height;
        updateVisibility();
    }

    private void updateVisibility() {
        visible = width > 0 && height > 0 && boundsWidth > 0 && boundsHeight > 0
                && x < boundsWidth && y < boundsHeight && x + width > 0 && y + height > 0;
    }

    public void paint(Graphics g) {
    }

    /**
     * Called once per frame; returns true when the item changed and needs a repaint.
     */
    public boolean tick() {
        return false;
    }

    /**
     * Drops what the item holds; the item is not used afterwards.
     */
    public void dispose() {
        listener = null;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Reports the item to its listener, as a click or the fire key does.
     */
    public void activate() {
        if (listener != null) {
            listener.accept(this);
        }
    }

    /**
     * Right and bottom edges are exclusive.
     */
    public final boolean containsPoint(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /**
     * A press inside a selectable item marks it pressed and reports it handled.
     */
    public boolean onPointerPressed(int px, int py) {
        if (!selectable || !visible) return false;
        if (containsPoint(px, py)) {
            setPressed(true);
            return true;
        }
        return false;
    }

    /**
     * A release always clears pressed; the return value tells whether it ended inside the item.
     */
    public boolean onPointerReleased(int px, int py) {
        if (!selectable) return false;
        setPressed(false);
        return containsPoint(px, py);
    }

    /**
     * Dragging out of the item releases the press without activating it.
     */
    public boolean onPointerDragged(int px, int py) {
        if (!selectable) return false;
        if (!containsPoint(px, py)) {
            setPressed(false);
            return false;
        }
        return true;
    }
}
