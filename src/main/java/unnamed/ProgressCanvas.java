/*
 * Paints a full-screen MIDP canvas: a background fill, an optional image centred on it, and a
 * progress bar near the bottom whose filled width is set as a percentage of the bar width.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressCanvas extends Canvas {
    public Image image;
    public String title;
    public int backgroundColor;
    private int borderColor;
    private int barColor;
    private int barWidth;
    private int barHeight;
    private int progress;

    public ProgressCanvas() {
        Font.getFont(0, 1, 0);
        Font.getFont(0, 1, 0);
        image = null;
        // setColor keeps only the low 24 bits, so -1 paints white.
        backgroundColor = -1;
        borderColor = 0x101010;
        barColor = 0x7B9BBD;
        barWidth = 100;
        barHeight = 10;
        progress = 1;
    }

    public final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, w, h);
        if (image != null) {
            // Anchor 20 is TOP|LEFT, so these coordinates place the image's top-left corner,
            // centring it.
            g.drawImage(image, (w / 2) - (image.getWidth() / 2), (h / 2) - (image.getHeight() / 2), 20);
        }
        g.setColor(barColor);
        // The fill starts one pixel inside the outline drawn next; with a bar height of 10 its top
        // sits 19 pixels above the bottom edge.
        g.fillRect((w / 2) - (barWidth / 2) + 1, (h - (barHeight * 2)) + 1, progress, barHeight - 1);
        g.setColor(borderColor);
        g.drawRect((w / 2) - (barWidth / 2), h - (barHeight * 2), barWidth, barHeight);
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    // value is a percentage of the bar width
    public final void setProgress(int value) {
        // Multiplying before dividing keeps small values from rounding to zero; for example, 50
        // gives 50 pixels.
        progress = (barWidth * value) / 100;
        repaint();
    }
}
