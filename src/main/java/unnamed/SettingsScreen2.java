/*
 * Lets the user tune the screen width and height used for layout. Four arrow buttons, whose tags
 * are keypad digits, are turned into key codes in onCommand. Each size key writes the new value
 * into Settings, refreshes MainCanvas and rebuilds the layout through init. -6 saves and
 * reinitialises every stacked screen; -7 restores the size in use when the screen opened, then
 * pops it. Pointer handling tracks one pressed widget from press through drag to release.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SettingsScreen2 extends BaseScreen implements CommandListener2 {

	public TextLabel statsLabel;
	
	public ButtonItem upButton;
	public ButtonItem downButton;
	public ButtonItem leftButton;
	public ButtonItem rightButton;
	
	public Vector items;
	
	/**
	 * Size when the screen was opened, restored when the user backs out with -7.
	 */
	private int savedWidth;
	private int savedHeight;
	/**
	 * Working size that the arrow keys change.
	 */
	private int width;
	private int height;
	
	public Widget focusedItem;

	public SettingsScreen2() {
		MainCanvas mc = MainCanvas.getInstance();
		mc.setBackgroundEnabled(false);
		savedWidth = mc.width;
		savedHeight = mc.height;
		width = savedWidth;
		height = savedHeight;
		init();
	}

	public void init() {
		MainCanvas mc = MainCanvas.getInstance();
		mc.setBackgroundEnabled(false);

		int[] area = mc.getContentBounds();

		// The whole layout is rebuilt, because every call follows a size change that moves the
		// content bounds.
		items = new Vector();

		int up = 0;
		int down = 0;

		upButton = new ButtonItem(Icons.loadIcon(Icons.ICON_DECREASE));
		upButton.setLabel("2");
		upButton.highlighted = true;
		upButton.tag = 2;
		upButton.listener = this;
		// Centred horizontally at the top of the content area.
		upButton.setAnchor(area[0] + area[2] / 2 - upButton.width / 2, area[1] + up + 2);
		items.addElement(upButton);

		downButton = new ButtonItem(Icons.loadIcon(Icons.ICON_INCREASE));
		downButton.setLabel("8");
		downButton.highlighted = true;
		downButton.tag = 8;
		downButton.listener = this;
		downButton.setAnchor(area[0] + area[2] / 2 - downButton.width / 2, area[1] + area[3] - downButton.height);
		items.addElement(downButton);

		leftButton = new ButtonItem(Icons.loadIcon(Icons.ICON_DECREASE));
		leftButton.tag = 4;
		leftButton.setLabel("4");
		leftButton.highlighted = true;
		leftButton.listener = this;
		// Left edge, centred vertically in the content area below the two-pixel top margin.
		leftButton.setAnchor(area[0], area[1] + up + 2 + (area[3] - up - 2) / 2
				- leftButton.height / 2);
		items.addElement(leftButton);

		rightButton = new ButtonItem(Icons.loadIcon(Icons.ICON_INCREASE));
		rightButton.tag = 6;
		rightButton.setLabel("6");
		rightButton.highlighted = true;
		rightButton.listener = this;
		rightButton.setAnchor(area[0] + area[2] - rightButton.width, area[1] + 0 + 2 + (area[3] - 0 - 2) / 2
				- rightButton.height / 2);
		items.addElement(rightButton);

		String str = "" + mc.width + "" + mc.height;
		AppFont font = null;
		font = PlatformConfig.getInstance().mediumFont;
		// The label gets the width left between the two side arrows, less four pixels.
		statsLabel = new TextLabel(str, area[2] - 2 * leftButton.width - 4, font, 0x203360);
		statsLabel.setAnchor(area[0] + area[2] / 2 - statsLabel.width / 2, area[1] + 0 + 2 + (area[3] - 0 - 2) / 2
				- statsLabel.height / 2);
		// the size label is only shown when it fits between the arrows
		if (statsLabel.width >= font.stringWidth(str)) {
			items.addElement(statsLabel);
		}
	}
	
	public void dispatchKey(int key) {
		switch(key) {
		case -7 :
			// discard: restore the size from when the screen was opened
			Settings.getInstance().screenHeight = savedHeight;
			Settings.getInstance().screenWidth = savedWidth;
			// The canvas is refreshed first, so init reads content bounds for the restored size.
			MainCanvas.getInstance().refresh();
			init();
			ScreenStack.pop(true);
			break;
		case -6 :
			try {
				Settings.getInstance().save();
			} catch (IOException e) {
				Logger.error("Store settings failed.", e);
			}
			// Every stacked screen re-runs init, so all of them lay out at the saved size; main
			// menus also refresh their status.
			BaseScreen[] screens = ScreenStack.getScreens();
			for (int i = 0; i < screens.length; i++) {
				BaseScreen b = (BaseScreen)screens[i];
				b.init();
				if (b instanceof MainMenu) {
					MainMenu m = (MainMenu)b;
					m.refreshStatus();
				}
			}
			ScreenStack.pop(true);
			
			break;
		case -4 :
			width++;
			Settings.getInstance().screenWidth = width;
			MainCanvas.getInstance().refresh();
			init();
			break;
		case -3 :
			int tmp = width;
			width--;
			// The width never drops below 176. At the minimum, a further press changes nothing and
			// skips the refresh.
			if (width < 176) {
				width = 176;
			}
			if (tmp != width) {
				Settings.getInstance().screenWidth = width;
				MainCanvas.getInstance().refresh();
				init();
			}
			break;
		case -2 :
			height++;
			Settings.getInstance().screenHeight = height;
			MainCanvas.getInstance().refresh();
			init();
			break;
		case -1 :
			tmp = height;
			height--;
			// The height never drops below 200, with the same no-op at the minimum.
			if (height < 200) {
				height = 200;
			}
			if (tmp != height) {
				Settings.getInstance().screenHeight = height;
				MainCanvas.getInstance().refresh();
				init();
			}
			break;
		}
		// Every key, including the handled ones, is also passed to the base class.
		super.dispatchKey(key);
	}

	public void onHide() {
		super.onHide();
	}

	public void onShow() {
		MainCanvas mc = MainCanvas.getInstance();
		mc.setSplashVisible(false);
		mc.setSoftKeyLabels(Localizer.translate("Save"), Localizer.translate("Back"));
		mc.setTitleAndMode(Localizer.translate("Screen Size"), 0);
		mc.setBackgroundEnabled(false);
		super.onShow();
	}

	public void paint(Graphics g) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				((Widget)items.elementAt(i)).paint(g);
			}
		}
	}

	public void onCommand(Widget c) {
		// Tags map to keys: 2 shrinks the height, 8 grows it, 4 shrinks the width and 6 grows it.
		switch (c.tag) {
		case 2 :
			dispatchKey(-1);
			break;

		case 4 :
			dispatchKey(-3);
			break;

		case 6 :
			dispatchKey(-4);
			break;
			
		case 8 :
			dispatchKey(-2);
			break;
		}
	}

	public void dispatchPointerPressed(int x, int y) {
		// The first widget that accepts the press becomes focused; later widgets are not tried.
		for (int i = 0; i < items.size(); i++) {
			Widget c = ((Widget) items.elementAt(i));
			if (c.pressAt(x, y)) {
				focusedItem = c;
				return;
			}
		}
	}

	public void dispatchPointerReleased(int x, int y) {
		if (focusedItem != null) {
			// Only a release that the focused widget accepts activates it; focus is cleared either
			// way.
			if (focusedItem.releaseAt(x, y)) {
				focusedItem.onActivate();
			}
			focusedItem = null;
		}
	}

	public void dispatchPointerDragged(int x, int y) {
		if (focusedItem != null) {
			boolean b = focusedItem.containsPoint(x, y);
			if (!b) {
				// Dragging off the widget cancels the press with a release at (-1, -1), so the
				// later release activates nothing.
				focusedItem.releaseAt(-1, -1);
				focusedItem = null;
			}
		}
	}

}
