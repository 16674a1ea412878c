/*
 * Keeps the app's screens in a static Vector used as a stack, with the last element shown. push,
 * pop, popTo, clear and navigateTo each follow the same order: call onShow then destroy on screens
 * that leave, and reset then onHide on a newly placed screen. They then set GameScreen.display to
 * the new top and refresh top. A SlideTransition overlay is added only when the caller asks for it
 * and the showAnimation setting is on. Direction 513 is used for forward moves and 514 for
 * backward ones.
 */
package unnamed;

import java.util.Vector;

public final class ScreenStack {
	/**
	 * top holds the bottom-most screen (index 0), not the last pushed one.
	 */
	public static ComponentContainer top;
	private static Vector stack;
	
	public final static void navigateTo(ComponentContainer screen, int animDirection, boolean transition) {
		// Positive values slide with 513 and negative ones with 514, while zero swaps without any
		// animation.
		if (animDirection > 0) {
			performTransition(screen, transition, 513);
		} else if (animDirection < 0) {
			performTransition(screen, transition, 514);
		} else {
			performTransition(screen, false, 514);
		}
	}
	
	/**
	 * Replaces the top screen in place, so the stack depth stays the same. On an empty or
	 * uncreated stack it does nothing.
	 */
	private static void performTransition(ComponentContainer screen, boolean transitionAnimation, int direction) {
		if (stack == null || stack.isEmpty()) {
			return;
		}

		int idx = stack.size() - 1;
		ComponentContainer current = (ComponentContainer) stack.elementAt(idx);
		current.onShow();
		stack.setElementAt(screen, idx);
		screen.reset();
		screen.onHide();
		
		// The slide animation runs only when showAnimation is set.
		if (transitionAnimation && AppSettings.getInstance().showAnimation) {
			SlideTransition transition = new SlideTransition(screen, direction);
			GameScreen.getInstance().setOverlay(transition);
		}
		GameScreen.getInstance().display = screen;
		current.destroy();
		updateTop();
	}
	
	public final static void push(ComponentContainer screen, boolean transition) {
		if (stack == null) {
			stack = new Vector();
		}

		// Once more than 12 screens are stacked, every screen but the bottom one is destroyed
		// before the new one is pushed. The new screen then sits directly above the root.
		if (stack.size() > 12) {
			while (stack.size() > 1) {
				int idx = stack.size() - 1;
				ComponentContainer current = (ComponentContainer) stack.elementAt(idx);
				stack.removeElementAt(idx);
				current.onShow();
				current.destroy();
			}
		}
		if (!stack.isEmpty()) {
			int idx = stack.size() - 1;
			ComponentContainer current = (ComponentContainer) stack.elementAt(idx);
			current.onShow();
		}
		stack.addElement(screen);
		screen.reset();
		screen.onHide();
		if (transition && AppSettings.getInstance().showAnimation) {
			SlideTransition anim = new SlideTransition(screen, 513);
			GameScreen.getInstance().setOverlay(anim);
		}
		GameScreen.getInstance().display = screen;
		updateTop();
	}
	
	private static void updateTop() {
		if (stack == null || stack.size() <= 0) {
			top = null;
		} else {
			// updateTop runs after every change, so top is null exactly when the stack is empty.
			top = (ComponentContainer) stack.elementAt(0);
		}
	}
	
	public final static void pop(boolean transition) {
		if (stack == null || stack.isEmpty()) {
			return;
		}
		int idx = stack.size() - 1;
		ComponentContainer old = (ComponentContainer) stack.elementAt(idx);
		// Removed before onShow so that peek returns the screen below.
		stack.removeElementAt(idx);
		old.onShow();
		// After removal peek returns the new top. If the popped screen was the last one, display
		// is left unchanged.
		ComponentContainer current = peek();
		if (current != null) {
			current.onHide();
			if (transition && AppSettings.getInstance().showAnimation) {
				SlideTransition anim = new SlideTransition(current, 514);
				GameScreen.getInstance().setOverlay(anim);
			}
			GameScreen.getInstance().display = current;
		}
		old.destroy();
		updateTop();
	}
	
	public final static void clear() {
		if (stack == null || stack.size() == 0) {
			return;
		}
		GameScreen.getInstance().display = null;
		// Screens are torn down from the top down, and display is cleared first so nothing paints
		// a destroyed screen.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ComponentContainer screen = (ComponentContainer) stack.elementAt(i);
			screen.onShow();
			screen.destroy();
			stack.removeElementAt(i);
		}

		updateTop();
	}
	
	/**
	 * Screens above the target are destroyed one by one. If the target is not on the stack, the
	 * loop empties the whole stack and display keeps its old value. A null target does nothing.
	 */
	public final static void popTo(ComponentContainer to, boolean transition) {
		if (stack == null || stack.isEmpty()) {
			return;
		}
		if (to != null) {
			while (stack.size() > 0) {
				if (peek() != to) {
					int idx = stack.size() - 1;
					ComponentContainer current = (ComponentContainer) stack.elementAt(idx);
					stack.removeElementAt(idx);
					current.onShow();
					current.destroy();
					continue;
				}
				to = peek();
				to.onHide();
				if (transition && AppSettings.getInstance().showAnimation) {
					SlideTransition anim = new SlideTransition(to, 514);
					GameScreen.getInstance().setOverlay(anim);
				}
				GameScreen.getInstance().display = to;
				break;
			}

			updateTop();
		}
	}
	
	public final static void refreshAll() {
		Log.info("UINavigationController.updateViewControllers");
		if (stack == null) {
			return;
		}
		for (int i = 0; i < stack.size(); i++) {
			ComponentContainer screen = (ComponentContainer) stack.elementAt(i);
			// Every screen rebuilds its layout, not only the visible one.
			screen.reset();
		}
	}
	
	/**
	 * Rebuilds every stacked screen for the screen size of the new orientation (0 portrait, 2
	 * landscape); GameScreen restores the title and soft keys afterwards.
	 */
	public final static void setOrientation(int orientation) {
		Log.info("ScreenStack.setOrientation: " + orientation);
		refreshAll();
	}

	public final static ComponentContainer peek() {
		// Returns null for an empty or uncreated stack; any exception while reading also yields
		// null.
		try {
			if (stack == null || stack.isEmpty()) {
				return null;
			}
			int idx = stack.size() - 1;
			return (ComponentContainer) stack.elementAt(idx);
		} catch (Exception e) {
			return null;
		}
	}
	
	public final static void handleKey(int keyCode) {
		// The key code is ignored; every call simply rebuilds all stacked screens.
		ScreenStack.refreshAll();
	}
}
