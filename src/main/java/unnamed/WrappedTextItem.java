/*
 * A label that is not selectable. It wraps its text to the width minus 4 and picks the lines that
 * fit from maxLines and the current height, adding "..." at the end when truncateMode is 1 and at
 * the start otherwise. It then stores each line's position, centred vertically and aligned by
 * align. paint draws only lines whose top lies inside the clip. Layout runs only from setText or
 * layoutLines; setSize does not re-run it, so changing the size, font, maxLines or alignment needs
 * an explicit layoutLines call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed label
 */
public final class WrappedTextItem extends ListItem
{
    public String text;
    public FontWrapper font;
    public int color;
    public int align;
    /**
     * A value of 1 keeps the first lines and shortens the end; any other value keeps the last
     * lines and shortens the start.
     */
    public int truncateMode;

    /**
     * 0 lets the height decide how many lines are shown; the default is a single line.
     */
    public int maxLines;

    /**
     * Parallel arrays set by layoutLines and layoutPositions, with one entry per shown line.
     */
    private String[] lines;
    private int[] lineX;
    private int[] lineY;

    public WrappedTextItem(int x, int y, int w, int h)
    {
        super(x, y, w, h);
        selectable = false;
        font = Theme.getInstance().font;
        color = 0;
        align = 0;
        truncateMode = 1;
        maxLines = 1;
    }

    /**
     * Each line takes font.getHeight2()+2 pixels. With a height of 14 and maxLines 3 the item gets
     * 48. When maxLines is 0, all wrapped lines are counted. A null text leaves the height
     * unchanged.
     */
    public final void updateHeight()
    {
        if(text != null)
        {
            if(maxLines == 0)
            {
                String[] wrapped = TextUtils.wrapLines(text, font, width - 4);
                height = wrapped.length * (font.getHeight2()+2);
            } else
            {
                height = maxLines * (font.getHeight2()+2);
            }
        }
    }

    public final void setText(String text)
    {
        this.text = text;
        layoutLines();
    }

    public final void layoutLines()
    {
        if(text == null)
        {
            lines = null;
            lineX = null;
            lineY = null;
            return;
        }

        String[] tempLines = TextUtils.wrapLines(text, font, width - 4);
        int tempHeight = tempLines.length * (font.getHeight2()+2);
        // The number of lines the current height holds, at least one. For example, a height of 50
        // with a font height of 14 holds 3.
        int maxLinesDef = Math.max(1, height / (font.getHeight2()+2));
        // When all wrapped lines fit they are shown; otherwise maxLinesDef lines are kept and an
        // ellipsis marks the cut.
        if(maxLines == 0)
        {
            if(tempHeight <= height)
                lines = tempLines;
            else
            {
                lines = new String[maxLinesDef];
                if(truncateMode == 1)
                {
                    System.arraycopy(tempLines, 0, lines, 0, maxLinesDef);
                    lines[lines.length-1] = TextUtils.ellipsizeEnd(lines[lines.length-1]+"...", font, width - 4);
                } else
                {
                    System.arraycopy(tempLines, tempLines.length - maxLinesDef, lines, 0, maxLinesDef);
                    lines[0] = TextUtils.ellipsize("..."+lines[0], font, width - 4, false);
                }
            }
        } else if(maxLines == 1)
        {
            // When the height holds more than one line this works as in the maxLines 0 case;
            // otherwise the whole text is shortened to one line.
            if(maxLinesDef > maxLines)
            {
                if(tempHeight <= height)
                    lines = tempLines;
                else
                {
                    lines = new String[maxLinesDef];
                    if(truncateMode == 1)
                    {
                        System.arraycopy(tempLines, 0, lines, 0, maxLinesDef);
                        lines[lines.length-1] = TextUtils.ellipsizeEnd(lines[lines.length-1]+"...", font, width - 4);
                    } else
                    {
                        System.arraycopy(tempLines, tempLines.length - maxLinesDef, lines, 0, maxLinesDef);
                        lines[0] = TextUtils.ellipsize("..."+lines[0], font, width - 4, false);
                    }
                }
            } else
            {
                lines = new String[1];
                if(truncateMode == 1)
                    lines[0] = TextUtils.ellipsizeEnd(text, font, width - 4);
                else
                    lines[0] = TextUtils.ellipsize(text, font, width - 4, false);
            }
        } else if(maxLines <= maxLinesDef)
        {
            // A fixed count that fits in the height: at most maxLines lines are kept, with an
            // ellipsis only when text was cut.
            if(tempLines.length <= maxLines)
                lines = tempLines;
            else
            {
                lines = new String[maxLines];
                if(truncateMode == 1)
                {
                    System.arraycopy(tempLines, 0, lines, 0, maxLines);
                    if(tempLines.length > maxLines)
                        lines[lines.length-1] = TextUtils.ellipsizeEnd(lines[lines.length-1]+"...", font, width - 4);
                } else
                {
                    System.arraycopy(tempLines, tempLines.length - maxLines, lines, 0, maxLines);
                    if(tempLines.length > maxLines)
                        lines[0] = TextUtils.ellipsize("..."+lines[0], font, width - 4, false);
                }
            }
        } else // maxLinesDef < maxLines
        {
            // The height holds fewer than maxLines lines, so when the text overflows only
            // maxLinesDef lines are kept.
            if(tempHeight <= height)
                lines = tempLines;
            else
            {
                lines = new String[maxLinesDef];
                if(truncateMode == 1)
                {
                    System.arraycopy(tempLines, 0, lines, 0, maxLinesDef);
                    if(tempLines.length > maxLines)
                        lines[lines.length-1] = TextUtils.ellipsizeEnd(lines[lines.length-1]+"...", font, width - 4);
                } else
                {
                    System.arraycopy(tempLines, tempLines.length - maxLinesDef, lines, 0, maxLinesDef);
                    if(tempLines.length > maxLines)
                        lines[0] = TextUtils.ellipsize("..."+lines[0], font, width - 4, false);
                }
            }
        }
        layoutPositions();
    }

    private void layoutPositions()
    {
        if(lines != null)
        {
            int textHeight = (lines.length * (font.getHeight2()+2));
            // Centres the block vertically. For example, a height of 50 and 3 lines of 16 give 48,
            // so the first line starts at y = 1.
            int y = (height-textHeight)/2;
            lineX = new int[lines.length];
            lineY = new int[lines.length];
            for(int i = 0; i < lines.length; i++)
            {
                int textWidth = font.stringWidth(lines[i]);
                // Align 2 is right with a 2-pixel margin, 1 is centred, and anything else is left
                // at x = 2.
                if(align == 2)
                    lineX[i] = width-textWidth-2;
                else if(align == 1)
                    lineX[i] = (width-textWidth)/2;
                else
                    lineX[i] = 2;
                lineY[i] = y;
                y += font.getHeight2()+2;
            }
        }
    }

    public final void setSize(int w, int h)
    {
        super.setSize(w, h);
    }


    public final void paint(Graphics g)
    {
        if(visible)
        {
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth();
            int oldClipH = g.getClipHeight();
            int oldTransX = g.getTranslateX();
            int oldTransY = g.getTranslateY();

            // clipRect narrows the existing clip to the item; the saved clip is restored after
            // drawing.
            g.clipRect(x, y, width, height);

            if(backgroundColor != -1)
            {
                g.setColor(backgroundColor);
                g.fillRect(x, y, width, height);
            }

            g.setColor(color);

            if(lines != null)
            {
                g.translate(x, y);
                // After the translate, clip values are relative to the item, like lineY. A line
                // whose top is above the clip is skipped even if part of it would be visible.
                int clipTop = g.getClipY();
                int clipBottom = clipTop + g.getClipHeight();
                for(int i = 0; i < lines.length; i++)
                {
                    if(lineY[i] < clipTop || lineY[i] >= clipBottom)
                        continue;
                    font.drawString(g, lines[i], lineX[i], lineY[i], Graphics.LEFT | Graphics.TOP);
                }
                // Undoes the translate relative to the current offset, restoring the saved origin.
                g.translate(oldTransX - g.getTranslateX(), oldTransY - g.getTranslateY());
            }
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }
    }

    public final void dispose()
    {
        text = null;
        font = null;
        lines = null;
        lineX = null;
        lineY = null;
        super.dispose();
    }
}
