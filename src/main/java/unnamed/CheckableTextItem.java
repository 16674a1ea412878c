/*
 * A list row that draws a checkbox icon column on the left and a wrapped text label to its right.
 * The icon is a FrameAnimation whose frame is chosen at paint time from the row's shadow, focus
 * and checked state. Icon column size, frame size and minimum row height all depend on
 * componentSize: 24/18 px and 38 px when it is 1, otherwise 13/13 px and 21 px. activate flips the
 * checked state before passing on to the base class.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckableTextItem extends ListItem {
	public boolean checked = false;
	private boolean toggleable = true;
	private int iconSize;
	private FrameAnimation icon = null;
	public WrappedTextItem label;

	public CheckableTextItem(int x, int y, int width, int height) {
		// componentSize 1 uses a 24 px column with 18 px icon frames; otherwise it uses 13 px for
		// both.
		if (AppSettings.getInstance().componentSize == 1) {
			iconSize = 24;
			icon = new FrameAnimation(Icons.getIcon(Icons.CHECKBOX, true), 18, 18);
		} else {
			iconSize = 13;
			icon = new FrameAnimation(Icons.getIcon(Icons.CHECKBOX, false), 13, 13);
		}
		// The label's width is the row width minus the icon column and a 4 px gap.
		label = new WrappedTextItem(0, 0, width - iconSize - 4, height);
		label.setBounds(width, height);
		label.align = 0;
		label.font = Theme.getInstance().font;
		label.layoutLines();
		setSize(width, height);
		setPosition(x, y);
	}
	
	public final void layout() {
		label.updateHeight();
		if (AppSettings.getInstance().componentSize == 1) {
			// The row grows to fit the label but never drops below the row minimum. The label then
			// takes that same height, so its text box fills the row.
			height = Math.max(label.height, 38);
		} else {
			height = Math.max(label.height, 21);
		}
		label.height = height;
		label.setBounds(width, height);
	}
	
	public final void setSize(int width, int height) {
		if (AppSettings.getInstance().componentSize == 1) {
			height = Math.max(height, 38);
		} else {
			height = Math.max(height, 21);
		}
		// The label gets the clamped height, so a short row never leaves the label shorter than
		// the minimum.
		label.setSize(width - iconSize - 4, height);
		label.setBounds(width, height);
		super.setSize(width, height);
	}
	
	public final void positionIcon() {
		label.layoutLines();
		// The icon is centred vertically in the row; for example y 10, height 38 and iconSize 24
		// give 10 + 19 - 12 = 17.
		int iconY = y + height / 2 - iconSize / 2;
		icon.setPosition(x, iconY);
	}
	
	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
		int iconY = y + height / 2 - iconSize / 2;
		icon.setPosition(x, iconY);
	}
	
	public final void paint(Graphics g) {
		if (!visible) {
			return;
		}
		int currentClipX = g.getClipX();
		int currentClipY = g.getClipY();
		int currentClipWidth = g.getClipWidth();
		int currentClipHeight = g.getClipHeight();
		int currentTransX = g.getTranslateX();
		int currentTransY = g.getTranslateY();

		g.clipRect(x, y, width, height);
		if (backgroundColor != -1) {
			g.setColor(backgroundColor);
			g.fillRect(x, y, width, height);
		}
		// The frames are stacked: base frame 2 when shadowed, otherwise frame 0. Frame 3 is drawn
		// over it for focus and frame 1 for the check mark.
		if (shadow) {
			icon.frame = 2;
			icon.paint(g);
		} else {
			icon.frame = 0;
			icon.paint(g);
		}
		if (focused) {
			icon.frame = 3;
			icon.paint(g);
		}
		if (checked) {
			icon.frame = 1; // checked
			icon.paint(g);
		}
		// The label paints in its own coordinates, so the origin moves past the icon column and
		// gap. The following translate undoes exactly this shift.
		g.translate(x + iconSize + 4, y);
		label.paint(g);
		g.translate(currentTransX - g.getTranslateX(), currentTransY - g.getTranslateY());
		
		// restore the clipping region
		g.setClip(currentClipX, currentClipY, currentClipWidth, currentClipHeight);
	}
	
	public final void activate() {
		toggle();
		super.activate();
	}
	
	public final void toggle() {
		// Nothing shown in this class clears toggleable, so rows start toggleable.
		if (toggleable) {
			if (checked) {
				checked = false;
			} else {
				checked = true;
			}
		}
	}
	
	public final void setChecked(boolean c) {
		if (toggleable) {
			checked = c;
		}
	}
	
	public final void dispose() {
		icon = null;
		label.dispose();
		label = null;
		
		// Both size variants are released because the one acquired depended on componentSize at
		// construction time.
		Icons.release(Icons.CHECKBOX, true);
		Icons.release(Icons.CHECKBOX, false);
		
		super.dispose();
	}
}
