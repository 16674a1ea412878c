/*
 * Draws a feed story row: ItemView's icon, label, value and lines form a header. Below it,
 * starting at contentY, come an optional bold text line and an info row. The info row runs left to
 * right: a type icon chosen by kind, a comment icon, rightText, a check icon and tailText.
 * measure() takes the header height from ItemView, adds the row and places everything against x,y.
 * layout() places the same parts again for given offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PostItem extends ItemView {

    /**
     * Header height from ItemView.measure(), relative to the row's top; the text line and info row
     * begin here.
     */
    private int contentY;   // start of "content pane"

    /**
     * Info row height, plus the text line's height when text is set; 0 for the info part when the
     * icons are hidden.
     */
    private int rowHeight;

    public Image checkIcon, rightIcon, leftIcon;

    private int checkIconX, checkIconY;

    private int rightIconX, rightIconY, leftIconX, leftIconY;

    /** main content text */
    public String text;

    /** main content text as cut to the current width */
    private String shownText;

    public String rightText;

    /** trailing text */
    public String tailText;

    /** color of the main content text */
    public int state;

    public Font2 font;

    public boolean iconsVisible = true;

    /** Story type:     used for left icon */
    public String kind;

    private int textY;
    private int tailX, tailY;

    private int rightTextX, rightTextY;

    public PostItem(Image icon, String lText, String rText, String data, int width) {
        super(icon, lText, rText, data, width);
        font = Theme.getInstance().boldFont;

        state = 0;
    }

    /**
     * Overrides the base stacking with fixed slots: the value sits below a label height and the
     * lines below label and value heights, whether or not those texts exist.
     */
    public void layout(int xoff, int yoff) {
        super.layout(xoff, yoff);

        textX = xoff + margin;

        if (icon != null) {
            iconX = xoff + iconGap;
            iconY = yoff + height / 2 - icon.getHeight() / 2;
            textX += icon.getWidth() + iconGap;
        }

        if (labelText != null) {
            labelY = yoff + gap;
        }

        if (valueText != null) {
            valueY = yoff + labelFont.getHeight() + 2 * gap;
        }

        if (lines != null) {
            linesY = yoff + labelFont.getHeight() + valueFont.getHeight() + 3 * gap;
        }

        // A horizontal cursor: each part starts at the cursor, which then moves right by the
        // part's width plus margin. For example, a 16px left icon with iconGap 4 and margin 6 puts
        // the comment icon at 4 + 22 = 26.
        int iconStartX = iconGap;
        int iconStartY = contentY;
        int textHeight = 0;

        if (text != null) {
            // Truncated into a separate field, so every layout works on the full text.
            shownText = TextWrapper.truncate(text, font, width - (textX - xoff) - margin);
            textY = yoff + iconStartY + gap;
            textHeight = font.getHeight() + 2 * gap;
            iconStartY += textHeight;
        }

        if (leftIcon != null) {
            leftIconX = xoff + iconStartX;
            // Centred in the rowHeight minus textHeight band; for example 40 - 18 = 22 with a 16px
            // icon gives 11 - 8 = 3 below the band's top.
            leftIconY = yoff + iconStartY + (rowHeight - textHeight) / 2 - leftIcon.getHeight() / 2;
            iconStartX += margin + leftIcon.getWidth();
        }

        if (rightIcon != null) {
            rightIconX = xoff + iconStartX;
            rightIconY = yoff + iconStartY + (rowHeight - textHeight) / 2 - rightIcon.getHeight() / 2;
            iconStartX += margin + rightIcon.getWidth();
        }

        if (rightText != null) {
            rightTextX = xoff + iconStartX;
            rightTextY = yoff + iconStartY + (rowHeight - textHeight) / 2 - valueFont.getHeight() / 2;
            iconStartX += margin + valueFont.stringWidth(rightText);
        }

        if (checkIcon != null) {
            checkIconX = xoff + iconStartX;
            checkIconY = yoff + iconStartY + (rowHeight - textHeight) / 2 - checkIcon.getHeight() / 2;
            iconStartX += margin + checkIcon.getWidth();
        }

        if (tailText != null) {
            tailX = xoff + iconStartX;
            tailY = yoff + iconStartY + (rowHeight - textHeight) / 2 - valueFont.getHeight() / 2;
        }
    }

    /**
     * Runs the base measure first so that height, textX and width hold the header's values.
     */
    public void measure() {
        super.measure();

        contentY = height;

        if (kind != null) {
            // An unmatched kind leaves leftIcon as it was before.
            if (kind.equals(ResponseType.KIND_GROUP)) {
                leftIcon = Icons.getIcon(Icons.ICON_POST_GROUP);
            }
            if (kind.equals(ResponseType.KIND_STATUS) || kind.equals(ResponseType.KIND_WALL_POST)) {
                leftIcon = Icons.getIcon(Icons.ICON_POST_STATUS);
            }
            else if (kind.equals(ResponseType.KIND_PHOTO)) {
                leftIcon = Icons.getIcon(Icons.ICON_POST_PHOTO);
            }
            else if (kind.equals(ResponseType.KIND_EVENT)) {
                leftIcon = Icons.getIcon(Icons.ICON_POST_EVENT);
            }
            else if (kind.equals(ResponseType.KIND_AD)) {
                leftIcon = Icons.getIcon(Icons.ICON_POST_AD);
            }
            else if (kind.equals(ResponseType.KIND_NOTE)) {
                leftIcon = Icons.getIcon(Icons.ICON_POST_NOTE);
            }
            else if (kind.equals(ResponseType.KIND_LINK)) {
                leftIcon = Icons.getIcon(Icons.ICON_POST_LINK);
            }
            else if (kind.equals(ResponseType.KIND_VIDEO)) {
                leftIcon = Icons.getIcon(Icons.ICON_POST_VIDEO);
            }
        }
        // The comment and check icons are always loaded, so the row height covers them even when
        // no kind icon is set.
        rightIcon = Icons.getIcon(Icons.ICON_POST_COMMENT);
        checkIcon = Icons.getIcon(Icons.ICON_POST_CHECK);

        // compute row height
        int infoHeight = rightIcon.getHeight();
        infoHeight = Math.max(infoHeight, checkIcon.getHeight());
        if (leftIcon != null) {
            infoHeight = Math.max(infoHeight, leftIcon.getHeight());
        }

        // Both texts fall back to "0", so the info row always shows two numbers.
        if (tailText == null)
            tailText = "0";

        if (rightText == null)
            rightText = "0";

        // For example, value font 14, tallest icon 16 and gap 2 give 20, and a 16px text line then
        // adds 20, making 40.
        if (iconsVisible)
            rowHeight = Math.max(valueFont.getHeight(), infoHeight) + 2 * gap;
        else
            rowHeight = 0;

        if (text != null) {
            rowHeight += font.getHeight() + 2 * gap;
        }

        // A local variable, so the height field keeps the header value until setSize below.
        int height = contentY + rowHeight;

        // layout icons
        int iconStartX = iconGap;
        int iconStartY = contentY;
        int textHeight = 0;

        if (text != null) {
            shownText = TextWrapper.truncate(text, font, width - (textX - x) - margin);
            textY = y + iconStartY + gap;
            textHeight = font.getHeight() + 2 * gap;
            iconStartY += textHeight;
        }

        if (leftIcon != null) {
            leftIconX = x + iconStartX;
            leftIconY = y + iconStartY + (rowHeight - textHeight) / 2 - leftIcon.getHeight() / 2;
            iconStartX += margin + leftIcon.getWidth();
        }

        if (rightIcon != null) {
            rightIconX = x + iconStartX;
            rightIconY = y + iconStartY + (rowHeight - textHeight) / 2 - rightIcon.getHeight() / 2;
            iconStartX += margin + rightIcon.getWidth();
        }

        if (rightText != null) {
            rightTextX = x + iconStartX;
            rightTextY = y + iconStartY + (rowHeight - textHeight) / 2 - valueFont.getHeight() / 2;
            iconStartX += margin + valueFont.stringWidth(rightText);
        }

        if (checkIcon != null) {
            checkIconX = x + iconStartX;
            checkIconY = y + iconStartY + (rowHeight - textHeight) / 2 - checkIcon.getHeight() / 2;
            iconStartX += margin + checkIcon.getWidth();
        }

        if (tailText != null) {
            tailX = x + iconStartX;
            tailY = y + iconStartY + (rowHeight - textHeight) / 2 - valueFont.getHeight() / 2;
        }

        // Final size is the header plus the row, at prefWidth.
        super.setSize(prefWidth, height);
    }

    /**
     * Differs from ItemView.paint: it draws labelText uncut, draws the text line in the state
     * color, draws the info row only when iconsVisible, and uses a focus overlay instead of a
     * shadow while pressed.
     */
    public void paint(Graphics g) {
        if (!visible)
            return;

        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();

        g.clipRect(x, y, width, height);

        if (bgColor != -1) {
            g.setColor(bgColor);
            g.fillRect(x, y, width, height);
        }

        int clabel = textColor;
        int cvalue = valueColor;
        int cline = lineColor;
        int cstate = state;

        if (focused) {
            if (focusImage != null) {
                g.drawImage(focusImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                // Over a focus image every text, the state-colored line included, turns white.
                clabel = cvalue = cline = cstate = 0x00FFFFFF;
            }
            else {
                g.setColor(0x00E7F1F9);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
            }
        }
        else {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }

        if (icon != null) {
            g.drawImage(icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
        }

        if (labelText != null) {
            g.setColor(clabel);
            labelFont.drawText(g, labelText, textX, labelY, Graphics.TOP | Graphics.LEFT);
        }

        if (wrappedValue != null) {
            g.setColor(cvalue);
            valueFont.drawText(g, wrappedValue, textX, valueY, Graphics.TOP | Graphics.LEFT);
        }

        if (lines != null) {
            g.setColor(cline);

            int cy = linesY;

            for (int i = 0; i < lines.length; i++) {
                if (cy >= clipTop && cy < clipTop + clipHeight)
                    lineFont.drawText(g, lines[i], textX, cy, Graphics.TOP | Graphics.LEFT);

                cy += lineFont.getHeight() + gap;
            }
        }

        if (text != null) {
            g.setColor(cstate);
            // Falls back to the full text if shownText has not been computed yet.
            font.drawText(g, shownText != null ? shownText : text, textX, textY, Graphics.TOP | Graphics.LEFT);
        }

        if (iconsVisible) {
            // tailText and rightText are drawn in the value color.
            g.setColor(cvalue);

            if (leftIcon != null)
                g.drawImage(leftIcon, leftIconX, leftIconY, Graphics.TOP | Graphics.LEFT);

            if (rightIcon != null)
                g.drawImage(rightIcon, rightIconX, rightIconY, Graphics.TOP | Graphics.LEFT);

            if (checkIcon != null)
                g.drawImage(checkIcon, checkIconX, checkIconY, Graphics.TOP | Graphics.LEFT);

            if (tailText != null)
                valueFont.drawText(g, tailText, tailX, tailY, Graphics.TOP | Graphics.LEFT);

            if (rightText != null)
                valueFont.drawText(g, rightText, rightTextX, rightTextY, Graphics.TOP | Graphics.LEFT);
        }

        if (focused) {
            g.setColor(focusBorder);
        }
        else {
            g.setColor(normalBorder);
        }

        g.drawRect(x, y, width - 1, height - 1);

        if (pressed) {
            Painter.paintFocus(g, x, y, width, height);
        }

        g.setClip(oldX, oldY, oldW, oldH);
    }

}
