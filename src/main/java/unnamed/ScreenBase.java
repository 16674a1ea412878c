/*
 * Base for screens that own an array of UiView children and pass lifecycle and input events to
 * them. Subclasses override the empty hooks (prepare, buildView, onEnter, onExit) and may override
 * keyPressed. Painting, show, hide, key release and pointer events are final and forward to every
 * child in the order it was added. The child and listener arrays are null when empty and grow by
 * copying into a new array one longer, so every loop checks for null first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScreenBase {
	private UiView[] children = null;
	private TextItem[] listeners = null;

	public void dispose() {
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				UiView v = children[i];
				v.clearChildren();
			}
		}
		children = null;
		listeners = null;
		// Both arrays have just been dropped, so a collection is requested to reclaim the released
		// views.
		System.gc();
	}

	public void onEnter() {
	}

	public void prepare() {
	}

	public final void paint(Graphics g) {
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				UiView v = children[i];
				v.paint(g);
			}
		}
	}

	public final void onShow() {
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				UiView v = children[i];
				// Showing asks each child to update; hiding, below, asks each to relayout instead.
				v.update();
			}
		}
	}

	public void buildView() {
	}

	public void onExit() {
	}

	public final void onHide() {
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				UiView v = children[i];
				v.relayout();
			}
		}
	}

	public final void addListener(TextItem item) {
		if (item == null) {
			return;
		}
		final TextItem[] ng;
		if (this.listeners != null) {
			// The array is replaced by a copy one longer, so each add costs a full copy.
			ng = new TextItem[this.listeners.length + 1];
			System.arraycopy(this.listeners, 0, ng, 0, this.listeners.length);
			ng[this.listeners.length] = item;
			this.listeners = ng;
		} else {
			this.listeners = new TextItem[] { item };
		}
	}

	public final void clearListeners() {
		this.listeners = null;
	}

	public TextItem[] getListeners() {
		// Returns the live array, or null when no listener has been added since the last clear.
		return this.listeners;
	}

	public final void addChild(UiView child) {
		if (child == null) {
			return;
		}
		UiView[] ng;
		if (this.children != null) {
			ng = new UiView[this.children.length + 1];
			System.arraycopy(this.children, 0, ng, 0, this.children.length);
			ng[this.children.length] = child;
			this.children = ng;
		} else {
			this.children = new UiView[] { child };
		}
	}

	public final void clearChildren() {
		if (this.children != null) {
			for (int i = 0; i < this.children.length; ++i) {
				UiView v = children[i];
				// Each child's own children are cleared before the array is dropped, as in dispose
				// but without the collection request.
				v.clearChildren();
			}
			this.children = null;
		}
	}

	public final void keyReleased(int i) {
		if (this.children != null) {
			for (int t = 0; t < this.children.length; ++t) {
				UiView v = children[t];
				v.onKeyReleased(i);
			}
		}
	}

	/**
	 * Not final: FileBrowser overrides it for the back and select keys and delegates here for all
	 * other keys.
	 */
	public void keyPressed(int i) {
		if (this.children != null) {
			for (int t = 0; t < this.children.length; ++t) {
				UiView v = children[t];
				v.onKeyPressed(i);
			}
		}
	}

	public final void pointerPressed(int x, int y) {
		if (this.children != null) {
			for (int t = 0; t < this.children.length; ++t) {
				UiView v = children[t];
				v.pointerPressed(x, y);
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		if (this.children != null) {
			for (int t = 0; t < this.children.length; ++t) {
				UiView v = children[t];
				v.pointerReleased(x, y);
			}
		}
	}

	public final void pointerDragged(int x, int y) {
		if (this.children != null) {
			for (int t = 0; t < this.children.length; ++t) {
				UiView v = children[t];
				v.pointerDragged(x, y);
			}
		}
	}

}
