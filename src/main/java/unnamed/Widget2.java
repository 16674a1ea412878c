/*
 * A container of Widget children with its own rectangle and an optional background. Adding or
 * removing a child copies the array into a new one, and each child gets the container's size as
 * its clip area on add and on resize. Painting fills the background, then draws the children with
 * the origin moved to the container's corner. Pointer positions are passed to the children
 * relative to that corner, and the child that takes a press is kept until the release or a drag
 * out of the container.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget2 {
	public int x = -1;
	public int y = -1;
	public int width = -1;
	public int height = -1;
	public int bgColor = -1;
	public Widget[] children = null;
	/**
	 * The child that took the last press; it receives the release and is cleared afterwards.
	 */
	private Widget focused = null;
	public int order = -1;

	public Widget2(int x, int y, int width, int height) {
		setPosition(x, y);
		setSize(width, height);
	}

	public Widget2() {
		this(-1, -1, -1, -1);
	}

	public final void setSize(int iw, int ih) {
		width = iw;
		height = ih;
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.length; i++) {
			children[i].setClipSize(width, height);
		}

	}

	public final void setPosition(int ix, int iy) {
		x = ix;
		y = iy;
	}

	public void destroyChildren() {
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.length; i++) {
			children[i].clearListener();
		}

		children = null;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onUpdate() {
	}

	public final void addChild(Widget w) {
		if (w == null) {
			return;
		}
		if (children != null) {
			Widget tmp[] = new Widget[children.length + 1];
			System.arraycopy(children, 0, tmp, 0, children.length);
			tmp[children.length] = w;
			children = tmp;
		} else {
			children = (new Widget[] {
				w
			});
		}
		w.setClipSize(width, height);
	}

	/**
	 * Does nothing when w is not a child; only its first occurrence is removed.
	 */
	public final void removeChild(Widget w) {
		int i = indexOfChild(w);
		if (i != -1) {
			Widget tmp[] = new Widget[children.length - 1];
			System.arraycopy(children, 0, tmp, 0, i);
			System.arraycopy(children, i + 1, tmp, i, children.length
					- (i + 1));
			children = tmp;
		}
	}

	public final int indexOfChild(Widget w) {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] == w) {
					return i;
				}
			}

			return -1;
		} else {
			return -1;
		}
	}

	public final Widget getChild(int child) {
		if (children != null && child < children.length && child >= 0) {
			return children[child];
		} else {
			return null;
		}
	}

	public final Widget findChildByTag(int tag) {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].tag == tag) {
					return children[i];
				}
			}

			return null;
		} else {
			return null;
		}
	}

	public void paint(Graphics g) {
		try {
			g.setClip(x, y, width, height);
			if (bgColor != -1) {
				g.setColor(bgColor);
				g.fillRect(x, y, width, height);
			}
			if (children != null) {
				// The translation is undone after the children paint, so the caller's origin is
				// restored.
				g.translate(x, y);
				for (int i = 0; i < children.length; i++) {
					children[i].paint(g);
				}

				g.translate(-x, -y);
			}
		} catch (Exception e) {
			Logger.error("UIView.paint error", e);
		}
	}

	public final boolean contains(int px, int py) {
		if (px < x || py < y) {
			return false;
		}
		return px < x + width && py < y + height;
	}

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	/**
	 * A press inside the container is consumed even when no child takes it. Children are tried in
	 * array order, and the first visible one that accepts wins.
	 */
	public boolean onPointerPressed(int px, int py) {
		if (contains(px, py)) {
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					if (children[i].visible
							&& children[i].pressAt(px - x, py - y)) {
						focused = children[i];
						return true;
					}
				}

				return true;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public boolean onPointerReleased(int px, int py) {
		// A release outside the container reaches the focused child as (-1,-1). onActivate runs
		// only when releaseAt returns true, and the method returns false either way.
		int oldx = -1;
		int oldy = -1;
		if (contains(px, py)) {
			oldx = px - x;
			oldy = py - y;
		}
		if (focused != null) {
			if (focused.releaseAt(oldx, oldy)) {
				focused.onActivate();
			}
			focused = null;
		}
		return false;
	}

	public boolean onPointerDragged(int px, int py) {
		// A drag outside the container, not merely outside the child, ends the press with (-1,-1).
		if (focused != null && !contains(px, py)) {
			focused.releaseAt(-1, -1);
			focused = null;
		}
		return false;
	}
}
