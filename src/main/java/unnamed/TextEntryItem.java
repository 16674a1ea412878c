/*
 * Editable text box painted on the custom canvas, with its stored text wrapped to a line limit. On
 * activation it switches to a native Form holding a TextField so the device editor takes the
 * input. Ok copies the entered string back through setText, which re-wraps it. Ok and Back both
 * resume the main canvas, return the display to it in full-screen mode and tell listener2 which
 * command ended the edit. setSize turns a given height into that line limit.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class TextEntryItem extends Widget implements CommandListener {
    private Form form;

    public Display display;
    private TextField textField;

    public SelectionListener listener2;

    /**
     * Shared by every instance; commandAction tells the two apart by identity.
     */
    private static Command okCommand = new Command(Localizer.translate("Ok"), Command.OK, 1);
    private static Command backCommand = new Command(Localizer.translate("Back"), Command.BACK, 1);

    public String text = null;

    private String title = "";
    private int inputType = TextField.ANY;

    private TextFont font = PlatformConfig.getInstance().smallFont;

    private int maxLines = 1;
    private String[] lines = null;

    private static int iconGap = 2;
    private static int padding = 2;

    public Image icon = null;

    private int iconX;
    private int iconY;

    public TextEntryItem(String title, int maxLines, TextFont font, int inputType) {
        this.title = title;
        this.inputType = inputType;

        this.font = font;

        // The icon is loaded before setMaxLines so that the relayout it triggers already narrows
        // the text area by the icon width.
        if (inputType == 3) {
            icon = Icons.loadIcon(Icons.entryIcon);
        }

        setMaxLines(maxLines);

        setActive(true);
    }

    public TextEntryItem(String title, int inputType) {
        this(title, 1, PlatformConfig.getInstance().smallFont, inputType);
    }

    public TextEntryItem(String title) {
        this(title, 1, PlatformConfig.getInstance().smallFont, TextField.ANY);
    }

    public TextEntryItem() {
        this("", 1, PlatformConfig.getInstance().smallFont, TextField.ANY);
    }

    public final void setActive(boolean b) {
        super.setActive(b);
    }

    public final void onActivate() {
        super.onActivate();

        if (listener2 != null) {
            // When a listener is set and refuses the item, nothing happens: the canvas is not
            // paused and no form is built.
            if (!listener2.isItemSelectable(this)) {
                return;
            }
        }

        // Pausing here is paired with the resume calls in commandAction for both Ok and Back.
        MainCanvas.getInstance().pause();

        form = new Form(title);

        switch (inputType) {
            case 0:
                // Every case seeds the field with the current text and allows up to 1000
                // characters; only case 1 restricts input to digits.
                textField = new TextField(null, text, 1000, TextField.ANY);
                break;
            case 1:
                textField = new TextField(null, text, 1000, TextField.NUMERIC);
                break;
            case 2:
                textField = new TextField(null, text, 1000, TextField.ANY);
                break;
            case 3:
                textField = new TextField(null, text, 1000, TextField.ANY);
                break;
            default:
                textField = new TextField(null, text, 1000, TextField.ANY);
        }

        form.append(textField);

        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);

        if (display != null)
            display.setCurrent(form);

    }

    public final void paint(Graphics g) {
        if (visible) {
            if (active) {
                int backColor, borderColor;
                int color;

                if (highlighted) {
                    borderColor = 0x154572;
                    backColor = 0xe1f0ff;
                } else {
                    borderColor = 0xc0cad5;
                    backColor = 0xffffff;
                }

                color = backColor;
                g.setColor(color);
                g.fillRect(x, y, width, height);
                color = borderColor;
                g.setColor(color);
                g.drawRect(x, y, width - 1, height - 1);
            }

            g.setColor(0);

            if (icon != null) {
                g.drawImage(icon, x + iconX, y + iconY, Graphics.TOP | Graphics.LEFT);
            }

            if (lines != null) {
                int localx = x + 4;

                if (icon != null) {
                    localx += iconGap + icon.getWidth();
                }

                int localy = y + 4;

                // A single line is centred vertically, while several lines start 4 px below the
                // top edge.
                if (lines.length == 1) {
                    localy = y + height / 2 - font.getHeight3() / 2;
                }

                // Input type 2 is shown masked.
                if (inputType == 2) {
                    int startx = localx;
                    for (int i = 0; i < lines.length; i++) {
                        for (int j = 0; j < lines[i].length(); j++) {
                            font.drawString(g, "*", localx, localy, 20);
                            localx += font.charWidth2("*".charAt(0));
                        }

                        // Each line advances by font height plus 4, the same step setSize uses to
                        // turn a height into a line count.
                        localy += font.getHeight3() + 4;
                        localx = startx;
                    }

                    return;
                }

                for (int i = 0; i < lines.length; i++) {
                    font.drawString(g, lines[i], localx, localy, 20);
                    localy += font.getHeight3() + 4;
                }
            }
        }
    }

    public final void setText(String txt) {
        this.text = txt;
        relayout();
    }

    public final void relayout() {
        super.relayout();

        // Text width is the widget width less the 4 px inset on both sides, plus one pixel. An
        // icon removes its own width and the gap, and sits 2 px from the left edge, centred
        // vertically.
        int localw = width - 8;
        localw++;

        if (icon != null) {
            localw -= icon.getWidth() + iconGap;
            iconX = iconGap;
            iconY = height / 2 - icon.getHeight() / 2;
        }

        lines = TextUtil.wrapText(text == null ? "" : text, font, localw);

        if (lines != null) {
            // On overflow the first maxLines lines are kept and the cut is marked on the last one.
            // With maxLines 2 and four wrapped lines, line two gets "..." appended and is then
            // truncated to fit.
            if (lines.length > maxLines) {
                String[] arr = new String[maxLines];
                System.arraycopy(lines, 0, arr, 0, maxLines);
                lines = arr;
                lines[lines.length - 1] = TextUtil.truncateText(lines[lines.length - 1] + "...", font, width - 8 + 1);
            }
        }
    }

    public final void setSize(int w, int h) {
        int currentw = width;
        // Default height fits maxLines lines with 4 px above, between and below them, so two 14 px
        // lines give 2*14 + 3*4 = 40.
        int currenth = maxLines * font.getHeight3() + (maxLines + 1) * 4;

        if (Settings.getInstance().touchMode == 1) {
            currenth = Math.max(currenth, 36);
        }

        // A requested width no wider than one 'W' plus 8 px is ignored, and the current width is
        // kept.
        if (w > font.charWidth2("W".charAt(0)) + 8) {
            currentw = w;
        }

        // The height becomes a line count. With a 14 px font, h = 50 gives (50 - 4) / 18 = 2
        // lines, so the height is 40 and maxLines is 2. A height too small for one line leaves
        // maxLines and the default height unchanged.
        int localnumlines = (h - 4) / (font.getHeight3() + 4);

        if (localnumlines > 0) {
            currenth = localnumlines * font.getHeight3() + (localnumlines + 1) * 4;
            maxLines = localnumlines;
        }

        if (icon != null) {
            currenth = Math.max(currenth, icon.getHeight() + padding * 2);
        }

        width = currentw;
        height = currenth;

        relayout();
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // The text is stored before the listener is told, so onItemSelected with true already
            // sees the new value.
            setText(textField.getString());
            MainCanvas.getInstance().resume();

            if (display != null)
                display.setCurrent(MainCanvas.getInstance());

            // A failure here is only printed, so the listener is still notified.
            try {
                ((Canvas)MainCanvas.getInstance()).setFullScreenMode(true);
            } catch (Exception localException) {
                localException.printStackTrace();
            }

            if (listener2 != null)
                listener2.onItemSelected(this, true);
        } else if (c == backCommand) {
            MainCanvas.getInstance().resume();

            if (display != null) {
                display.setCurrent(MainCanvas.getInstance());
            }

            try {
                ((Canvas)MainCanvas.getInstance()).setFullScreenMode(true);
            } catch (Exception localException) {
                localException.printStackTrace();
            }

            if (listener2 != null)
                listener2.onItemSelected(this, false);
        }
    }

    public final void setMaxLines(int i) {
        // Zero or negative values keep the old limit, but the text is re-wrapped either way.
        if (i > 0) {
            maxLines = i;
        }

        relayout();
    }
}
