/*
 * A text field item for the canvas UI that edits its text in a native TextBox. activate pauses
 * GameScreen and shows the TextBox. When the OK command arrives, commandAction reads the text,
 * rewraps it and returns to the full-screen canvas. An optional NoteComposer listener can veto
 * opening the editor or accepting the new text, and is told when the field has changed. Painting
 * uses the line strings and positions cached by wrapText, so wrapText must run after text, font,
 * width or alignment change.
 */
package unnamed;

import com.vk.main.FBMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextBoxItem extends ListItem implements CommandListener {
	private Display display;
	private TextBox textBox;
	public String title = "";
	/**
	 * One OK command is shared by every instance and added to each new TextBox.
	 */
	private static Command okCommand = new Command(Localizer.translate("Ok"), Command.OK, 1);
	/**
	 * Both branches of the switch on editMode create the same TextBox, limited to 1000 characters
	 * of any input type.
	 */
	private int editMode = 0;
	public NoteComposer listener;
	public String text;
	public FontWrapper font;
	public int textColor;
	public int alignment;
	private String[] lines;
	private int[] lineX;
	private int[] lineY;

	/**
	 * Starts true and is false only while the native TextBox is open. dispose does nothing during
	 * that time.
	 */
	private boolean editing = true;
	
	public TextBoxItem(int x, int y, int width, int height) {
		font = Theme.getInstance().font;
		textColor = 0;
		alignment = 0;
		display = FBMidlet.getDisplay();
		setSize(width, height);
		setPosition(x, y);
	}
	
	public final void updateHeight() {
		int h = 0;
		if (text != null) {
			String[] lines = TextUtils.wrapLines(text, font, width - 8);
			// Each line takes the font height plus 4 px gaps, with one extra gap. For example 3
			// lines at font height 12 give 36 + 16 = 52.
			h = lines.length * font.getHeight2() + (lines.length + 1) * 4;
		}
		// The height is floored at 38 when componentSize is 1 and at 20 otherwise; setSize applies the
		// same floor.
		if (AppSettings.getInstance().componentSize == 1) {
			h = Math.max(h, 38);
		} else {
			h = Math.max(h, 20);
		}
		
		this.height = h;
	}
	
	public final void setSize(int width, int height) {
		if (AppSettings.getInstance().componentSize == 1) {
			height = Math.max(height, 38);
		} else {
			height = Math.max(height, 20);
		}
		super.setSize(width, height);
	}
	
	public final void wrapText() {
		if (text == null) {
			lines = null;
			lineX = null;
			lineY = null;
			return;
		}
		String[] wrapped = TextUtils.wrapLines(text, font, width - 8);
		int h = wrapped.length * font.getHeight2() + (wrapped.length + 1) * 4;
		// Number of whole lines, each font height plus 4 px, that fit in the current height, at
		// least one.
		int maxLines = Math.max(1, height / (font.getHeight2() + 4));
		// Text that fits keeps all its lines. Otherwise only the first maxLines are kept and the
		// last one is shortened with "...". For example height 50 and font height 12 give maxLines
		// 3.
		if (h <= height) {
			lines = wrapped;
		} else {
			lines = new String[maxLines];
			System.arraycopy(wrapped, 0, lines, 0, maxLines);
			lines[lines.length - 1] = TextUtils.ellipsizeEnd(lines[lines.length - 1] + "...", font, width - 8);
		}
		layoutLines();
	}
	
	private void layoutLines() {
		if (lines == null) {
			return;
		}

		int yOffset = 4;
		lineX = new int[lines.length];
		lineY = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			int w = font.stringWidth(lines[i]);
			// Alignment 2 is right-aligned with a 4 px margin and 1 is centred; any other value is
			// left-aligned at 4 px.
			if (alignment == 2) {
				lineX[i] = width - w - 4;
			} else if (alignment == 1) {
				lineX[i] = (width - w) / 2;
			} else {
				lineX[i] = 4;
			}
			// Lines start 4 px from the top and step by font height plus 4, matching the height
			// formula.
			lineY[i] = yOffset;
			yOffset += font.getHeight2() + 4;
		}
	}
	
	public final void activate() {
		if (!enabled) {
			return;
		}
		// The listener can refuse focus, in which case the editor is not opened.
		if (listener != null && !listener.onMessageFocus(this)) {
			return;
		}
		editing = false;
		// The canvas is paused until commandAction resumes it.
		GameScreen.getInstance().pause();
		switch (editMode) {
		case 0 :
			textBox = new TextBox(title, text, 1000, TextField.ANY);
			break;
		default :
			textBox = new TextBox(title, text, 1000, TextField.ANY);
		}
		textBox.addCommand(okCommand);
		textBox.setCommandListener(this);
		if (display != null) {
			display.setCurrent(textBox);
		}
	}
	
	public final void paint(Graphics g) {
		if (visible) {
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
			
			int borderColor = 0xa0a0a0;
			int fillColor = 0xf5f5f5;
			if (enabled) {
				if (focused) {
					borderColor = 0x154572;
					fillColor = 0xe1f0ff;
				} else {
					borderColor = 0xc0cad5;
					fillColor = 0xffffff;
				}
			}
			// This fill covers the background fill above, so the state colours decide what is
			// visible.
			g.setColor(fillColor);
			g.fillRect(x, y, width, height);
			g.setColor(borderColor);
			g.drawRect(x, y, width - 1, height - 1);
			
			if (lines != null) {
				g.setColor(textColor);
				g.translate(x, y);
				int startY = g.getClipY();
				int endY = startY + g.getClipHeight();
				for (int i = 0; i < lines.length; i++) {
					// After the translate the clip is in item coordinates, so lines whose top lies
					// outside it are skipped.
					if (lineY[i] < startY || lineY[i] >= endY) {
						continue;
					}
					font.drawString(g, lines[i], lineX[i], lineY[i], Graphics.TOP | Graphics.LEFT);
				}
				g.translate(currentTransX - g.getTranslateX(), currentTransY - g.getTranslateY());
			}
			if (shadow) {
				TileImages.drawShadeTiles(g, x, y, width, height);
			}
			
			// restore the clipping region
			g.setClip(currentClipX, currentClipY, currentClipWidth, currentClipHeight);
		}
	}
	
	public final void commandAction(Command c, Displayable d) {
		text = textBox.getString();
		// If the listener rejects the new text, text has already been replaced but the TextBox
		// stays on screen and the canvas stays paused.
		if (listener != null && !listener.onMessageChanged(this)) {
			return;
		}
		wrapText();
		if (display != null) {
			display.setCurrent(GameScreen.getInstance());
		}
		try {
			((Canvas) GameScreen.getInstance()).setFullScreenMode(true);
		} catch (Exception e) {
		}
		GameScreen.getInstance().resume();
		if (listener != null) {
			listener.updateMessageField(this);
		}
		// Editing has finished, so dispose can release the fields again.
		editing = true;
	}
	
	public final void dispose() {
		if (!editing) {
			return;
		}
		display = null;
		textBox = null;
		listener = null;
		text = null;
		font = null;
		lines = null;
		lineX = null;
		lineY = null;
		super.dispose();
	}
}
