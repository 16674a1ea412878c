/*
 * Keeps a static stack of screens and makes the topmost one the canvas content. push, pop, popTo
 * and replaceTop all follow the same order: the leaving screen gets onExit, the arriving screen
 * gets prepare, an optional transition event is set, the content is switched, removed screens are
 * disposed, and then current is refreshed. The stack is created only by push, so every other
 * method does nothing until the first push. current holds the bottom (root) screen, not the top
 * one.
 */
package unnamed;

import java.util.Vector;

public final class NavigationController {
	public static ScreenBase current;
	private static Vector stack;

	/**
	 * The sign of opt selects the transition code. Zero forces no animation, whatever animate
	 * says. For example, opt -1 with animate true replaces the top screen and animates with 514.
	 */
	public static final void transition(ScreenBase c, int opt, boolean animate) {
		if (opt > 0) {
			replaceTop(c, animate, 513);
		} else if (opt < 0) {
			replaceTop(c, animate, 514);
		} else {
			replaceTop(c, false, 514);
		}
	}

	private static void replaceTop(ScreenBase s, boolean animate, int transition) {
		if (stack != null && !stack.isEmpty()) {
			int topN = stack.size() - 1;
			ScreenBase top = (ScreenBase) stack.elementAt(topN);
			top.onExit();
			stack.setElementAt(s, topN);
			s.prepare();
			if (animate) {
				NavigationEvent tr = new NavigationEvent(s, transition);
				MainCanvas.getInstance().setTransition(tr);
			}
			MainCanvas.getInstance().content = s;
			// The old top is disposed only after the new screen has become the content.
			top.dispose();
			updateCurrent();
		}
	}

	public static final void push(ScreenBase c, boolean animate) {
		if (stack == null) {
			stack = new Vector();
		}
		// too deep: unwind back to the root screen first
		if (stack.size() > 12) {
			while (stack.size() > 1) {
				int n = stack.size() - 1;
				ScreenBase x = (ScreenBase) stack.elementAt(n);
				stack.removeElementAt(n);
				x.onExit();
				x.dispose();
			}
		}
		// The previous top gets onExit after any unwinding above.
		if (!stack.isEmpty()) {
			int topN = stack.size() - 1;
			ScreenBase top = (ScreenBase) stack.elementAt(topN);
			top.onExit();
		}
		stack.addElement(c);
		c.prepare();
		if (animate) {
			NavigationEvent tr = new NavigationEvent(c, 513);
			MainCanvas.getInstance().setTransition(tr);
		}
		MainCanvas.getInstance().content = c;
		updateCurrent();
	}

	/**
	 * Index 0 is the root, so current only changes when the stack becomes empty or is first
	 * filled.
	 */
	private static void updateCurrent() {
		if (stack != null && stack.size() > 0)
			current = (ScreenBase) stack
					.elementAt(0);
		else
			current = null;
	}

	public static final void pop(boolean animate) {
		if (stack != null && !stack.isEmpty()) {
			int topN = stack.size() - 1;
			ScreenBase top = (ScreenBase) stack.elementAt(topN);
			stack.removeElementAt(topN);
			top.onExit();
			ScreenBase p = peek();
			// When the last screen is popped, p is null and the content is left unchanged, but top
			// is still disposed and current becomes null.
			if (p != null) {
				p.prepare();
				if (animate) {
					NavigationEvent tr = new NavigationEvent(p, 514);
					MainCanvas.getInstance().setTransition(tr);
				}
				MainCanvas.getInstance().content = p;
			}
			top.dispose();
			updateCurrent();
		}
	}

	/**
	 * Screens are compared by reference. If p is not on the stack, every screen is removed and
	 * disposed, and the content is not switched.
	 */
	public static final void popTo(ScreenBase p, boolean animate) {
		if (stack != null && !stack.isEmpty()) {
			if (p != null) {
				while (stack.size() > 0) {
					ScreenBase x = peek();
					if (x != p) {
						int topN = stack.size() - 1;
						ScreenBase top = (ScreenBase) stack
								.elementAt(topN);
						stack.removeElementAt(topN);
						top.onExit();
						top.dispose();
					} else {
						x.prepare();
						if (animate) {
							NavigationEvent tr = new NavigationEvent(x, 514);
							MainCanvas.getInstance().setTransition(tr);
						}
						MainCanvas.getInstance().content = x;
						break;
					}
				}
				updateCurrent();
			}
		}
	}

	/**
	 * Returns a new array from bottom to top, or null rather than an empty array when there are no
	 * screens.
	 */
	public static final ScreenBase[] getStack() {
		if (stack != null && !stack.isEmpty()) {
			ScreenBase[] x = new ScreenBase[stack
					.size()];
			stack.copyInto(x);
			return x;
		}
		return null;
	}

	/**
	 * Calls buildView on every screen from bottom to top, not only on the visible one.
	 */
	public static final void updateViewControllers() {
		Log.debug("UINavigationController.updateViewControllers");
		if (stack != null) {
			for (int i = 0; i < stack.size(); i++) {
				ScreenBase c = (ScreenBase) stack
						.elementAt(i);
				c.buildView();
			}
		}
	}

	public static final void resizeViewControllers() {
		Log.debug("UINavigationController.resizeViewControllers");
		if (stack != null) {
			for (int i = 0; i < stack.size(); i++) {
				ScreenBase c = (ScreenBase) stack
						.elementAt(i);
				c.onHide();
			}
		}
	}

	/**
	 * Returns the top screen, or null when the stack is empty or not yet created. Any exception
	 * also gives null.
	 */
	public static final ScreenBase peek() {
		try {
			if (stack == null || stack.isEmpty()) {
				return null;
			}
			int topN = stack.size() - 1;
			return (ScreenBase) stack.elementAt(topN);
		} catch (Exception e) {
		}
		return null;
	}
}
