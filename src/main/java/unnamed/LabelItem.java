/*
 * Single-line text label that paints a light fill or an icon plus a dark border when highlighted.
 * The constructor sizes it to the whole text. relayout, which setWidth calls, refits the text to
 * the set width and re-anchors so that textY stays centred.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LabelItem extends Widget {
    private String text;
    private String wrappedText;
    private TextFont font;
    public Image icon;

    private int textY;

    public LabelItem(String str) {
        text = str;
        font = PlatformConfig.getInstance().smallFont;
        wrappedText = str;

        // Height is the font height plus 4 px above and below. With touchMode 1 it is at least 36,
        // so a 14 px font gives 22, which is raised to 36.
        int localh = font.getHeight3() + 8;

        if (Settings.getInstance().touchMode == 1) {
            localh = Math.max(localh, 36);
        }

        super.setSize(font.stringWidth(str) + 8, localh);

        super.setActive(true);
    }

    public final void relayout() {
        if (text == null) {
            wrappedText = null;
            super.setSize(0, 0);
            return;
        }

        // The 8 leaves the 4 px inset on each side that paint uses when it draws at x + 4.
        wrappedText = TextUtil.truncateText(text, font, width - 8);

        int localh = font.getHeight3() + 8;

        if (Settings.getInstance().touchMode == 1) {
            localh = Math.max(localh, 36);
        }

        super.setSize(width, localh);
        super.relayout();
    }

    public final void setWidth(int width) {
        this.width = width;
        relayout();
    }

    public final void setAnchor(int x, int y) {
        super.setAnchor(x, y);
        // Centres the text line in the box, so height must already be set; relayout sizes the
        // label before super.relayout comes back here.
        textY = y + height / 2 - font.getHeight3() / 2;
    }

    public final void paint(Graphics g) {
        if (visible) {
            int textColor = 0;

            if (highlighted) {
                int oldcolor;

                if (icon != null) {
                    g.drawImage(icon, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                    textColor = 0xffffff;
                } else {
                    oldcolor = 0xd8dfea;
                    int color = oldcolor;
                    g.setColor(color);
                    g.fillRect(x, y, width, height);
                }

                oldcolor = 0x154572;
                int color = oldcolor;
                g.setColor(color);
                g.drawRect(x, y, width - 1, height - 1);
            }

            if (wrappedText != null) {
                g.setColor(textColor);
                font.drawString(g, wrappedText, x + 4, textY, 20);
            }

            if (pressed) {
                GraphicsUtil.drawFocus(g, x, y, width, height);
            }
        }
    }
}
