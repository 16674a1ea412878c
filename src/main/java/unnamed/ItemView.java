/*
 * Draws a selectable list row with an optional icon on the left and up to three stacked text
 * blocks: a bold label, a value, and source text that is wrapped into lines or cut to one line.
 * measure() sets the row size from the content and font heights and then places everything
 * relative to x,y. layout(xoff, yoff) places the same parts again for given offsets without
 * resizing or re-wrapping. paint() draws the background or focus state, the texts, the border and
 * a shadow while pressed, and restores the caller's clip. release() drops the images, texts and
 * fonts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemView extends Item {

	public String labelText;
    public String wrappedLabel;
    public int labelY;

	public String valueText;
    public String wrappedValue;
	public int valueY;

    public String sourceText;
	public String[] lines;
	public int linesY;

    /**
     * Used only while focused without a focusImage; it switches to a strong blue fill with white
     * text.
     */
    public boolean highlighted = false;

    public int normalBorder;
    public int focusBorder;
    public int backgroundColor;
    public int textColor;
    public int valueColor;
    public int lineColor;

	/**
	 * Left edge of the text column: margin, plus the icon width and iconGap when there is an icon.
	 */
	public int textX;

    // gaps
    public int verticalPadding = 2;
    public int iconGap = 4;
    public int gap = 2;
    public int margin = 6;

	public Image icon;
	public Image focusImage;

	public int iconX;
	public int iconY;

    public Font2 labelFont, valueFont, lineFont;

	public boolean wrapText;

    public boolean minHeightEnabled = true;

    public int textOffsetX;
    
    public int alignMode;  // text only alignment   0 = left   1 = center

    public ItemView(Image icon, String labelText, String valueText, String sourceText, int prefWidth) {
        super();
        selectable = true;
        wrapText = true;
        this.icon = icon;
        this.labelText = labelText;
        this.sourceText = sourceText;
        this.valueText = valueText;
        this.prefWidth = prefWidth;

        labelFont = Theme.getInstance().boldFont;
        valueFont = Theme.getInstance().plainFont;
        lineFont = Theme.getInstance().plainFont;

        normalBorder = 0x00DAE1E8;
        focusBorder = 0x00154572;

        backgroundColor = 0x00FFFFFF;

        textColor = 0x00154572;
        valueColor = 0x00000000;
        lineColor = 0x00000000;
        
        textOffsetX=0;
        alignMode=0;

        // Runs in the constructor, so the row has its size and truncated texts as soon as it is
        // built.
        measure();
    }
    
    /**
     * Only stores the width; it takes effect at the next measure().
     */
    public final void setWidth(int width) {
    	prefWidth=width;
    }

    public ItemView(Image icon, String labelText, String valueText, int prefWidth) {
        this(icon, labelText, valueText, null, prefWidth);
    }

    /**
     * The image is 2px smaller than the row on each axis so that it fits inside the border, with
     * one horizontal line per pixel row taken from the gradient table. MIDP's createImage throws
     * when the row is 2px or smaller on either axis.
     */
    public final Image createGradient(int start, int end) {
        // create background gradient
        Image gradient = Image.createImage(width - 2, height - 2);

        Graphics g = gradient.getGraphics();

        int[] gc = Painter.gradientColors(start, end, height - 2);

        for (int i = 0; i < height - 2; i++) {
            g.setColor(gc[i]);
            g.drawLine(0, i, width - 2, i);
        }

        return gradient;
    }

    /**
     * Repeats measure()'s vertical stacking relative to the offsets, but the lines block moves the
     * cursor by a single line height here.
     */
    public void layout(int xoff, int yoff) {
        super.layout(xoff, yoff);

        textX = xoff + margin;

        if (icon != null) {
            iconX = xoff + iconGap;
            iconY = yoff + height / 2 - icon.getHeight()/2;
            textX += icon.getWidth() + iconGap;
        }

        int cy = yoff;

        if (labelText != null) {
            labelY = cy + gap;
            cy = cy + gap + labelFont.getHeight();
        }

        if (valueText != null) {
            valueY = cy + gap;
            cy = cy + gap + valueFont.getHeight();
        }

        if (lines != null) {
            linesY = cy + gap;
            cy = cy + gap + lineFont.getHeight();
        }

        // A label on its own is centred vertically; for example height 26 and font height 14 give
        // labelY = yoff + 13 - 7 = yoff + 6.
        if (labelText != null && valueText == null && lines == null) {
            labelY = yoff + height / 2 - labelFont.getHeight() / 2;
        }

        // Lines on their own are centred as one block of n line heights plus n-1 gaps; for example
        // 2 lines of 14 with gap 2 give 30.
        if (lines != null && labelText == null && valueText == null) {
            int th = lines.length * lineFont.getHeight() + (lines.length - 1) * gap;
            linesY = yoff + height / 2 - th / 2;
        }
    }

    /**
     * Height is the larger of icon height plus padding and text height, with a minimum of 46 when
     * pageSize is 1, otherwise 26. For example, a label of 16 and a value of 14 with gap 2 give 18
     * + 16 + 2 = 36.
     */
    public void measure() {
        textX = x + margin;

        int ih = 0;

        if (icon != null) {
            ih = icon.getHeight() + verticalPadding * 2;
            textX += icon.getWidth() + iconGap;
        }

        int th = 0;

        if (labelText != null) {
            th = labelFont.getHeight() + gap;
        }

        if (valueText != null) {
            th += valueFont.getHeight() + gap;
        }

        if (wrapText) {
            // The available text width is prefWidth minus the text column offset minus the right
            // margin; for example 240 with no icon gives 240 - 6 - 6 = 228.
            lines = TextWrapper.wrapLines(sourceText, lineFont, prefWidth - (textX - x) - margin);
        }
        else {
            String line = TextWrapper.truncate(sourceText, lineFont, prefWidth - (textX - x) - margin);

            // When truncate returns null the lines block is dropped completely.
            if (line != null)
                lines = new String[] { line };
            else
                lines = null;
        }

        if (lines != null) {
            // Each line counts its height plus one gap, and a single trailing gap is added below
            // when there is any text.
            th += lines.length*lineFont.getHeight() + lines.length*gap;
        }

        if (th > 0)
            th += gap;

        if (minHeightEnabled) {
            if (Settings.get().pageSize == 1) {
                th = Math.max(th, 46);
            }
            else {
                th = Math.max(th, 26);
            }
        }

        super.setSize(super.prefWidth, Math.max(ih, th));

        if (icon != null) {
            iconX = x + iconGap;
            iconY = y + height / 2 - icon.getHeight()/2;
        }

        int cy = y;

        if (labelText != null) {
            // For centre alignment the offset centres the cut label in the text column; for
            // example a column of 228 and a label of 100 give 114 - 50 = 64.
            wrappedLabel = TextWrapper.truncate(labelText, labelFont, width - (textX - x) - margin);

            labelY = cy + gap;
            cy = cy + gap + labelFont.getHeight();
            if (alignMode == 0) {  // alignment left
                textOffsetX = 0;
            }
            else if (alignMode == 1) {  // alignment center
                int stringWidth = labelFont.stringWidth(wrappedLabel);
                textOffsetX = (width - (textX - x) - margin) / 2 - stringWidth / 2;
            }
        }

        if (valueText != null) {
            // The value is truncated into wrappedValue and valueText keeps the full string.
            wrappedValue = TextWrapper.truncate(valueText, valueFont, width - (textX - x) - margin);

            valueY = cy + gap;
            cy = cy + gap + valueFont.getHeight();
        }

        if (lines != null) {
            linesY = cy + gap;
            cy = cy + gap + lineFont.getHeight();
        }

        if (labelText != null && valueText == null && lines == null) {
            labelY = y + height / 2 - labelFont.getHeight() / 2;
        }

        if (lines != null && labelText == null && valueText == null) {
            int thh = lines.length * lineFont.getHeight() + (lines.length - 1) * gap;
            linesY = y + height / 2 - thh / 2;
        }

        // Runs last, after every position field has been set.
        super.measure();
    }

    public void paint(Graphics g) {
        if (!visible)
            return;

        // The caller's clip is saved and restored at the end, so narrowing it here does not affect
        // siblings.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();

        g.clipRect(x, y, width, height);

        // A bgColor of -1 means no base fill.
        if (bgColor != -1) {
            g.setColor(bgColor);
            g.fillRect(x, y, width, height);
        }

        int clabel = textColor;
        int cvalue = valueColor;
        int cline = lineColor;

        if (focused) {
            if (focusImage != null) {
                g.drawImage(focusImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                clabel = cvalue = cline = 0x00FFFFFF;
            }
            else {
                int color = 0x00E7F1F9;

                if (highlighted) {
                    color = 0x00058CF5;
                    clabel = cvalue = cline = 0x00FFFFFF;
                }

                g.setColor(color);
                // The focus fill is inset 1px so that the border line stays visible.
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

        if (wrappedLabel != null) {
            g.setColor(clabel);
            labelFont.drawText(g, wrappedLabel, textX + textOffsetX, labelY, Graphics.TOP | Graphics.LEFT);
        }

        if (wrappedValue != null) {
            g.setColor(cvalue);
            valueFont.drawText(g, wrappedValue, textX, valueY, Graphics.TOP | Graphics.LEFT);
        }

        if (lines != null) {
            g.setColor(cline);

            int cy = linesY;

            for (int i = 0; i < lines.length; i++) {
                // Draws only lines whose top falls inside the clipTop/clipHeight band. The y
                // cursor still advances for every line, so the positions stay right.
                if (cy >= clipTop && cy < clipTop + clipHeight)
                    lineFont.drawText(g, lines[i], textX, cy, Graphics.TOP | Graphics.LEFT);

                cy += lineFont.getHeight() + gap;
            }
        }

        if (focused) {
            g.setColor(focusBorder);
        }
        else {
            g.setColor(normalBorder);
        }

        // MIDP drawRect covers width+1 by height+1 pixels, hence the -1.
        g.drawRect(x, y, width - 1, height - 1);

        if (pressed && shadowVisible) {
            Painter.paintShadow(g, x, y, width, height);
        }

        g.setClip(oldX, oldY, oldW, oldH);
    }

    /**
     * Clears the images, texts, line array and fonts before the base release.
     */
    public final void release() {
        icon = null;
        focusImage = null;
        labelText = null;
        valueText = null;
        sourceText = null;
        lines = null;

        labelFont = null;
        valueFont = null;
        lineFont = null;

        super.release();
    }

}
