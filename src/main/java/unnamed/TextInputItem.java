package unnamed;

import com.vk.main.FBMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * A list item that displays a single line of text and opens a text editing form when activated.
 */
public final class TextInputItem extends ListItem implements CommandListener
{	
	
//<editor-fold defaultstate="collapsed" desc=" Fields ">		
	/** The form used for editing the text. */
	private Form form;

	/** The title of the editing form. */
	public String title = "";
	
	/** The device display. */
	private Display display;

	/** The text field of the editing form. */
	private TextField textField;	

	/** Default command to return from the writing process */
	private static Command okCommand = new Command(Localizer.translate("Ok"), Command.OK, 1);

	/** The input mode: 0 plain text, 1 numeric, 2 password, 3 plain text with an icon. */
	public int inputMode = 0;

	/** Event callback for processing a text selection. */
	public ItemCallback callback;

	/** The text to display. */
	public String text;
	/** The font to use when drawing the text. */
	public FontWrapper font = Theme.getInstance().font;
	/** The color to use when drawing the text. */
	public int textColor = 0;
	/** The text alignment: 0 left, 1 center, 2 right. */
	public int alignment = 0;

	/** An array of strings holding the lines of text of this text item. */
	private String[] lines;
	/** An array of ints holding the x component of the offsets of each line for text rendering. */
	private int[] lineX;
	/** An array of ints holding the y component of the offsets of each line for text rendering. */
	private int[] lineY;

	/**
	 * iconGap separates the icon from the item's left edge and the text from the icon. iconPadding
	 * is added above and below the icon when the height is computed.
	 */
	private static int iconGap = 2;
	private static int iconPadding = 2;

	/** The item's icon. */
	private Image icon = null;

	/** The x position of the item icon. */
	private int iconX;

	/** The y position of the item icon. */
	private int iconY;

	/** False while the editing form is shown. */
	private boolean open = true;

//</editor-fold>

	/**
	 * Creates a new text item.
	 * 
	 * @param aX The x position of the text item.
	 * @param aY The y position of the text item.
	 * @param aW The initial width of the text item.
	 * @param aH The initial height of the text item.
	 */
	public TextInputItem(int aX,int aY,int aW,int aH)
	{
		super();
		// The display is captured once here; showEditor and commandAction switch screens only if
		// it is non-null.
		display = FBMidlet.getDisplay();
		// This goes through the overridden setSize, so the starting height is raised to
		// 38 when componentSize is 1 and to 20 otherwise. With componentSize 1, aH 30 becomes 38.
		setSize(aW, aH);
		super.setPosition(aX, aY);
	}



	/**
	 * Calculates the height of the item from its text and icon.
	 */
	public final void calculateHeight()
	{
		int textHeight = 0;

		if (text != null)
		{
			// One line plus 8 pixels, matching layoutText's 4 pixels of padding above and below a
			// single line ((1 + 1) * 4).
			textHeight = 1 * font.getHeight2() + 8;
		}

		int iconHeight = 0;

		if (icon != null)
		{
			// A 16-pixel icon gives 16 + 2 * 2 = 20.
			iconHeight = icon.getHeight() + 2 * iconPadding;
		}

		int minHeight = Math.max(iconHeight, textHeight);

		// These minimums must match the ones in setSize.
		if (AppSettings.getInstance().componentSize == 1)
		{
			minHeight = Math.max(minHeight, 38);
		} else
		{
			minHeight = Math.max(minHeight, 20);
		}

		// layoutText centres the icon and text against h, so changing h after updateText leaves
		// stale positions until updateText runs again.
		super.height = minHeight;
	}

	

	/**
	 * Sets the item's size, keeping a minimum height.
	 */
	public final void setSize(int aW, int aH)
	{
		int minHeight;

		if (AppSettings.getInstance().componentSize == 1)
		{
			minHeight = Math.max(aH, 38);
		} else
		{
			minHeight = Math.max(aH, 20);
		}

		super.setSize(aW, minHeight);
	}

	/**
	 * Updates the text item's text.
	 * 
	 */
	public final void updateText()
	{
		{
			// The icon is cleared on every update, so leaving mode 3 drops it.
			icon =  null;
			if (inputMode == 3)
			{
				icon =  Icons.getIcon(Icons.INPUT_ICON);
			}

			if (text == null)
			{
				lines = null;
				lineX = null;
				lineY = null;
			} else
			{
				// Calculate the space available for the text item
				lines = new String[1];
				// This reserves 4 pixels for the left indent applied in layoutText and 4 on the
				// right.
				int availableWidth = super.width - 8;

				// If an icon has been specified, reduce the width available
				// of the text item to take the icon into account
				if (icon != null)
				{
					availableWidth -= (iconGap + icon.getWidth());
				}

				// Chop the lines of text to generate an user-friendly ellipsized
				// format
				String textToDisplay=text;
				// Password mode shows one asterisk per character. The real text stays in text and
				// is what the editor receives.
				if(inputMode==2){
						textToDisplay="";
					for (int i = 0; i < text.length(); i++)
					{
						textToDisplay+="*";
					}
				}
				 
				// There is always exactly one line, so the arrays built in layoutText have length
				// 1.
				lines[0] = TextUtils.ellipsizeEnd(textToDisplay, font, availableWidth);
			}

			// Run the text layout algorithm
			layoutText();
		}
	}

	/**
	 * Handles layout for text.
	 * 
	 */
	private void layoutText()
	{
		int textOffset = 0;

		// Store the icon's position in the text item
		if (icon != null)
		{
			iconX = iconGap;
			// The icon is centred vertically against the current height.
			iconY = (super.height - icon.getHeight()) / 2;

			// Offset the text to draw after the text icon
			textOffset = iconGap + icon.getWidth();
		}

		// Determine the amount of space needed to display the text in the item
		// and subtract that value from the height of the item. Half of the value left
		// is the vertical offset to apply to each line of text. Also leave four pixels
		// of padding between every line, starting with a four pixel offset from the top.
		if (lines != null)
		{
			// With a 14-pixel font and one line, 14 + 2 * 4 = 22. With h = 38, offsetY = (38 - 22)
			// / 2 + 4 = 12.
			int textHeight = (lines.length * font.getHeight2()) + (lines.length + 1) * 4;
			int offsetY = ((super.height - textHeight) / 2) + 4;

			lineX = new int[lines.length];
			lineY = new int[lines.length];

			// Iterate through each line of the text layout and calculate its display properties.
			for (int i = 0; i < lines.length; i++)
			{
				// Calculate the width of the text line
				int lineWidth = font.stringWidth(lines[i]);

				// Check the desired orientation of the text line and set the X offset of the text
				// that properly executes the request
				if (alignment == 2)
				{
					// Determine the X offset of the text line from the item's right edge
					// and the width of the line
					lineX[i] = super.width - lineWidth - 4;
				} else if (alignment == 1)
				{
					// Calculate the x position so that the text is centered within the available text width
					lineX[i] = textOffset + (super.width - lineWidth) / 2;
				} else
				{
					// The default case is left text alignment

					// Indent the text line by four pixels from the left of the item
					lineX[i] = textOffset + 4;
				}

				lineY[i] = offsetY;

				// Move the vertical offset to the next line.
				offsetY += font.getHeight2() + 4;
			}
		}
	}

	/**
	 * Activating the item opens its editor.
	 */
	public final void activate()
	{
		showEditor();
	}

	/**
	 * Shows the text editing form, if the item is enabled and the callback allows it.
	 */
	public final void showEditor()
	{
		// A disabled item ignores activation.
		if (!super.enabled)
		{
			return;
		}
		
		// A null callback means the item is always editable.
		if (callback == null || callback.isEnabled(this))
		{
			// dispose() does nothing while open is false, so the item is not torn down under its
			// editor. commandAction sets open back to true.
			open = false;
			
			// This is paired with resume() in commandAction when the canvas returns.
			GameScreen.getInstance().pause();
			
			form = new Form(title);
			
			// Only mode 1 changes the constraint; every other mode, 2 included, uses ANY. The
			// initial text must fit in 1000 characters, because TextField rejects longer content
			// with IllegalArgumentException.
			switch(inputMode){
			case 0:
				textField=new TextField(null,text,1000,TextField.ANY);
				break;
			case 1:
				textField=new TextField(null,text,1000,TextField.NUMERIC);
				break;
			case 2:
				textField=new TextField(null,text,1000,TextField.ANY);
				break;
			case 3:
				textField=new TextField(null,text,1000,TextField.ANY);
				break;
				default:
					textField=new TextField(null,text,1000,TextField.ANY);
				
			}
			form.append(textField);

			// okCommand is static and shared by every instance, so its label is read once when the
			// class loads.
			form.addCommand(okCommand);
			form.setCommandListener(this);
			if (display != null)
			{
				display.setCurrent(form);
			}
			
			

		}
	}

	/**
	 * Draws the item.
	 */
    public final void paint(Graphics g)
	{
		if (super.visible)
		{
			// The clip and translation are saved so paint leaves the Graphics as it received it.
			int origClipX = g.getClipX();
			int origClipY = g.getClipY();
			int origClipW = g.getClipWidth();
			int origClipH = g.getClipHeight();

			int origTransX = g.getTranslateX();
			int origTransY = g.getTranslateY();

			// clipRect intersects with the current clip and never enlarges it.
			g.clipRect(super.x, super.y, super.width, super.height);

			// Draw the background of the item
			if (super.backgroundColor != -1)
			{
				g.setColor(super.backgroundColor);
				g.fillRect(super.x, super.y, super.width, super.height);
			}

			int borderColor = 0xA0A0A0;
			int fillColor = 0xF5F5F5;

			// Disabled items keep the grey colours; focus selects the highlighted pair.
			if (super.enabled)
			{
				if (super.focused)
				{
					borderColor = 0x154572;
					fillColor = 0xE1F0FF;
				} else
				{
					borderColor = 0xC0CAD5;
					fillColor = 0xFFFFFF;
				}
			}

			g.setColor(fillColor);
			g.fillRect(super.x, super.y, super.width, super.height);

			g.setColor(borderColor);
			// The width and height are reduced by 1 because drawRect covers w + 1 by h + 1 pixels.
			g.drawRect(super.x, super.y, super.width - 1, super.height - 1);

			if (icon != null)
			{
				g.translate(super.x, super.y);

				// Draw the icon, if it has been specified, at its desired location.
				g.drawImage(icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);

				// Translating by the difference restores the saved origin exactly.
				g.translate(origTransX - g.getTranslateX(), origTransY - g.getTranslateY());
			}

			// Draw the text item, if it exists
			if (lines != null)
			{
				g.setColor(textColor);
				
				g.translate(super.x, super.y);

				// The clip is read after translation, so it is in item-local coordinates like
				// lineY.
				int sTop = g.getClipY();
				int sBot = sTop + g.getClipHeight();
					
				// Draw each line of text one by one
				for (int i = 0; i < lines.length; i++)
				{
					// A line is drawn only when its top lies inside the clip.
					if (lineY[i] >= sTop && lineY[i] < sBot)
					{
						font.drawString(g,lines[i], lineX[i], lineY[i], Graphics.TOP|Graphics.LEFT);
					}
				}

				g.translate(origTransX - g.getTranslateX(), origTransY - g.getTranslateY());
			}

			if (super.shadow)
			{
				TileImages.drawShadeTiles(g, super.x, super.y, super.width, super.height);
			}

			g.setClip(origClipX, origClipY, origClipW, origClipH);
		}
	}
	
    public final void commandAction(Command c,Displayable d)
	{
		// The edited text is stored before the callback check. If isExpandable returns false, the
		// form stays current, open stays false, and lines are not rebuilt.
		text=textField.getString();
		
		if (callback != null && !callback.isExpandable(this))
		{
			return;
		}

		updateText();

		// Re-render the UI by restoring the canvas
		if (display != null)
		{
			display.setCurrent(GameScreen.getInstance());
		}
		
		// A failure to enter full-screen mode is ignored; the canvas is still shown.
		try
		{
			((Canvas) GameScreen.getInstance()).setFullScreenMode(true);
		}
		catch (Exception e2)
		{
			// Do nothing
		}
		
		GameScreen.getInstance().resume();

		// Notify the callback that the text has been entered
		if (callback != null)
		{
			callback.onItemSelected(this);
		}
		
		// Only from here can dispose() take effect again.
		open = true;
	}

    /** Release resources held by this view.  Only call this when you are sure you will never
    use this view again!
 */
	 public final void dispose() {
		 // While the editor is shown, this call has no effect.
		 if (open) {
			form = null;
			title = null;
			display = null;
			textField = null;
			callback = null;
			text = null;
			font = null;
			lines = null;
			lineX = null;
			lineY = null;
			icon = null;
			// INPUT_ICON is unloaded whether or not this item's mode loaded it.
			Icons.release(Icons.INPUT_ICON, false);
			super.dispose();
	      }
	 }
}
