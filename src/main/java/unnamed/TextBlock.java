package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One text part of a TwoPartItem: the text wrapped to the block's width, at most maxLines lines
 * (0: every line), the last kept line ending with "..." when text is dropped.
 * Every line takes font height plus 2 pixels. The block paints at its own x, y; the caller
 * translates to the part's offset.
 */
public final class TextBlock
{
    public String text;
    public FontWrapper font;
    public int color;
    /**
     * 2 right, 1 centred, any other value left, each with a 2 pixel margin.
     */
    public int alignment;
    public int maxLines = 1;

    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * The item's height; lines starting at or below it are not drawn.
     */
    private int areaHeight;

    private String[] lines;

    public TextBlock(int x, int y, int w, int h)
    {
        this.x = x;
        this.y = y;
        font = Theme.getInstance().font;
        setSize(w, h);
    }

    public final void setArea(int w, int h)
    {
        areaHeight = h;
    }

    public final void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    private int lineHeight()
    {
        return font.getHeight2() + 2;
    }

    /**
     * Wraps the text to the width and sets the height to the lines kept; no text gives 0.
     */
    public final void measure()
    {
        refresh();
        height = lines == null ? 0 : lines.length * lineHeight();
    }

    /**
     * Wraps the text again for the current width and line limit.
     */
    public final void refresh()
    {
        if (text == null || font == null || width <= 4)
        {
            lines = null;
            return;
        }
        String[] wrapped = TextUtils.wrapLines(text, font, width - 4);
        int max = maxLines;
        if (max <= 0 || wrapped.length <= max)
        {
            lines = wrapped;
            return;
        }
        lines = new String[max];
        System.arraycopy(wrapped, 0, lines, 0, max);
        lines[max - 1] = TextUtils.ellipsizeEnd(lines[max - 1] + "...", font, width - 4);
    }

    /**
     * The lines are centred vertically in the height.
     */
    public final void paint(Graphics g)
    {
        if (lines == null)
            return;
        g.setColor(color);
        int lh = lineHeight();
        int ly = y + (height - lines.length * lh) / 2;
        for (int i = 0; i < lines.length && ly < areaHeight; i++, ly += lh)
        {
            int lx;
            if (alignment == 2)
                lx = x + width - font.stringWidth(lines[i]) - 2;
            else if (alignment == 1)
                lx = x + (width - font.stringWidth(lines[i])) / 2;
            else
                lx = x + 2;
            font.drawString(g, lines[i], lx, ly, Graphics.LEFT | Graphics.TOP);
        }
    }
}
